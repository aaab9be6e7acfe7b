package swdl.Bridge.events;

import swdl.Bridge.SwdlBridge;

/**
 * Apply in a version window: the chosen version goes into the browse field the window was
 * opened for; the window stays open.
 */
public class VersionWindowApplyRqstEvent extends VersionWindowOkRqstEvent
{
    public VersionWindowApplyRqstEvent(Integer windowId, Integer versionIndex, String version,
                                       Integer filesetType, Integer locationId)
    {
        super(windowId, versionIndex, version, filesetType, locationId);
        setName("VersionWindowApplyRqstEvent");
    }

    @Override
    public void handleEvent()
    {
        fillField(SwdlBridge.instance().getBrowseFieldAssoc().get(windowId));
    }
}
