package swdl.Transactions;

import swdl.Callbacks.StatusCbIF;
import swdl.Util.StatusType;

/**
 * What a job needs from one of its transactions. A transaction is started with execute and reports
 * its result later through the given callback.
 */
public interface TransactionIF extends TransactionGUIIF
{
	/**
	 * Starts the transaction.
	 * 
	 * @param theCallback
	 *            receives the final status (1 success, 2 failure)
	 * @param theObject
	 *            handed back unchanged as the second argument of the callback
	 * @return the status right after the start: 5 running, or 2 if it could not start
	 */
	public StatusType execute(StatusCbIF theCallback, Object theObject);

	/**
	 * @return the failure causes reported by the target, or "" if there are none
	 */
	public String getFailureCause();

	/**
	 * @return the type of the transaction (1 transfer, 2 install, 18 change VLAN)
	 */
	public int getTransactionType();

	/**
	 * @return how long, in seconds, to wait for the result of a transaction without a poller
	 */
	public int waitIntervalWithoutPoller();
}
