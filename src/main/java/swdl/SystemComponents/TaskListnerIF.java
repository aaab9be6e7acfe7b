package swdl.SystemComponents;

/**
 * Listener of a Task. Task.updateStatePercent calls progressUpdate (state changes, including the
 * completion of the task) and Task.incrementalUpdate calls percentUpdate (percentage only).
 */
public interface TaskListnerIF
{
	/**
	 * The state of the task changed.
	 *
	 * @param task the task that changed
	 */
	void progressUpdate(Task task);

	/**
	 * The completion percentage of the task changed.
	 *
	 * @param task the task that changed
	 */
	void percentUpdate(Task task);
}
