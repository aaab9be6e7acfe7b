package swdl.Operations;

import java.util.Hashtable;

import swdl.Util.SwdlLogger;

/**
 * Hands out operation ids and runs the operations added to it. An operation stays registered, and
 * can be found by its id, until its last job has ended.
 */
public class OperationsManager
{
	private static final String FILE = "OperationsManager.java";

	private static OperationsManager instance = null;

	/**
	 * 0 is the id of the temporary start-up adapter and of the console adapter, so ids handed out
	 * start at 1.
	 */
	private int nextOpId = 1;

	private final Hashtable<Integer, Operation> operations = new Hashtable<Integer, Operation>();

	private OperationsManager()
	{
	}

	public static synchronized OperationsManager instance()
	{
		if (null == instance)
		{
			instance = new OperationsManager();
		}
		return instance;
	}

	/**
	 * @return a new operation id, never handed out before
	 */
	public synchronized int getNextOpId()
	{
		return nextOpId++;
	}

	/**
	 * Registers the operation and starts its jobs.
	 * 
	 * @return false if an operation with the same id is still running
	 */
	public boolean addOperation(Operation operation)
	{
		synchronized (this)
		{
			if (operations.containsKey(operation.getOpId()))
			{
				SwdlLogger.error(FILE, "addOperation, operation " + operation.getOpId() + " is already running");
				return false;
			}
			operations.put(operation.getOpId(), operation);
		}
		operation.start();
		return true;
	}

	/**
	 * @return the running operation with this id, or null
	 */
	public synchronized Operation findOperation(int opId)
	{
		return operations.get(opId);
	}

	synchronized void removeOperation(Operation operation)
	{
		operations.remove(operation.getOpId());
	}
}
