package swdl.Discriminator;

/**
 * A change of the software selection (status: the DownloadInfo, or null) or the end of a browse
 * ("Browse"). It belongs to no operation.
 */
public class SWDLSelectionEvent extends SWDLEvent {

    public static final String ID = "SelectionUpdate";

    public SWDLSelectionEvent(final Object status, final String additionalMsg) {
        super(ID, status, additionalMsg, null);
    }
}
