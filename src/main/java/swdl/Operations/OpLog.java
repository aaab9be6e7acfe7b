package swdl.Operations;

import swdl.Transactions.TransactionIF;
import swdl.Util.SwdlLogger;

/**
 * Operation log: records what the jobs of an operation do, one line per step, tagged with the
 * operation id, the job's target and the transaction type.
 */
public class OpLog
{
	private static final String FILE = "OpLog.java";

	/**
	 * Writes one line for a transaction of a job.
	 * 
	 * @param job
	 *            the job running the transaction
	 * @param transaction
	 *            the transaction the line is about
	 * @param msg
	 *            the text, for example "Transfering software 1.2.3"
	 */
	public void log(Job job, TransactionIF transaction, String msg)
	{
		SwdlLogger.info(FILE, "Operation " + job.getOperation().getOpId() + " [" + job + "] [transaction type "
				+ transaction.getTransactionType() + "] " + msg);
	}
}
