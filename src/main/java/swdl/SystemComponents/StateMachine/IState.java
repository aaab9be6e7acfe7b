package swdl.SystemComponents.StateMachine;

/**
 * One step of a state machine run. When the step is done it sets the next state on the context
 * and executes it.
 */
public interface IState
{
	public void execute(IStateContext stateContext);
}
