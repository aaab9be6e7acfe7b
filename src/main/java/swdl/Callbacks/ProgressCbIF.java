package swdl.Callbacks;

import javax.swing.JFrame;

import swdl.RSBuilder.SubsystemIdentifier;

/**
 * The view of a long running task that a progress monitor polls: how long the task is, how far it
 * got, its current message, and a way to start and to stop it.
 */
public interface ProgressCbIF
{
	/**
	 * @return the subsystem the task works on
	 */
	public SubsystemIdentifier getSSInfo();

	/**
	 * @return the frame the progress monitor is shown over
	 */
	public JFrame getFrame();

	/**
	 * @return the number of steps of the whole task
	 */
	public int getLengthOfTask();

	/**
	 * @return the number of steps done so far
	 */
	public int getCurrent();

	/**
	 * Stops (cancels) the task.
	 */
	public void stop();

	/**
	 * Starts the task.
	 */
	public void go();

	/**
	 * @return the text describing the current step
	 */
	public String getMessage();

	/**
	 * @return true once the task has ended
	 */
	public boolean isDone();
}
