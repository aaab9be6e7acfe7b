package swdl.RSBuilder;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Queue;
import java.util.stream.Collectors;

import swdl.SystemComponents.SubSystemType;
import swdl.Util.SwdlLogger;

/**
 * Class that contains information about a subsystem. 
 */
public class SubsystemIdentifier {

    private int zoneId;
    private int siteId;
    private int subsiteId;
    private SubSystemType subsystemType;

    public static final int NO_SUBSITE = -1;

    private List<String> ipAddresses = new ArrayList<>();

    /**
     * Source tag passed to the logger, e.g. "SubsystemIdentifier.java".
     */
    private final String FILE = getClass().getSimpleName() + ".java";

    /**
     * @param zoneId The zone number where the subsystem is located
     * @param siteId The site number where the subsystem is located
     * @param subsiteId The subsite number where the subsystem is located. -1 if the subsystem is not in a subsite
     */
    public SubsystemIdentifier(int zoneId, int siteId, int subsiteId) {
        this.zoneId = zoneId;
        this.siteId = siteId;
        this.subsiteId = subsiteId;
        // The type stays unknown until setSubsystemType is called. findIPs and getIpQueue ask the
        // type for addresses, so set it first.
        this.subsystemType = SubSystemType.UNKNOWN_SUBSYSTEMTYPE;
    }

    public int getZoneId() {
        return zoneId;
    }

    public int getSiteId() {
        return siteId;
    }
    
    public void setSubsite(int subsite) {
        this.subsiteId = subsite;
    }
    
    public int getSubsiteId() {
        return this.subsiteId;
    }

    /**
     * Set the system type for the subsystem (UNKNOWN_SUBSYSTEMTYPE if not yet determined)
     */
    public void setSubsystemType(SubSystemType subsystemType) {
        this.subsystemType = subsystemType;
    }

    public SubSystemType getSubsystemType() {
        return subsystemType;
    }

    /**
    * Find IP addresses for the subsystem from its subsystem type and position
    * information
    */
    public List<String> findIPs() {
        // Overwrites the cached list that getIpQueue reuses.
        this.ipAddresses = subsystemType.getIpAddresses(zoneId, siteId, subsiteId);
        return this.ipAddresses;
    }

    public Queue<SubSystemIpInformation.IpPackageInformation> getIpQueue() {
        // Addresses are looked up only while the cached list is empty, so an empty lookup result
        // is looked up again on each call.
        if (ipAddresses.isEmpty()) {
            findIPs();
        }
        return subsystemType.getIpQueue(ipAddresses);
    }

    /**
     * Method to find possible IP addresses for the subsystem. This method checks whether the first IP address is
     * reachable and lets the subsystem type select the matching addresses from the list
     * 
     * @param listedSites List of IP addresses for the subsystem
     */
    public List<String> findReachableIpAddresses(List<String> listedSites) {
        // Only the first address is probed, and the type picks the list from that result. Null
        // entries are dropped. An empty list throws at get(0).
        return subsystemType.getListForSite(isIpAddressReachable(listedSites.get(0)), listedSites).stream().filter(Objects::nonNull).collect(Collectors.toList());
    }

    /**
     * Check if an IP address is currently reachable on the network
     * @param ipAddress The IP address to check
     * @return true if the IP address is reachable from the current network adapter, false otherwise.
     */
    private boolean isIpAddressReachable(String ipAddress) {
        try {
            final InetAddress address = InetAddress.getByName(ipAddress);
            // isReachable waits up to 4000 ms, so an unreachable first address can hold the caller
            // for about four seconds.
            return ipAddress != null && address.isReachable(4000);
        } catch (IOException | IllegalArgumentException e) {
            // Lookup and network errors are logged and count as unreachable.
            SwdlLogger.warn(FILE, "Network error occurs for: " + ipAddress);
            return false;
        }
    }
}
