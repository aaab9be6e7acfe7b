package swdl.Discriminator;

/**
 * Progress of the subsystem validation of one operation ("Initialize", "Update",
 * "Update Complete", "VPL", "Site Node Complete").
 */
public class SWDLValidateEvent extends SWDLEvent {

    public static final String ID = "ValidateEvent";

    public SWDLValidateEvent(final Object status, final String additionalMsg, final Integer operationId) {
        super(ID, status, additionalMsg, operationId);
    }
}
