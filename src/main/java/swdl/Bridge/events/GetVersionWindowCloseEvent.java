package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Util.SwdlLogger;

/**
 * The close box (X) of a version window, created by name; attribute 0 is the window id. It
 * does what the window's Close button does.
 */
public class GetVersionWindowCloseEvent extends PnmEvent
{
    private static final String FILE = "GetVersionWindowCloseEvent";

    public GetVersionWindowCloseEvent()
    {
    }

    public void handleEvent()
    {
        Integer windowId = (Integer)getAttributeValues()[0];
        SwdlLogger.info(FILE, "Version window " + windowId + " closed");
        new VersionWindowCancelRqstEvent(windowId).handleEvent();
    }
}
