package swdl.TreeTableGUI;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

class ValidateTableCellRenderer extends DefaultTableCellRenderer 
{
	private static final long serialVersionUID = 987935490059730372L;
	/**
	 * Entries are tried in array order, and the first whose text is a case-insensitive prefix of
	 * the cell text wins. For example, "Critical error" gets the Critical color. An entry that is
	 * a prefix of another must come after the longer one.
	 */
	Pair[]	m_pairs =
	{
		new Pair(CommunicationStatus.FAIL.getStatus(),		CommunicationStatus.FAIL.getTextColor()),
		new Pair(CommunicationStatus.UNSUPPORTED.getStatus(),	CommunicationStatus.DISABLED.getTextColor()),
		new Pair("Clear",					ObjectNode.DEFAULT_COLOR),
		new Pair("Secure",					ObjectNode.DEFAULT_COLOR),
		new Pair("Critical",					CommunicationStatus.FAIL.getTextColor()),
		new Pair("Split",					CommunicationStatus.FAIL.getTextColor()),
		new Pair(CommunicationStatus.WARNING.getStatus(),	CommunicationStatus.WARNING.getTextColor()),
		new Pair("Not Available",				CommunicationStatus.FAIL.getTextColor()),
		new Pair(CommunicationStatus.SUCCESS.getStatus(),	CommunicationStatus.SUCCESS.getTextColor()),
		new Pair("Connection Problem",                          ObjectNode.VERSION_TABLE_ERROR_COLOR),
		new Pair("DSC8000 Prime Site",                          ObjectNode.DSERIES_PRIME_SITE_COLOR),
		new Pair("Not supported",                               ObjectNode.DSERIES_PRIME_SITE_COLOR)
	};

	/**
	 * Constructor.
	 */
	public ValidateTableCellRenderer()
	{
	}

	/**
	 * Method required by the {@link TableCellRenderer TableCellRenderer} interface.
	 *
	 * @param table (<b>JTable</b>) the table for which we need a renderer.
	 *
	 * @param value (<b>Object</b>) the value in the cell.
	 *
	 * @param isSelected (<b>boolean</b>) indicates if the cell is selected.
	 *
	 * @param hasFocus (<b>boolean</b>) indicates if the cell has the focus.
	 *
	 * @param row (<b>int</b>) the row of the cell.
	 *
	 * @param column (<b>int</b>) the column of the cell.
	 *
	 * @return (<b>Component</b>) the renderer.
	 */
	@Override
	public Component getTableCellRendererComponent(
		JTable table,
		Object value,
		boolean isSelected,
		boolean hasFocus,
		int row,
		int column
	)
	{
		int 	i_startIndex;
		String	str_value = null;
		boolean b_found = false;

		// If the value is null there is nothing to match.
		if (value == null) {
			// This shared component must not keep the text and colors left by the previous cell
			// it painted, so reset them before returning.
			setForeground(table.getForeground());
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			return this;
		}

		// Check to see if we have a string value.
		if (value instanceof String) {
			str_value = (String)value;
		}

		// Check to see if we have a match.
		if ((str_value != null) && (m_pairs != null)) {

			// Search for a matching string.
			for (
				i_startIndex = 0;
				(i_startIndex < m_pairs.length);
				i_startIndex++
			) {
				// Do we have a match?
				if (str_value.regionMatches(
					true,
					0,
					m_pairs[i_startIndex].getString(),
					0,
					m_pairs[i_startIndex].getString().length()
				) == true) {
					// DefaultTableCellRenderer stores this as its unselected foreground. On a
					// selected cell, super uses the table's selection foreground instead.
					setForeground(m_pairs[i_startIndex].getColor());
					b_found = true;
					break;
				} 
			}     
		}

		// Let's make sure we have handled non matching values.
		if (b_found == false) {
			// The component is reused for every cell, so a color matched for an earlier cell would
			// carry over without this reset.
			setForeground(table.getForeground());
		}
        // Finally let's let the DefaultTableCellRenderer set
        // the rest of the attributes.
        super.getTableCellRendererComponent(
            table, 
            value, 
            isSelected, 
            hasFocus, 
            row, 
            column
        );
		return this;
	}

	// Inner class holding a string and its color.
	class Pair {

		// The two values in the pair.
		private Object m_obj1, m_obj2;

		//
		// Constructor.
		//
		public Pair(String p_obj1, Color p_obj2) {

			this.m_obj1 = p_obj1;
			this.m_obj2 = p_obj2;

			if (m_obj1 == null) {
				// A null string becomes a fixed placeholder, so getString().length() in the match
				// loop never throws.
				this.m_obj1 = "!@#$%";
			} 

			if (m_obj2 == null) {
				// A null color falls back to the default color, so setForeground never receives
				// null from a pair.
				this.m_obj2 = ObjectNode.DEFAULT_COLOR;
			} 
		}

		// Accessors for the components of the Pair.
		public String getString() {

			return (String)m_obj1;
		}

		public Color getColor() {

			return (Color)m_obj2;
		}
	}
}
