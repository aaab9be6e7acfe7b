/*
 * Checks that OperationsManager hands out distinct ids under contention and that a job runs its
 * transactions one after another. runJob builds one operation holding one job whose transactions
 * log their start at once and their end 50 ms later from their own thread. It then polls until the
 * manager has dropped the operation. The shared event list therefore shows the order the job
 * really used. All tests share OperationsManager.instance(), so ids and operations accumulate
 * across them.
 */
package swdl.Operations;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.junit.Test;

import swdl.Callbacks.StatusCbIF;
import swdl.SiteStateDB.Device;
import swdl.SystemComponents.Task;
import swdl.Transactions.Transaction;
import swdl.Util.OperationType;
import swdl.Util.StatusType;

public class OperationsManagerTest
{
	/**
	 * Records its start, and reports the given result 50 ms later from another thread.
	 */
	private static class RecordingTransaction extends Transaction
	{
		private static final long serialVersionUID = 1L;
		private final String name;
		private final int result;
		private final List<String> events;

		RecordingTransaction(String name, int result, List<String> events)
		{
			this.name = name;
			this.result = result;
			this.events = events;
		}

		/**
		 * Logs the start and returns status 5 at once, then reports the real result later through
		 * the callback; a start logged before the previous end would show the job did not wait for
		 * it.
		 */
		public StatusType execute(final StatusCbIF callback, final Object callbackObject)
		{
			events.add("start " + name);
			new Thread(() -> {
				try
				{
					Thread.sleep(50);
				}
				catch (InterruptedException e)
				{
				}
				events.add("end " + name);
				// Updates the same transactionStatus object that execute returned, then hands it
				// to the callback.
				transactionStatus.setValue(result);
				callback.statusCb(transactionStatus, callbackObject);
			}).start();
			transactionStatus.setValue(5);
			return transactionStatus;
		}

		public String getFailureCause()
		{
			return "";
		}

		public void percentUpdate(Task task)
		{
		}
	}

	private static List<String> runJob(int... results) throws InterruptedException
	{
		// Synchronized because the transaction threads append to it while the test thread builds
		// and reads it.
		List<String> events = Collections.synchronizedList(new ArrayList<String>());
		OperationsManager manager = OperationsManager.instance();
		Operation operation = new Operation(manager.getNextOpId(), OperationType.TRANSFER);
		Job job = new Job(operation, new Device());
		for (int i = 0; i < results.length; i++)
		{
			job.addTransaction(new RecordingTransaction("t" + (i + 1), results[i], events));
		}
		Vector<Job> jobs = new Vector<Job>();
		jobs.add(job);
		operation.addTargets(jobs);
		// From here the job runs without further calls from the test, on other threads.
		manager.addOperation(operation);
		// The operation is removed from the manager when its job has ended.
		for (int i = 0; i < 100 && null != manager.findOperation(operation.getOpId()); i++)
		{
			Thread.sleep(50);
		}
		// Fails if the operation was still listed after the poll's limit of 100 waits of 50 ms
		// (about 5 seconds).
		assertNull(manager.findOperation(operation.getOpId()));
		return events;
	}

	@Test
	public void idsAreUniqueAcrossThreads() throws InterruptedException
	{
		final Set<Integer> ids = Collections.synchronizedSet(new HashSet<Integer>());
		List<Thread> threads = new ArrayList<Thread>();
		// 4 threads of 500 calls each give 2000 ids; a duplicate caused by a race would leave the
		// set with fewer than 2000.
		for (int t = 0; t < 4; t++)
		{
			threads.add(new Thread(() -> {
				for (int i = 0; i < 500; i++)
				{
					ids.add(OperationsManager.instance().getNextOpId());
				}
			}));
		}
		for (Thread thread : threads)
		{
			thread.start();
		}
		for (Thread thread : threads)
		{
			thread.join();
		}
		assertEquals(2000, ids.size());
		assertFalse("0 is reserved for the console adapter", ids.contains(0));
	}

	@Test
	public void jobRunsTransactionsInOrderEachAfterThePreviousSucceeded() throws InterruptedException
	{
		// With every result 1, all three run, each starting only after the previous one ended.
		assertEquals(List.of("start t1", "end t1", "start t2", "end t2", "start t3", "end t3"), runJob(1, 1, 1));
	}

	@Test
	public void jobStopsAfterAFailedTransaction() throws InterruptedException
	{
		// A result of 2 for t2 ends the job: t3 never starts.
		assertEquals(List.of("start t1", "end t1", "start t2", "end t2"), runJob(1, 2, 1));
	}
}
