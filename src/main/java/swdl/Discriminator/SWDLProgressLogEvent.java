package swdl.Discriminator;

/**
 * One step of an operation's progress log (report): the additional message names the step
 * ("Initialize", "Update Device Setup table", "Current Time", "Write Log File", ...), the status
 * carries its data. SWDLLogManager writes the report from these events.
 */
public class SWDLProgressLogEvent extends SWDLEvent {

    public static final String ID = "ProgressLogEvent";

    public SWDLProgressLogEvent(final Object status, final String additionalMsg, final Integer operationId) {
        super(ID, status, additionalMsg, operationId);
    }
}
