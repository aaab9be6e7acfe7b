package swdl.Discriminator;

/**
 * New button states for an operation's tab (status: the ButtonsState; null means the validation
 * tree table is ready to be shown).
 */
public class SWDLButtonDisplayEvent extends SWDLEvent {

    public static final String ID = "buttonDisplayUpdate";

    public SWDLButtonDisplayEvent(final Object status, final String additionalMsg, final Integer operationId) {
        super(ID, status, additionalMsg, operationId);
    }
}
