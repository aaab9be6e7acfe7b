package swdl.Discriminator;

/**
 * A receiver of the events of the DiscriminatorCtrl.
 */
public interface DiscrStatusCbIF {

    /**
     * Called on the DiscriminatorCtrl thread for each event accepted by a filter this callback
     * was registered with.
     *
     * @param event the event
     * @param userData the object given at registration
     */
    void statusCb(SWDLEvent event, Object userData);

    /**
     * @return a name for the logs
     */
    String name();
}
