package swdl.SystemComponents;

import swdl.Util.SwdlLogger;

/**
 * State of the task an API runs on a device and result of its current step, handed to the
 * device's apiStateChange. Status values: 0 in progress, 2 successful, 4 failed, 5 cancelled.
 * Task types: 1 transfer, 2 install or finish only, 7 VLAN change.
 * <p>
 * The report also serialises the two ways a step can end, a trap and the polling timer: each
 * takes the lock before it looks at the step and gives it back afterwards; the one that does not
 * get it leaves the step to the other.
 */
public class ApiReport
{
	private static final String FILE = "ApiReport.java";

	private int taskType;
	private int taskStatus;
	private int apiStatus;
	private String msg = "";
	private String apiString = "";
	private Float percentage = 0f;
	private ApiReasonCode reasonCode;
	private int swLocation = -1;
	private boolean locked = false;

	public int getTaskType()
	{
		return taskType;
	}

	public void setTaskType(int taskType)
	{
		this.taskType = taskType;
	}

	public int getTaskStatus()
	{
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus)
	{
		this.taskStatus = taskStatus;
	}

	public int getApiStatus()
	{
		return apiStatus;
	}

	public void setApiStatus(int apiStatus)
	{
		this.apiStatus = apiStatus;
	}

	public String getMsg()
	{
		return msg;
	}

	public void setMsg(String msg)
	{
		this.msg = msg;
	}

	/** @return the name of the current step, e.g. "Transfer API for " (the device IP follows) */
	public String getApiString()
	{
		return apiString;
	}

	public void setApiString(String apiString)
	{
		this.apiString = apiString;
	}

	public Float getPercentage()
	{
		return percentage;
	}

	public void setPercentage(Float percentage)
	{
		this.percentage = percentage;
	}

	public ApiReasonCode getReasonCode()
	{
		return reasonCode;
	}

	public void setReasonCode(ApiReasonCode reasonCode)
	{
		this.reasonCode = reasonCode;
	}

	/** @return the version table index the transferred software was stored at, -1 if unknown */
	public int getSWLocation()
	{
		return swLocation;
	}

	public void setSWLocation(int swLocation)
	{
		this.swLocation = swLocation;
	}

	/**
	 * Taken by the polling timer of a step.
	 *
	 * @param apiCode code of the step the timer polls for
	 * @return false if a trap is being handled
	 */
	public boolean lock(int apiCode)
	{
		return tryLock("timer of api " + apiCode);
	}

	/**
	 * Taken by the handling of a trap.
	 *
	 * @param trapType specific type of the trap
	 * @param fromTrap true
	 * @return false if the timer or another trap is being handled
	 */
	public boolean lock(int trapType, boolean fromTrap)
	{
		return tryLock("trap " + trapType);
	}

	private synchronized boolean tryLock(String owner)
	{
		if (locked)
		{
			SwdlLogger.info(FILE, "lock refused for " + owner);
			return false;
		}
		locked = true;
		return true;
	}

	/** Gives the lock back; does nothing if it is not held. */
	public synchronized void unlock()
	{
		locked = false;
	}

	public String toString()
	{
		return "ApiReport taskType=" + taskType + " taskStatus=" + taskStatus + " apiStatus=" + apiStatus + " api="
				+ apiString + " msg=" + msg + " percentage=" + percentage;
	}
}
