/*
 * Renders the summary table's progress cells with one shared progress bar from 0 to 100,
 * reconfigured for each cell before it is returned.
 */
package swdl.Gui.Summary;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

import swdl.SiteStateDB.OperationStatus;

/**
 * Shows an OperationStatus cell as a progress bar with the state and the percentage, red once a
 * failure was met.
 */
public class ProgressRenderer extends JProgressBar implements TableCellRenderer {

	private static final long serialVersionUID = 1L;

	private final Color defaultForeground;

	public ProgressRenderer() {
		super(0, 100);
		setStringPainted(true);
		defaultForeground = getForeground();
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		OperationStatus status = (null == value) ? new OperationStatus() : (OperationStatus) value;
		setValue(status.getValue());
		// An UNDEFINED state shows an empty string; any other state shows the state followed by
		// the value and a percent sign.
		setString(OperationStatus.State.UNDEFINED == status.getState() ? ""
				: status.getState() + " " + status.getValue() + "%");
		// Any state whose name contains FAILURE turns the bar red. Other states restore the colour
		// saved in the constructor, which is needed because the bar is reused across cells.
		setForeground(status.getState().name().contains("FAILURE") ? Color.RED : defaultForeground);
		return this;
	}
}
