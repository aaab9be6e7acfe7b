package swdl.SystemComponents.StateMachine;

import java.util.concurrent.CyclicBarrier;

/**
 * The end step of a run. The runs of all subsites meet there, and the operation is finished once.
 */
public interface ILastState
{
	/**
	 * Receives the barrier shared by the end steps of all runs of the operation.
	 */
	public void setBarrier(CyclicBarrier barrier);
}
