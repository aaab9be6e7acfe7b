package swdl.Gui.Multisite;

import swdl.Util.OperationType;

/**
 * Start Operation on a site tab (also the start of a site operation that was queued).
 */
public class StartSiteOperation extends StartOperation {

	private final OperationType operationType;

	public StartSiteOperation(OperationType operationType) {
		this.operationType = operationType;
	}

	@Override
	public void startOperation(Integer operationId) {
		startTransferInstall(operationId, operationType);
	}
}
