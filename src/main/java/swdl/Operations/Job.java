package swdl.Operations;

import java.io.Serializable;
import java.util.Vector;

import swdl.Callbacks.StatusCbIF;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SiteStateDB.Device;
import swdl.SiteStateDB.Site;
import swdl.SystemComponents.SubSystem;
import swdl.Transactions.TransactionIF;
import swdl.Util.OperationType;
import swdl.Util.StatusType;
import swdl.Util.SwdlLogger;

/**
 * The part of an operation that works on one target, a site or a single device. It runs its
 * transactions one after the other, in the order they were added, and is the callback each of
 * them reports to. The next transaction starts only after the previous one reported success; a
 * failure, or no report within the transaction's wait interval, ends the job.
 */
public class Job implements StatusCbIF, Runnable, Serializable
{
	private static final long serialVersionUID = -2637403651722186093L;

	private static final String FILE = "Job.java";

	private static final int STATUS_SUCCESS = 1;

	private static final int STATUS_FAILURE = 2;

	private transient Operation operation;

	private transient Site site;

	private transient Device device;

	/**
	 * Read again before each step, so a transaction removed while an earlier one runs is skipped.
	 */
	private final Vector<TransactionIF> transactions = new Vector<TransactionIF>();

	private final transient OpLog opLog = new OpLog();

	private transient TransactionIF currentTransaction = null;

	/**
	 * Status value reported for the current transaction, 0 while none has arrived.
	 */
	private int currentResult = 0;

	public Job(Operation operation, Site site)
	{
		this.operation = operation;
		this.site = site;
	}

	public Job(Operation operation, Device device)
	{
		this.operation = operation;
		this.device = device;
	}

	public void addTransaction(TransactionIF transaction)
	{
		transactions.addElement(transaction);
	}

	/**
	 * Removes a transaction that has not started yet. A null or unknown transaction changes nothing.
	 */
	public void removeTransaction(TransactionIF transaction)
	{
		transactions.removeElement(transaction);
	}

	/**
	 * @return the first transaction of the given type (1 transfer, 2 install, 18 change VLAN), or
	 *         null
	 */
	public TransactionIF findTransType(int type)
	{
		for (TransactionIF transaction : transactions)
		{
			if (transaction.getTransactionType() == type)
			{
				return transaction;
			}
		}
		return null;
	}

	public OpLog getOpLog()
	{
		return opLog;
	}

	public Operation getOperation()
	{
		return operation;
	}

	/**
	 * @return the subsystem of the site or single device this job works on
	 */
	public SubSystem getSubSystem()
	{
		return (null != site) ? site.getSubSystem() : device.getSubsystem();
	}

	@Override
	public void run()
	{
		int index = 0;
		while (true)
		{
			TransactionIF transaction;
			synchronized (this)
			{
				if (index >= transactions.size())
				{
					break;
				}
				transaction = transactions.get(index++);
				currentTransaction = transaction;
				currentResult = 0;
			}
			// The second timing phase of a combined operation starts with its install.
			if (OperationType.TRANSFER_INSTALL == operation.getOpType() && 2 == transaction.getTransactionType())
			{
				MultisiteAdapterFactory.getMultiSiteAdapter(operation.getOpId()).startSecondInterval();
			}
			opLog.log(this, transaction, "started");
			int result;
			try
			{
				StatusType started = transaction.execute(this, transaction);
				result = (STATUS_FAILURE == started.getValue()) ? STATUS_FAILURE : waitForResult(transaction);
			}
			catch (RuntimeException e)
			{
				SwdlLogger.error(FILE, "Transaction of job [" + this + "] threw an exception", e);
				result = STATUS_FAILURE;
			}
			if (STATUS_SUCCESS != result)
			{
				opLog.log(this, transaction, "failed. " + transaction.getFailureCause());
				break;
			}
			opLog.log(this, transaction, "completed successfully");
		}
		operation.jobFinished(this);
	}

	/**
	 * Waits for the report of the running transaction, at most its wait interval.
	 */
	private synchronized int waitForResult(TransactionIF transaction)
	{
		long deadline = System.currentTimeMillis() + 1000L * transaction.waitIntervalWithoutPoller();
		while (0 == currentResult)
		{
			long left = deadline - System.currentTimeMillis();
			if (left <= 0)
			{
				opLog.log(this, transaction, "no result within " + transaction.waitIntervalWithoutPoller() + " s");
				return STATUS_FAILURE;
			}
			try
			{
				wait(left);
			}
			catch (InterruptedException e)
			{
				SwdlLogger.error(FILE, "Job [" + this + "] interrupted while waiting for its transaction");
				return STATUS_FAILURE;
			}
		}
		return currentResult;
	}

	/**
	 * Result of the running transaction; theObject is that transaction. A report for any other
	 * transaction, or a second report, is ignored.
	 */
	@Override
	public synchronized void statusCb(StatusType theStatus, Object theObject)
	{
		if (theObject != currentTransaction || 0 != currentResult)
		{
			SwdlLogger.info(FILE, "Job [" + this + "] ignores status " + theStatus.getValue() + " of a transaction that is not running");
			return;
		}
		currentResult = theStatus.getValue();
		notifyAll();
	}

	/**
	 * @return the target: the site alias or the device IP address
	 */
	@Override
	public String toString()
	{
		return (null != site) ? "site " + site.getAlias() : "device " + device.getIpAddress();
	}
}
