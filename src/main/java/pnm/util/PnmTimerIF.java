package pnm.util;

/**
 * Listener of a PnmTimer.
 */
public interface PnmTimerIF
{
    /**
     * @param msg the message given to the timer for this expiry
     */
    void timeElapsed(Object msg);
}
