package swdl.Discriminator;

import java.util.function.Predicate;

/**
 * Registration filter of the DiscriminatorCtrl: accepts the button state updates (SWDLButtonDisplayEvent).
 */
public class DiscrButtonDisplay implements Predicate<SWDLEvent> {

    @Override
    public boolean test(final SWDLEvent event) {
        return SWDLButtonDisplayEvent.ID.equals(event.getId());
    }
}
