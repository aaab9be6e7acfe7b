package swdl.SystemComponents.StateMachine;

import java.util.concurrent.atomic.AtomicInteger;

import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateMgr.SiteStateMgr;
import swdl.SiteStateMgr.SiteStateMgrFactory;

/**
 * A step that each run finishes on its own, without waiting for the other subsites.
 */
public abstract class NonSyncState implements IState
{
	private static final AtomicInteger stateCounter = new AtomicInteger();

	protected SiteStateMgr siteStateMgr;

	private final String stateKey;

	/**
	 * @param operationId
	 *            the id of the operation the run belongs to
	 */
	public NonSyncState(int operationId)
	{
		siteStateMgr = SiteStateMgrFactory.getSiteStateMgr(operationId);
		stateKey = getClass().getSimpleName() + "#" + stateCounter.incrementAndGet();
	}

	/**
	 * A key of this state object alone, so a run reads back its own result only. Failures stay
	 * visible to SiteStateMgr.isAnyOperationStatusFailed.
	 */
	protected String getStateKey()
	{
		return stateKey;
	}

	/**
	 * Records the result and goes on with doNextStep at once.
	 */
	protected void stepFinished(OperationStatus status)
	{
		siteStateMgr.updateOperationStatus(getStateKey(), status);
		doNextStep();
	}

	/**
	 * Chooses and executes the next state.
	 */
	public abstract void doNextStep();
}
