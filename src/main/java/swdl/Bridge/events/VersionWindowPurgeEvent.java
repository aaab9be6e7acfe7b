package swdl.Bridge.events;

import pnm.util.PnmEvent;

import swdl.Bridge.PurgeVersionController;
import swdl.Gui.ShowVersionGuiPacket;

/**
 * Purge chosen on a row of a version window: the device's version entry with that index is
 * purged (after the user confirms) and the window's table is read again.
 */
public class VersionWindowPurgeEvent extends PnmEvent
{
    private final ShowVersionGuiPacket guiPacket;
    private final Integer versionIndex;
    private final String hostId;
    private final String tableHeader;

    /**
     * @param guiPacket    the version window, locked until the purge ends
     * @param versionIndex version index of the chosen row
     * @param hostId       address of the device
     * @param tableHeader  name of the table to refresh
     */
    public VersionWindowPurgeEvent(ShowVersionGuiPacket guiPacket, Integer versionIndex, String hostId,
                                   String tableHeader)
    {
        super("VersionWindowPurgeEvent", new Object[0]);
        this.guiPacket = guiPacket;
        this.versionIndex = versionIndex;
        this.hostId = hostId;
        this.tableHeader = tableHeader;
    }

    public void handleEvent()
    {
        PurgeVersionController.purgeVersion(guiPacket, hostId, versionIndex, tableHeader);
    }
}
