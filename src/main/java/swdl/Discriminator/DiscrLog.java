package swdl.Discriminator;

import java.util.function.Predicate;

/**
 * Registration filter of the DiscriminatorCtrl: accepts the progress log events (SWDLProgressLogEvent).
 */
public class DiscrLog implements Predicate<SWDLEvent> {

    @Override
    public boolean test(final SWDLEvent event) {
        return SWDLProgressLogEvent.ID.equals(event.getId());
    }
}
