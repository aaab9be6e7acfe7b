package swdl.Transactions;

import swdl.Callbacks.StatusCbIF;
import swdl.Discriminator.StatusPollerIF;
import swdl.Operations.Job;
import swdl.SystemComponents.device.DeviceType;
import swdl.Util.StatusType;

/**
 * This is the view of a transaction used by the GUI. In Transaction, notStartedOrRun() is true for
 * status 0 and 4, not only before start. doCancel() reports true only for status 0 and does not
 * change the status. failed() is also true when a subclass reports partial success.
 */
public interface TransactionGUIIF extends StatusPollerIF, StatusCbIF
{
	/**
	 * Returns the parameters of the transaction
	 * 
	 * @return parameters for the transaction
	 */
	public String getParams();

	/**
	 * Returns the name of the transaction
	 * 
	 * @return the name of the transaction
	 */
	public String getName();

	/**
	 * Returns a reference which represents the status of this transaction
	 * 
	 * @return the status
	 */
	public StatusType getStatus();

	/**
	 * This method returns the name of the device associated with the
	 * transaction
	 * 
	 * @return the name of the managed device
	 */
	public String getDeviceName();

	/**
	 * This method returns the type of the device associated with the
	 * transaction
	 * 
	 * @return the type of managed device
	 */
	public DeviceType getDeviceType();

	/**
	 * Does this transaction allows cancellation
	 * 
	 * @return true if this transaction supports cancel
	 */
	public boolean supportsCancel();

	/**
	 * Attempts to cancel this transaction
	 * 
	 * @return true if this transaction was cancelled
	 * 
	 * @see supportsCancel
	 */
	public boolean doCancel();

	/**
	 * Returns true if the transaction hasnt started yet
	 * 
	 * @return true hasnt started
	 */
	public boolean notStartedOrRun();

	/**
	 * Returns true if the transaction ran and failed for some reason
	 * 
	 * @return true failed
	 */
	public boolean failed();

	/**
	 * Returns true if the transaction is currently running
	 * 
	 * @return true running
	 */
	public boolean currentlyRunning();

	/**
	 * Returns the Job from which this transaction was spawned
	 * 
	 * @return Job from which this transaction was spawned
	 */
	public Job getParentJob();
}
