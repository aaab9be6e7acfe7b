package swdl.SystemComponents.StateMachine.Transfer;

import swdl.SiteStateDB.OperationStatus;

/**
 * End of a LAN whose transfer stopped because the user cancelled the operation.
 */
public class TransferCancelState extends TransferEndState
{
	public TransferCancelState(int operationId)
	{
		super(operationId, OperationStatus.State.CANCELED);
	}
}
