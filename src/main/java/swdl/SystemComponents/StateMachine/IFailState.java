package swdl.SystemComponents.StateMachine;

/**
 * Marks an end step that finishes the operation as failed.
 */
public interface IFailState
{
}
