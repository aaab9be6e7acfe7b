/*
 * Builds the tab for one device reached by its IP and connects its controls to the adapter. User
 * changes of the option or the application type are passed to the adapter through inBackground.
 * The adapter sends device state back through the handle* methods. Whenever the program refills a
 * list, it does so inside quietly, which sets refreshing so that the combo listeners ignore the
 * events the refill fires. The device has only software component 1, so every component number
 * maps to the one softwareVersions list, and a start needs a version for it.
 */
package swdl.Gui.Multisite;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import swdl.SystemComponents.device.DeviceType;
import swdl.Util.BankSelection;
import swdl.Util.OperationType;
import swdl.Util.OptionType;

/**
 * The tab of one device addressed by its IP (Single Device Mode): the IP field and Connect, what
 * the device runs, the option (upgrade, proxied upgrade, convert), the application type, the
 * operation type, the bank to install to, the software version, Start Operation and Cancel, the
 * progress of the operation and the message box.
 */
public class SingleDeviceModePanel extends AbstractOperationPanel {

	private static final long serialVersionUID = 1L;

	/**
	 * BANK_NAMES and BANKS are parallel: the combo index i selects BANKS[i], so both arrays must
	 * keep the same length and order.
	 */
	private static final String[] BANK_NAMES = { "Automatic", "Bank 1", "Bank 2" };
	private static final BankSelection[] BANKS = { BankSelection.AUTOMATIC, BankSelection.BANK_1,
			BankSelection.BANK_2 };

	private final JTextField ipAddress = new JTextField(15);
	private final JLabel softwareType = new JLabel();
	private final JLabel runningVersion = new JLabel();
	private final JComboBox<OptionType> options = new JComboBox<OptionType>();
	private final JComboBox<String> applicationTypes = new JComboBox<String>();
	private final JComboBox<String> bankSelection = new JComboBox<String>(BANK_NAMES);
	private final JComboBox<String> softwareVersions = new JComboBox<String>();

	/** Whether the option in use lets the user choose the application type (convert). */
	private volatile boolean applicationTypeChoice;
	/** Set while the lists are filled by the program, whose changes must not act. */
	private volatile boolean refreshing;

	public SingleDeviceModePanel(Integer operationId) {
		super(operationId);
		ipAddress.setName("txtIpAddress");
		options.setName("comboOption");
		applicationTypes.setName("comboApplicationType");
		bankSelection.setName("comboBankSelection");
		softwareVersions.setName("comboSoftwareVersion");
		// The version list starts with the NO_COMPONENT entry until the adapter fills it.
		softwareVersions.addItem(NO_COMPONENT);
		connectButton.setToolTipText("Connect to the device");

		options.addActionListener(e -> optionChanged());
		// Only user changes made while connected reload the software lists; refills done by
		// quietly set refreshing and are skipped here.
		applicationTypes.addActionListener(e -> {
			if (!refreshing && isConnected()) {
				inBackground("applicationType", () -> adapter().refreshSoftwareComponentLists());
			}
		});
		softwareVersions.addActionListener(e -> updateStartButton());

		JPanel device = new JPanel(new FlowLayout(FlowLayout.LEFT));
		device.add(new JLabel(IP_ADDRESS));
		device.add(ipAddress);
		device.add(connectButton);

		JPanel form = newFormPanel();
		addRow(form, 0, "Software Type:", softwareType);
		addRow(form, 1, "Running Version:", runningVersion);
		addRow(form, 2, "Transfer Mode:", transferModeLabel);
		addRow(form, 3, "Option:", options);
		addRow(form, 4, "Application Type:", applicationTypes);
		addRow(form, 5, OPERATION_TYPE + ":", operationTypes);
		addRow(form, 6, "Bank:", bankSelection);
		addRow(form, 7, "Software Version:", softwareVersions);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttons.add(startButton);
		buttons.add(cancelButton);
		JPanel setup = new JPanel(new BorderLayout());
		setup.add(form, BorderLayout.NORTH);
		setup.add(buttons, BorderLayout.CENTER);

		setLayout(new BorderLayout());
		add(device, BorderLayout.NORTH);
		add(setup, BorderLayout.WEST);
		JSplitPane center = new JSplitPane(JSplitPane.VERTICAL_SPLIT, progressPane, messageBox);
		center.setResizeWeight(0.5);
		add(center, BorderLayout.CENTER);
		// Setup controls stay disabled until the connect completes.
		setSetupEnabled(false);
	}

	/**
	 * Each option maps to one adapter handler: PROXIED_UPGRADE and CONVERT have their own, and any
	 * other option, UPGRADE included, goes to the upgrade handler.
	 */
	private void optionChanged() {
		OptionType option = (OptionType) options.getSelectedItem();
		if (refreshing || !isConnected() || null == option) {
			return;
		}
		inBackground("option", () -> {
			switch (option) {
			case PROXIED_UPGRADE:
				adapter().handleSelectionOptionProxyUpgrade();
				break;
			case CONVERT:
				adapter().handleSelectionOptionConvert();
				break;
			default:
				adapter().handleSelectionOptionUpgrade();
				break;
			}
		});
	}

	/**
	 * The finally block clears refreshing even if the change throws; otherwise the listeners would
	 * ignore every later user change.
	 */
	private void quietly(Runnable change) {
		refreshing = true;
		try {
			change.run();
		} finally {
			refreshing = false;
		}
	}

	@Override
	protected void setSetupEnabled(boolean enabled) {
		super.setSetupEnabled(enabled);
		options.setEnabled(enabled);
		// The application type is enabled only when setup is enabled and the option in use allows
		// the choice.
		applicationTypes.setEnabled(enabled && applicationTypeChoice);
		bankSelection.setEnabled(enabled);
		softwareVersions.setEnabled(enabled);
	}

	@Override
	protected void setSelectionEnabled(boolean enabled) {
		ipAddress.setEnabled(enabled);
	}

	@Override
	protected StartOperation createStartOperation(OperationType operationType) {
		return new StartSingleOperation(operationType);
	}

	@Override
	protected String getSystemKey() {
		return getIpAddress();
	}

	@Override
	protected boolean isStartPossible() {
		// A version must be chosen for component 1 as well as the superclass allowing the start.
		return isStartAllowed() && hasVersion(1);
	}

	@Override
	protected JComboBox<String> getSoftwareList(Integer component) {
		// Every component number gets the same single list.
		return softwareVersions;
	}

	/**
	 * The device has one software component, number 1.
	 */
	@Override
	public boolean isSoftwareComponentSelected(Integer component) {
		// The component is unboxed for this comparison, so it must not be null.
		return 1 == component;
	}

	@Override
	public void expandTree(boolean expand) {
		progressPane.expand(expand);
	}

	public String getIpAddress() {
		return ipAddress.getText().trim();
	}

	/**
	 * @return the display name of the chosen application type, null when there is none
	 */
	public String getApplicationType() {
		return (String) applicationTypes.getSelectedItem();
	}

	public BankSelection getBankSelectionMode() {
		// getSelectedIndex is -1 when nothing is selected, which Math.max maps to 0 (Automatic);
		// index 2 gives BANK_2.
		return BANKS[Math.max(0, bankSelection.getSelectedIndex())];
	}

	/**
	 * @return the option's value for SWApplicationInfo (upgrade when none is chosen)
	 */
	public int getOptionType() {
		OptionType option = (OptionType) options.getSelectedItem();
		return ((null == option) ? OptionType.UPGRADE : option).getValue();
	}

	public ComboBoxModel<String> getSoftwareVersionModel() {
		return softwareVersions.getModel();
	}

	public void handleConnectionCompleted() {
		markConnected();
	}

	/**
	 * The connect failed or was refused.
	 */
	public void handleConnectionError() {
		handleDisconnect();
	}

	@Override
	public void handleDisconnect() {
		super.handleDisconnect();
		// The flag is cleared so that a later connect does not enable the application type until
		// handleOperationType allows it again.
		applicationTypeChoice = false;
		quietly(() -> {
			options.removeAllItems();
			applicationTypes.removeAllItems();
			deleteAllSoftwareComponents(1);
		});
		// The label updates are posted to the event thread.
		SwingUtilities.invokeLater(() -> {
			softwareType.setText("");
			runningVersion.setText("");
		});
	}

	public void clearAllSingleDeviceStatusTabs() {
		clearMessageBox();
		progressPane.clear();
	}

	public void handleRefreshRunningSoftwareVersion(String version) {
		SwingUtilities.invokeLater(() -> runningVersion.setText(version));
	}

	public void handleRefreshSoftwareType(DeviceType type) {
		SwingUtilities.invokeLater(() -> softwareType.setText((null == type) ? "" : type.getDisplayName()));
	}

	/**
	 * Offers the device's options; upgrade is chosen when offered.
	 */
	public void handleRefreshOptionTypes(OptionType[] types) {
		// When the model is empty, the first item added becomes selected. Setting an item that the
		// list does not contain leaves that first item selected.
		quietly(() -> {
			options.removeAllItems();
			for (OptionType type : types) {
				options.addItem(type);
			}
			options.setSelectedItem(OptionType.UPGRADE);
		});
		// If UPGRADE is not offered, the first offered option stays selected and is applied here,
		// outside quietly. For {CONVERT, PROXIED_UPGRADE}, handleSelectionOptionConvert runs. An
		// empty array leaves no selection, and optionChanged then returns. When UPGRADE is
		// selected, no handler is called.
		if (OptionType.UPGRADE != options.getSelectedItem()) {
			optionChanged();
		}
	}

	public void deleteAllApplicationTypes() {
		quietly(() -> applicationTypes.removeAllItems());
	}

	public void handleNewApplicationType(DeviceType type) {
		// The list holds display names, which is what getApplicationType returns.
		quietly(() -> applicationTypes.addItem(type.getDisplayName()));
	}

	/**
	 * Whether the application type can be chosen: only when converting the device to another one.
	 */
	public void handleOperationType(boolean enabled) {
		// The flag is kept for later setSetupEnabled calls. The immediate enabling also requires a
		// connection and no running operation.
		applicationTypeChoice = enabled;
		SwingUtilities.invokeLater(() -> applicationTypes.setEnabled(enabled && isConnected() && !isOperationRunning()));
	}

	public void handleTransferInstallOperationStarted(OperationType operationType) {
		showProgress(adapter().createTransferInstallOperationModelSingleDevice(operationType));
	}
}
