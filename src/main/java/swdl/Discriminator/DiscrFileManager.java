package swdl.Discriminator;

import java.util.function.Predicate;

/**
 * Registration filter of the DiscriminatorCtrl: accepts the software depot changes (SWDLFileManagerEvent).
 */
public class DiscrFileManager implements Predicate<SWDLEvent> {

    @Override
    public boolean test(final SWDLEvent event) {
        return SWDLFileManagerEvent.ID.equals(event.getId());
    }
}
