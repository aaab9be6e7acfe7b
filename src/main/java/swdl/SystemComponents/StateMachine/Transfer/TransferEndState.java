package swdl.SystemComponents.StateMachine.Transfer;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Operations.Job;
import swdl.Operations.Operation;
import swdl.Operations.OperationsManager;
import swdl.SiteStateDB.Device;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.LastState;
import swdl.SystemComponents.SubSystem;
import swdl.Util.OperationType;
import swdl.Util.StatusType;
import swdl.Util.SwdlLogger;

/**
 * End of the transfer on one LAN. Each LAN records its result and hands the WAN link on; when all
 * LANs have ended, the transfer is finished once with the result of the whole operation.
 */
abstract class TransferEndState extends LastState
{
	private final String FILE = getClass().getSimpleName() + ".java";

	private final OperationStatus.State lanResult;

	private TransferStateContext transferStateContext;

	TransferEndState(int operationId, OperationStatus.State lanResult)
	{
		super(operationId);
		this.lanResult = lanResult;
	}

	@Override
	public void execute(IStateContext stateContext)
	{
		transferStateContext = (TransferStateContext) stateContext;
		String lanInstanceId = transferStateContext.getLan().getInstanceId();
		SwdlLogger.info(FILE, "[" + lanInstanceId + "][" + transferStateContext.getLan().getLanAlias() + "] execute " + this
				+ ", transfer " + lanResult);

		OperationStatus lanStatus = new OperationStatus(lanResult, 100);
		if (siteStateMgr.isSingleDeviceMode() || siteStateMgr.isConsoleMode())
		{
			getSingleDevice().setOperationStatus(OperationType.TRANSFER, lanStatus);
		}
		else
		{
			Site site = getSite();
			site.setTransferStatus(site.getLan(transferStateContext.getZoneId() + "." + transferStateContext.getSiteId() + "."
					+ transferStateContext.getLanId()), lanStatus);
		}
		// A LAN that ends before its WAN link transfer reported the end hands the link on here; for
		// a LAN that already did, this does nothing.
		siteStateMgr.startAnotherSequentialTransfer(lanInstanceId);

		stepFinished(new OperationStatus(lanResult));
	}

	/**
	 * Runs once for the operation. The state machine data are cleared before the subsystem task
	 * is finished, because finishing it lets the job start the install of a transfer+install. The
	 * operation is reported completed here unless that install follows.
	 */
	@Override
	public void doNextStep()
	{
		int operationId = transferStateContext.getOperationId();
		OperationStatus.State result = getOperationResult();
		SubSystem subsystem = (siteStateMgr.isSingleDeviceMode() || siteStateMgr.isConsoleMode())
				? getSingleDevice().getSubsystem() : getSite().getSubSystem();
		Operation operation = OperationsManager.instance().findOperation(operationId);
		Job job = (null == operation) ? null : operation.findJob(subsystem);
		boolean installFollows = OperationStatus.State.COMPLETED_SUCCESS == result && null != job && null != job.findTransType(2);

		siteStateMgr.clearAfterStateMachine();
		if (OperationStatus.State.CANCELED == result && null != job)
		{
			// The transfer transaction takes no action on a cancelled task, so its job is told
			// here that the transfer ended without success.
			StatusType cancelled = new StatusType();
			cancelled.setValue(2);
			job.statusCb(cancelled, job.findTransType(1));
		}
		subsystem.finish(new OperationStatus(result, 100));

		if (!installFollows)
		{
			MultisiteAdapterFactory.getMultiSiteAdapter(operationId).handleOperationCompleted(OperationType.TRANSFER, result);
		}
	}

	private Site getSite()
	{
		return SiteStateDB.getInstance().getSite(transferStateContext.getZoneId(), transferStateContext.getSiteId(),
				transferStateContext.getSubsiteId());
	}

	private Device getSingleDevice()
	{
		MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(transferStateContext.getOperationId());
		String ipAddress = siteStateMgr.isConsoleMode() ? multiSiteAdapter.getConsoleMode().getIpAddress()
				: multiSiteAdapter.getSingleMode().getIpAddress();
		return SiteStateDB.getInstance().getSingleDevice(ipAddress);
	}
}
