package swdl.SystemComponents.StateMachine;

import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateMgr.SiteStateMgr;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.Util.SwdlLogger;

/**
 * The end of a run. The runs of all subsites meet here, whichever end state they reached, and the
 * run that arrives last finishes the operation once with doNextStep.
 */
public abstract class LastState implements IState, ILastState
{
	private static final String STATE_KEY = "LastState";

	private final String FILE = getClass().getSimpleName() + ".java";

	protected SiteStateMgr siteStateMgr;

	private CyclicBarrier barrier;

	/**
	 * @param operationId
	 *            the id of the operation the run belongs to
	 */
	public LastState(int operationId)
	{
		siteStateMgr = SiteStateMgrFactory.getSiteStateMgr(operationId);
	}

	/**
	 * One key for every end state of the operation, so all runs meet at one barrier and the first
	 * failure or cancel recorded by any of them is kept.
	 */
	protected String getStateKey()
	{
		return STATE_KEY;
	}

	/**
	 * Records the result of this run and waits for the runs of all subsites. Only the run that
	 * arrives last goes on with doNextStep.
	 */
	protected void stepFinished(OperationStatus status)
	{
		siteStateMgr.updateOperationStatus(getStateKey(), status);
		siteStateMgr.addStateToSync(getStateKey(), this);
		try
		{
			if (0 == barrier.await())
			{
				doNextStep();
			}
		}
		catch (InterruptedException | BrokenBarrierException e)
		{
			SwdlLogger.error(FILE, "waiting for the other subsites failed, the operation is not finished", e);
		}
	}

	/**
	 * @return the result of the whole operation: the first failure or cancel recorded by any run,
	 *         otherwise COMPLETED_SUCCESS
	 */
	protected OperationStatus.State getOperationResult()
	{
		return siteStateMgr.getOperationStatus(getStateKey()).getState();
	}

	@Override
	public void setBarrier(CyclicBarrier barrier)
	{
		this.barrier = barrier;
	}

	/**
	 * Finishes the operation. Runs once, after every subsite reached its end state.
	 */
	public abstract void doNextStep();

	@Override
	public String toString()
	{
		return getClass().getSimpleName();
	}
}
