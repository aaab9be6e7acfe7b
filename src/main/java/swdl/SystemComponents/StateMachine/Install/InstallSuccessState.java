package swdl.SystemComponents.StateMachine.Install;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SiteStateDB.Device;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.LastState;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.OperationType;
import swdl.Util.SwdlLogger;

/**
 * Terminal install state of a LAN whose install succeeded. When every subsite has ended, it marks
 * the stored install status as successful and closes the operation, the way InstallFailState does
 * for a failure. If another subsite failed, the operation is closed by InstallFailState instead.
 */
public class InstallSuccessState extends LastState
{
	private final String FILE = this.getClass().getSimpleName() + ".java";

	private InstallStateContext installStateContext;

	public InstallSuccessState(int operationId)
	{
		super(operationId);
	}

	@Override
	public void execute(IStateContext stateContext)
	{
		installStateContext = (InstallStateContext) stateContext;
		SwdlLogger.info(FILE, "[" + installStateContext.getLan().getInstanceId() + "][" + installStateContext.getLan().getLanAlias()
				+ "] execute InstallSuccessState. Install finished successfully");
		stepFinished(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
	}

	@Override
	public void doNextStep()
	{
		if (OperationStatus.State.COMPLETED_SUCCESS != getOperationResult())
		{
			SwdlLogger.error(FILE, "install failed on another subsite. Execute InstallFailState");
			InstallFailState failState = new InstallFailState(installStateContext.getOperationId());
			failState.setContext(installStateContext);
			failState.doNextStep();
			return;
		}
		SubSystem subsystem;
		SiteStateDB siteStateDB = SiteStateDB.getInstance();
		MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(installStateContext.getOperationId());
		// Console and single-site runs update the one device found by IP. Other runs mark every
		// LAN of the site.
		if (multiSiteAdapter.getSubSystemType() == SubSystemType.CONSOLE
				|| multiSiteAdapter.getSubSystemType() == SubSystemType.SS_SWDLSITE)
		{
			String ipAddress = (multiSiteAdapter.getSubSystemType() == SubSystemType.CONSOLE)
					? multiSiteAdapter.getConsoleMode().getIpAddress() : multiSiteAdapter.getSingleMode().getIpAddress();
			Device device = siteStateDB.getSingleDevice(ipAddress);
			subsystem = device.getSubsystem();
			device.setOperationStatus(OperationType.INSTALL, new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
		}
		else
		{
			Site site = siteStateDB.getSite(installStateContext.getZoneId(), installStateContext.getSiteId(), installStateContext.getSubsiteId());
			subsystem = site.getSubSystem();
			site.setStatusForAllLans(OperationType.INSTALL, new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS));
		}

		subsystem.finish(new OperationStatus(OperationStatus.State.COMPLETED_SUCCESS, 100));

		siteStateMgr.getProxyDeviceInstallationInformation().registerEndDate();

		multiSiteAdapter.handleOperationCompleted(OperationType.INSTALL, OperationStatus.State.COMPLETED_SUCCESS);
	}
}
