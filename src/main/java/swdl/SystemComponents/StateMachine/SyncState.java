package swdl.SystemComponents.StateMachine;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateMgr.SiteStateMgr;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.Util.SwdlLogger;

/**
 * A step that the runs of all active subsites of an operation finish together. Every run records
 * its result under the same key and waits at the same barrier; after the barrier each run reads the
 * shared result, so one failing subsite sends all of them the same way.
 */
public abstract class SyncState implements IState, ISyncState
{
	private final String FILE = getClass().getSimpleName() + ".java";

	/**
	 * Set here from the operation id; a subclass may replace it.
	 */
	protected SiteStateMgr siteStateMgr;

	private CyclicBarrier barrier;

	/**
	 * @param operationId
	 *            the id of the operation the run belongs to
	 */
	public SyncState(int operationId)
	{
		siteStateMgr = SiteStateMgrFactory.getSiteStateMgr(operationId);
	}

	/**
	 * The class name, the same for every run, so all runs share one status and one barrier.
	 */
	protected String getStateKey()
	{
		return getClass().getSimpleName();
	}

	/**
	 * Records the result, waits until every active subsite has finished this step, then goes on
	 * with doNextStep. A failure recorded by any run is kept, so every run reads it.
	 */
	protected void stepFinished(OperationStatus status)
	{
		siteStateMgr.updateOperationStatus(getStateKey(), status);
		siteStateMgr.addStateToSync(getStateKey(), this);
		try
		{
			barrier.await();
		}
		catch (InterruptedException | BrokenBarrierException e)
		{
			SwdlLogger.error(FILE, "waiting for the other subsites failed in " + getStateKey(), e);
			siteStateMgr.updateOperationStatus(getStateKey(), new OperationStatus(OperationStatus.State.COMPLETED_FAILURE));
		}
		doNextStep();
	}

	@Override
	public void setBarrier(CyclicBarrier barrier)
	{
		this.barrier = barrier;
	}

	/**
	 * Chooses and executes the next state, after all active subsites finished this one.
	 */
	public abstract void doNextStep();

	@Override
	public String toString()
	{
		return getStateKey();
	}
}
