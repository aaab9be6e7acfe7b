package swdl.Discriminator;

/**
 * A change in the local software depot ("Changed"; status: the changed SWComponent, or null when
 * the whole depot may have changed).
 */
public class SWDLFileManagerEvent extends SWDLEvent {

    public static final String ID = "FileManager";

    public SWDLFileManagerEvent(final Object status, final String additionalMsg) {
        super(ID, status, additionalMsg, null);
    }
}
