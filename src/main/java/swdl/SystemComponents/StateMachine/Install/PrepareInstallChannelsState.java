package swdl.SystemComponents.StateMachine.Install;

import java.util.ArrayList;

import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.NonSyncState;
import swdl.Util.SwdlLogger;

/**
 * Installs the site's channels batch by batch, in the installation order of the site state
 * manager. Each batch runs in an InstallListOfChannelsState, which comes back to doNextStep when all
 * subsites have finished it. The batches are the ones the adapter shows as channel installation
 * groupings: the first channel alone when the site asks for it, then groups of the number of
 * channels to install at once. After the last batch, or when the first channel failed, the run
 * goes on to FinishInstallProxyState.
 */
public class PrepareInstallChannelsState extends NonSyncState
{
	private final String FILE = getClass().getSimpleName() + ".java";

	private InstallStateContext installStateContext;

	private String auditStringPreffix = "";

	/**
	 * Position in the installation order of the first channel of the next batch.
	 */
	private int nextChannelInOrder = 0;

	private ArrayList<Integer> currentBatch = null;

	public PrepareInstallChannelsState(int operationId)
	{
		super(operationId);
	}

	@Override
	public void execute(IStateContext stateContext)
	{
		installStateContext = (InstallStateContext) stateContext;
		auditStringPreffix = "[" + installStateContext.getLan().getInstanceId() + "][" + installStateContext.getLan().getLanAlias() + "] ";
		SwdlLogger.info(FILE, auditStringPreffix + "begin execute PrepareInstallChannelsState, channels to install: "
				+ siteStateMgr.getNumberOfChannels());
		installNextBatchOrFinish();
	}

	/**
	 * Called by InstallListOfChannelsState once every subsite has installed the current batch.
	 */
	@Override
	public void doNextStep()
	{
		if (!siteStateMgr.continueChannelInstall(currentBatch))
		{
			SwdlLogger.error(FILE, auditStringPreffix + "first channel install failed, no further channel is installed");
			nextChannelInOrder = siteStateMgr.getNumberOfChannels();
		}
		installNextBatchOrFinish();
	}

	private void installNextBatchOrFinish()
	{
		int numberOfChannels = siteStateMgr.getNumberOfChannels();
		if (nextChannelInOrder >= numberOfChannels)
		{
			SwdlLogger.info(FILE, auditStringPreffix + "end execute PrepareInstallChannelsState. Execute FinishInstallProxyState");
			installStateContext.setState(new FinishInstallProxyState(installStateContext.getOperationId()));
			installStateContext.execute();
			return;
		}
		int batchSize = siteStateMgr.getMultisiteAdapter().getMultipleChannelsInstall();
		if (0 == nextChannelInOrder && isFirstChannelInstalledAlone())
		{
			batchSize = 1;
		}
		currentBatch = new ArrayList<Integer>();
		for (int i = 0; i < batchSize && nextChannelInOrder < numberOfChannels; i++)
		{
			currentBatch.add(siteStateMgr.getChannelIndexForInstallationOrder(nextChannelInOrder++));
		}
		SwdlLogger.info(FILE, auditStringPreffix + "install channel batch " + currentBatch + ". Execute InstallListOfChannelsState");
		installStateContext.setState(new InstallListOfChannelsState(this, currentBatch, installStateContext));
		installStateContext.execute();
	}

	private boolean isFirstChannelInstalledAlone()
	{
		return SiteStateDB.getInstance()
				.getSite(installStateContext.getZoneId(), installStateContext.getSiteId(), installStateContext.getSubsiteId())
				.shouldOnlyOneChannelBeInstalledInFirstBatch();
	}
}
