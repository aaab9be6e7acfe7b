package swdl.Discriminator;

import java.util.function.Predicate;

/**
 * Registration filter of the DiscriminatorCtrl: accepts the selection updates (SWDLSelectionEvent).
 */
public class DiscrSelectionUpdate implements Predicate<SWDLEvent> {

    @Override
    public boolean test(final SWDLEvent event) {
        return SWDLSelectionEvent.ID.equals(event.getId());
    }
}
