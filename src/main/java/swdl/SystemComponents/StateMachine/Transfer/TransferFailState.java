package swdl.SystemComponents.StateMachine.Transfer;

import swdl.SiteStateDB.OperationStatus;
import swdl.SystemComponents.StateMachine.IFailState;

/**
 * End of a LAN whose transfer failed: no proxy answered, or a component was not transferred.
 */
public class TransferFailState extends TransferEndState implements IFailState
{
	public TransferFailState(int operationId)
	{
		super(operationId, OperationStatus.State.COMPLETED_FAILURE);
	}
}
