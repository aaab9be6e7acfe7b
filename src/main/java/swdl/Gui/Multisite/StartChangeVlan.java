/*
 * Starts a Change VLAN operation for the devices chosen under an operation id. The id constructor
 * loads those devices and hands itself to the operation's MultisiteAdapter only when at least one
 * device needs a VLAN change. Warnings for an empty selection, failed devices and D-series devices
 * are shown afterwards in every case. startOperation marks the site's LANs in progress, resets
 * progress, starts logging and fires the ChangeVLANButton event to the site state manager on a
 * background thread.
 */
package swdl.Gui.Multisite;

import java.util.List;

import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.EventManager;
import swdl.Bridge.events.helpers.WarningMessageBox;
import swdl.ProgressLogs.GenerateChangeVlanLog;
import swdl.ProgressLogs.SWDLLogManager;
import swdl.SiteStateDB.DevicesToChangeVlanOrGetVersion;
import swdl.SiteStateDB.IPCommunicationStatus;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.TreeTableGUI.CommunicationStatus;
import swdl.Util.OperationType;
import swdl.Util.SwdlLogger;

public class StartChangeVlan extends StartOperation {

	private static final String FILE = "StartChangeVlan.java";
	private DevicesToChangeVlanOrGetVersion allDevices;
	private Integer operationId;

	/**
	 * Leaves operationId and allDevices null; startOperation sets the id itself and does not read
	 * allDevices.
	 */
	public StartChangeVlan() {
	}

	public StartChangeVlan(Integer operationId) {
		initializeFields(operationId);
		startChangeVlanOperationOnDevicesIfDevicesArePresent();
		showPossibleWarningMessageBoxes();
	}

	private void initializeFields(Integer operationId) {
		this.operationId = operationId;
		allDevices = new DevicesToChangeVlanOrGetVersion(operationId);
	}

	private void startChangeVlanOperationOnDevicesIfDevicesArePresent() {
		if (anyDeviceToChangeVlanExist()) {
			startChangeVlanOperation();
		}
	}

	private void startChangeVlanOperation() {
		MultisiteAdapterFactory.getMultiSiteAdapter(operationId).handleStartOperation(this);
	}

	private void showPossibleWarningMessageBoxes() {
		WarningMessageBox.of(this.operationId)
				.showWhenNoDevicesSelected("CHANGE_VLAN.Error")
				.showForFailedDevices(new IPCommunicationStatus(this.operationId)
						.getDevicesWithCommunicationStatus(CommunicationStatus.FAIL))
				.showForDSeriesDevices(allDevices, "Change VLAN");
	}

	private boolean anyDeviceToChangeVlanExist() {
		boolean devicesToChangeVlanExistStatus;
		List<?> listOfDevicesToChangeVlan = allDevices.getDevicesToChangeVlan();
		// A null or empty list counts as no devices, so nothing is started.
		boolean emptyVector = listOfDevicesToChangeVlan == null || listOfDevicesToChangeVlan.size() <= 0;
		if (emptyVector) {
			devicesToChangeVlanExistStatus = false;
		} else {
			devicesToChangeVlanExistStatus = true;
		}
		return devicesToChangeVlanExistStatus;
	}

	@Override
	public void startOperation(final Integer operationId) {
		SwdlLogger.info(FILE, "Starting operation Change VLAN");
		// the start gave the tab a new operation id; the warnings shown afterwards look it up
		this.operationId = operationId;
		MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(operationId);
		multiSiteAdapter.setOperationType(OperationType.CHANGE_VLAN);
		SiteSWDL siteMode = multiSiteAdapter.getSiteMode();
		// The site is looked up from the zone, site and subsite of the adapter's site mode. If it
		// is not found, the operation stops after logging and showing an error, and no status or
		// log changes are made.
		Site site = SiteStateDB.getInstance()
				.getSite(siteMode.getZoneId(), siteMode.getSiteId(), siteMode.getSubsiteId());
		if (null == site) {
			SwdlLogger.error(FILE, "Site is null. Change VLAN will not be started");
			siteMode.showError("SWDL Error. Change VLAN will not be started");
			return;
		}
		site.setChangeVlanStatusForAllLans(new OperationStatus(OperationStatus.State.INPROGRESS_SUCCESS));
		MultisiteManager.getMultisiteManager().updateOperationProgress(
				operationId, new OperationStatus());
		SWDLLogManager.getInstance().generateLogs(new GenerateChangeVlanLog(), operationId);
		// The event is fired on its own thread, so startOperation returns without waiting for
		// event distribution. The thread's default name gets a prefix, giving for example
		// "StartChangeVlan-Thread-3".
		Thread th = new Thread(new Runnable() {
			@Override
			public void run() {
				PnmEventDistributor.generateEvent(EventManager.createEvent("ChangeVLANButton",
						new Object[] { operationId }), SiteStateMgrFactory.getSiteStateMgr(operationId));
			}
		});
		th.setName("StartChangeVlan-" + th.getName());
		th.start();
	}
}
