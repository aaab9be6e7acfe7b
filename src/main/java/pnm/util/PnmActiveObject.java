package pnm.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import swdl.Util.SwdlLogger;

/**
 * An active object: it owns an event queue and a worker thread, started when the object is
 * built. Events given to it (through PnmEventDistributor) are handed to receiveEvent on that
 * thread, one at a time, in the order they arrived. A failing event is logged and the next one
 * is delivered.
 */
public abstract class PnmActiveObject
{
    private static final String FILE = "PnmActiveObject";

    private final BlockingQueue<PnmEvent> queue = new LinkedBlockingQueue<PnmEvent>();

    protected PnmActiveObject()
    {
        Thread worker = new Thread(this::deliverEvents,
                "PnmActiveObject-" + getClass().getSimpleName() + "-" + System.identityHashCode(this));
        // Never keeps the program alive on its own.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Queues an event for the worker thread.
     */
    void postEvent(PnmEvent event)
    {
        queue.add(event);
    }

    private void deliverEvents()
    {
        while (true)
        {
            PnmEvent event;
            try
            {
                event = queue.take();
            }
            catch (InterruptedException e)
            {
                SwdlLogger.warn(FILE, "Event thread interrupted, it stops: " + Thread.currentThread().getName());
                return;
            }
            try
            {
                receiveEvent(event);
                event.invokeCallback();
            }
            catch (Throwable t)
            {
                SwdlLogger.error(FILE, "Event " + event + " failed in " + getClass().getName() + ": " + t, t);
            }
        }
    }

    /**
     * Handles one event; runs on this object's own thread.
     */
    public abstract void receiveEvent(PnmEvent event);

    /**
     * Sets a named state of the object.
     */
    protected abstract void setState(String state, Object[] args);
}
