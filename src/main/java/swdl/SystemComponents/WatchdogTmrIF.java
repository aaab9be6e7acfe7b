package swdl.SystemComponents;

/**
 * Told by a heart beat timer that the agent it watches stopped answering.
 */
public interface WatchdogTmrIF
{
	/**
	 * @param timeoutMillis how long the agent has not answered, in milliseconds
	 */
	void WatchdogTmrExpired(int timeoutMillis);
}
