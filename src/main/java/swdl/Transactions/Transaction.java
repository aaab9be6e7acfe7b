package swdl.Transactions;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;

import swdl.Callbacks.StatusCbIF;
import swdl.Operations.Job;
import swdl.Operations.OpLog;
import swdl.SystemComponents.Task;
import swdl.SystemComponents.TaskListnerIF;
import swdl.SystemComponents.device.DeviceType;
import swdl.Util.StatusType;
import swdl.Util.SwdlConstants;

/**
 * The parent class for all transactions.
 */
public abstract class Transaction implements TransactionIF, TaskListnerIF,
		SwdlConstants, Serializable
{

	private static final long serialVersionUID = 3847634315833185857L;

	/**
	 * stores the status of this transaction
	 */
	protected StatusType transactionStatus;

	/**
	 * Callback to notify transaction failure/success
	 */
	protected StatusCbIF transactionStatusCallback = null;

	/**
	 * Passed back unchanged as the second argument of statusCb when a subclass reports completion.
	 */
	protected Object callbackObject = null;

	/**
	 * Stores the transaction parameters to be parsed by the transaction
	 */
	private String transactionParams = null;

	/**
	 * Stores the time when this transaction is created. Useful for the
	 * debugging and logging purpose.
	 */
	private Date transactionCreationTime = null;

	/**
	 * Stores the time when this transaction starts its execution
	 */
	private Date transactionStartTime = null;

	/**
	 * Stores the time when this transaction terminates its execution
	 */
	private Date transactionEndTime = null;

	/**
	 * Stores the polling interval to poll the status of the task it activated.
	 */
	private int transactionPollInterval = 1;

	/**
	 * stores the requested time for which the thread should suspend executing
	 */
	protected int waitIntervalWithoutPoller = 3600;

	/**
	 * Stores the type of the device for which this transaction is executed.
	 */
	private DeviceType transactionTargetDevice = null;

	/**
	 * Name of this transaction
	 */
	private String transactionName = "Transaction Name";

	/**
	 * Does this transaction allow cancellation. By default it allows !
	 */
	private boolean supportsCancel = true;

	/**
	 * The debug flag, set it when you need to debug transactions
	 */
	protected boolean transactionDebugFlag = false;

	/**
	 * Does your transaction have a polled status.
	 */
	protected boolean hasPoller = false;

	/**
	 * This states whether your transaction may need to stall the other waiting
	 * transactions when its in progress. By default it assumes that it does not
	 * ! Set it to true, when u think your transaction need resource locking !
	 */
	private boolean needsResources = false;

	/**
	 * Reference to the mother from whom this transaction is created.
	 */
	protected Job motherJob = null;

	/**
	 * Reference to the logger object of the parent job
	 */
	protected transient OpLog operationLog = null;

	/**
	 * Subclass constructors overwrite transactionType. The value 0 remains only if a subclass does
	 * not set it.
	 */
	private final static int UNDEFINED_TRANSACTION_TYPE = 0;
	/**
	 * stores the type of this transaction.
	 */
	protected int transactionType = UNDEFINED_TRANSACTION_TYPE;

	/**
	 * Constructor Creates the status of this transaction object also.
	 */
	public Transaction()
	{
		// After construction transactionStatus is never null. Subclasses call setValue on it
		// without checking.
		transactionStatus = new StatusType();
	}

	/**
	 * return if the transaction has a poller or not.
	 * 
	 * @return true if the transaction has a poller else false
	 */
	public boolean hasPoller()
	{
		return hasPoller;
	}

	/**
	 * Returns the time to wait for the completion of this transaction when it
	 * has no poller.
	 * 
	 * @return the wait interval used without a poller.
	 */
	public int waitIntervalWithoutPoller()
	{
		// The base default is 3600. The subclasses shown here raise it to 36000, ten times as
		// long.
		return waitIntervalWithoutPoller;
	}

	/**
	 * Returns whether this transaction needs resource locking.
	 * 
	 * @return true if it needs resources else false.
	 */
	public boolean needsResources()
	{
		return needsResources;
	}

	/**
	 * Create the transaction with the passed parameters.
	 * 
	 * @param theParams
	 *            parameters
	 * @param theJob
	 *            reference to the job from which this transaction belongs to.
	 * @return always true.
	 */
	public boolean createTransactionWParams(Job theJob, String theParams,
			Vector orderedDeviceNamesList)
	{
		// Replaces any job that a subclass constructor stored, and always returns true.
		transactionParams = theParams;
		motherJob = theJob;
		return true;
	}

	/**
	 * Return the parameters of the transaction.
	 * 
	 * @return parameters.
	 */
	public String getParams()
	{
		return transactionParams;
	}

	/**
	 * Returns the name of the transaction
	 * 
	 * @return the name of the transaction
	 */
	public String getName()
	{
		return transactionName;
	}

	/**
	 * Returns a reference which represents the status of this transaction
	 * 
	 * @return the status
	 */
	public StatusType getStatus()
	{
		return transactionStatus;
	}

	/**
	 * return the internal name of the device in which the operation is
	 * performed.
	 * 
	 * @return internal name of the device in which the operation is performed.
	 */
	public String getDeviceName()
	{
		// Returns "UNDEFINED" when no target device is set. Otherwise it returns the device type
		// value as text.
		if (transactionTargetDevice != null)
		{
			return (String.valueOf(transactionTargetDevice.getDeviceType()));
		}
		else
		{
			return "UNDEFINED";
		}
	}

	/**
	 * return the device in which the operation is performed.
	 * 
	 * @return device in which the operation is performed.
	 */
	public DeviceType getDeviceType()
	{
		return transactionTargetDevice;
	}

	// ********************** START: GUI specific methods
	// *******************************
	/**
	 * Does this transaction allows Cancellation
	 * 
	 * @return true if it allows cancellation , else false.
	 */
	public boolean supportsCancel()
	{
		return supportsCancel;
	}

	/**
	 * Attempts to cancel this transaction.
	 * 
	 * @return true if the transaction is cancelled otherwise false will be
	 *         returned
	 * 
	 * @see supportsCancel()
	 */
	public boolean doCancel()
	{
		// Only status 0 counts as cancellable. The status itself is left unchanged here.
		if (transactionStatus.getValue() == 0)
		{
			return true;
		}

		return false;
	}

	/**
	 * This methods checks whether a transaction is in a state from which it
	 * can still be run.
	 * 
	 * @return true if its status is 0 or 4 else false.
	 */
	public boolean notStartedOrRun()
	{
		// Statuses 0 and 4 count as still runnable. Statuses 5, 1 and 2, and any other value, do
		// not.
		switch (transactionStatus.getValue())
		{
		case 0:
		case 4:
			return true;
		case 5: // return false by default
		case 1:
		default:
			return false;
		}
	}

	/**
	 * is the transaction currently running. Used by the GUI.
	 */
	public boolean currentlyRunning()
	{
		// Subclasses set 5 when execute starts their task and while the task reports it is in
		// progress.
		return transactionStatus.getValue() == 5;
	}

	/**
	 * has the transaction failed during its execution. Used by the GUI.
	 */
	public boolean failed()
	{
		// Subclasses set 2 on a missing parent job, on failure, and on partial success.
		return transactionStatus.getValue() == 2;
	}

	// ********************** END: GUI specific methods
	// *******************************

	/**
	 * returns the current status of this transaction.
	 * 
	 * @return Transaction Status.
	 */
	public StatusType doPoll()
	{
		return transactionStatus;
	}

	/**
	 * Returns the interval after which this transaction's status must be
	 * polled upon.
	 * 
	 * @return poll interval.
	 */
	public int pollInterval()
	{
		// Always 1, because no method in this class changes it.
		return transactionPollInterval;
	}

	/**
	 * This function is invoked by the subcomponent when its finishes its
	 * execution.
	 */
	public void statusCb(StatusType theStatus, Object theObject)
	{
	}

	/**
	 * Used only for debugging purpose Returns the time at which this
	 * transaction was created.
	 * 
	 * @return the creation time
	 */
	public Date getCreationTime()
	{
		return transactionCreationTime;
	}

	/**
	 * Returns the time at which this transaction started its execution
	 * 
	 * @return the transactionStartTime
	 */
	public Date getStartTime()
	{
		return transactionStartTime;
	}

	/**
	 * Returns the time at which this transaction terminated its execution
	 * 
	 * @return the transactionEndTime
	 */
	public Date getEndTime()
	{
		return transactionEndTime;
	}

	/**
	 * Returns the parent from which this transaction was created
	 * 
	 * @return the motherJob
	 */
	public Job getParentJob()
	{
		return motherJob;
	}

	/**
	 * Returns the type of this transaction
	 * 
	 * @return the type of the transaction
	 */
	public int getTransactionType()
	{
		return transactionType;
	}

	/**
	 * @param transactionType
	 *            the transactionType to set
	 */
	public void setTransactionType(int transactionType)
	{
		this.transactionType = transactionType;
	}

	/**
	 * By default task updates are ignored. Subclasses that add themselves as task listener
	 * override this.
	 */
	public void progressUpdate(Task m_task)
	{
	}

};
