/*
 * Installs the context's software components on the LAN's proxy device, one component at a time,
 * as one step of the install state machine. execute takes the component at idxOfCurrentInstall and
 * starts a Task for the proxy with this object as the listener. progressUpdate counts each
 * completed task and advances the index, then either continues through the context or finishes the
 * step. The expected number of installs comes from siteStateMgr for this LAN, and the first
 * failure ends the sequence. doNextStep moves the context to the fail, success or
 * channel-preparation state and executes it.
 */
package swdl.SystemComponents.StateMachine.Install;

import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.OperationStatus;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.SyncState;
import swdl.SystemComponents.Task;
import swdl.SystemComponents.TaskListnerIF;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.DevicesGroupInstallationInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaSwdlConstants;

public class InstallProxyState extends SyncState implements TaskListnerIF, SwdlConstants, nmaSwdlConstants{

	private final String FILE = getClass().getSimpleName() + ".java";
	private InstallStateContext installStateContext;
	private SWComponent swComponent = null;
	private String auditString = "";
	private String auditStringPreffix = "";
	/**
	 * Counters of completed proxy tasks; progressUpdate compares their sum with
	 * numberOfAllInstalls.
	 */
	private int numberOfFailedInstalls = 0;
	private int numberOfSuccessInstalls = 0;
	/**
	 * Position, in the context's component list, of the component that execute installs next; only
	 * progressUpdate advances it, once per completed task.
	 */
	private int idxOfCurrentInstall = 0;
	/**
	 * Expected number of proxy installs on this LAN, read again from siteStateMgr at the start of
	 * every execute pass.
	 */
	private int numberOfAllInstalls = 0;
	
	//holds gathered information of that state
	private DevicesGroupInstallationInformation devicesGroupInstallationInformation;
	
	public InstallProxyState(int opId) { 
		super(opId);
		
		// siteStateMgr must already be set when this constructor body runs.
		devicesGroupInstallationInformation = siteStateMgr.getProxyDeviceInstallationInformation();
	}

	/**
	 * Runs once per component. Each pass re-reads the expected count and the audit prefix. It then
	 * either skips the proxy, fails on an unusable component, or starts one install Task whose
	 * result arrives in progressUpdate.
	 */
	public void execute(IStateContext siteStateContext) {

		this.installStateContext = (InstallStateContext)siteStateContext;
		
		this.numberOfAllInstalls = siteStateMgr.getNumberOfAllLanInstalls(this.installStateContext.getLanId());
		
		auditStringPreffix = "[" + this.installStateContext.getLan().getInstanceId() + "][" + this.installStateContext.getLan().getLanAlias() + "] ";
		
		auditString = auditStringPreffix + "begin execute InstallProxyState";
		SwdlLogger.info(FILE, auditString);

		//execute
		Device proxy = this.installStateContext.getProxy();
		// A skipped proxy finishes the step as successful without starting any task.
		if(shouldBeInstallProxyStateSkipped(proxy))
		{
			auditString = auditStringPreffix + "InstallProxyState - non Dual Lan/Homer Lan, skip";
			SwdlLogger.info(FILE, auditString);

			stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
		}
		else
		{
			//get current, selected software component
			this.swComponent = this.installStateContext.getSWComponents().get(idxOfCurrentInstall);

			// A missing component, or one with no device type, ends the step as failed before any
			// task starts.
			if (null == this.swComponent || null == this.swComponent.getDeviceType())
			{
				auditString = auditStringPreffix + "InstallProxyState, Incorrect selected software component";
				SwdlLogger.error(FILE, auditString);

				//mark operation as completed
				stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
				return;
			}
			installStateContext.setCurrentSWComponent(this.swComponent);

			String instanceId = proxy.getInstanceId();
			//dual lan: set the proxy version parameters and build its instance id
			if (this.installStateContext.getLan().isDualLan())
			{
				// On a dual LAN, the task is keyed by the LAN's instance id plus the proxy's
				// device number, and the proxy's version fields are overwritten from the context.
				instanceId = setVersionParametersforDualLan(instanceId, proxy);
			}

			auditString = auditStringPreffix + "installing proxy device " + proxy.getDevAlias() + ", software nma version string " + this.swComponent.getNmaVersionString() + ", software nma version index " + this.swComponent.getNmaVerIndex() + ", instance id " + instanceId + ", version index " + proxy.getVerIndex() +
					", version string " + proxy.getVerString();
			SwdlLogger.info(FILE, auditString);

			boolean isSingleDevice = false;
			// In single device or console mode, the task uses the LAN's instance id instead, and
			// doInstall receives true.
			if (siteStateMgr.isSingleDeviceMode() || siteStateMgr.isConsoleMode())
			{
				isSingleDevice = true;
				instanceId = this.installStateContext.getLan().getInstanceId();
			}

			Task task = new Task(2, instanceId, proxy.getDevAlias(), this.installStateContext);
			task.addListner(this);
			proxy.doInstall(this.swComponent, task, this.installStateContext.getOperationId(), isSingleDevice);
			
			task.setDeviceType(this.swComponent.getDeviceType().getDeviceTypeConstantInformation());

			//update number of concurrently installed devices
			devicesGroupInstallationInformation.incrementConcurrentlyInstalledDevicesCount(1);
		}
	}
	
	private String setVersionParametersforDualLan(String instanceId, Device proxy) {
		String srcProxy = "";
		{
			String deviceNumber = instanceId.substring(instanceId.length()-1);
			srcProxy = this.installStateContext.getLan().getInstanceId() + "." + deviceNumber;
		}
		
		if (swComponent.getDeviceType().isDeviceOfGivenType(DeviceTypeConstantInformation.LSS))
		{
			proxy.setVerIndex(this.installStateContext.getProxyVerIdx());
			proxy.setVerString(this.installStateContext.getProxyVerString());
		}
		else
		{
			proxy.setVerIndex(this.installStateContext.getVerIdx());
			proxy.setVerString(this.installStateContext.getVerString());
		}
		return srcProxy;
	}
	
	// proxy install is skipped for LSS and ISR devices, unless in single device or console mode
	private boolean shouldBeInstallProxyStateSkipped(Device proxy)
	{
		// The proxy is skipped only for LSS or ISR proxies, and only when neither single device
		// mode nor console mode is on.
		return (proxy.isDeviceOfGivenType(DeviceTypeConstantInformation.LSS) || proxy.isDeviceOfGivenType(DeviceTypeConstantInformation.ISR) )
					&& !siteStateMgr.isSingleDeviceMode() && !siteStateMgr.isConsoleMode();
	}

	// task progress callback
	public void progressUpdate(Task task) {
		// Progress below 100% only refreshes the GUI, and only in single device mode; only
		// completed tasks reach the counters below.
		if (task.getPercentComplete() < 100) {
			if (siteStateMgr.isSingleDeviceMode()) {
				siteStateMgr.updateGUI(task, task.getPercentComplete());
			}
			return;
		}

		int lanIdx = installStateContext.getLanId();
		// Advanced before the outcome is checked, so the next execute pass takes the following
		// component.
		idxOfCurrentInstall++;

		if (OperationStatus.State.COMPLETED_FAILURE == task.getState().getState())
		{
			auditString = auditStringPreffix + "failed to install " + this.swComponent.getNmaVersionString();
			SwdlLogger.error(FILE, auditString);
			
			numberOfFailedInstalls++;
		}
		else
		{
			numberOfSuccessInstalls++;
		}

		// Operation counts and the GUI are updated for failures as well as for successes.
		Float progress = siteStateMgr.updateNumberOfOperations(lanIdx, task, this.swComponent);
		siteStateMgr.updateGUI(task, progress);

		// For example, with 3 expected installs: a success at 1 of 3 continues with the next
		// component; a failure at 1 of 3 ends the step as failed at once; the third completion
		// with no failures finishes the step successfully.
		if (numberOfAllInstalls == numberOfSuccessInstalls + numberOfFailedInstalls)
		{
			if (0 == numberOfFailedInstalls)
			{
				auditString = auditStringPreffix + "all software components installed successfuly";
				SwdlLogger.info(FILE, auditString);
				
				auditString = auditStringPreffix + "end execute InstallProxyState. Waiting for another Lans";
				SwdlLogger.info(FILE, auditString);
				
				//mark operation as completed
				stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
			}
			else
			{
				auditString = auditStringPreffix + numberOfFailedInstalls + " of " + numberOfAllInstalls + "software components failed! Execute InstallFailState";
				SwdlLogger.error(FILE, auditString);
				
				//mark operation as failed
				stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
			}
		}
		else if (numberOfSuccessInstalls + numberOfFailedInstalls < numberOfAllInstalls)
		{
			auditString = auditStringPreffix + "install next software component";
			SwdlLogger.info(FILE, auditString);
			
			// Only a run with no failures so far continues, through installStateContext.execute(),
			// with idxOfCurrentInstall already advanced.
			if (0 == numberOfFailedInstalls)
			{
				installStateContext.execute();
			}
			else
			{
				auditString = auditStringPreffix + numberOfFailedInstalls + " of " + numberOfAllInstalls + "software components failed! Execute InstallFailState";
				SwdlLogger.error(FILE, auditString);
				//mark operation as failed
				stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
			}
		}
		else
		{
			// Reached when more tasks have completed than were expected; for example, an expected
			// count of 0 and one completed install.
			auditString = auditStringPreffix + "something went wrong in install proxy state. All installs [" + numberOfAllInstalls + "] " +
					"failed installs [" + numberOfFailedInstalls + "] success installs [" + numberOfSuccessInstalls + "]";
			SwdlLogger.error(FILE, auditString);
			
			//mark operation as failed
			stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
		}
	}

	public void percentUpdate(Task task) {
	}

	/**
	 * Chooses the next state. A COMPLETED_FAILURE status stored under this state's key leads to
	 * InstallFailState. Otherwise, single device or console mode leads to InstallSuccessState, and
	 * anything else leads to PrepareInstallChannelsState. The new state is then executed at once.
	 */
	@Override
	public void doNextStep() {
		
		if (OperationStatus.State.COMPLETED_FAILURE == siteStateMgr.getOperationStatus(getStateKey()).getState())
		{
			auditString = auditStringPreffix + "end execute InstallProxyState. Install Proxy failed. Execute InstallFailState";
			SwdlLogger.error(FILE, auditString);
			
			installStateContext.setState(new InstallFailState(installStateContext.getOperationId()));
		}
		else if (siteStateMgr.isSingleDeviceMode() || siteStateMgr.isConsoleMode())
		{
			auditString = auditStringPreffix + "end execute InstallProxyState. Execute InstallSuccessState";
			SwdlLogger.info(FILE, auditString);
			
			installStateContext.setState(new InstallSuccessState(installStateContext.getOperationId()));
		}
		else
		{
			auditString = auditStringPreffix + "end execute InstallProxyState. Execute InstallChannelState";
			SwdlLogger.info(FILE, auditString);
			
			installStateContext.setState(new PrepareInstallChannelsState(installStateContext.getOperationId()));
		}
		
		installStateContext.execute();
	}
	
	/**
	 * Lets a caller attach the context ahead of execute; execute itself replaces it with its
	 * argument.
	 */
	public void setContext(InstallStateContext inst)
	{
		this.installStateContext = inst;
	}
}
