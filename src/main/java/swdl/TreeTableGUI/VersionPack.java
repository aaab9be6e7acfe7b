package swdl.TreeTableGUI;

import swdl.SiteStateDB.Device;

/**
 * A cell value of the validation tree together with the SiteStateDB record of the device it was
 * read from (null when not known), so the summaries can take the device into account.
 */
public class VersionPack
{
    private final Object version;
    private final Device device;

    public VersionPack(Object version)
    {
        this(version, null);
    }

    public VersionPack(Object version, Device device)
    {
        this.version = version;
        this.device = device;
    }

    public Object getVersion()
    {
        return version;
    }

    public Device getDevice()
    {
        return device;
    }
}
