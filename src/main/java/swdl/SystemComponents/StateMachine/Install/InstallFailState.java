/*
 * Ends a failed install by reporting the failure to the GUI and to the site state records. The
 * execute method logs the failure and writes a failed progress row. For a single-site subsystem it
 * uses the single-mode device; for other non-console subsystems it does so only when a failed
 * device type was given. It then reports the step as failed. The doNextStep method clears the
 * shared channel-logged flag, marks the device or all LANs of the site as failed for INSTALL,
 * finishes the subsystem with a failure, records the proxy end date and tells the adapter that the
 * operation has completed.
 */
package swdl.SystemComponents.StateMachine.Install;

import swdl.Gui.Multisite.ILogService;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SiteStateDB.Device;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.StateMachine.IFailState;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.LastState;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.Task;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.OperationType;
import swdl.Util.SwdlLogger;

public class InstallFailState extends LastState implements IFailState {
	private final String FILE = this.getClass().getSimpleName() + ".java";

	private InstallStateContext installStateContext;
	private String auditString = "";
	private String auditStringPreffix = "";
	/**
	 * With the NO_DEVICE default, execute writes no device row for subsystems other than
	 * single-site.
	 */
	private DeviceTypeConstantInformation failedDevType = DeviceTypeConstantInformation.NO_DEVICE;
	
	public InstallFailState(int operationId){
		super(operationId);
	}

	/**
	 * Used when the failing device type is known, so execute can tag the row for a multisite LAN
	 * with it.
	 */
	public InstallFailState(int operationId, DeviceTypeConstantInformation failedDevType){
		super(operationId);
		this.failedDevType = failedDevType;		
	}
	
	@Override
	public void execute(IStateContext stateContext) {
		installStateContext = (InstallStateContext) stateContext;
		auditStringPreffix = 
		"["+ installStateContext.getLan().getInstanceId() + "]" + 
		"["+ installStateContext.getLan().getLanAlias() +"] ";

		auditString = auditStringPreffix
				+ "begin execute InstallFailState";
		SwdlLogger.error(FILE, auditString);
		auditString = auditStringPreffix
				+ "end execute InstallFailState. Operation failed";
		SwdlLogger.error(FILE, auditString);
		
		MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(installStateContext.getOperationId());
		Task task;
		
		// On a single site, the row uses the single-mode device's IP address and device type.
		if(multiSiteAdapter.getSubSystemType() == SubSystemType.SS_SWDLSITE) {
			task = new Task(2,
					installStateContext.getLan().getInstanceId(), "Installation Failed",
					installStateContext.getOperationId(),
					multiSiteAdapter.getSingleMode().getIpAddress(),
					installStateContext, false);
			
			task.setDeviceType(multiSiteAdapter.getSingleMode().getDeviceType().getDeviceTypeConstantInformation());
			task.updateGUI(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE),
					"Installation Failed", Float.valueOf("100.00"), ILogService.LogLevel.ERROR);


		} else if (multiSiteAdapter.getSubSystemType() != SubSystemType.CONSOLE
				&& DeviceTypeConstantInformation.NO_DEVICE != failedDevType){
			// The row is written under the LAN's instance id with the suffix ".1".
			String instanceId = installStateContext.getLan().getInstanceId() + ".1";
			task = new Task(2,
					instanceId, null, installStateContext);
			task.setDeviceType(failedDevType);
			task.updateGUI(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE),
					null, Float.valueOf("100.00"));
		}
		
		// The failure status is reported whichever GUI branch ran, including when no row was
		// written.
		stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
	}

	@Override
	public void doNextStep() {
		// Clearing the flag lets a later failing run log its channel rows again in
		// FinishInstallProxyState.
		siteStateMgr.setChannelsProgressLogged(false);
		SubSystem subsystem;
		SiteStateDB siteStateDB = SiteStateDB.getInstance();
		MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(installStateContext.getOperationId());
		// The console and single-site cases mark one device, looked up by its IP address; only the
		// single-site case adds the troubleshooting hint.
		if (multiSiteAdapter.getSubSystemType() == SubSystemType.CONSOLE) {
			Device device = siteStateDB.getSingleDevice(multiSiteAdapter.getConsoleMode().getIpAddress());
			subsystem = device.getSubsystem();
			device.setOperationStatus(OperationType.INSTALL, new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
		}
		else if(multiSiteAdapter.getSubSystemType() == SubSystemType.SS_SWDLSITE) {
			Device device = siteStateDB.getSingleDevice(multiSiteAdapter.getSingleMode().getIpAddress());
			subsystem = device.getSubsystem();
			device.setOperationStatus(OperationType.INSTALL, new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
			multiSiteAdapter.logMessage(ILogService.LogLevel.WARN, "See \"Installation Failure Troubleshooting\" and \"An initVerIndex API Failure Verification\" sections in Online Help.");
		}
		else {
			// In any other mode, every LAN of the site found by zone, site and subsite ids is
			// marked failed.
			Site site = siteStateDB.getSite(installStateContext.getZoneId(), installStateContext.getSiteId(), installStateContext.getSubsiteId());
			subsystem = site.getSubSystem();
			site.setStatusForAllLans(OperationType.INSTALL, new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
			multiSiteAdapter.logMessage(ILogService.LogLevel.WARN, "See \"Installation Failure Troubleshooting\" and \"An initVerIndex API Failure Verification\" sections in Online Help.");
		}

		// The subsystem comes from whichever branch ran above and is finished as failed at 100
		// percent.
		subsystem.finish(new OperationStatus(
				OperationStatus.State.COMPLETED_FAILURE, 100));
		
		siteStateMgr.getProxyDeviceInstallationInformation().registerEndDate();
		
		// The adapter is looked up again by operation id and is told that the INSTALL operation
		// ended in failure.
		MultisiteAdapterFactory.getMultiSiteAdapter(installStateContext.getOperationId())
		.handleOperationCompleted(OperationType.INSTALL, OperationStatus.State.COMPLETED_FAILURE);
	}

	public void setContext(InstallStateContext installStateContext) {
		this.installStateContext = installStateContext;
	}
}
