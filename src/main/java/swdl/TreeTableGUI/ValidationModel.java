/*
 * Supplies the Validation tab's tree table with its rows and columns. Column 0 is the tree column
 * named "Name", and each further column takes its header from a Column, in list order. Cell
 * values, colors and edits are looked up on the ObjectNode by that column's name, so those lookups
 * depend on columnNames matching the names the nodes use. Column classes come from a fixed array,
 * and Version columns become editable when their value has a non proxy version.
 */
package swdl.TreeTableGUI;

import com.motorolasolutions.swdl.common.gui.TreeTableModel;

import java.awt.Color;
import java.util.List;

import javax.swing.tree.TreeNode;

import swdl.SubsystemValidation.column.Column;

/**
 * Tree table model for the Validation tab.
 */
public class ValidationModel extends AbstractTreeTableModel {

	private String[] 				columnNames;
	private final String 			treeColName = "Name";

	/**
	 * Classes of the columns, in column order.
	 * DON'T change the order!
	 */
	private final Class[] 			columnTypes = {TreeTableModel.class,
										String.class,
										String.class,
										Version.class,
										Version.class,
										Version.class,
										String.class};

	/**
	 * Constructor. Initializes an empty column name array.
	 */
	public ValidationModel(TreeNode root) {		
		super(root);
		columnNames = new String[0];
	} 

	/**
	 * Constructor. Initializes necessary fields.
	 */
	public ValidationModel(List<Column> lst_columns, TreeNode root) {

		super(root);
		// One slot more than the list, because index 0 holds the tree column; for example, three
		// columns give the names "Name", c0, c1 and c2.
		columnNames = new String[lst_columns.size() + 1];
		columnNames[0] = treeColName;
		for (int i = 0; i < lst_columns.size(); i++) {
			columnNames[i+1] = lst_columns.get(i).getColumnName();
		}
	} 

	/**
	 * <note>
	 * Methods that override {@link javax.swing.tree.TreeModel TreeModel} methods.
	 * </note>
	 */
	@Override
	public int getChildCount(Object o) {

		return ((TreeNode)o).getChildCount();
	}

	@Override
	public Object getChild(Object parent, int index) {

		return ((TreeNode)parent).getChildAt(index);
	}

	@Override
	public boolean isLeaf(Object o) {

		return ((TreeNode)o).isLeaf();
	}

	/**
	 * <note>
	 * Additional methods to implement color in cells.
	 * </note>
	 */
	public Color getCellForeground(Object object, int pcol) {

		// Column 0 is colored only by the node's enabled state, other valid indexes ask the node
		// by column name, and any index out of range gives null.
		if (pcol == 0) {
			if (((ObjectNode)object).isEnabled() == false) {
				return CommunicationStatus.DISABLED.getTextColor();
			} 
				
			return ObjectNode.DEFAULT_COLOR;
		} else if ((pcol > 0) && (pcol < columnNames.length)) {
			return ((ObjectNode)object).getColor(columnNames[pcol]);
		}
		return null;
	}

	public int getColumnCount() {

		return columnNames.length;
	}

	public String getColumnName(int column) {

		if ((column >= 0) && (column < columnNames.length)) {
			return columnNames[column];
		}
		return null;
	}

	@Override
	public Class getColumnClass(int column) {

		return columnTypes[column];
	}

	public Object getValueAt(Object node, int column) {

		// Column 0 shows the node's toString as the tree label.
		if (column == 0) {
			return node.toString();
		} else if ((column > 0) && (column < columnNames.length)) {
			return ((ObjectNode)node).getValue(columnNames[column]);
		}
		return null;
	}

	@Override
	public void setValueAt(Object value, Object node, int column) {

		// Only String-typed columns are written back; with the column types above, that means
		// indexes 1, 2 and 6.
		if ((column > 0) && (column < columnNames.length) &&
			(columnTypes[column] == String.class)) {
			((ObjectNode)node).setValue(columnNames[column], value);
		}		
	}

	@Override
	public boolean isCellEditable(Object node, int column) 
	{
		boolean b_retCode = false;

		//Check the super class.
		b_retCode = super.isCellEditable(node, column);
		// A Version cell becomes editable when getNonProxy succeeds; a null value or a thrown
		// exception leaves the cell read-only.
		if (b_retCode == false) {

			//Check if this is a version.
			if (getColumnClass(column) == Version.class) {

				try {
					Version version = (Version)getValueAt(node, column);
					version.getNonProxy();
					b_retCode = true;
				} catch (Exception e1) {
				}
			}
		}
		return b_retCode;
	}

	/**
	 * Log this model alone.
	 */
	public String toLog()
	{
		String str_header = "";
		int i_width = 70;

		//Create header.
		str_header += "\t\t";
		for (String col: columnNames) {
			// Each header is padded with spaces to 70 characters, the same width passed to the
			// root node's toLog; longer names are left as they are.
			while (col.length() < i_width) {
				col += " ";
			}
			str_header += col + "\t";
		}
		str_header += "\n";

		//Get the rest.
		str_header += ((ObjectNode)root).toLog(columnNames, " + ", i_width);

		return str_header;
	}
}
