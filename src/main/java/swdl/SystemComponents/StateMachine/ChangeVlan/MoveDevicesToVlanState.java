package swdl.SystemComponents.StateMachine.ChangeVlan;

import pnm.util.PnmSnmp;

import swdl.Gui.Multisite.ILogService;
import swdl.SiteStateDB.OperationStatus;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.NonSyncState;
import swdl.SystemComponents.Task;
import swdl.SystemComponents.TaskListnerIF;
import swdl.Util.SwdlLogger;

/**
 * Moves every selected device to its next VLAN: the current VLAN plus one, back to 1 above the
 * device's maximum VLAN. All devices are started at once; each reports the end of its move through
 * its task. When all have reported, the result is success, partial success or failure.
 */
public class MoveDevicesToVlanState extends NonSyncState implements TaskListnerIF
{
	private final String FILE = getClass().getSimpleName() + ".java";

	/**
	 * Maximum VLAN id and current VLAN id of a device.
	 */
	private static final String[] VLAN_OIDS = { ".1.3.6.1.4.1.161.3.5.6.2.0", ".1.3.6.1.4.1.161.3.5.6.4.0" };

	private ChangeVlanStateContext changeVlanStateContext;

	private int devicesFinished = 0;

	private int devicesFailed = 0;

	public MoveDevicesToVlanState(int operationId)
	{
		super(operationId);
	}

	@Override
	public void execute(IStateContext stateContext)
	{
		changeVlanStateContext = (ChangeVlanStateContext) stateContext;
		int operationId = changeVlanStateContext.getOperationId();
		for (Device device : changeVlanStateContext.getDevices())
		{
			IPDevice ipDevice = (IPDevice) device;
			// A VLAN-only task reports under "18:<device instance>:<device type>".
			Task task = new Task(18, device.getInstanceId(), device.getDevAlias(), operationId,
					ipDevice.getIpAddressNoDNS(), changeVlanStateContext, true);
			task.setDeviceType(device.getDeviceTypeInfo());
			task.addListner(this);
			if (computeNewVlan(ipDevice))
			{
				SwdlLogger.info(FILE, "move " + device.getDevAlias() + " from vlan " + device.getVlan() + " to vlan " + device.getNewVlan());
				device.moveDeviceToVlan(task, operationId, -1, null, false);
			}
			else
			{
				task.updateStatePercent(new OperationStatus(OperationStatus.State.COMPLETED_FAILURE, 100),
						"Compute new VLAN failed for " + device.getDevAlias() + ".", 100f, ILogService.LogLevel.ERROR);
			}
		}
	}

	/**
	 * Reads the device's VLANs and stores the current and the next one on the device.
	 * 
	 * @return false if the device did not answer
	 */
	private boolean computeNewVlan(IPDevice device)
	{
		Object[] result = new Object[VLAN_OIDS.length];
		if (0 != PnmSnmp.snmpGet(device.getIpAddressNoDNS(), VLAN_OIDS, result))
		{
			SwdlLogger.error(FILE, "snmpGet for " + VLAN_OIDS[0] + " and " + VLAN_OIDS[1] + " failed for " + device.getDevAlias());
			return false;
		}
		int vlan = (Integer) result[1];
		int newVlan = (vlan + 1 > (Integer) result[0]) ? 1 : vlan + 1;
		device.setVlan(vlan);
		device.setNewVlan(newVlan);
		return true;
	}

	/**
	 * Counts a device once its task has completed; progress in between (a geo-redundant site
	 * controller reports that it will reset) is not counted.
	 */
	@Override
	public synchronized void progressUpdate(Task task)
	{
		OperationStatus.State state = task.getState().getState();
		if (OperationStatus.State.COMPLETED_SUCCESS != state && OperationStatus.State.COMPLETED_FAILURE != state)
		{
			return;
		}
		devicesFinished++;
		if (OperationStatus.State.COMPLETED_FAILURE == state)
		{
			devicesFailed++;
			SwdlLogger.error(FILE, "change vlan failed, " + task.getInstanceId());
		}
		if (devicesFinished == changeVlanStateContext.getDevices().length)
		{
			OperationStatus.State result;
			if (0 == devicesFailed)
			{
				result = OperationStatus.State.COMPLETED_SUCCESS;
			}
			else if (devicesFailed < devicesFinished)
			{
				result = OperationStatus.State.PARTIAL_SUCCESS;
			}
			else
			{
				result = OperationStatus.State.COMPLETED_FAILURE;
			}
			stepFinished(new OperationStatus(result));
		}
	}

	@Override
	public void percentUpdate(Task task)
	{
	}

	@Override
	public void doNextStep()
	{
		OperationStatus.State result = siteStateMgr.getOperationStatus(getStateKey()).getState();
		SwdlLogger.info(FILE, "end execute MoveDevicesToVlanState, " + devicesFailed + " of " + devicesFinished
				+ " device(s) failed. Execute ChangeVlanEndState");
		changeVlanStateContext.setState(new ChangeVlanEndState(changeVlanStateContext.getOperationId(), result));
		changeVlanStateContext.execute();
	}
}
