/*
 * Keeps, in one lazily created process-wide instance, the live state of connected sites and single
 * devices: sites keyed by a zone/site/subsite string, single devices keyed by IP, a map from
 * device IPs to operation ids, the connections still in progress, a queue of operation ids, log
 * containers, and per-site flags for split VLAN and override restriction. Callers get the instance
 * with getInstance, build keys with createSiteKey, register sites or devices and their operation
 * ids, and then query or update them. Lookups by IP walk each site's LANs and devices. Removing a
 * site or single device also drops every IP entry that shares its operation id. A separate DNS
 * directory context resolves host names against a configurable server.
 */
package swdl.SiteStateDB;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

import javax.naming.Context;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.InitialDirContext;

import pnm.srvmgr.TransferService.TransferMode;
import pnm.util.PnmSnmp;

import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlLogger;

/**
 * State container for the different sites we are dealing with.
 */
public final class SiteStateDB {
    /**
     * Source name passed to every SwdlLogger call in this class.
     */
    private static final String FILE = "SiteStateDB.java";
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private volatile static SiteStateDB instance = null;

    /**
     * Counts transfers under way; the two methods below raise and lower it with no floor at zero.
     */
    private AtomicInteger activeTransfers = new AtomicInteger(0);
    /**
     * Public lock that this class never acquires itself; callers decide what it guards.
     */
    public final ReentrantLock lock = new ReentrantLock();
    private boolean networkManagerUserStarted = false;

    public boolean isNetworkManagerUserStarted() {
    	return this.networkManagerUserStarted;
    }

    public void setNetworkManagerUserStarted(boolean started) {
    	this.networkManagerUserStarted = started;
    }

    /**
     * Boxed flag defaulting to true (sequential); the setter also accepts null, which
     * isSequentialTransfer then returns as is.
     */
    private Boolean isSequentialTransfer = true;
	/**
	 * Matches the keys built by createSiteKey; the subsite group allows one leading minus, e.g.
	 * "zone1.site2.subsite-1", the subsite used for SIMULCAST and IRSITE lookups below.
	 */
	public static final String SITE_KEY_PATTERN = "zone(\\d+)\\.site(\\d+)\\.subsite([-]{0,1}\\d+)";
	/**
	 * Sentinel from getSubsiteForColocatedSiteConnected when no site with the same zone and site
	 * is registered; -2 keeps it apart from the -1 subsite used for whole sites.
	 */
	public static final int NO_COLOCATED_SITE_CONNECTED = -2;

    /**
     * Checks if transfers should be sequential or parallel
     *
     * @return <b>true</b> if sequential, <b>false</b> if parallel
     */
    public Boolean isSequentialTransfer() {
        return isSequentialTransfer;
    }

    /**
     * Sets whether transfers should take place sequentially (one after the other)
     * or parallel (at the same time)
     *
     * @param isSequential
     */
    public void setSequentialTransfer(Boolean isSequential) {
        this.isSequentialTransfer = isSequential;
    }
    
    /**
     * Default DNS server. It is only turned into a context by setOverrideDnsIpData, so until that
     * runs initialDirContext stays null and every resolution returns null.
     */
    private String overrideDnsIp = "10.0.0.226";
    /**
     * JNDI DNS context, replaced as a whole each time the server address is set.
     */
    private InitialDirContext initialDirContext = null;
    
    
    public String getOverrideDnsIp() {
		return overrideDnsIp;
	}

	/**
	 * The address is stored before the context is built, so if building fails the new address
	 * still appears in later lookup names while the old context remains in use.
	 */
	public void setOverrideDnsIpData(String overrideDnsIp) {
		this.overrideDnsIp = overrideDnsIp;
		
		Properties props = new Properties();
		// Uses the JDK's JNDI DNS provider with a provider URL of "dns:/" plus the server address.
		props.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.dns.DnsContextFactory");
		props.put(Context.PROVIDER_URL, "dns:/" + overrideDnsIp);
		try {
			// The old context is held so it is closed only after the replacement was created; a
			// NamingException leaves the old context open and current.
			InitialDirContext previousContext = initialDirContext;
			initialDirContext = new InitialDirContext(props);
			if (null != previousContext) {
				previousContext.close();
			}
		} catch (NamingException e) {
			SwdlLogger.error(FILE, "NamingException in setOverrideDnsIp, overrideDnsIp: " + overrideDnsIp + ", exception: " + e);
		}
		
	}

	/**
	 * Returns the first value of the host's A record as text. Null comes back when no context
	 * exists, the name has no A record, or the lookup throws; the exception is logged, not
	 * rethrown.
	 */
	public String resolveHostNameUsingOverrideDnsIp(String hostName) {
		String ipAddrString = null;
		try {
			if(null != initialDirContext) {
				// The lookup name carries the server address, so the query names that server
				// explicitly. Only the first value of a multi-address A record is used below.
				Attribute aRecord = initialDirContext.getAttributes("dns://" + overrideDnsIp + "/" + hostName).get("A");
				if (null != aRecord) {
					ipAddrString = aRecord.get().toString();
				}
			}
		} catch (NamingException e) {
			SwdlLogger.error(FILE, "NamingException in testDNSServer, overrideDnsIp: " + overrideDnsIp + ", hostName: " + hostName + ", exception: " + e);
		}
		SwdlLogger.debug(FILE, "resolveHostNameUsingOverrideDnsIp(), overrideDnsIp: " + overrideDnsIp + ", hostName: " + hostName + ", ipAddrString: " + ipAddrString);
		return ipAddrString;
	}
	
	
	/**
	 * Held only for callers through its getter and setter; no logic in this class reads it.
	 */
	private boolean isOverrideDnsIpChecked = false;
	
	/**
	 * Package-private map of log containers, keyed by a site key or by a single device's IP
	 * depending on which createLogsContainer overload made the entry.
	 */
	ConcurrentHashMap<String, LogsContainer> logsCollection = new ConcurrentHashMap<String, LogsContainer>();
	
	/**
	 * Split VLAN flag per site key; each access also holds the map's own monitor.
	 */
	private ConcurrentHashMap<String, Boolean> splitVlanSiteMap = new ConcurrentHashMap<String, Boolean>();
	
	/**
	 * Override restriction choice per site key; a missing key reads as false.
	 */
	private ConcurrentHashMap<String, Boolean> selectOverrideRestrictionSiteMap = new ConcurrentHashMap<String, Boolean>(); 
	/**
	 * Per-site counter of override allowances; the site counts as allowed while the value is above
	 * zero.
	 */
	private ConcurrentHashMap<String, Integer> allowOverrideRestrictionSiteMap = new ConcurrentHashMap<String, Integer>();
	

	public boolean isOverrideRestrictionSelected(String siteKey) {
		boolean isSelected = false;
		if(selectOverrideRestrictionSiteMap.containsKey(siteKey)) {
			isSelected = selectOverrideRestrictionSiteMap.get(siteKey);
		}
		return isSelected;
	}
	
	public void setOverrideRestrictionSelected(String siteKey, boolean isSelected) {
		selectOverrideRestrictionSiteMap.put(siteKey, isSelected);
	}
	
	/**
	 * Drops both the choice and the counter, so both checks read false until the site is set or
	 * incremented again.
	 */
	public void clearOverrideRestrictionSiteMaps(String siteKey) {
		selectOverrideRestrictionSiteMap.remove(siteKey);
		allowOverrideRestrictionSiteMap.remove(siteKey);
	}
	
	
	/**
	 * Example: two increments and one decrement leave 1, so this returns true; a second decrement
	 * leaves 0 and it returns false.
	 */
	public boolean isOverrideRestrictionAllowed(String siteKey) {
		boolean isAllowed = false;
		if(allowOverrideRestrictionSiteMap.containsKey(siteKey)) {
			if(allowOverrideRestrictionSiteMap.get(siteKey) > 0) {
				isAllowed = true;
			}
		}
		return isAllowed;
	}

	/**
	 * A missing key starts at 1; an existing count gains 1.
	 */
	public void incrementAllowOverrideRestriction(String siteKey) {
		// merge and computeIfPresent update the count atomically.
		allowOverrideRestrictionSiteMap.merge(siteKey, 1, Integer::sum);
	}
	
	/**
	 * A missing key is left absent rather than created. At zero the count is kept and a warning
	 * logged, so this method never drives it negative.
	 */
	public void decrementAllowOverrideRestriction(String siteKey) {
		allowOverrideRestrictionSiteMap.computeIfPresent(siteKey, (key, count) -> {
			if(count > 0) {
				return count - 1;
			}
			SwdlLogger.warn(FILE, " decrementing zero value for Override restriction,  siteKey: " + siteKey);
			return count;
		});
	}
	
	

    /**
     * Checks and reads under the map's monitor, so the pair sees one consistent state relative to
     * setSplitVlan and removeSplitVlan.
     */
    public boolean isSplitVlan(String siteKey) {
    	synchronized (splitVlanSiteMap) {
    		boolean isSplitVlan = false;
    		if(splitVlanSiteMap.containsKey(siteKey)) {
    			isSplitVlan = splitVlanSiteMap.get(siteKey);
    		}
    		return isSplitVlan;    		
		}
    }
	
    public void setSplitVlan(String siteKey, boolean isSplitVlan) {
    	synchronized (splitVlanSiteMap) {
    		splitVlanSiteMap.put(siteKey, isSplitVlan);
    	}
    }
    
    public void removeSplitVlan(String siteKey) {
    	synchronized (splitVlanSiteMap) {
    		splitVlanSiteMap.remove(siteKey);
    	}
	}


    /**
     * Transfer phases of a WAN link; this class declares them but does not use them.
     */
    public enum WanLinkTransfer {
        NOT_STARTED,
        IN_PROGRESS,
        FINISHED
    }

    /**
     * FIFO of operation ids stored as decimal strings; every access holds the list's monitor.
     */
    private List<String> _operationQueue = new ArrayList<>();
    /**
     * Insertion-ordered and wrapped by Collections.synchronizedMap; loops over its values hold its
     * monitor as that wrapper requires. getAllSites hands out this live map.
     */
    private Map<String, Site> sitemap = Collections.synchronizedMap(new LinkedHashMap<String, Site>());

    /**
     * Contains the siteKey of the connection in progress and it's associated operationId
     *
     * @see SiteStateDB#operationIdsMap
     */
    private ConcurrentHashMap<String, Integer> siteInProgressConnection = new ConcurrentHashMap<>();
    
    /**
     * IP to operation id for single-device connections not yet finished.
     */
    private ConcurrentHashMap<String, Integer> singleDeviceInProgressConnection = new ConcurrentHashMap<>();

    /**
     * Single devices keyed by IP, in insertion order.
     */
    private Map<String, Device> singleDeviceMap = Collections.synchronizedMap(new LinkedHashMap<String, Device>());

    /**
     * Maps device IP addresses to the id of the operation they belong to.
     * Several IPs may share the same operation id.
     */
    private ConcurrentHashMap<String, Integer> operationIdsMap = new ConcurrentHashMap<>();

    /**
     * Synchronized on the instance. PnmSnmp gets the previous id, which is null when the IP had
     * none, before the map is updated.
     */
    public synchronized void updateOperationId(String ipAddress, Integer newOperationId) {
        SwdlLogger.debug(FILE, "update operation ids: " + operationIdsMap.get(ipAddress) + " -> " + newOperationId + " for ip " + ipAddress);
        PnmSnmp.updateSnmpAttributes(operationIdsMap.get(ipAddress), newOperationId);
        operationIdsMap.put(ipAddress, newOperationId);
    }

    /**
     * Replaces the operation id of the site's main controller, and of every IP sharing it,
     * with the new one. The zone, site, subsite value of the site is used as the key to the site map.
     *
     * @param zoneId
     * @param siteId
     * @param subsiteId
     * @param newOperationId
     * @see SiteStateDB#operationIdsMap
     */
    public synchronized void updateOperationId(Integer zoneId, Integer siteId, Integer subsiteId, Integer newOperationId) {
    	// The site must be registered and its main controller an IPDevice; otherwise the get
    	// yields null or the cast fails.
    	String siteKey = createSiteKey(zoneId, siteId, subsiteId);
        SubSystem subsystem = sitemap.get(siteKey).getSubSystem();
        IPDevice mainController = (IPDevice) subsystem.getMainController();
        // Every IP sharing the controller's old id moves to the new one. Example: IPs a and b on 5
        // and c on 6; updating to 9 leaves a and b on 9 and c on 6.
        Integer oldOperationId = operationIdsMap.get(mainController.getIpAddressNoDNS());

        for (Map.Entry<String, Integer> test : operationIdsMap.entrySet()) {
            if (test.getValue().equals(oldOperationId)) {
                String mapKey = test.getKey();
                SwdlLogger.debug(FILE, "update operation ids: " + oldOperationId + " -> " + newOperationId + " for ip " + mapKey + " and site " + siteKey);
                // The SNMP update runs once per matching IP, so the same old-to-new pair can be
                // sent several times.
                PnmSnmp.updateSnmpAttributes(oldOperationId, newOperationId);
                operationIdsMap.put(mapKey, newOperationId);
            }
        }
    }

    /**
     * Double-checked locking: once the instance exists, calls skip the lock; only the first calls
     * contend for the class monitor.
     */
    public static SiteStateDB getInstance() {
        if (instance == null) {
            synchronized (SiteStateDB.class) {
                if (instance == null) {
                	instance = new SiteStateDB();
                }
            }
        }
        return instance;
    }
    
    /**
     * Example: (1, 2, -1) gives "zone1.site2.subsite-1", which SITE_KEY_PATTERN matches.
     */
    public String createSiteKey(final int zoneId, final int siteId, final int subsiteId) {
    	return "zone" + zoneId + ".site" + siteId + ".subsite" + subsiteId;
    }

    /**
     * Overwrites any id the IP already had, without the SNMP update that updateOperationId
     * performs.
     */
    public void putOperationId(String ipAddress, int operationId) {
        operationIdsMap.put(ipAddress, operationId);
    }

    /**
     * This method uses the device ip address as the key.
     *
     * @param ipAddress
     * @return
     */
    public Integer getOperationId(final String ipAddress) {
        Integer operationId = operationIdsMap.get(ipAddress);
        return operationId;
    }

    /**
     * This method uses site, zone, subsite to find the operation id of the site's main controller.
     *
     * @param zoneId
     * @param siteId
     * @param subsiteId
     * @return
     */
    public int getOperationIdForSite(final Integer zoneId, final Integer siteId, final Integer subsiteId) {
    	// Requires a registered site whose controller IP has an entry; the returned Integer is
    	// unboxed into int.
    	String siteKey = createSiteKey(zoneId, siteId, subsiteId);
        SubSystem subsystem = sitemap.get(siteKey).getSubSystem();
        IPDevice mainController = (IPDevice) subsystem.getMainController();
        return operationIdsMap.get(mainController.getIpAddressNoDNS());
    }

    /**
     * Get all the IPs that have the same operation id
     *
     * @param operationId
     * @return
     * @see SiteStateDB#operationIdsMap
     */
    public ArrayList<String> getIpsForOperationId(int operationId) {
        // Linear scan over all IPs comparing each stored Integer with the boxed argument; returns
        // an empty list when none match.
        ArrayList<String> ips = new ArrayList<String>();
        for (String tempIp : operationIdsMap.keySet()) {
            if (operationIdsMap.get(tempIp).equals(operationId)) {
                ips.add(tempIp);
            }
        }
        return ips;
    }

    public void incrementActiveTransfers() {
        activeTransfers.incrementAndGet();
    }

    /**
     * Returns the new count, which falls below zero if decrements outnumber increments.
     */
    public int decrementAndGetActiveTranfers() {
        return activeTransfers.decrementAndGet();
    }

    /**
     * Besides answering, clears the site's in-progress entry when the site is registered, so this
     * check also completes the connection.
     */
    public boolean isSiteConnected(final int zoneId, final int siteId, final int subsiteId) {
    	String siteKey = createSiteKey(zoneId, siteId, subsiteId);
        if (sitemap.containsKey(siteKey)) {
            synchronized (this.siteInProgressConnection) {
                siteInProgressConnection.remove(siteKey);
            }
            return true;
        }
        return false;
    }

    /**
     * Gets the subsite_id of the site connected with the same zone and site
     *
     * @param zoneId
     * @return
     */
    public int getSubsiteForColocatedSiteConnected(final int zoneId, final int siteId, final int subsiteId) {
    	// Returns the subsite of the first matching site in insertion order, whatever subsite was
    	// asked for, including the given one. Example: with zone1.site2.subsite3 registered,
    	// asking for (1, 2, -1) returns 3.
    	int sub_id = NO_COLOCATED_SITE_CONNECTED;
        synchronized (sitemap) {
            for (Site iterSite : sitemap.values()) {
                if (iterSite.getZoneId() == zoneId && iterSite.getSiteId() == siteId) {
                    sub_id = iterSite.getSubsiteId();
                    break;
                }
            }
        }
        return sub_id;
    }

    public boolean isSiteConnectionInProgress(final int zoneId, final int siteId, final int subsiteId) {
    	String siteKey = createSiteKey(zoneId, siteId, subsiteId);
        return siteInProgressConnection.containsKey(siteKey);
    }

    public boolean isAnySiteConnectionInProgress() {
        return siteInProgressConnection.size() > 0;
    }

    /**
     * Stores the site key of the connection in progress with the operationId
     * that refers to this operation.
     *
     * @param zoneId
     * @param siteId
     * @param subsiteId
     * @param operationId
     */
    public void addSiteConnectionInProgress(final int zoneId, final int siteId, final int subsiteId, final Integer operationId) {
    	String siteKey = createSiteKey(zoneId, siteId, subsiteId);
        synchronized (this.siteInProgressConnection) {
        	siteInProgressConnection.put(siteKey, operationId);
        }
    }
    
    public void addSingleDeviceConnectionInProgress(final String ipAddress, Integer operationId) {
    	synchronized (this.singleDeviceInProgressConnection) {
    		singleDeviceInProgressConnection.put(ipAddress, operationId);
    	}
    }

    /**
     * Holds the site map's monitor while looping and stops at the first site whose total transfer
     * or install status is working.
     */
    public boolean isAnySiteOperationInProgress() {
    	boolean isInProgress = false;
        synchronized (sitemap) {
            for (Site site : sitemap.values()) {
                if (site.getTotalTransferStatus().isWorking() || site.getTotalInstallStatus().isWorking()) {
                	isInProgress = true;
                	break;
                }
            }
        }
        return isInProgress;
    }

    public boolean isAnySingleDeviceOperationInProgress() {
    	boolean isInProgress = false;
    	for (Device device : singleDeviceMap.values()) {
    		if (device.getTransferStatus().isWorking() || device.getInstallStatus().isWorking()) {
            	isInProgress = true;
            	break;
            }
        }
        return isInProgress;
    }
    
    /**
     * @return true if any site or single device transfer or install is working
     */
    public boolean isAnyOperationInProgress() {
    	return (isAnySiteOperationInProgress() || isAnySingleDeviceOperationInProgress());
    }

    public boolean isSingleDeviceConnected(final String ipAddress) {
        return singleDeviceMap.containsKey(ipAddress);
    }

    /**
     * Returns the site that has an IP equal to the ipAddress of one of its devices
     *
     * @param ipAddress
     * @return
     */
    public Site getSiteConnectedByIp(final String ipAddress) {
    	// Walks site, LAN and device with debug logs at each step and returns at the first device
    	// whose IP equals the argument, or null. equals is called on the argument, so it must be
    	// non-null.
    	Site retSite = null;
        synchronized (sitemap) {
            for (Site iterSite : sitemap.values()) {
            	SwdlLogger.debug(FILE, "Scanning Site: " + iterSite.getAlias());
                for (final Lan iterLan : iterSite.getAllLans().values()) {
                	SwdlLogger.debug(FILE, "Scanning LAN: " + iterLan.getInstanceId());
                    for (final Device iterDevice : iterLan.getAllDevices().values()) {
                    	SwdlLogger.debug(FILE, "Scanning Device: " + iterDevice.getIpAddress());
                        if (ipAddress.equals(iterDevice.getIpAddress())) {
                        	retSite = iterSite;
                        	SwdlLogger.debug(FILE, "Found!!!");
                            return retSite;
                        }
                    }
                }
            }
        }
        return retSite;
    }

    /**
     * Returns the LAN that has an IP equal to the ipAddress of one of its devices
     *
     * @param ipAddress
     * @return
     */
    public Lan getLanConnectedByIp(final String ipAddress) {
    	// Same walk as getSiteConnectedByIp but returns the LAN that holds the device.
    	Lan retLan = null;
        synchronized (sitemap) {
            for (Site iterSite : sitemap.values()) {
            	SwdlLogger.debug(FILE, "Scanning Site: " + iterSite.getAlias());
                for (final Lan iterLan : iterSite.getAllLans().values()) {
                	SwdlLogger.debug(FILE, "Scanning LAN: " + iterLan.getInstanceId());
                    for (final Device iterDevice : iterLan.getAllDevices().values()) {
                    	SwdlLogger.debug(FILE, "Scanning Device: " + iterDevice.getIpAddress());
                        if (ipAddress.equals(iterDevice.getIpAddress())) {
                        	retLan = iterLan;
                        	SwdlLogger.debug(FILE, "Found!!!");
                            return retLan;
                        }
                    }
                }
            }
        }
        return retLan;
    }

    /**
     * Returns the key of the first entry carrying the id, or null. ConcurrentHashMap has no fixed
     * order, so when several sites share an id which key comes back is not defined.
     */
    public String getSiteKeyConnectionInProgress(Integer operationId) {
        String retConnIp = null;
        for (Map.Entry<String, Integer> inProgress : siteInProgressConnection.entrySet()) {
            if (inProgress.getValue().equals(operationId)) {
            	retConnIp = inProgress.getKey();
                break;
            }
        }
        return retConnIp;
    }
    
    /**
     * Remove the given key from the maps storing site and single device
     * connections in progress
     *
     * @param siteKey
     */
    public void removeConnectionInProgress(String siteKey) {
        // The same key is removed from both the site map and the device map; a key absent from
        // either is a no-op there.
        synchronized (siteInProgressConnection) {
        	siteInProgressConnection.remove(siteKey);
        }
        synchronized (singleDeviceInProgressConnection) {
        	singleDeviceInProgressConnection.remove(siteKey);
        }
    }

    /**
     * Removes every IP mapped to this id; ConcurrentHashMap iterators allow removal during the
     * loop. A null id matches nothing, since equals(null) is false.
     */
    private void removeOperationIdFromOperationIds(Integer operationId) {

        for (Map.Entry<String, Integer> iterator : operationIdsMap.entrySet()) {
            if (iterator.getValue().equals(operationId)) {
            	operationIdsMap.remove(iterator.getKey());
            }
        }
    }

    public synchronized void removeSiteConnectionInProgress(final int zoneId, final int siteId, final int subsiteId) {
    	String siteKey = createSiteKey(zoneId, siteId, subsiteId);
    	removeConnectionInProgress(siteKey);
    }

    /**
     * Remove site from our Site HashTable...Connection related
     *
     * @param zoneId
     * @param siteId
     * @param subsiteId
     */
    public synchronized void removeSite(final int zoneId, final int siteId, final int subsiteId, final int operationId) {
    	// Removes the site and every IP carrying the given operation id, including IPs of other
    	// sites or devices that share that id.
    	String siteKey = createSiteKey(zoneId, siteId, subsiteId);
        sitemap.remove(siteKey);
        removeOperationIdFromOperationIds(operationId);
    }

    /**
     * Empties only the site and single-device maps; operation ids, in-progress maps, the queue,
     * logs and flags are kept.
     */
    public void clear() {
        if (instance != null) {
            sitemap.clear();
            singleDeviceMap.clear();
        }
    }

    private SiteStateDB() {
    }

    /**
     * Live map, not a copy; iterate over it while holding its monitor.
     */
    public Map<String, Site> getAllSites() {
        return this.sitemap;
    }

    /**
     * A site already stored under the same key is replaced.
     */
    public void addSite(final int zoneId, final int siteId, final int subsiteId, final String alias, final SubSystemType type, final SubSystem system) {
        Site site = new Site(zoneId,siteId,subsiteId, alias, type, system);
        sitemap.put(createSiteKey(zoneId, siteId, subsiteId), site);
        SwdlLogger.debug(FILE, "addSite");
    }

    /**
     * We use the ip address of the device as the key.
     *
     * @param zoneId
     * @param alias
     * @param lanInstanceid
     * @param type
     * @param ipAddress
     */
    public void addSingleDevice(final int zoneId, final String alias, final String lanInstanceid, 
    		final DeviceTypeConstantInformation type, final String ipAddress) {

        // The virtual LAN is created before the device is registered, so lookups never see the
        // device without it.
        Device device = new Device(zoneId, alias, lanInstanceid, type, ipAddress);
        device.createVirtualLan();
        singleDeviceMap.put(ipAddress, device);
    }

    /**
     * @param zoneId
     * @param siteId
     * @param subsiteId
     * @return Site
     */
    public Site getSite(final int zoneId, final int siteId, final int subsiteId) {
    	String siteKey = createSiteKey(zoneId, siteId, subsiteId);
        return sitemap.get(siteKey);
    }
    
    public void removeSingleDevice(final String ipAddress) {
        // Looks up this IP's id and removes every IP sharing it, then the device and its log
        // container, both keyed by IP.
        Integer keyId = operationIdsMap.get(ipAddress);
        removeOperationIdFromOperationIds(keyId);
        singleDeviceMap.remove(ipAddress);
        logsCollection.remove(ipAddress);
    }

    public Device getSingleDevice(final String ipAddress) {
        return singleDeviceMap.get(ipAddress);
    }

    /**
     * When we fail to contact a site
     *
     * @param type
     * @param zoneId
     * @param siteId
     * @param subsiteId
     * @param ipAddresses
     */
    public void setFailedToContact(final SubSystemType type, final int zoneId, final int siteId, final int subsiteId,
                                   List<String> ipAddresses) {
        // SIMULCAST and IRSITE look up subsite -1 and ignore the argument; HPDSITE uses it. Any
        // other type leaves site null, so both warnings are logged.
        Site site = null;
        switch (type) {
            case SIMULCAST:
            case IRSITE:
                site = getSite(zoneId, siteId, -1);
                break;
            case HPDSITE:
                site = getSite(zoneId, siteId, subsiteId);
                break;
            default:
            	SwdlLogger.warn(FILE, "Subsystem Type is not Simulcast, Repeater nor Hpd");
                break;
        }

        if (site != null) {
            site.setFailedToContact(ipAddresses);
        } else {
        	SwdlLogger.warn(FILE, "Unable to get site: zone" + zoneId + ".site" + siteId + ", " + "site is null");
        }
    }

    /**
     * @param type
     * @param zoneId
     * @param siteId
     * @param subsiteId
     * @param contactedDevices
     */
    public void setContactedDeviceTypes(final SubSystemType type, final int zoneId, final int siteId,
                                        final int subsiteId, List<DeviceTypeConstantInformation> contactedDevices) {
        // Same site selection by type as setFailedToContact, then hands the contacted types to the
        // site.
        Site site = null;
        switch (type) {
            case SIMULCAST:
            case IRSITE:
                site = getSite(zoneId, siteId, -1);
                break;
            case HPDSITE:
                site = getSite(zoneId, siteId, subsiteId);
                break;
            default:
            	SwdlLogger.warn(FILE, "Subsystem Type is not Simulcast, Repeater nor Hpd");
                break;
        }

        if (site != null) {
            site.setContactedDeviceTypes(contactedDevices);
        } else {
        	SwdlLogger.warn(FILE, "Unable to get site: zone" + zoneId + ".site" + siteId + ", " + "site is null");
        }
    }

    /**
     * When a device cannot be contacted.
     *
     * @param type
     * @param zoneId
     * @param siteId
     * @param subsiteId
     * @param failedToConnect
     */
    public void setConnectionFailDeviceTypes(final SubSystemType type, final int zoneId, final int siteId,
                                             final int subsiteId, List<DeviceTypeConstantInformation> failedToConnect) {
        // Same site selection by type as setFailedToContact, then hands the failed types to the
        // site.
        Site site = null;
        switch (type) {
            case SIMULCAST:
            case IRSITE:
                site = getSite(zoneId, siteId, -1);
                break;
            case HPDSITE:
                site = getSite(zoneId, siteId, subsiteId);
                break;
            default:
            	SwdlLogger.warn(FILE, "Subsystem Type is not Simulcast, Repeater nor Hpd");
                break;
        }

        if (null != site) {
            site.setConnectionFailDeviceTypes(failedToConnect);
        } else {
        	SwdlLogger.warn(FILE, "Unable to get site: zone" + zoneId + ".site" + siteId + ", " + "site is null");
        }
    }


    /**
     * Sets the transfer mode of every device of the site and of the site itself
     *
     * @param zoneId
     * @param siteId
     * @param subsiteId
     */
    public void setTransferModes(final int zoneId, final int siteId, final int subsiteId) {
    	// The site must be registered; a null result fails at the loop below.
    	Site siteRef = getSite(zoneId, siteId, subsiteId);
    	
        // Set default transfer mode.
        TransferMode defaultMode = TransferMode.NONE;

        // LANs are visited in sorted order and D-series devices keep their existing mode. The site
        // takes the last non-NONE device mode met, e.g. clear then secure gives secure; if every
        // device yields NONE, an error is logged and the site gets NONE.
        for (final Lan l : siteRef.getAllLansSorted()) {
            for (final Device device : l.getAllDevices().values()) {
            	if (device.getType().isDSeriesDevice()) {
            		continue;
            	}

                TransferMode tm = getTransferModeForDevice(device, siteRef);
                device.setTransferMode(tm);
                if (tm != TransferMode.NONE) {
                	defaultMode = tm;
                }
            }
        }

        if (defaultMode == TransferMode.NONE) {
        	SwdlLogger.error(FILE, "No devices found with transfer mode set to clear or secure.");
        }
        siteRef.setTransferMode(defaultMode);
    }

    private TransferMode getTransferModeForDevice(Device device, Site siteRef) {
        TransferMode tm = TransferMode.NONE;

        // Devices listed as failed to contact get NONE without being queried.
        if (!siteRef.getFailedToContact().contains(device.getIpAddress())) {
            tm = IPDevice.getTransferProtocol(device.getIpAddress());
        }
        return tm;
    }


    /**
     * @param mode
     * @return true if we have any operations that match the given TransferMode and are active(in progress) operations.
     */
    public boolean areActiveTransfers(TransferMode mode) {
    	// Sites are checked first under the map's monitor and single devices only if no site
    	// matched. Active means state INPROGRESS_FAILURE or INPROGRESS_SUCCESS with a matching
    	// mode.
    	boolean areActiveTransfers = false;
        // Search through sites.
        synchronized (this.sitemap) {
            for (Site site : this.sitemap.values()) {
                // Match and Active(success or failure)
                if (site.getTransferMode() == mode &&
                        (site.getTotalTransferStatus().getState() == OperationStatus.State.INPROGRESS_FAILURE
                                || site.getTotalTransferStatus().getState() == OperationStatus.State.INPROGRESS_SUCCESS)) {
                	areActiveTransfers = true;
                    break;
                }
            }
        }

        // We have a single device active transfer.
        if (!areActiveTransfers) {
        	// The labelled break leaves the same single loop a plain break would.
        	FOR_LOOP: for (Device dev : this.singleDeviceMap.values()) {
        	    // Match and Active(success or failure)
        		if (dev.getTransferMode() == mode &&
                        (dev.getTransferStatus().getState() == OperationStatus.State.INPROGRESS_FAILURE
                                || dev.getTransferStatus().getState() == OperationStatus.State.INPROGRESS_SUCCESS)) {
        			areActiveTransfers = true;
                    break FOR_LOOP;
        		}
        	}
        }
        
        SwdlLogger.info(FILE, "areActiveTransfers for transfer mode: " + mode + " returned: " + areActiveTransfers);
        return areActiveTransfers;
    }


    public LogsContainer getLogsContainer(String key) {
    	return logsCollection.get(key);
    }
    
    /**
     * Any container already under the key is replaced by the new empty one that is returned.
     */
    public LogsContainer createLogsContainer(String key) {
    	LogsContainer lc = new LogsContainer();
    	logsCollection.put(key, lc);
    	return lc;
    }


    public LogsContainer createLogsContainer(final int zoneId, final int siteId, final int subsiteId) {
        LogsContainer lc = new LogsContainer();
        logsCollection.put(createSiteKey(zoneId, siteId, subsiteId), lc);
    	return lc;
    }
    
    public LogsContainer getLogsContainer(final int zoneId, final int siteId, final int subsiteId) {
    	return logsCollection.get(createSiteKey(zoneId, siteId, subsiteId));
    }

    public boolean isAnySiteConnected() {
        // True once at least one site is registered.
        return null != this.sitemap && !this.sitemap.isEmpty();
    }

    /**
     * @return number of connected single devices
     */
    public int getSingleDeviceMapSize() {
        return singleDeviceMap.size();
    }

    //Returns TRUE only if we have currently a wan link transfer, otherwise false
    public boolean isWanLinkTransferInProgress() {
        //Start checking the sites

        //Finds one of its devices that is using the wan link and returns, we done.
        synchronized (this.sitemap) {
            // Any site and then any single device with a WAN link transfer in progress makes the
            // answer true.
            for (Site site : this.sitemap.values()) {
                if (site.isWanLinkTransferInProgress()) {
                    return true;
                }
            }
        }

        //no site is using wan link so we need to see if one of the devices is still using it
        for (Device dev : this.singleDeviceMap.values()) {
            if (dev.isWanLinkTransferInProgress()) {
                return true;
            }
        }
        return false;
    }

    public boolean canStartNewWanLinkTransfer() {
        return !isWanLinkTransferInProgress();
    }

    public void addOperationToQueue(int operationId) {
    	synchronized(_operationQueue) {
    		// Stored as text so removeOperationIdFromQueue, taking a String, removes by value, not
    		// by index.
    		_operationQueue.add(operationId + "");
    	}
    }

    /**
     * Takes and removes the head; returns null with an info log when the queue is empty.
     */
    public Integer getOperationIdFromQueue() {
    	synchronized(_operationQueue) {    	
    		if (null == _operationQueue || _operationQueue.size() == 0) {
    			SwdlLogger.info(FILE, "getOperationIdFromQueue returned null");
    			return null;
    		}

    		String strOperId = _operationQueue.get(0);
    		_operationQueue.remove(0);
    		return Integer.parseInt(strOperId);
    	}
    }
    
    /**
     * Converts to the same decimal text that addOperationToQueue stores.
     */
    public boolean isOperationIdInQueue(Integer operationId) {
    	synchronized(_operationQueue) {
    		return _operationQueue.contains(operationId+"");
    	}
    }
    
    public boolean isSingleDeviceConnectionInProgress(String ipAddress) {
    	return singleDeviceInProgressConnection.containsKey(ipAddress);
    }
    
    public boolean isAnySingleDeviceConnectionInProgress() {
    	return singleDeviceInProgressConnection.size() > 0;
    }
    
    /**
     * True when the id is a value in either the single-device or the site in-progress map.
     */
    public boolean isConnectionInProgress(Integer operationId) {
    	return singleDeviceInProgressConnection.containsValue(operationId) || siteInProgressConnection.containsValue(operationId);
    }

	/**
	 * A String argument selects List.remove(Object), dropping only the first equal entry; "07"
	 * does not match a stored "7".
	 */
	public void removeOperationIdFromQueue(String operationId) {
		synchronized(_operationQueue) {
			_operationQueue.remove(operationId);
		}
	}

	/**
	 * Counts distinct operation ids over all IPs. Example: IPs on ids 4, 4 and 7 give 2; an empty
	 * map gives 0.
	 */
	public int getUsedTabNumber() {
		if (null == operationIdsMap.values()) {
			return 0;
		}
		return new LinkedHashSet<Integer>(operationIdsMap.values()).size();
	}

	public boolean isOverrideDnsIpChecked() {
		return isOverrideDnsIpChecked;
	}

	public void setOverrideDnsIpChecked(boolean isOverrideDnsIpChecked) {
		this.isOverrideDnsIpChecked = isOverrideDnsIpChecked;
	}

}
