/*
 * Handles clicks on a file table header by remembering the sorted column and a direction flag as
 * client properties on the header, then asking FileManagerPanel to sort by them. Column 0 is never
 * sorted.
 */
package swdl.Gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.table.JTableHeader;

class TableMouse extends MouseAdapter {
	private FileManagerPanel fileManagerPanel;
	private JTableHeader tableHeader;
	public TableMouse(FileManagerPanel fileManagerPanel, JTableHeader tableHeader) {
		this.fileManagerPanel = fileManagerPanel;
		this.tableHeader = tableHeader;
	}

	private int getColumn(MouseEvent event) {
		// Maps the click's x position to a column index in the current view order.
		return tableHeader.getTable().getColumnModel().getColumnIndexAtX(event.getX());
	}

	  // Toggles between ascending and descending order
	  @Override
	  public void mouseClicked(MouseEvent event) {
		int col = getColumn(event);

		if (col == 0) return;

		Integer sortedColumnObj = (Integer)tableHeader.getClientProperty("HeaderMouseListener.column");

		int previousSortedColumn = sortedColumnObj == null ? -1: sortedColumnObj.intValue();

	    // Add sorting information to the table
	    tableHeader.putClientProperty("HeaderMouseListener.column", col);

	    // A new column starts with the flag TRUE, and clicking the same column again flips it; for
	    // example, clicking column 2 gives TRUE, a second click gives FALSE, and clicking column 3
	    // next gives TRUE.
	    if(previousSortedColumn != col) {
	    	tableHeader.putClientProperty("HeaderMouseListener.state", Boolean.TRUE);
	    } else {
	    	// If clicked on same column, toggle order
			if (tableHeader.getClientProperty("HeaderMouseListener.state") == Boolean.TRUE) {
				tableHeader.putClientProperty("HeaderMouseListener.state", Boolean.FALSE);
			} else {
				tableHeader.putClientProperty("HeaderMouseListener.state", Boolean.TRUE);
			}
	    }

	    (fileManagerPanel).sortFileTable(col, (Boolean) tableHeader.getClientProperty("HeaderMouseListener.state"));

	  }
}
