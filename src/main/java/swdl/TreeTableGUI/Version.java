package swdl.TreeTableGUI;

import java.net.URL;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * Value of a version cell of the validation tree (running version, bank 1 and bank 2 software).
 * A proxy device reports two versions: its own (the proxy part) and the one it holds for the
 * devices it proxies (the non-proxy part); a cell text "release~cpb" gives the two parts. A version
 * read for an install also tells where it is on the device: its index in the device's version
 * table, its fileset type and location, and the cause text the device reports for it.
 */
public class Version
{
    /** Marks a version with a non-proxy part behind it, while that version is the only one found. */
    private static final Icon PROXY_IMAGE = loadImage("proxy");

    private final String proxy;
    private final String nonProxy;
    private boolean proxyStatus = true;

    private int verIndex;
    private int verFilesetType;
    private int verLocationID;
    private String cause = "";
    /** The non-proxy part's own entry of the version table, when one was read */
    private Version nonProxyEntry;

    public Version(String proxy)
    {
        this(proxy, null);
    }

    public Version(String proxy, String nonProxy)
    {
        this.proxy = proxy;
        this.nonProxy = nonProxy;
    }

    /**
     * A version entry of a device's version table, as offered for an install.
     */
    public Version(String proxy, String nonProxy, int verIndex, int verFilesetType, int verLocationID, String cause)
    {
        this(proxy, nonProxy);
        this.verIndex = verIndex;
        this.verFilesetType = verFilesetType;
        this.verLocationID = verLocationID;
        this.cause = (cause == null) ? "" : cause;
    }

    private static Icon loadImage(String name)
    {
        URL url = VersionItem.class.getResource("images/" + name + ".png");
        return (url == null) ? null : new ImageIcon(url);
    }

    public String getProxy()
    {
        return proxy;
    }

    /**
     * @return the version held for the proxied devices
     * @throws IllegalStateException when this version has no non-proxy part
     */
    public String getNonProxy()
    {
        if (nonProxy == null)
        {
            throw new IllegalStateException("No non-proxy version behind " + proxy);
        }
        return nonProxy;
    }

    /**
     * @return the proxy image, or null once several versions were found for the same bank
     */
    public Icon getProxyImage()
    {
        return proxyStatus ? PROXY_IMAGE : null;
    }

    public void setProxyStatus(boolean proxyStatus)
    {
        this.proxyStatus = proxyStatus;
    }

    /**
     * @return true when the other Version (or text) has the same proxy version
     */
    public boolean equalsProxy(Object other)
    {
        Object otherProxy = (other instanceof Version) ? ((Version) other).proxy : other;
        return (proxy == null) ? (otherProxy == null) : proxy.equals(otherProxy);
    }

    /**
     * Gives the non-proxy part the data of its own entry of the version table.
     */
    public void setNonProxyEntry(int verIndex, int verFilesetType, int verLocationID, String cause)
    {
        nonProxyEntry = new Version(getNonProxy(), null, verIndex, verFilesetType, verLocationID, cause);
    }

    /**
     * @return a version whose proxy part is this version's non-proxy part, with that part's own
     *         table entry data (none when no entry was read for it)
     * @throws IllegalStateException when this version has no non-proxy part
     */
    public Version setNonProxyToProxy()
    {
        return (nonProxyEntry != null) ? nonProxyEntry : new Version(getNonProxy());
    }

    public String getVersion()
    {
        return proxy;
    }

    public int getVerIndex()
    {
        return verIndex;
    }

    public int getVerFilesetType()
    {
        return verFilesetType;
    }

    public int getVerLocationID()
    {
        return verLocationID;
    }

    /**
     * @return the device's warning text for this version, "" when there is none
     */
    public String getCause()
    {
        return cause;
    }

    @Override
    public String toString()
    {
        return String.valueOf(proxy);
    }
}
