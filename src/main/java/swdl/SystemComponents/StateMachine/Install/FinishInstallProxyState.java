/*
 * Drives the proxy device through a finish-only install step, one software component at a time,
 * then chooses the next state of the install state machine. The execute method stores the context
 * and either reports success at once for LSS or ISR proxies or starts a Task on the proxy with
 * this state registered as its listener. Each progressUpdate callback counts one finished
 * component and either reports success, re-runs the context for the next component, or reports
 * failure. Once the step is reported, doNextStep picks InstallFailState or MoveNonProxyToVlanState
 * and runs the context again.
 */
package swdl.SystemComponents.StateMachine.Install;

import java.util.Iterator;

import org.apache.mina.util.ConcurrentHashSet;

import swdl.Gui.Multisite.ILogService;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.Channel;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.NonSyncState;
import swdl.SystemComponents.Task;
import swdl.SystemComponents.TaskListnerIF;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

public class FinishInstallProxyState extends NonSyncState implements SwdlConstants, TaskListnerIF {
	private final String FILE = this.getClass().getSimpleName() + ".java";

	private InstallStateContext installStateContext;
	/**
	 * The finished counter also serves as the index of the next component handed to doFinishOnly,
	 * and it is never reset, so it carries over each time execute runs again on this instance.
	 */
	private int swComponentsToFinish = 0;
	private int swComponentsFinished = 0;
	private String auditString = "";
	private String auditStringPreffix = "";
	
	public FinishInstallProxyState(int operationId){
		super(operationId);
	}

	@Override
	public void execute(IStateContext stateContext) {
		// Kept in a field because progressUpdate and doNextStep are called later and use this
		// context.
		installStateContext = (InstallStateContext) stateContext;
		auditStringPreffix = 
		"["+ installStateContext.getLan().getInstanceId() + "]" + 
		"["+ installStateContext.getLan().getLanAlias() +"] ";

		auditString = auditStringPreffix
				+ "begin execute FinishInstallProxyState";
		SwdlLogger.info(FILE, auditString);
		Device proxy = installStateContext.getProxy();

		// LSS and ISR proxies need no finish step, so success is reported at once and doNextStep
		// chooses the next state.
		if(proxy.isDeviceOfGivenType(DeviceTypeConstantInformation.LSS)    ||
		   proxy.isDeviceOfGivenType(DeviceTypeConstantInformation.ISR)){
			auditString = auditStringPreffix
			+ "FinishInstallProxyState - non Dual Lan/ D-Series Homer Lan, skip";
			SwdlLogger.info(FILE, auditString);
			stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
		}
		else{
			finishInstallForDevice(proxy);			
		}
	}

	/**
	 * Attempts to perform install finish on given device
	 */
	private void finishInstallForDevice(final Device device) {
		// The total is re-read on every call, while the component chosen comes from the running
		// counter: after two progress updates the component at index 2 is finished next.
		swComponentsToFinish = installStateContext.getSWComponents().size();
		Task task = new Task(11,
				device.getInstanceId(),
				device.getDevAlias(),
				installStateContext);
		// Registering this state routes the task's progressUpdate callbacks back here, which
		// advance the counter.
		task.addListner(this);

		auditString = auditStringPreffix
		+ "do finish only on " + device.getDevAlias();
		SwdlLogger.info(FILE, auditString);
		device.doFinishOnly(task,
				installStateContext.getOperationId(),
				installStateContext.getSWComponents().get(
						swComponentsFinished));
	}

	@Override
	public void percentUpdate(Task task) {
		//unused update method
	}

	@Override
	public void progressUpdate(Task task) {
		// Each progress update counts as one finished component.
		swComponentsFinished++;

		// With 3 components, the first two updates leave 1 and 2 below 3 and trigger the next
		// component, and the third update makes 3 equal 3 and reports success.
		if(swComponentsToFinish == swComponentsFinished) {
			auditString = auditStringPreffix
			+ "end execute FinishInstallProxyState. Execute MoveNonProxyToVlanState";
			SwdlLogger.info(FILE, auditString);
			stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
		}
		else if(swComponentsFinished < swComponentsToFinish){
			auditString = auditStringPreffix
			+ "perform finish only on next software component";
			SwdlLogger.info(FILE, auditString);
			// Re-running the context starts the next component, chosen by the now larger counter.
			installStateContext.execute();
		}
		else {
			auditString = auditStringPreffix
			+ "something went wrong in finish install proxy state. " +
			"All software components to finish [" + swComponentsToFinish + "]" +
			" software components already finished [" + swComponentsFinished + "]";
			SwdlLogger.error(FILE, auditString);
			stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
		}
	}

	@Override
	public void doNextStep() {
		boolean override = SiteStateDB.getInstance().isOverrideRestrictionSelected(siteStateMgr.getMultisiteAdapter().getSiteMode().getSystemIdentificator());
		// A failure recorded under this state's key, such as from progressUpdate, takes precedence
		// over the first-channel check.
		if (OperationStatus.State.COMPLETED_FAILURE == siteStateMgr.getOperationStatus(getStateKey()).getState()) {
			auditString = auditStringPreffix + "end execute InstallProxyState. Install Proxy failed. Execute InstallFailState";
			SwdlLogger.error(FILE, auditString);
			installStateContext.setState(new InstallFailState(installStateContext.getOperationId()));
		} else if (siteStateMgr.isFirstChannelInstallFailed() && !override) {
			auditString = auditStringPreffix + "end execute FinishInstallProxyState. First channel install failed. Execute InstallFailState";
			SwdlLogger.error(FILE, auditString);
			// The lock and the shared flag make sure the channel rows are written only once among
			// states sharing siteStateMgr; InstallFailState.doNextStep clears the flag again.
			synchronized(siteStateMgr) {
				if(!siteStateMgr.areChannelsProgressLogged()) {
					ConcurrentHashSet<Channel> channels = new ConcurrentHashSet<Channel>();
					// Starts at index 1, so channel 0 is not included, and the set drops a Channel
					// object returned more than once.
					for (int i = 1; i < siteStateMgr.getNumberOfChannels(); i++) {
						channels.add(siteStateMgr.getChannel(i));
					}
					Iterator<Channel> iterator = channels.iterator();
					while(iterator.hasNext()) {
						Channel channel = iterator.next();
						Task task = new Task(2,
								channel.getInstanceId(), "chn",
								installStateContext);
						task.updateGUI(new OperationStatus(OperationStatus.State.NOT_STARTED), "Install Channel Index "+ channel.getChannelId() + ", " + installStateContext.getLan().getLanAlias() + " not started", Float.valueOf("100.00"), ILogService.LogLevel.ERROR);
					}
					siteStateMgr.setChannelsProgressLogged(true);
				}
			}

			Device device = installStateContext.getSecondProxy();
			if (null != device) {
				String instanceId = device.getInstanceId();
				// For an RDM the row id is the LAN instance id plus a dot and the last character
				// of the device id, so a device id ending in 2 gives the LAN id followed by ".2".
				if (DeviceTypeConstantInformation.RDM == device.getDeviceTypeInfo())
					instanceId = installStateContext.getLan().getInstanceId() + "."
							+ instanceId.substring(instanceId.length() - 1);

				// Writes one NOT_STARTED row for each software component, each tagged with that
				// component's device type.
				for (SWComponent swComponent : installStateContext.getSWComponents()) {
					Task task = new Task(7,
							instanceId, "Task to update progress bar for second proxy",
							installStateContext);
					task.setDeviceType(swComponent.getDeviceType().getDeviceTypeConstantInformation());
					task.updateGUI(new OperationStatus(OperationStatus.State.NOT_STARTED), null, Float.valueOf("100.00"), ILogService.LogLevel.ERROR);
				}
			}
			installStateContext.setState(new InstallFailState(installStateContext.getOperationId()));
		} else {
			auditString = auditStringPreffix + "end execute FinishInstallProxyState. Execute MoveNonProxyToVlanState";
			SwdlLogger.info(FILE, auditString);
			installStateContext.setState(new MoveNonProxyToVlanState(installStateContext.getOperationId()));
		}
		// Runs whichever state was set by the branch above.
		installStateContext.execute();
	}

	/**
	 * Lets a caller set the context ahead of time; execute replaces it with the context passed in.
	 */
	public void setContext(InstallStateContext installStateContext) {
		this.installStateContext = installStateContext;
	}
}
