package swdl.Bridge.events;

import pnm.util.PnmEvent;

/**
 * Details / Overview button of a version window: switches the window between the two views.
 */
public class VersionWindowDetailRqstEvent extends PnmEvent
{
    private final Integer windowId;

    public VersionWindowDetailRqstEvent(Integer windowId)
    {
        super("VersionWindowDetailRqstEvent", new Object[0]);
        this.windowId = windowId;
    }

    public void handleEvent()
    {
        EventManager.handleVersionWindowDetailRqstEvent(this);
    }

    public Integer getWindowId()
    {
        return windowId;
    }
}
