package swdl.SystemComponents.StateMachine;

import java.util.concurrent.CyclicBarrier;

/**
 * A step that the runs of all active subsites finish together before any of them goes on.
 */
public interface ISyncState
{
	/**
	 * Receives the barrier shared by every run that finishes the same step.
	 */
	public void setBarrier(CyclicBarrier barrier);
}
