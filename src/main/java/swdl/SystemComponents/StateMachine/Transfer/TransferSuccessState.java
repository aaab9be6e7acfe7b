package swdl.SystemComponents.StateMachine.Transfer;

import swdl.SiteStateDB.OperationStatus;

/**
 * End of a LAN whose components were all transferred.
 */
public class TransferSuccessState extends TransferEndState
{
	public TransferSuccessState(int operationId)
	{
		super(operationId, OperationStatus.State.COMPLETED_SUCCESS);
	}
}
