package swdl.Callbacks;

import swdl.Util.StatusType;

/**
 * Receives the final status of an asynchronous piece of work, for example a transaction run by a
 * job.
 */
public interface StatusCbIF
{
	/**
	 * Called when the work reports its result.
	 * 
	 * @param theStatus
	 *            the status reached (1 success, 2 failure)
	 * @param theObject
	 *            the object handed over when the work was started, passed back unchanged
	 */
	public void statusCb(StatusType theStatus, Object theObject);
}
