package swdl.SystemComponents.StateMachine.ChangeVlan;

import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.StateMachine.IState;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.SubSystem;
import swdl.Util.SwdlLogger;

/**
 * One change VLAN run over the devices the user selected. It moves every device to its next VLAN
 * (MoveDevicesToVlanState) and then finishes the operation (ChangeVlanEndState).
 */
public class ChangeVlanStateContext implements IStateContext, Runnable
{
	private final String FILE = getClass().getSimpleName() + ".java";

	private final Device[] devices;

	private final SubSystem subSystem;

	private final int operationId;

	private IState state;

	/**
	 * @param devices
	 *            the devices to move
	 * @param subSystem
	 *            the subsystem whose task reports the end of the operation
	 * @param operationId
	 *            the id of the operation
	 * @param numberOfActiveSubsites
	 *            how many runs meet at the end state
	 */
	public ChangeVlanStateContext(Device[] devices, SubSystem subSystem, int operationId, int numberOfActiveSubsites)
	{
		this.devices = devices;
		this.subSystem = subSystem;
		this.operationId = operationId;
		SiteStateMgrFactory.getSiteStateMgr(operationId).setNumberOfActiveSubsites(numberOfActiveSubsites);
		SwdlLogger.info(FILE, "change VLAN of " + devices.length + " device(s), operation " + operationId);
		setState(new MoveDevicesToVlanState(operationId));
	}

	@Override
	public void run()
	{
		execute();
	}

	@Override
	public int getOperationId()
	{
		return operationId;
	}

	@Override
	public void setState(IState state)
	{
		this.state = state;
	}

	@Override
	public void execute()
	{
		state.execute(this);
	}

	public Device[] getDevices()
	{
		return devices;
	}

	public SubSystem getSubSystem()
	{
		return subSystem;
	}
}
