package swdl.Gui.Multisite;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTree;
import javax.swing.SwingUtilities;

import com.motorolasolutions.swdl.common.gui.JTreeTable;
import com.motorolasolutions.swdl.common.gui.TreeTableModel;

import pnm.srvmgr.TransferService.TransferMode;

import swdl.Gui.Summary.ChangeOperationTypeEvent;
import swdl.Gui.Summary.ProgressRenderer;
import swdl.Gui.Summary.SummaryAdapter;
import swdl.Gui.Summary.UpdateStartOperationButtonState;
import swdl.SiteStateDB.LogsContainer;
import swdl.SiteStateDB.OperationStatus;
import swdl.TreeTableGUI.TransferOperationModel;
import swdl.Util.OperationType;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * What the site and the single device panels share: Connect (Cancel Connect while connecting,
 * Disconnect once connected), the operation type, the version lists of the software components,
 * Start Operation and Cancel, the message box and the progress tree of the operation. Start
 * Operation can be used while the system is connected, no operation runs, the system's checks
 * allow it and the panel's own choices are complete; its state is also shown in the summary.
 */
abstract class AbstractOperationPanel extends JPanel implements IOperationPanel, SwdlConstants {

	private static final long serialVersionUID = 1L;
	private static final String FILE = "AbstractOperationPanel";

	/** The entry of an empty version list. */
	protected static final String NO_COMPONENT = "No Software Component available";
	protected static final String DISCONNECT = "Disconnect";

	private static final OperationType[] OPERATION_TYPES = { OperationType.TRANSFER, OperationType.INSTALL,
			OperationType.TRANSFER_INSTALL };
	private static final String[] OPERATION_TYPE_NAMES = { OP_TRANSFER_ONLY, OP_INSTALL_ONLY, OP_TRANSFER_INSTALL };

	protected Integer operationId;
	protected final JComboBox<String> operationTypes = new JComboBox<String>(OPERATION_TYPE_NAMES);
	protected final JButton connectButton = new JButton(CONNECT);
	protected final JButton startButton = new JButton(STARTOPERATION);
	protected final JButton cancelButton = new JButton(CANCEL);
	protected final JLabel transferModeLabel = new JLabel();
	protected final MessageBox messageBox = new MessageBox();
	protected final TreeTablePane progressPane = new TreeTablePane();

	private volatile boolean connecting;
	private volatile boolean connected;
	private volatile boolean running;
	private volatile boolean startAllowed;
	/** The Start Operation state last given to the summary, null while not connected. */
	private Boolean startShown;

	protected AbstractOperationPanel(Integer operationId) {
		this.operationId = operationId;
		operationTypes.setName("comboOperationType");
		operationTypes.addActionListener(e -> operationTypeChanged());
		connectButton.setName("btnConnect");
		connectButton.addActionListener(e -> connectPressed());
		startButton.setName("btnStartOperation");
		startButton.setToolTipText(TT_4_START_OP);
		startButton.addActionListener(e -> adapter().handleStartOperation(createStartOperation(getOperationType())));
		cancelButton.setName("btnCancelOperation");
		cancelButton.setToolTipText(TT_4_CANCEL);
		cancelButton.addActionListener(e -> inBackground("cancel", () -> adapter().handleCancelOperation()));
		startButton.setEnabled(false);
		cancelButton.setEnabled(false);
	}

	/**
	 * @return the start of an operation of the type on this panel's system
	 */
	protected abstract StartOperation createStartOperation(OperationType operationType);

	/**
	 * @return the system's key in the summary
	 */
	protected abstract String getSystemKey();

	/**
	 * @return whether the panel's own choices allow a start (the system's checks aside)
	 */
	protected abstract boolean isStartPossible();

	/**
	 * @return the version list of the software component
	 */
	protected abstract JComboBox<String> getSoftwareList(Integer component);

	/**
	 * Enables or disables the choices of the operation (subclasses add theirs, and disable them
	 * all once built).
	 */
	protected void setSetupEnabled(boolean enabled) {
		operationTypes.setEnabled(enabled);
	}

	/**
	 * Enables or disables the choice of the system to connect to.
	 */
	protected abstract void setSelectionEnabled(boolean enabled);

	protected MultisiteAdapter adapter() {
		return MultisiteAdapterFactory.getMultiSiteAdapter(operationId);
	}

	public Integer getOperationId() {
		return operationId;
	}

	public void setOperationId(Integer operationId) {
		this.operationId = operationId;
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Runs work that may wait (SNMP, dialogs) off the event dispatch thread.
	 */
	protected static void inBackground(String name, Runnable work) {
		Thread thread = new Thread(work);
		thread.setName(name + "-" + thread.getName());
		thread.start();
	}

	private void connectPressed() {
		if (connected) {
			if (running) {
				adapter().getSWDLMode().showWarning("An operation is in progress. Disconnect when it has finished.");
			} else {
				inBackground("disconnect", () -> adapter().handleDisconnect());
			}
		} else if (connecting) {
			inBackground("connectCancel", () -> adapter().handleConnectCancel());
		} else {
			adapter().handleConnect();
		}
	}

	/**
	 * The connect was asked for.
	 */
	public void handleConnect() {
		connecting = true;
		SwingUtilities.invokeLater(() -> {
			setConnectText(CANCEL_CONNECT);
			setSelectionEnabled(false);
		});
	}

	/**
	 * The system is connected: its operation can be set up.
	 */
	protected void markConnected() {
		connecting = false;
		connected = true;
		SwingUtilities.invokeLater(() -> {
			setConnectText(DISCONNECT);
			setSetupEnabled(true);
			updateStartButton();
		});
	}

	/**
	 * The button's size follows its new text (the button UI fixes the size it first painted).
	 */
	private void setConnectText(String text) {
		connectButton.setText(text);
		connectButton.setPreferredSize(null);
		connectButton.revalidate();
	}

	/**
	 * Back to the state before the connect.
	 */
	public void handleDisconnect() {
		connecting = false;
		connected = false;
		running = false;
		startAllowed = false;
		startShown = null;
		SwingUtilities.invokeLater(() -> {
			setConnectText(CONNECT);
			setSelectionEnabled(true);
			setSetupEnabled(false);
			cancelButton.setEnabled(false);
			startButton.setEnabled(false);
			transferModeLabel.setText("");
			// the adapter starts the next connection at the first type (its lists follow that)
			if (operationTypes.getItemCount() > 0) {
				operationTypes.setSelectedIndex(0);
			}
		});
	}

	private void operationTypeChanged() {
		if (connected) {
			OperationType type = getOperationType();
			inBackground("operationType", () -> {
				adapter().refreshSoftwareComponentListsIfOperationTypeChanged();
				SwingUtilities.invokeLater(() -> updateStartButton());
			});
			if (null != type) {
				SummaryAdapter.getInstance().handleEvent(new ChangeOperationTypeEvent(getSystemKey(), type.toString()));
			}
		}
	}

	/**
	 * Start Operation follows the state of the system and of the panel.
	 */
	protected void updateStartButton() {
		boolean enabled = connected && !running && isStartPossible();
		startButton.setEnabled(enabled);
		if (connected && !Boolean.valueOf(enabled).equals(startShown)) {
			startShown = enabled;
			SummaryAdapter.getInstance().handleEvent(new UpdateStartOperationButtonState(getSystemKey(), enabled));
		}
	}

	/**
	 * @return whether the system's checks allow a start
	 */
	protected boolean isStartAllowed() {
		return startAllowed;
	}

	@Override
	public void setStartOperationState(boolean enabled) {
		startAllowed = enabled;
		SwingUtilities.invokeLater(() -> updateStartButton());
	}

	@Override
	public void handleRefreshTransferMode(TransferMode mode) {
		String name = (null == mode) ? ""
				: (TransferMode.MISMATCH == mode) ? TRANSFER_PROTOCOL_MISMATCH_STR : transferTypeToGuiName.get(mode);
		SwingUtilities.invokeLater(() -> transferModeLabel.setText(name));
	}

	@Override
	public OperationType getOperationType() {
		Object selected = operationTypes.getSelectedItem();
		for (int i = 0; i < OPERATION_TYPE_NAMES.length; i++) {
			if (OPERATION_TYPE_NAMES[i].equals(selected)) {
				return OPERATION_TYPES[i];
			}
		}
		return null;
	}

	/**
	 * Offers only the given operation types (the first is selected).
	 */
	protected void setOperationTypes(Iterable<OperationType> types) {
		operationTypes.removeAllItems();
		for (OperationType type : types) {
			for (int i = 0; i < OPERATION_TYPES.length; i++) {
				if (OPERATION_TYPES[i] == type) {
					operationTypes.addItem(OPERATION_TYPE_NAMES[i]);
				}
			}
		}
	}

	@Override
	public String getSelectedSoftwareComponentIndex(Integer component) {
		Object selected = getSoftwareList(component).getSelectedItem();
		return (null == selected) ? "" : selected.toString();
	}

	@Override
	public void setSelectedSoftwareComponent(Integer component, String version) {
		getSoftwareList(component).setSelectedItem(version);
	}

	@Override
	public void unselectSoftwareComponent(Integer component) {
		getSoftwareList(component).setSelectedIndex(-1);
	}

	@Override
	public void deleteAllSoftwareComponents(Integer component) {
		JComboBox<String> list = getSoftwareList(component);
		list.removeAllItems();
		list.addItem(NO_COMPONENT);
	}

	@Override
	public void handleNewSoftwareComponent(Integer component, String version) {
		JComboBox<String> list = getSoftwareList(component);
		if (list.getItemCount() > 0 && NO_COMPONENT.equals(list.getItemAt(0))) {
			list.removeItemAt(0);
		}
		list.addItem(version);
	}

	/**
	 * @return whether a real version (not the empty list's entry) is chosen for the component
	 */
	protected boolean hasVersion(Integer component) {
		String version = getSelectedSoftwareComponentIndex(component);
		return !version.isEmpty() && !NO_COMPONENT.equals(version);
	}

	@Override
	public void handleStartOperation() {
		running = true;
		SwingUtilities.invokeLater(() -> {
			setSetupEnabled(false);
			updateStartButton();
		});
	}

	@Override
	public void handleOperationCompleted() {
		running = false;
		SwingUtilities.invokeLater(() -> {
			cancelButton.setEnabled(false);
			setSetupEnabled(connected);
			updateStartButton();
		});
	}

	/**
	 * The operation was given up before it ran.
	 */
	public void resetOperation() {
		handleOperationCompleted();
		progressPane.clear();
	}

	@Override
	public boolean isOperationRunning() {
		return running;
	}

	/**
	 * Cancel can only be used while an operation runs.
	 */
	@Override
	public void setCancelButtonState(boolean enabled) {
		SwingUtilities.invokeLater(() -> cancelButton.setEnabled(enabled && running));
	}

	@Override
	public void registerLogsObservers(LogsContainer logsContainer) {
		messageBox.register(logsContainer);
	}

	@Override
	public void clearMessageBox() {
		messageBox.clear();
	}

	/**
	 * Shows the progress tree of the operation that starts.
	 */
	protected void showProgress(TransferOperationModel model) {
		if (null == model) {
			SwdlLogger.warn(FILE, "No progress tree for operation " + operationId);
			return;
		}
		JTreeTable treeTable = new JTreeTable(model);
		treeTable.setDefaultRenderer(OperationStatus.class, new ProgressRenderer());
		progressPane.show(treeTable);
		progressPane.expand(true);
	}

	/**
	 * Adds a line "label component" to a GridBagLayout panel.
	 */
	protected static void addRow(JPanel panel, int row, String label, JComponent component) {
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = row;
		c.gridx = 0;
		if (null != label) {
			panel.add(new JLabel(label), c);
		}
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1;
		panel.add(component, c);
	}

	protected static JPanel newFormPanel() {
		return new JPanel(new GridBagLayout());
	}

	/**
	 * The messages of the system: all of them, the warnings and the errors, each on its own tab.
	 */
	static final class MessageBox extends JTabbedPane {
		private static final long serialVersionUID = 1L;

		private final LogArea all = new LogArea();
		private final LogArea warnings = new LogArea();
		private final LogArea errors = new LogArea();

		MessageBox() {
			setName("messageBox");
			addTab("All Messages", new JScrollPane(all));
			addTab("Warnings", new JScrollPane(warnings));
			addTab("Errors", new JScrollPane(errors));
		}

		void register(LogsContainer logsContainer) {
			logsContainer.register(level -> true, all);
			logsContainer.register(level -> ILogService.LogLevel.WARN == level, warnings);
			logsContainer.register(level -> ILogService.LogLevel.ERROR == level, errors);
		}

		void clear() {
			SwingUtilities.invokeLater(() -> {
				all.setText("");
				warnings.setText("");
				errors.setText("");
			});
		}
	}

	/**
	 * One message pane: a line per message, with its time and level.
	 */
	static final class LogArea extends JTextArea implements ILogService {
		private static final long serialVersionUID = 1L;
		private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");

		LogArea() {
			super(6, 60);
			setEditable(false);
		}

		@Override
		public void logMessage(LogLevel logLevel, String message) {
			String line = LocalTime.now().format(TIME) + " " + logLevel + ": " + message + "\n";
			SwingUtilities.invokeLater(() -> {
				append(line);
				setCaretPosition(getDocument().getLength());
			});
		}
	}

	/**
	 * A scroll pane showing a tree table (validation or progress), whose nodes can all be expanded
	 * or collapsed.
	 */
	static final class TreeTablePane extends JScrollPane {
		private static final long serialVersionUID = 1L;

		private volatile JTreeTable treeTable;

		void show(JTreeTable table) {
			treeTable = table;
			SwingUtilities.invokeLater(() -> setViewportView(table));
		}

		JTreeTable getTreeTable() {
			return treeTable;
		}

		void clear() {
			treeTable = null;
			SwingUtilities.invokeLater(() -> setViewportView(null));
		}

		void expand(boolean expand) {
			JTreeTable table = treeTable;
			if (null == table) {
				return;
			}
			SwingUtilities.invokeLater(() -> {
				JTree tree = (JTree) table.getDefaultRenderer(TreeTableModel.class);
				if (expand) {
					for (int row = 0; row < tree.getRowCount(); row++) {
						tree.expandRow(row);
					}
				} else {
					// The root stays open.
					for (int row = tree.getRowCount() - 1; row > 0; row--) {
						tree.collapseRow(row);
					}
				}
			});
		}
	}
}
