package swdl.Discriminator;

import java.util.function.Predicate;

/**
 * Registration filter of the DiscriminatorCtrl: accepts the validation events (SWDLValidateEvent).
 */
public class DiscrValidate implements Predicate<SWDLEvent> {

    @Override
    public boolean test(final SWDLEvent event) {
        return SWDLValidateEvent.ID.equals(event.getId());
    }
}
