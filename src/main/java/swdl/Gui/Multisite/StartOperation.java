package swdl.Gui.Multisite;

import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.EventManager;
import swdl.ProgressLogs.GenerateInstallLog;
import swdl.ProgressLogs.GenerateOperationLogIF;
import swdl.ProgressLogs.GenerateTransferInstallLog;
import swdl.ProgressLogs.GenerateTransferLog;
import swdl.ProgressLogs.SWDLLogManager;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.Util.OperationType;
import swdl.Util.SwdlLogger;

/**
 * An operation the user starts on a connected system. MultisiteAdapter.handleStartOperation gives
 * it the operation's new id once the tab is set up for it. The transfer and install operations
 * all end the same way: the report is started and the "DownloadButton" event goes to the
 * operation's site state manager, which creates the operation.
 */
public abstract class StartOperation {

	private static final String FILE = "StartOperation";

	public abstract void startOperation(Integer operationId);

	/**
	 * Starts a transfer, install or transfer and install, or queues it while another transfer has
	 * the WAN link (sequential transfer).
	 */
	protected static void startTransferInstall(Integer operationId, OperationType operationType) {
		MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(operationId);
		// The type of an earlier operation must not make this system look like a transfer that has
		// just started; a queued operation keeps no type until it really starts.
		adapter.setOperationType(null);
		if (adapter.operationShouldBeSuspended()) {
			adapter.handleSuspendOperation();
			return;
		}
		adapter.setOperationType(operationType);
		adapter.getGuiMode().handleTransferInstallOperationStarted(operationType);
		adapter.logMessage(ILogService.LogLevel.NORMAL, "Start " + operationType.getShortName() + " operation.");
		SWDLLogManager.getInstance().generateLogs(createLogGenerator(operationType), operationId);
		sendDownloadButton(operationId);
	}

	/**
	 * @return the report generator of the operation type
	 */
	protected static GenerateOperationLogIF createLogGenerator(OperationType operationType) {
		switch (operationType) {
		case TRANSFER:
			return new GenerateTransferLog();
		case INSTALL:
			return new GenerateInstallLog();
		default:
			return new GenerateTransferInstallLog();
		}
	}

	/**
	 * Sends the "DownloadButton" event on its own thread, so the caller does not wait for the
	 * site state manager.
	 */
	protected static void sendDownloadButton(final Integer operationId) {
		SwdlLogger.info(FILE, "Sending DownloadButton for operation " + operationId);
		Thread th = new Thread(() -> PnmEventDistributor.generateEvent(
				EventManager.createEvent("DownloadButton", new Object[] { operationId }),
				SiteStateMgrFactory.getSiteStateMgr(operationId)));
		th.setName("StartOperation-" + th.getName());
		th.start();
	}
}
