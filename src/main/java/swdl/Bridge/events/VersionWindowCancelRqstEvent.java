package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLSelectionEvent;

/**
 * Close button of a version window: the window is removed and killed, and a browse waiting for
 * it is ended.
 */
public class VersionWindowCancelRqstEvent extends PnmEvent
{
    private final Integer windowId;

    public VersionWindowCancelRqstEvent(Integer windowId)
    {
        super("VersionWindowCancelRqstEvent", new Object[0]);
        this.windowId = windowId;
    }

    public void handleEvent()
    {
        EventManager.handleVersionWindowCancelRqstEvent(this);
        DiscriminatorCtrl.instance().addEvent(new SWDLSelectionEvent(null, "Browse"));
    }

    public Integer getWindowId()
    {
        return windowId;
    }
}
