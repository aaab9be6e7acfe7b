/*
 * Records one change VLAN run's result on every LAN of its site and then waits at the LastState
 * barrier shared by all subsite runs. Only the run that arrives last calls doNextStep, which
 * finishes the whole operation once.
 */
package swdl.SystemComponents.StateMachine.ChangeVlan;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.StateMachine.LastState;
import swdl.Util.OperationType;
import swdl.Util.SwdlLogger;

/**
 * End of a change VLAN run: stores the result for every LAN of the site, finishes the subsystem
 * task (which ends the DoChangeVlan transaction) and reports the operation completed.
 */
public class ChangeVlanEndState extends LastState
{
	private final String FILE = getClass().getSimpleName() + ".java";

	/**
	 * This run's own result from MoveDevicesToVlanState; it can differ from the operation result
	 * when another subsite fails.
	 */
	private final OperationStatus.State result;

	private ChangeVlanStateContext changeVlanStateContext;

	public ChangeVlanEndState(int operationId, OperationStatus.State result)
	{
		super(operationId);
		this.result = result;
	}

	@Override
	public void execute(IStateContext stateContext)
	{
		changeVlanStateContext = (ChangeVlanStateContext) stateContext;
		MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(changeVlanStateContext.getOperationId());
		Site site = SiteStateDB.getInstance().getSite(multiSiteAdapter.getSiteMode().getZoneId(),
				multiSiteAdapter.getSiteMode().getSiteId(), multiSiteAdapter.getSiteMode().getSubsiteId());
		// Percent 100 marks each LAN's change VLAN as done, whatever the result.
		site.setStatusForAllLans(OperationType.CHANGE_VLAN, new OperationStatus(result, 100));
		SwdlLogger.info(FILE, "change VLAN ended: " + result);
		stepFinished(new OperationStatus(result));
	}

	@Override
	public void doNextStep()
	{
		OperationStatus.State operationResult = getOperationResult();
		siteStateMgr.clearAfterStateMachine();
		// Uses the shared operation result, not this run's own, so a failure on any subsite fails
		// the whole operation.
		changeVlanStateContext.getSubSystem().finish(new OperationStatus(operationResult, 100));
		MultisiteAdapterFactory.getMultiSiteAdapter(changeVlanStateContext.getOperationId())
				.handleOperationCompleted(OperationType.CHANGE_VLAN, operationResult);
	}
}
