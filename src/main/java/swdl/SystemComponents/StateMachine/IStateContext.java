package swdl.SystemComponents.StateMachine;

/**
 * A state machine run: it holds the current state and runs it.
 */
public interface IStateContext
{
	/**
	 * @return the id of the operation this run belongs to
	 */
	public int getOperationId();

	/**
	 * Makes the given state the current one. It runs on the next execute().
	 */
	public void setState(IState state);

	/**
	 * Runs the current state.
	 */
	public void execute();
}
