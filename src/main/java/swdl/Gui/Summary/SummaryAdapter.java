package swdl.Gui.Summary;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

import swdl.SiteStateDB.OperationStatus;
import swdl.Util.SwdlLogger;

/**
 * The summary of every system: one row per connected site or single device (and per SSH moduli
 * generation) with its connection, operation type, progress, latest information and, while its
 * tab allows it, a Start Operation link to the tab's button. The events change it; the view is the
 * main window's "Summary" tab.
 */
public final class SummaryAdapter extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private static final String FILE = "SummaryAdapter";

	private static final String[] COLUMNS = { "System", "Operation ID", "Connection", "Operation Type",
			"Progress", "Information", "" };
	private static final int PROGRESS_COLUMN = 4;
	private static final int START_COLUMN = 6;
	private static final String START_TEXT = "Start Operation";

	private static SummaryAdapter instance;

	private final List<Row> rows = new ArrayList<Row>();
	private JComponent view;

	/**
	 * One system's line.
	 */
	static final class Row {
		final String system;
		String operationId = "";
		String connection = "";
		String operationType = "";
		OperationStatus progress = new OperationStatus();
		String information = "";
		Object startButton;
		boolean startEnabled;

		Row(String system) {
			this.system = system;
		}
	}

	private SummaryAdapter() {
	}

	public static synchronized SummaryAdapter getInstance() {
		if (null == instance) {
			instance = new SummaryAdapter();
		}
		return instance;
	}

	/**
	 * Applies the event on the event dispatch thread, so it may come from any thread.
	 */
	public void handleEvent(SummaryEvent event) {
		SwingUtilities.invokeLater(() -> {
			try {
				event.apply(this);
			} catch (RuntimeException e) {
				SwdlLogger.error(FILE, "Cannot apply " + event.getClass().getSimpleName() + " for " + event.systemKey, e);
			}
		});
	}

	/**
	 * @return the row of the system, added at the end when it has none yet
	 */
	Row row(String system) {
		for (Row row : rows) {
			if (row.system.equals(system)) {
				return row;
			}
		}
		Row row = new Row(system);
		rows.add(row);
		fireTableRowsInserted(rows.size() - 1, rows.size() - 1);
		return row;
	}

	void changed(Row row) {
		int index = rows.indexOf(row);
		if (index >= 0) {
			fireTableRowsUpdated(index, index);
		}
	}

	void remove(String system) {
		for (int i = 0; i < rows.size(); i++) {
			if (rows.get(i).system.equals(system)) {
				rows.remove(i);
				fireTableRowsDeleted(i, i);
				return;
			}
		}
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public int getColumnCount() {
		return COLUMNS.length;
	}

	@Override
	public String getColumnName(int column) {
		return COLUMNS[column];
	}

	@Override
	public Object getValueAt(int rowIndex, int column) {
		Row row = rows.get(rowIndex);
		switch (column) {
		case 0:
			return row.system;
		case 1:
			return row.operationId;
		case 2:
			return row.connection;
		case 3:
			return row.operationType;
		case PROGRESS_COLUMN:
			return row.progress;
		case 5:
			return row.information;
		default:
			return (row.startEnabled && row.startButton instanceof AbstractButton) ? START_TEXT : "";
		}
	}

	/**
	 * @return the summary table (made on the first call; event dispatch thread only)
	 */
	public JComponent getView() {
		if (null == view) {
			JTable table = new JTable(this);
			table.getColumnModel().getColumn(PROGRESS_COLUMN).setCellRenderer(new ProgressRenderer());
			table.getColumnModel().getColumn(5).setPreferredWidth(300);
			table.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseClicked(MouseEvent e) {
					int rowIndex = table.rowAtPoint(e.getPoint());
					if (rowIndex >= 0 && START_COLUMN == table.columnAtPoint(e.getPoint())) {
						Row row = rows.get(rowIndex);
						// Same as Start Operation on the system's own tab.
						if (row.startEnabled && row.startButton instanceof AbstractButton
								&& ((AbstractButton) row.startButton).isEnabled()) {
							((AbstractButton) row.startButton).doClick();
						}
					}
				}
			});
			view = new JScrollPane(table);
		}
		return view;
	}
}
