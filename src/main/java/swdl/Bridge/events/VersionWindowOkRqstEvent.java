/*
 * Handles OK in a version window: the window's packet is taken out of SwdlBridge's window map, the
 * chosen version is written into the browse field registered under the same window id, and the
 * window is killed. A Browse selection event is queued every time, and the Apply subclass reuses
 * fillField without removing or killing anything.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.SwdlBridge;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLSelectionEvent;
import swdl.Gui.ShowGuiPacket;
import swdl.Gui.SwdlVersionField;

/**
 * OK in a version window: the chosen version goes into the browse field the window was opened
 * for, then the window and its links are removed and the window is killed.
 */
public class VersionWindowOkRqstEvent extends PnmEvent
{
    protected final Integer windowId;
    protected final Integer versionIndex;
    protected final String version;
    protected final Integer filesetType;
    protected final Integer locationId;

    public VersionWindowOkRqstEvent(Integer windowId, Integer versionIndex, String version,
                                    Integer filesetType, Integer locationId)
    {
        super("VersionWindowOkRqstEvent", new Object[0]);
        this.windowId = windowId;
        this.versionIndex = versionIndex;
        this.version = version;
        this.filesetType = filesetType;
        this.locationId = locationId;
    }

    public void handleEvent()
    {
        SwdlBridge swdlBridge = SwdlBridge.instance();
        ShowGuiPacket packet = swdlBridge.getShowGuiPacket().remove(windowId);
        // When no packet is registered under the id, neither the field nor a window is touched,
        // but the Browse event is still queued.
        if (packet != null)
        {
            fillField(swdlBridge.getBrowseFieldAssoc().remove(windowId));
            packet.kill();
        }
        DiscriminatorCtrl.instance().addEvent(new SWDLSelectionEvent(null, "Browse"));
    }

    protected void fillField(SwdlVersionField browseField)
    {
        // A window with no browse field registered under its id is still killed, with no value
        // written.
        if (browseField != null)
        {
            browseField.setValue(versionIndex, version, filesetType, locationId);
        }
    }
}
