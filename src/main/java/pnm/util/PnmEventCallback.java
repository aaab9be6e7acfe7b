package pnm.util;

/**
 * Called after an event that carries it has been handled.
 */
public interface PnmEventCallback
{
    void eventCallback();
}
