package swdl.Operations;

import java.util.Vector;

import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.OperationStatusEvent;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.SystemComponents.SubSystem;
import swdl.Util.OperationType;
import swdl.Util.SwdlLogger;

/**
 * One operation (transfer, install, transfer+install or change VLAN) started from one tab. It
 * holds one job per target. The jobs run side by side; when the last one has ended the operation
 * is removed from the OperationsManager and "operation completed" is reported.
 */
public class Operation
{
	private static final String FILE = "Operation.java";

	private final int opId;

	private final OperationType opType;

	private final Vector<Job> jobs = new Vector<Job>();

	private int runningJobs = 0;

	public Operation(int opId, OperationType type)
	{
		this.opId = opId;
		this.opType = type;
	}

	/**
	 * Adds the jobs of this operation. They start when the operation is added to the
	 * OperationsManager.
	 */
	public void addTargets(Vector<Job> targets)
	{
		jobs.addAll(targets);
	}

	/**
	 * @return the job working on the given subsystem, or null
	 */
	public Job findJob(SubSystem subSystem)
	{
		for (Job job : jobs)
		{
			if (job.getSubSystem() == subSystem)
			{
				return job;
			}
		}
		return null;
	}

	public int getOpId()
	{
		return opId;
	}

	public OperationType getOpType()
	{
		return opType;
	}

	/**
	 * Starts every job on its own thread. An operation without jobs completes at once.
	 */
	void start()
	{
		SwdlLogger.info(FILE, "Starting operation " + opId + " (" + opType + ") with " + jobs.size() + " job(s)");
		synchronized (this)
		{
			runningJobs = jobs.size();
		}
		if (jobs.isEmpty())
		{
			complete();
		}
		for (int i = 0; i < jobs.size(); i++)
		{
			Thread jobThread = new Thread(jobs.get(i), "Job-" + opId + "-" + i);
			jobThread.start();
		}
	}

	/**
	 * Called by a job when it has run its last transaction, or stopped after a failure.
	 */
	void jobFinished(Job job)
	{
		boolean last;
		synchronized (this)
		{
			last = (0 == --runningJobs);
		}
		SwdlLogger.info(FILE, "Operation " + opId + ": job [" + job + "] finished");
		if (last)
		{
			complete();
		}
	}

	/**
	 * The operation is done: it is no longer found by id, and OPERATION_COMPLETED goes to the
	 * operation's site state manager, which finishes the progress tree, stops the heartbeats and the
	 * idle transfer server, clears the session flags and writes the progress log.
	 */
	private void complete()
	{
		OperationsManager.instance().removeOperation(this);
		SwdlLogger.info(FILE, "Operation " + opId + " (" + opType + ") completed");
		PnmEventDistributor.generateEvent(new OperationStatusEvent(opId, OperationStatusEvent.OPERATION_COMPLETED),
				SiteStateMgrFactory.getSiteStateMgr(opId));
	}
}
