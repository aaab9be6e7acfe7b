/*
 * Drives the single-device download tab, a variant of GuiSWDLMode in which one device is addressed
 * by IP address instead of a whole site. Most calls are forwarded to a SingleDeviceModePanel,
 * while connection checks, reset and secure-FTP settings are kept in the SiteStateDB record for
 * that IP. After a connection completes, the panel is filled from the device type and
 * SWApplicationInfo. The selected upgrade, proxy-upgrade or convert option then rebuilds the list
 * of target application types and asks the operation's MultisiteAdapter for the matching software
 * components. setDeviceType must be called before the connection-completed and option handlers,
 * because all of them read deviceType.
 */
package swdl.Gui.Multisite;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import pnm.srvmgr.TransferService;

import swdl.Bridge.CreateOpController;
import swdl.Gui.Summary.ChangeOperationTypeEvent;
import swdl.Gui.Summary.SummaryAdapter;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.BuildSingleSystem;
import swdl.SystemComponents.SWApplicationInfo;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.BankSelection;
import swdl.Util.OperationType;
import swdl.Util.OptionType;

public class SingleSWDL extends GuiSWDLMode {

	private final String FILE = getClass().getSimpleName();

	private static final long serialVersionUID = 5678180435537116682L;
	/**
	 * Stays null until setDeviceType is called; nothing in this class assigns it otherwise.
	 */
	private DeviceType deviceType;
	private SingleDeviceModePanel singleDeviceModePanel;
	/**
	 * Each tab owns its own instance, and getSwApplicationInfo exposes it. The suffix checks and
	 * the convert filter read its system object id and software availability.
	 */
	private SWApplicationInfo swApplicationInfo = new SWApplicationInfo();

	/**
	 * Initialize GUI for single device
	 * 
	 * @param operationId
	 *            id of the operation shown in this panel.
	 */
	public SingleSWDL(Integer operationId) {
		singleDeviceModePanel = new SingleDeviceModePanel(operationId);
		// The panel is named before fillObjectsName runs, so the panel itself is registered in
		// _containerMap under this name.
		singleDeviceModePanel.setName("panel_mainsingledevice");
		fillObjectsName(singleDeviceModePanel);
	}

	/**
	 * Creates a mapping between name and object contained in the container.
	 * 
	 * @param cont
	 *            container contains objects.
	 */
	private void fillObjectsName(Container cont) {
		// Recurses depth-first through the whole component tree. Only components with a non-null
		// name are registered, but their children are visited either way.
		if (null != cont.getName()) {
			_containerMap.put(cont.getName(), cont);
		}
		for (Component c : cont.getComponents()) {
			fillObjectsName((Container) c);
		}
	}

	@Override
	public void handleTransferInstallOperationStarted(OperationType opTypes) {
		singleDeviceModePanel.handleTransferInstallOperationStarted(opTypes);
	}

	@Override
	public void setOperationId(Integer operationId) {
		singleDeviceModePanel.setOperationId(operationId);
	}

	@Override
	public SubSystemType getAstroSiteType() {
		return SubSystemType.SS_SWDLSITE;
	}
	
	public String getApplicationType() {
		return singleDeviceModePanel.getApplicationType();
	}

	@Override
	public void handleConnectionCompleted() {
		// The order matters: the panel shows the running version and software type first. Then the
		// component list for the device's own type is populated, the application-type list is
		// reset to that single type, and the transfer mode and available options are shown. Only
		// after that is connecting stopped and the summary told about the operation type for this
		// IP.
		MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(singleDeviceModePanel.getOperationId());
		singleDeviceModePanel.handleRefreshRunningSoftwareVersion(swApplicationInfo.get_SW_version_string());
		handleRefreshSoftwareType(deviceType);
		multiSiteAdapter.populateSoftwareComponentListSingleDevice(getOperationType(), deviceType.getDeviceTypeConstantInformation());
		handleRefreshApplicationType(new DeviceType[]{deviceType});
		handleRefreshTransferMode(multiSiteAdapter.getTransferMode());
		Set<OptionType> availableOptions = swApplicationInfo.getAvailableOptions(deviceType);
		singleDeviceModePanel.handleRefreshOptionTypes(availableOptions.toArray(new OptionType[availableOptions.size()]));
		singleDeviceModePanel.handleConnectionCompleted();
		MultisiteManager.getMultisiteManager().stopConnecting(singleDeviceModePanel.getOperationId());
		SummaryAdapter.getInstance().handleEvent(
				new ChangeOperationTypeEvent(getSystemIdentificator(), getOperationType().toString()));

	}

	@Override
	public void handleNewSoftwareComponent(Integer component, String version) {
		singleDeviceModePanel.handleNewSoftwareComponent(component, version);
	}

	public void handleNewApplicationType(DeviceType appType) {
		singleDeviceModePanel.handleNewApplicationType(appType);
	}

	public String getIpAddress() {
		return singleDeviceModePanel.getIpAddress();
	}

	public void handleRefreshApplicationType(DeviceType[] types){
		// Clears the list before adding, so the result is exactly the given array; an empty array
		// leaves the list empty.
		singleDeviceModePanel.deleteAllApplicationTypes();
		for (DeviceType type : types) {
			handleNewApplicationType(type);
		}
	}

	public void handleRefreshTransferMode(TransferService.TransferMode mode) {
		singleDeviceModePanel.handleRefreshTransferMode(mode);
	}

	public void handleRefreshSoftwareType(DeviceType softwareType) {
		singleDeviceModePanel.handleRefreshSoftwareType(softwareType);
	}

	public void handleSelectionOptionProxyUpgrade() {
		MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(singleDeviceModePanel.getOperationId());
		// Replaces the target list with the one type the current device is proxied for and
		// disables operation-type selection. The components are populated for that proxied code,
		// not for the connected device's own type.
		int proxiedDeviceCode = deviceType.getDeviceTypeProxiedFor();
		handleRefreshApplicationType(new DeviceType[]{new DeviceType(proxiedDeviceCode)});
		handleOperationType(false);
		multiSiteAdapter.populateSoftwareComponentListSingleDevice(getOperationType(), DeviceTypeConstantInformation.getDeviceByCode(proxiedDeviceCode));
	}

	public void handleSelectionOptionConvert() {
		MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(singleDeviceModePanel.getOperationId());
		DeviceType deviceTypeConvertTo;
		List<DeviceType> deviceTypesConvertTo = new ArrayList<DeviceType>();
		// The op type is set to CONVERT before the loop that consults isSWavailable, and set again
		// at the end after the refresh and population calls.
		swApplicationInfo.setOpType(OptionType.CONVERT.getValue());
		for (DeviceTypeConstantInformation deviceConstantInformation : DeviceTypeConstantInformation.values()) {
			// First filter: skip NO_DEVICE, the current type, types with no software available,
			// and GSLC unless isSummit2. Second filter: when isGrv, drop site controllers and
			// COMPARATOR; when isOldConvCM, drop base radios. For example, with a CONVCM whose
			// object id ends in ".2.2", isSummit2 is true through isGrv, so GSLC passes the first
			// filter, while any site-controller candidate is removed by the second.
			if (deviceConstantInformation != DeviceTypeConstantInformation.NO_DEVICE && 
					!deviceType.isDeviceOfGivenType(deviceConstantInformation) && swApplicationInfo.isSWavailable(deviceConstantInformation)
						&& (deviceConstantInformation != DeviceTypeConstantInformation.GSLC || isSummit2())) {
				deviceTypeConvertTo = new DeviceType(deviceConstantInformation);
				if (!((deviceTypeConvertTo.isThisDeviceASiteController() || deviceConstantInformation == DeviceTypeConstantInformation.COMPARATOR)
						&& isGrv()) && !(deviceTypeConvertTo.isThisDeviceABaseRadio() && isOldConvCM())) {
					deviceTypesConvertTo.add(deviceTypeConvertTo);
				}
			}
		}
		handleRefreshApplicationType(deviceTypesConvertTo.toArray(new DeviceType[0]));
		// Convert is the only handler here that enables operation-type selection.
		handleOperationType(true);
		// Components are populated only for the first candidate; with no candidates the list stays
		// empty and no population call is made.
		if (!deviceTypesConvertTo.isEmpty()) {
			multiSiteAdapter.populateSoftwareComponentListSingleDevice(getOperationType(),
					deviceTypesConvertTo.get(0).getDeviceTypeConstantInformation());
		}
		swApplicationInfo.setOpType(OptionType.CONVERT.getValue());
	}
	
	private boolean isSummit2() {
		// True for a ".1.2" object-id suffix, for a device that is already a GSLC, or whenever
		// isGrv holds.
		return swApplicationInfo.getSysObjectId().endsWith(".1.2")
				|| deviceType.isDeviceOfGivenType(DeviceTypeConstantInformation.GSLC) || isGrv();
	}
	
	public boolean isGrv() {
		// isGrv and isOldConvCM need different suffixes, so at most one of them is true. Both also
		// require the current device to be a CONVCM.
		return (swApplicationInfo.getSysObjectId().endsWith(".2.2") 
				&& deviceType.isDeviceOfGivenType(DeviceTypeConstantInformation.CONVCM));
	}
	
	public boolean isOldConvCM() {
		return (swApplicationInfo.getSysObjectId().endsWith(".2.1") 
				&& deviceType.isDeviceOfGivenType(DeviceTypeConstantInformation.CONVCM));
	}
	
	private void handleOperationType(boolean enabled) {
		singleDeviceModePanel.handleOperationType(enabled);
	}

	public void handleSelectionOptionUpgrade() {
		MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory
				.getMultiSiteAdapter(singleDeviceModePanel.getOperationId());
		this.handleRefreshApplicationType(new DeviceType[]{deviceType});
		this.handleOperationType(false);
		multiSiteAdapter.populateSoftwareComponentListSingleDevice(
				getOperationType(), deviceType.getDeviceTypeConstantInformation());
	}

	@Override
	protected IOperationPanel getOperationPanel() {
		return this.singleDeviceModePanel;
	}

	@Override
	protected void resetOperation() {
		// The SiteStateDB entry for the panel's IP must exist, since its status for the current
		// operation type is set back to NOT_STARTED.
		singleDeviceModePanel.resetOperation();
		String ipAddress = this.getIpAddress();
		SiteStateDB.getInstance().getSingleDevice(ipAddress).
			setOperationStatus(this.getOperationType(), new OperationStatus(OperationStatus.State.NOT_STARTED));
	}

	@Override
	protected void handleDisconnect() {
		Integer operationId = singleDeviceModePanel.getOperationId();
		// Restores the default tab title and clears progress before the panel disconnects and
		// drops its status tabs.
		MultisiteManager.getMultisiteManager().setTabName(operationId, "Single Device Mode");
		MultisiteManager.getMultisiteManager().updateOperationProgress(
				singleDeviceModePanel.getOperationId(), new OperationStatus());
		singleDeviceModePanel.handleDisconnect();
		singleDeviceModePanel.clearAllSingleDeviceStatusTabs();
	}

	@Override
	public boolean isConnected() {
		return singleDeviceModePanel.isConnected();
	}

	@Override
	public boolean canConnect() {
		// Checks run in order and the first match refuses the connection. The checks are: this IP
		// is already connected; this IP is still connecting; any site is connecting; or this IP
		// belongs to a connected site. Only the "still connecting" branch leaves the ongoing
		// connect running. When all checks pass, the tab is retitled with the IP.
		String ipAddress = getIpAddress();
		if (SiteStateDB.getInstance().isSingleDeviceConnected(ipAddress)) {
			MultisiteManager.getMultisiteManager().stopConnecting(singleDeviceModePanel.getOperationId());
			// Also restores the default tab title through handleConnectionError.
			handleConnectionError();
			showError("Already connected to IP: " + ipAddress);
			return false;
		} else if (SiteStateDB.getInstance().
				isSingleDeviceConnectionInProgress(ipAddress)) {
			showError("Connection to IP: " + ipAddress + " in progress...");
			return false;
		} else if (SiteStateDB.getInstance().isAnySiteConnectionInProgress()) {
			MultisiteManager.getMultisiteManager().stopConnecting(singleDeviceModePanel.getOperationId());
			showError("SWDL is already connecting to the site, please wait until connecting process completes.");
			return false;
		}
		Site site = SiteStateDB.getInstance().getSiteConnectedByIp(ipAddress);
		if (null != site) {
			MultisiteManager.getMultisiteManager().stopConnecting(singleDeviceModePanel.getOperationId());
			showError(ipAddress + " is in already connected Zone " + site.getZoneId() 
					+ " Site " + site.getSiteId() + ". Disconnect with Zone " + site.getZoneId()
					+ " Site " + site.getSiteId() + " first.");
			return false;
		}
		
		MultisiteManager.getMultisiteManager().setTabName(singleDeviceModePanel.getOperationId(), ipAddress);
		return true;
	}

	@Override
	public void handleConnect() {
		singleDeviceModePanel.handleConnect();
	}

	public DeviceType getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	public BankSelection getBankSelectionMode() {
		return singleDeviceModePanel.getBankSelectionMode();
	}

	public SWApplicationInfo getSwApplicationInfo() {
		return swApplicationInfo;
	}

	@Override
	protected void handleCancelOperation() {
		// After the cancel request for this operation is sent, the panel's cancel button is
		// disabled.
		CreateOpController.instance().cancelInstall(
				singleDeviceModePanel.getOperationId(), 0, 0, 0);
		singleDeviceModePanel.setCancelButtonState(false);
	}

	@Override
	public int initSystem(Integer opId) {
		// Builds the system for the given operation id and returns the int result of its
		// initSystem.
		return new BuildSingleSystem(opId).initSystem();
	}

	public void handleConnectionError() {
		Integer operationId = singleDeviceModePanel.getOperationId();
		MultisiteManager.getMultisiteManager().setTabName(operationId, "Single Device Mode");
		singleDeviceModePanel.handleConnectionError();
	}

	@Override
	public String getSystemIdentificator() {
		// The IP doubles as the system identifier, for example in the summary event sent when a
		// connection completes.
		return this.getIpAddress();
	}

	@Override
	public void setSecureFtp(boolean secureFtp) {
		// Stored on the device record in SiteStateDB, not on the panel.
		SiteStateDB.getInstance().getSingleDevice(getIpAddress()).setSecureFtp(secureFtp);
	}
	
}
