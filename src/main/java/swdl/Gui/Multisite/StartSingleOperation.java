package swdl.Gui.Multisite;

import swdl.Util.OperationType;

/**
 * Start Operation on a single device tab (also the start of a device operation that was queued).
 */
public class StartSingleOperation extends StartOperation {

	private final OperationType operationType;

	public StartSingleOperation(OperationType operationType) {
		this.operationType = operationType;
	}

	@Override
	public void startOperation(Integer operationId) {
		startTransferInstall(operationId, operationType);
	}
}
