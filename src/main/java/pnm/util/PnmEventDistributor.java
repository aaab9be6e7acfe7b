package pnm.util;

import swdl.Util.SwdlLogger;

/**
 * Delivers events to active objects.
 */
public final class PnmEventDistributor
{
    private static final String FILE = "PnmEventDistributor";

    private PnmEventDistributor()
    {
    }

    /**
     * Queues the event for the destination, which handles it on its own thread. A null event or
     * destination is logged and dropped.
     */
    public static void generateEvent(PnmEvent event, PnmActiveObject destination)
    {
        if (event == null || destination == null)
        {
            SwdlLogger.error(FILE, "Event dropped: event " + event + ", destination " + destination);
            return;
        }
        SwdlLogger.debug(FILE, "Event " + event + " to " + destination.getClass().getSimpleName());
        destination.postEvent(event);
    }
}
