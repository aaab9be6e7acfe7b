package swdl.Util;

import java.util.Enumeration;
import java.util.Vector;

import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 *  This class defines the Simulcast IP plan.
 *  Based on several parameters, IP are computed.
 *
 *  In a nutshell:
 *  ---------------
 *
 *  10.n.P.Q
 *
 *  IP FOR Site Controller
 *  ----------------------
 *            n = 100 + zone, P = site
 *            Q = 200 + device (device 3 uses 200)
 *  IP FOR COMPARATOR
 *  -----------------
 *            n = 100 + zone, P = site
 *            Q = 0 + device
 *  IP FOR LINEAR STATION
 *  ---------------------
 *          n = 150 + zone
 *          P.Q = ((site -1) << IPPlan.prime_site_offset) | (lan << IPPlan.sub_site_offset) | device
 */

public class SimulcastIPPlan
{
    /** emulator maximum number of sites supported */
    public static final int MS_MAX_SITES = 64;
    /**  emulator Minimum number of sites supported */
    public static final int MS_MIN_SITES = 1;
    /**  minimum lan id */
    private static final int MS_MIN_LANID = 0;
    /**  maximum lan id */
    public static final int MS_MAX_LANID = 32;
    /* emulator minimum number of site controller per site   */
    private static final int MS_MIN_SC_DEVICEID = 1;
    /* emulator maximum number of site controller per site   */
    public static final int MS_MAX_SC_DEVICEID = 3;
    /* emulator minimum number of comparison unit per site   */
    private static final int MS_MIN_CM_DEVICEID = 1;
    /* emulator maximum number of comparison unit per site */
    private static final int MS_MAX_CM_DEVICEID = 30;
    /* emulator minimum number of Broadcast unit per site */
    private static final int MS_MIN_BR_DEVICEID = 1;
    /* emulator maximum number of Broadcast unit per site */
    private static final int MS_MAX_BR_DEVICEID = 30;
    /* emulator minimum number of Reference Distribution Module unit per site */
    private static final int MS_MIN_RDM_DEVICEID = 1;
    /* emulator maximum number of Reference Distribution Module unit per site */
    private static final int MS_MAX_RDM_DEVICEID = 2;
    /** Constant for host name computing */
    private static final int COMMON_AGENT_LAST_OCTET = 205;
    /** minimum and maximum site controller id */
    private static final int [] SSC_ID_DNS_RANGE= {MS_MIN_SC_DEVICEID, MS_MAX_SC_DEVICEID - 1};
    /** minimum and maximum Comparator id */
    private static final int [] CMP_ID_DNS_RANGE= {MS_MIN_CM_DEVICEID, MS_MAX_CM_DEVICEID};
    /** minimum and maximum Linear Station id */
    private static final int [] LSS_ID_DNS_RANGE= {1, MS_MAX_LANID -2};
    /** minimum and maximum Reference Distribution Module id */
    public static final int [] RDM_ID_DNS_RANGE= {MS_MIN_RDM_DEVICEID, MS_MAX_RDM_DEVICEID};
    /** Suffix to indicate Muliticast addresses for Standby Comparators */
    public static final String STANDBY_COMPARATOR_SUFFIX = "b";
    /** prefix for a Common Agent DNS name */
    private static final String DNS_COMMON_AGENT_PREFIX = "dscnmagent";
    /** The file name is used for the trace */
    private static final String FILE = "SimulcastIPPlan.java";
    /** The ipSimulcast is used for setting the SIMULCAST flag */
    private static boolean ipSimulcastFlag = false;

    /**
     * Set the IPSIMULCAST flag if IPSIMULCAST is present/not present
     * @param pFlag boolean value for is the flag to set ipSimulcastFlag
     */
    public static synchronized void setIPSimulcastFlag(final boolean pFlag)
    {
        // The flag defaults to false. It decides whether linear station names and addresses come
        // from IPSimulcastIPPlan or from the formulas in this class.
        SwdlLogger.info(FILE, "setIPSimulcastFlag (" + pFlag + ")");
        ipSimulcastFlag = pFlag;
    }
    /**
     * Determines is it  IP Simulcast is enable or not
     * @return boolean true if IPSimulcast is enable, false otherwise
     */
    public static boolean isIPSimulcast()
    {
        return ipSimulcastFlag;
    }


    /**
     * Convenience method to be called from upper layer to retrieve the host name of a device.
     * @param pDeviceType <= device type: site controller, etc...
     * @param pZoneID <= zone id, usually from geo template
     * @param pSiteID <= site id, usually from software template
     * @param pLanID  <= linear station id, usucally from geo template, MUST be ZERO for non Station device
     * @param pDeviceID <= instance or unit id, usually from CabinetData
     * @return <= A fully qualified host name of the supplied device lan, empty for an unknown device type.
     */
    public static String getDnsName (final DeviceTypeConstantInformation pDeviceType,
                                     final int pZoneID,
                                     final int pSiteID,
                                     final int pLanID,
                                     final int pDeviceID)
    {
        // Starts empty and stays empty for a device type not listed below. Unlike computeIP, no id
        // is range-checked here, so any integers produce a name.
        String hostname = "";
        // Device types are compared with ==, by identity, so pDeviceType must be one of the
        // DeviceTypeConstantInformation constants itself.
        if (pDeviceType == DeviceTypeConstantInformation.SITECONTROLLER)
        {
            hostname = getSCDnsName(pZoneID, pSiteID, pDeviceID);
        }
        else if (pDeviceType == DeviceTypeConstantInformation.COMPARATOR)
        {
            hostname = getCMDnsName(pZoneID, pSiteID, pDeviceID);
        }
        else if (pDeviceType == DeviceTypeConstantInformation.LSS)
        {
            hostname = getLSSDnsName(pZoneID, pSiteID, pLanID, pDeviceID);
        }
        else if (pDeviceType == DeviceTypeConstantInformation.RDM)
        {
            hostname = getRDMDnsName(pZoneID, pSiteID, pLanID, pDeviceID);
        }
        else if (pDeviceType == DeviceTypeConstantInformation.COMMON_AGENT)
        {
            hostname = getCommonAgentDnsName(pZoneID, pSiteID, pDeviceID);
        }
        else if (pDeviceType == DeviceTypeConstantInformation.HOMER_SIMULCAST_DSC)
        {
            hostname = getHomerSimulcastDSCDnsName(pZoneID, pSiteID, pLanID, pDeviceID);
        }
        return hostname;
    }

    /**
     * Convenience method to be called from upper layer to retrieve the dns name of a device.
     * @param pDeviceType <= device type: Site Controller, Comparator,...
     * @param pZoneID <= zone id, usually from geo template
     * @param pSiteID <= site id, usually from software template
     * @param pLanID <= linear station id, usucally from geo template, MUST be ZERO for non Station device
     * @return <= A enumeration of DNS names of the supplied device lan.
     */
    public static Enumeration<String> getAllDnsNames (final DeviceTypeConstantInformation pDeviceType,
                                                      final int pZoneID,
                                                      final int pSiteID,
                                                      final int pLanID)
    {
        Enumeration<String> hostnames;
        final Vector<String> list;
        // Only site controller, comparator, linear station and RDM get an id range. The site
        // controller range stops at MS_MAX_SC_DEVICEID - 1, so only sc1 and sc2 are listed. Linear
        // stations run from 1 to MS_MAX_LANID - 2, that is 1 to 30.
        int[] hostid = {0, -1};
        if (pDeviceType == DeviceTypeConstantInformation.SITECONTROLLER)
        {
            hostid = SSC_ID_DNS_RANGE;
        }
        else if (pDeviceType == DeviceTypeConstantInformation.COMPARATOR)
        {
            hostid = CMP_ID_DNS_RANGE;
        }
        else if (pDeviceType == DeviceTypeConstantInformation.LSS)
        {
            hostid = LSS_ID_DNS_RANGE;
        }
        else if (pDeviceType == DeviceTypeConstantInformation.RDM)
        {
            hostid = RDM_ID_DNS_RANGE;
        }
        list = new Vector <> ();
        int index;
        // Both bounds are inclusive. The comparator range 1..30 gives thirty names, chan1 to
        // chan30; standby ids above 100 are never listed here.
        for (index = hostid[0]; index <= hostid[1]; index++)
        {
            list.addElement(getDnsName(pDeviceType, pZoneID, pSiteID, pLanID, index));
        }
        hostnames =list.elements();
        return hostnames;
    }

    /**
     * Retrieves the Site Controller name.
     * This function must concatenate the device type with its id, the associated site
     * and its zone if required, to build an unique character string.
     * @return The value of a particular template attribute.
     * @param pZoneID  the zone id
     * @param pDeviceID  the device id
     * @param pSiteID  the site id
     */
    private static String getSCDnsName (final int pZoneID,
                                        final int pSiteID,
                                        final int pDeviceID)
    {
	    // Example: device 2, site 5, zone 1 gives "sc2.site5.zone1". Unlike the IP, device 3 keeps
	    // its own number in the name.
	    final String sHostName = "sc" +
	                             pDeviceID +
	                             ".site" +
	                             pSiteID +
	                             ".zone" +
	                             pZoneID;
	    SwdlLogger.info (FILE, "Site Controller DNS Name " + sHostName);
	    return sHostName;
    }

    /**
     * Retrieves the Comparator name.
     * This function must concatenate the device type with its id, the associated site
     * and its zone if required, to build an unique character string.
     * @return The value of a particular template attribute.
     * @param pZoneID  the zone id
     * @param pSiteID  the site id
     * @param pDeviceID The comparator & channel  Id
     */
    private static String getCMDnsName (final int pZoneID,
    		                            final int pSiteID,
                                        final int pDeviceID)
    {
        String sHostName;
        sHostName = "chan";
        // device ids above 100 are standby comparators: 101 -> chan1b
        if (pDeviceID > 100) {
        	// pDeviceID - 100 is computed as an int before the suffix is appended, because the
        	// expression is evaluated left to right. Id 101 gives "chan1b" and 130 gives
        	// "chan30b".
        	final String str = pDeviceID - 100 + SimulcastIPPlan.STANDBY_COMPARATOR_SUFFIX;
            sHostName = sHostName + str;
        }
        else {
            sHostName += pDeviceID;
        }
        // ADD the end .site#.zone#
        sHostName += ".site" +
                     pSiteID +
                     ".zone" +
                     pZoneID;
        SwdlLogger.info(FILE, "Comparator DNS Name " + sHostName);

        return sHostName;
    }

    /**
     * Retrieves the Linear Station name.
     * This function must concatenate the device type with its id, the associated site
     * and its zone if required, to build an unique character string.
     * @return The value of a particular template attribute.
     * @param pZoneID  the zone id
     * @param pSiteID  the site id
     * @param pLanID The lan bus Id
     * @param pDeviceID The instance Id
     */
    private static String getLSSDnsName (final int pZoneID,
                                         final int pSiteID,
                                         final int pLanID,
                                         final int pDeviceID)
    {
        String sHostName ;
        if (isIPSimulcast())
        {
            // With IP simulcast enabled, the name comes wholly from IPSimulcastIPPlan and the
            // local format below is skipped.
            sHostName = IPSimulcastIPPlan.getLSSDnsName(pZoneID,
                                                        pSiteID,
                                                        pLanID,
                                                        pDeviceID);
        }
        else
        {
           // Example: device 4, lan 2, site 7, zone 1 gives "chan4.ss2.site7.zone1".
           sHostName = "chan";
           sHostName += pDeviceID;
           sHostName += ".ss";
           sHostName += pLanID;
           sHostName += ".site";
           sHostName += pSiteID;
           sHostName += ".zone";
           sHostName += pZoneID;
        }
        SwdlLogger.info (FILE, "Linear Station DNS Name " + sHostName);
        return sHostName;
    }

    /**
     * Retrieves the Reference Distribution Module name.
     * This function must concatenate the device type with its id, the associated site
     * and its zone if required, to build an unique character string.
     * @return The value of a particular template attribute.
     * @param pZoneID  the zone id
     * @param pSiteID  the site id
     * @param pLanID The lan bus Id = 0
     * @param pDeviceID The Reference Distribution Module Id(1-Active, 2-Standby)
     */
    private static String getRDMDnsName (final int pZoneID,
    		                             final int pSiteID,
                                         final int pLanID,
                                         final int pDeviceID)
    {
        final String sHostName = IPSimulcastIPPlan.getRDMDnsName(pZoneID,
        		                                                 pSiteID,
                                                                 pLanID,
                                                                 pDeviceID);
        SwdlLogger.info (FILE, "Reference Distribution Module DNS Name: " + sHostName);
        return sHostName;
    }

    /**
     * Retrieves the Common Agent name.
     * This function must concatenate the device type with its id, the associated site
     * and its zone if required, to build an unique character string.
     * @return The value of a particular template attribute.
     * @param pZoneID  the zone id
     * @param pSiteID  the site id
     * @param pDeviceID The instance Id
     */
    private static String getCommonAgentDnsName (final int pZoneID,
                                                 final int pSiteID,
                                                 final int pDeviceID)
    {
        // Site is zero padded to three digits for 1 to 99, and device to two digits below 10; the
        // zone always gets "00" in front. Example: zone 1, site 5, device 3 gives
        // "z001s005dscnmagent03.site5.zone1".
        final String sHostName = "z00" +
                                 pZoneID +
                                 "s" +
                                 ((pSiteID < 10) ? "00" + pSiteID : "0" + pSiteID) +
                                 DNS_COMMON_AGENT_PREFIX +
                                 ((pDeviceID < 10) ? "0" + pDeviceID : "" + pDeviceID) +
                                 ".site" +
                                 pSiteID +
                                 ".zone" +
                                 pZoneID;
        SwdlLogger.info (FILE, "Common Agent DNS Name " + sHostName);
        return sHostName;
    }

    /**
     * Retrieves the Homer Simulcast Domain Soft Controller name.
     * This function must concatenate the device type with its id, the associated site
     * and its zone if required, to build an unique character string.
     * @return The value of a particular template attribute.
     * @param pZoneID  the zone id
     * @param pSiteID  the site id
     * @param pLanID the lan Id
     * @param pDeviceID The Softcontroller Id
     */
    private static String getHomerSimulcastDSCDnsName (final int pZoneID,
                                                       final int pSiteID,
                                                       final int pLanID,
                                                       final int pDeviceID)
    {
        final String sHostName = IPSimulcastIPPlan.getHomerSimulcastDnsName(pZoneID,
        		                                                            pSiteID,
                                                                            pLanID,
                                                                            pDeviceID);
        SwdlLogger.info (FILE, "Homer Simulcast DSC DNS Name: " + sHostName);
        return sHostName;
    }

    /**
     * Convenience method to be called from upper layer to retrieve the IP address
     * of a device.
     * @param pDeviceType <= device type: site controller, etc...
     * @param pZoneID <= zone id, usually from geo template
     * @param pSiteID <= site id, usually from software template
     * @param pLanID  <= linear station id, usucally from geo template, MUST be ZERO for non Station device
     * @param pDeviceID <= instance or unit id, usually from CabinetData
     * @return <= IP address of a device.
     */
    protected static String computeIP (final DeviceTypeConstantInformation pDeviceType,
                                       final int pZoneID,
                                       final int pSiteID,
                                       final int pLanID,
                                       final int pDeviceID)
    {
    	// Stays null on any invalid parameter or unknown device type, so callers must treat null
    	// as failure.
    	String returnIp = null;

        // Checks run in the order zone, lan, site, and only the first failure is logged. Zone is
        // limited to 1..7, so the second octet is 101..107 for the 100-based devices and 151..157
        // for linear stations computed here.
        if ((pZoneID > 7) || (pZoneID < 1))
        {
            SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Zone Id = " + pZoneID);

            returnIp = null ;
        }
        else if ((pLanID < MS_MIN_LANID) || (pLanID > MS_MAX_LANID))
        {
            SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Lan Id = " + pLanID);

            returnIp = null ;
        }
        else if ((pSiteID > MS_MAX_SITES) || (pSiteID < MS_MIN_SITES))
        {
            SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Site Id = " + pSiteID);

            returnIp = null ;
        }
        else
        {
            // The device id is checked inside each helper rather than here, because its valid
            // range differs per type.
            if (pDeviceType == DeviceTypeConstantInformation.SITECONTROLLER)
            {
               returnIp = computeIPForSiteController(pDeviceID, pZoneID, pSiteID);
            }
            else if (pDeviceType == DeviceTypeConstantInformation.COMPARATOR)
            {
                returnIp = computeIPForComparator(pDeviceID, pZoneID, pSiteID);
            }
            else if (pDeviceType == DeviceTypeConstantInformation.LSS)
            {
                returnIp = computeIPForLSS(pDeviceID, pZoneID, pSiteID, pLanID);
            }
            else if (pDeviceType == DeviceTypeConstantInformation.RDM)
            {
            	returnIp = computeIPForRDM(pDeviceID, pZoneID, pSiteID, pLanID);
            }
            else if (pDeviceType == DeviceTypeConstantInformation.COMMON_AGENT)
            {
            	returnIp = computeIPForCommonAgent(pZoneID, pSiteID);
            }
            else if (pDeviceType == DeviceTypeConstantInformation.HOMER_SIMULCAST_DSC)
            {
                returnIp = computeIPForHomerSimulcastDSC(pDeviceID, pZoneID, pSiteID, pLanID);
            }
            else
            {
                // An unknown type logs an error and leaves null; the info log below still records
                // that null result.
                SwdlLogger.error (FILE, "Unknown device type: " +
                                        pDeviceType +
                                        " undefined for automatic IP calculation ");
            }
            SwdlLogger.info(FILE,"computeIP: the returnIp is "+returnIp);
        }
        return returnIp;
    }

    private static String computeIPForSiteController(final int pDeviceID,
            final int pZoneID,
            final int pSiteID) {
    	int lastOctet = 0;
        // Accepts ids 1 to 3 only.
        if ((pDeviceID > MS_MAX_SC_DEVICEID) || (pDeviceID < MS_MIN_SC_DEVICEID))
        {
            SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Device Id = " + pDeviceID);
        	return null;
        }
        //  Q = 200 + device ID, device 3 uses 200
        lastOctet = ((3 == pDeviceID) ? 200 : 200 + pDeviceID);
        final int secondQuad = 100 + pZoneID;
        final String returnIp = "10." + secondQuad + "." + pSiteID + "." + lastOctet;

        return returnIp;
    }

    private static String computeIPForComparator(final int pDeviceID,
            final int pZoneID,
            final int pSiteID) {
        int lastOctet = 0;

        // Valid ids are 1..30 for active and 101..130 for standby comparators. Ids 31..100, ids
        // above 130 and ids below 1 return null.
        if ((pDeviceID > MS_MAX_CM_DEVICEID && pDeviceID < 101) || (pDeviceID > 130) ||
        		(pDeviceID < MS_MIN_CM_DEVICEID))
        {
            SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Device Id = " + pDeviceID);
        	return null;
        }

        //  Q = 0 + device
        // where device =  01, 02, ... 30
        String returnIp;

        // Standby comparators use ids 101 to 130
        if (pDeviceID >= MS_MIN_CM_DEVICEID  && pDeviceID <= MS_MAX_CM_DEVICEID) {
            lastOctet = 0 + pDeviceID;
            final int secondQuad = 100 + pZoneID;
            returnIp = "10." + secondQuad + "." + pSiteID + "." + lastOctet;
        }
        else {
        	returnIp = getStandbyComparatorIp(pZoneID, pSiteID, pDeviceID);
        }
        return returnIp;

    }


    /**
     * Computes the IP address of a standby comparator.
     * Ids 101 to 128 get last octets 57 to 84, ids 129 and 130 get 98 and 99.
     * @param pZoneID the zone id
     * @param pSiteID the site id
     * @param pDeviceID the standby comparator id (101 to 130)
     * @return the IP address of the standby comparator
     */
    private static String getStandbyComparatorIp (final int pZoneID,
                                                  final int pSiteID,
                                                  final int pDeviceID) {
        final int secondQuad = 100 + pZoneID;
        String returnIp = "10." + secondQuad + "." + pSiteID + ".";
        int thirdQuad = 0;
        // ids from 129 on start the last octet at 98
        if (pDeviceID < 129) {
            // The variable named thirdQuad holds the last octet. Ids 101..128 map to 57..84: id
            // 115 gives 57 + 14 = 71.
            thirdQuad = (57 + (pDeviceID - 101));
        }
        else {
            // Ids 129 and 130 restart at 98: 98 + (129 - 101 - 28) = 98, and 130 gives 99. Last
            // octets 85 to 97 are never used by standby comparators.
            thirdQuad = (98 + (pDeviceID - 101 - 28));
        }
        returnIp += thirdQuad;

        return returnIp;
    }

     private static String computeIPForLSS(final int pDeviceID,
                                           final int pZoneID,
                                           final int pSiteID,
                                           final int pLanID) {
    	 int fourthQuad = 0;
         int thirdQuad  = 0;
         // Linear station devices must be 1..30 in either simulcast mode.
         if ((pDeviceID > 30) || (pDeviceID < 1))
         {
             SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Device Id = " + pDeviceID);
        	 return null;
         }
        String returnIp;

        if (isIPSimulcast())
        {
            returnIp = IPSimulcastIPPlan.getLSSIP(pZoneID, pSiteID, pLanID, pDeviceID);
        }
        else
        {
	        int base = 150;
	         String prefix = "10.";

	         // Site is made zero-based before shifting, so site 1 adds nothing. The site, lan and
	         // device fields are ORed, so they stay distinct only while each value fits below the
	         // next field's offset in IPPlan.
	         final int linearQuotientQuad = (((pSiteID - 1) << IPPlan.prime_site_offset) |
	                                          (pLanID << IPPlan.sub_site_offset) |
	                                          pDeviceID);
             // Only the low 16 bits are kept, and anything shifted higher is dropped. The high
             // byte becomes the third octet and the low byte the fourth: a value of 0x0123 gives
             // third octet 1 and fourth octet 35.
             final int linearQuotient48Bits = (linearQuotientQuad & 0xFFFF);

	         /*
	          * Evaluate Linear Quotient quads
	          * Third Quad = Most significiant 8 bits (LSD)
	          */
	         thirdQuad = (linearQuotient48Bits & 0xFF00) >>> 8;
	         // (LSB)
	         fourthQuad = (linearQuotient48Bits & 0x00FF);

	         // Evaluate base
	         base += pZoneID;

	         // The second octet is 150 + zone, so zone 2 gives "10.152.x.y".
	         returnIp = prefix + base + "." + thirdQuad + "." + fourthQuad;
        }
        return returnIp;
    }

    private static String computeIPForRDM(final int pDeviceID,
            final int pZoneID,
            final int pSiteID,
            final int pLanId) {

        // Only RDM ids 1 and 2 are passed on; zone, site and lan were already checked in
        // computeIP.
        if ((pDeviceID > MS_MAX_RDM_DEVICEID) || (pDeviceID < MS_MIN_RDM_DEVICEID))
        {
            SwdlLogger.warn (FILE, "computeIP: Invalid hostname parameter ->Device Id = " + pDeviceID);
        	return null;
        }
        final String returnIp = IPSimulcastIPPlan.getRDMIP(pZoneID, pSiteID, pLanId, pDeviceID);
        return returnIp;
    }

    /**
     * Computes the IP Address of a common agent.
     * @return The IP Address of a common agent
     * @param pZoneID  the zone id
     * @param pSiteID  the site id
     * */
    private static String computeIPForCommonAgent(final int pZoneID,
            final int pSiteID) {
        final String returnIp = "10." +
                           (100 + pZoneID) +
                           "." +
                           pSiteID +
                           "." +
                           COMMON_AGENT_LAST_OCTET;
        return returnIp;
    }

    private static String computeIPForHomerSimulcastDSC(final int pDeviceID,
            final int pZoneID,
            final int pSiteID,
            final int pLanID) {

        // Site and lan are checked again in this method; the zone and device id are passed on
        // without a check here.
        if ((pSiteID > MS_MAX_SITES) || (pSiteID < MS_MIN_SITES) || pLanID < MS_MIN_LANID || pLanID > MS_MAX_LANID)
        {
            SwdlLogger.warn(FILE, "computeIP: Invalid hostname parameter ->" +
                                              " Site Id = " + pSiteID +
                                              " Lan Id = "  + pLanID);
        	return null;
        }
        final String returnIp = IPSimulcastIPPlan.getHomerSimulcastDSCIP(pZoneID, pSiteID, pLanID, pDeviceID);
        return returnIp;
    }
}
