package swdl.Gui.Multisite;

import swdl.ProgressLogs.SWDLLogManager;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.SWApplicationInfo;
import swdl.Util.AppLock;
import swdl.Util.OperationType;

/**
 * The operation of the command line program, on its one device. It does without the tab, its
 * progress tree and a new operation id: the device is set up for a fileset download on the
 * automatic bank, then the operation goes as on a single device tab.
 */
public class StartConsoleOperation extends StartOperation {

	/** SWApplicationInfo's operation for a fileset download. */
	private static final int DOWNLOAD_FILESET = 1;

	private final OperationType operationType;

	public StartConsoleOperation(OperationType operationType) {
		this.operationType = operationType;
	}

	@Override
	public void startOperation(Integer operationId) {
		MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(operationId);
		ConsoleSWDLMode console = adapter.getConsoleMode();
		SWApplicationInfo info = console.getSwApplicationInfo();
		info.setOpType(DOWNLOAD_FILESET);
		info.setBankSelectionMode(console.getBankSelectionMode());
		SiteStateDB.getInstance().updateOperationId(console.getIpAddress(), operationId);
		AppLock.getOperationInstance().tryLock();

		adapter.setOperationType(operationType);
		adapter.logMessage(ILogService.LogLevel.NORMAL, "Start " + operationType.getShortName() + " operation.");
		SWDLLogManager.getInstance().generateLogs(createLogGenerator(operationType), operationId);
		sendDownloadButton(operationId);
	}
}
