package swdl.TreeTableGUI;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders the cell.
 */
public class VersionCellRenderer extends DefaultTableCellRenderer {

	Icon		m_iconDefault;
	/**
	 * Same first-prefix-match rule as the validation renderer, but here "Not Available" takes the
	 * warning color, not the fail color.
	 */
	Pair[]		m_pairs =
		{
			new Pair(CommunicationStatus.FAIL.getStatus(),		CommunicationStatus.FAIL.getTextColor()),
			new Pair(CommunicationStatus.WARNING.getStatus(),	CommunicationStatus.WARNING.getTextColor()),
			new Pair("Not Available",				CommunicationStatus.WARNING.getTextColor()),
			new Pair(CommunicationStatus.SUCCESS.getStatus(),	CommunicationStatus.SUCCESS.getTextColor()),
			new Pair("Connection Problem",	                        ObjectNode.VERSION_TABLE_ERROR_COLOR),
			new Pair("Not supported",                               ObjectNode.DSERIES_PRIME_SITE_COLOR)
		};

	/**
	 * Constructor.
	 */
	public VersionCellRenderer() {

		// Keeps the icon present at construction so it can be restored on cells whose version has
		// no non-proxy part.
		m_iconDefault = getIcon();
	}

	/**
	 * <p>
	 * Shows the proxy version text. If the version has a non proxy version,
	 * the version's proxy image and a tool tip are shown, otherwise the
	 * default icon and no tool tip. The foreground color depends on the text.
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
	) {

		int 	i_startIndex;
		Version	version = null;
		boolean b_found = false;
		String	str_value = null;

		// Have we got something?
		if (value == null) {
			// A null value returns early, with the text, icon, tool tip and color reset so nothing
			// from the previous cell stays on this shared component.
			setIcon(m_iconDefault);
			setToolTipText(null);
			setForeground(table.getForeground());
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}

		// Check to see if we have a version value.
		if (value instanceof Version) {
			version = (Version)value;
		}

		// Let's set whatever value we have.
		if (version != null) {

			// The color is chosen from the proxy string. A non-Version value leaves str_value
			// null, so it only gets the table foreground.
			str_value = version.getProxy();
			setText(str_value);

			// Set the icon and the tool tip.
			try {

				// Throws if there is no non proxy version.
				version.getNonProxy();

				//Get whatever image this version has.
				setIcon(version.getProxyImage());

				//This means there is another version behind this one.
				setToolTipText("Click to display all versions");

			} catch (Exception ex) {

				// The icon and tool tip must be reset here, because a previous cell may have set
				// them on this shared component.
				setIcon(m_iconDefault);
				setToolTipText(null);
			}
		} else {
			setIcon(m_iconDefault);
			setToolTipText(null);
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

					setForeground(m_pairs[i_startIndex].getColor());
					b_found = true;
					break;
				} 
			}     
		}

		// Let's make sure we have handled non matching values.
		if (b_found == false) {
			// Resets the color so a match from the previous cell does not carry over.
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

	/**
	 * Inner class holding a string and its color.
	 */
	class Pair {

		// The two values in the pair.
		private Object m_obj1, m_obj2;

		/**
		 * Constructor.
		 */
		public Pair(String p_obj1, Color p_obj2) {

			this.m_obj1 = p_obj1;
			this.m_obj2 = p_obj2;

			if (m_obj1 == null) {
				// A null string becomes a fixed placeholder, so the prefix match never
				// dereferences null.
				this.m_obj1 = "!@#$%";
			} 

			if (m_obj2 == null) {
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
