package swdl.Util;

import java.util.Enumeration;
import java.util.Vector;

import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * This class centralizes all coded IP address for ISC and ISR devices.
 */
public class IRIPPlan {

    /**
     * Maximum number of sites
     */
    public static final int IR_MAX_SITES = 150;

    /**
     * Minimum number of sites
     */
    public static final int IR_MIN_SITES = 1;

    private static final int IR_MIN_LANID = 0;
    
    /**
     * Maximum LanID
     */
    public static final int IR_MAX_LANID = 1;

    private static final int IR_MIN_SC_DEVICEID = 1;
    
    /**
     * Maximum SC DeviceID
     */
    public static final int IR_MAX_SC_DEVICEID = 2;

    private static final int IR_MIN_SR_DEVICEID = 1;
    
    /**
     * Maximum SR DeviceID
     */
    public static final int IR_MAX_SR_DEVICEID = 28;

    private static final int IR_MIN_DSC_DEVICEID = 1;
    /**
     * Maximum DSC Device ID
     */
    public static final int IR_MAX_DSC_DEVICEID = 1;

    /**
     * Each pair is an inclusive {first, last} device ID range, read by getAllDnsNames and matching
     * the ID checks in the computeIPFor* methods.
     */
    private static final int[] ISC_ID_DNS_RANGE = {IR_MIN_SC_DEVICEID, IR_MAX_SC_DEVICEID};
    private static final int[] ISR_ID_DNS_RANGE = {IR_MIN_SR_DEVICEID, IR_MAX_SR_DEVICEID};
    private static final int[] DSC_ID_DNS_RANGE = {IR_MIN_DSC_DEVICEID, IR_MAX_DSC_DEVICEID};

    private static final String DNS_DSC_PREFIX = "dscnmagent";
    private static final int DSC_LAST_OCTET = 205;

    private static final String FILE = "IRIPPlan.java";

    /**
     * This method generates DNS names.
     * @param deviceType A <code>DeviceTypeConstantInformation</code> value.
     * @param zoneId zone ID
     * @param siteId site ID
     * @param deviceId device ID
     * @return the DNS name
     */
     public static String getDnsName (final DeviceTypeConstantInformation deviceType, final int zoneId,
                                                      final int siteId, final int deviceId) {
         // ISC and ISR are matched by identity before isDSeriesDevice is called, so they take
         // precedence over it. A type matching none of the three gets an empty name.
         if (deviceType == DeviceTypeConstantInformation.ISC) {
             return getISCDnsName(zoneId, siteId, deviceId);
         } else if (deviceType == DeviceTypeConstantInformation.ISR) {
             return getISRDnsName(zoneId, siteId, deviceId);
         } else if (deviceType.isDSeriesDevice()) {
             return getDSeriesDSCDnsName(zoneId, siteId, deviceId);
         } else {
             return "";
         }
     }

    /**
     * This method generates all DNS names for device network in one region.
     * Note that the devices in the scope is based on the device type passed in
     * @param deviceType A <code>DeviceTypeConstantInformation</code> value.
     * @param zoneId zone ID
     * @param siteId site ID
     * @return <code>String Enumeration</code> contains all DNS names
     */
     public static Enumeration<String> getAllDnsNames (final DeviceTypeConstantInformation deviceType, final int zoneId, final int siteId) {
         final Vector<String> out = new Vector<String>();
         int[] idsRange = {0, -1};
         if (deviceType == DeviceTypeConstantInformation.ISC) {
             idsRange = ISC_ID_DNS_RANGE;
         } else if (deviceType == DeviceTypeConstantInformation.ISR) {
             idsRange = ISR_ID_DNS_RANGE;
         } else if (deviceType.isDSeriesDevice()) {
             idsRange = DSC_ID_DNS_RANGE;
         }
         // Both ends are inclusive, so ISC yields 2 names, ISR 28 and a D-series DSC 1.
         for (int i=idsRange[0]; i<=idsRange[1]; i++) {
             out.addElement(getDnsName(deviceType, zoneId, siteId, i));
         }
         return out.elements();
     }

    private static String getISCDnsName(final int zoneId, final int siteId, final int deviceId) {
        // For example, zone 3, site 5, device 1 gives "sc1.site5.zone3".
        String result = "sc" + deviceId + "." + "site" + siteId + "." + "zone" + zoneId;
        SwdlLogger.info (FILE, "IntelliSite Controller DNS Name "+ result);
        return result;
    }

    private static String getISRDnsName(final int zoneId, final int siteId, final int deviceId) {
        String result = "chan" + deviceId + "." + "site" + siteId + "." + "zone" + zoneId;
        SwdlLogger.info (FILE, "IntelliSite Repeater DNS Name "+ result);
        return result;
    }

    private static String getDSeriesDSCDnsName(final int zoneId, final int siteId, final int deviceId) {
        // The zone gets a fixed "00" and the device a fixed "0", so the widths hold only for
        // single-digit values. Site is zero-padded to three digits. For example, zone 3, site 7,
        // device 1 gives "z003s007dscnmagent01.site7.zone3".
        String result = "z" + "00" + zoneId + "s" + String.format("%03d", siteId) + DNS_DSC_PREFIX + "0"
                + deviceId + "." + "site" + siteId + "." + "zone" + zoneId;
        SwdlLogger.info (FILE, "DSC DNS Name "+ result);
        return result;
    }

    /**
     * <p> This method computes the IP address of equipment based on input parameters.
     *
     * @param deviceType as in <code>DeviceTypeConstantInformation</code>
     * @param zoneId zone ID
     * @param siteId site ID
     * @param lanId Lan ID
     * @param deviceId Device ID within a lan
     * @return
     *        IP address for the specified equipment
     *        Null if input parameters are bad
     */
    protected static String computeIP(DeviceTypeConstantInformation deviceType, final int zoneId, final int siteId,
                                      final int lanId, final int deviceId) {
        // Null means invalid input or an unknown type. Checks run in the order zone, LAN, site,
        // and only the first failing one is logged. lanId is range-checked but never enters the
        // address.
        String returnIpAddr = null;

        // Zone IDs 1 to 7 give a second octet of 101 to 107.
        if (zoneId > 7 || zoneId < 1) {
            SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Zone Id = " + zoneId);
            return returnIpAddr;
        }

        if (lanId > IR_MAX_LANID || lanId < IR_MIN_LANID) {
            SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Lan Id = " + lanId);
            return returnIpAddr;
        }

        // With at most 150 sites, the third octet stays within 1 to 150.
        if (siteId > IR_MAX_SITES || siteId < IR_MIN_SITES) {
            SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Site Id = " + siteId);
            return returnIpAddr;
        }

        // Each helper checks the device ID against its own type's range and returns null when it
        // is outside it.
        if (deviceType == DeviceTypeConstantInformation.ISC) {
            returnIpAddr = computeIPForSiteController(zoneId, siteId, deviceId);
        } else if (deviceType == DeviceTypeConstantInformation.ISR) {
            returnIpAddr = computeIPForBaseRadio(zoneId, siteId, deviceId);
        } else if (deviceType.isDSeriesDevice()) {
            returnIpAddr = computeIPForDSC(zoneId, siteId, deviceId);
        } else {
            SwdlLogger.error (FILE, "computeIP: Unknown device type: " + deviceType +
                              " undefined for automatic IP calculation ");
        }

        SwdlLogger.info(FILE, "computeIP: the returnIp is " + returnIpAddr);

        return returnIpAddr;
    }

    /**
     * computes IP for DSC. Returned string format = 10.(100 + Zone ID).Site ID.205
     * Output string example: 10.105.7.205
     */
    private static String computeIPForDSC(int zoneId, int siteId, int deviceId) {
        String returnIp = null;

        if (deviceId < IR_MIN_DSC_DEVICEID || deviceId > IR_MAX_DSC_DEVICEID) {
            SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Device Id = " + deviceId);
            return returnIp;
        }

        // deviceId must be 1 but does not appear in the address. The last octet is always 205.
        returnIp = "10." + (100 + zoneId) + "." + siteId + "." + DSC_LAST_OCTET;

        return returnIp;
    }

    /**
     * computes IP for ISR
     */
    private static String computeIPForBaseRadio(int zoneId, int siteId, int deviceId) {
        String returnIp = null;
        if (deviceId < IR_MIN_SR_DEVICEID || deviceId > IR_MAX_SR_DEVICEID) {
            SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Device Id = " + deviceId);
            return returnIp;
        }
        // The last octet is the device ID, 1 to 28. For example, zone 2, site 10, device 28 gives
        // 10.102.10.28.
        returnIp = "10." + (100 + zoneId) + "." + siteId + "."
                + (0 + deviceId);

        return returnIp;
    }

    /**
     * computes IP for ISC
     */
    private static String computeIPForSiteController(int zoneId, int siteId, int deviceId) {
        String returnIp = null;
        if (deviceId < IR_MIN_SC_DEVICEID || deviceId > IR_MAX_SC_DEVICEID) {
            SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Device Id = " + deviceId);
            return returnIp;
        }
        // The offset of 200 gives 201 or 202, which keeps site controllers clear of ISR octets 1
        // to 28 and the DSC octet 205 in the same site subnet. For example, zone 1, site 3, device
        // 2 gives 10.101.3.202.
        returnIp =  "10." + (100 + zoneId) + "." + siteId + "."
                + (200 + deviceId);

        return returnIp;
    }
}
