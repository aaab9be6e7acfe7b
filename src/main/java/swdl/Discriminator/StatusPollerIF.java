package swdl.Discriminator;

import swdl.Util.StatusType;

/**
 * Something whose status is polled while it runs (the transactions).
 */
public interface StatusPollerIF {

    /**
     * @return the current status
     */
    StatusType doPoll();

    /**
     * @return the interval after which the status is to be polled again
     */
    int pollInterval();
}
