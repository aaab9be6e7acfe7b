package swdl.Util;

import java.util.Enumeration;
import java.util.Vector;

import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/*
 * This class encapsulates the IP plan for a Conv Site
 */
public class ConvSiteIPPlan {
  public static final int CONVSITE_MIN_SITE_ID = 1;
  public static final int CONVSITE_MAX_SITE_ID = 230;

  /* Minimum and Maximum Site number for HPD NMD sites */
  protected static final int NMD_NUMBER = 1000;
  public static final int NMD_MIN_NUMBER = NMD_NUMBER + 1;
  /**
   * This is 1230. NMD numbers 1001 to 1230 stand for site ids 1 to 230.
   */
  public static final int NMD_MAX_NUMBER = NMD_NUMBER + CONVSITE_MAX_SITE_ID;
  public static final int CSC_DEVICEID = 1;
  protected static final int CSC_HOST = 95;

  private static final String FILE = "ConvSiteIPPlan.java";

  /**
   * This method verifies on Conventional site is valid
   */
  private static boolean validAddress(DeviceTypeConstantInformation deviceClass, int zoneId, int siteId, int deviceId) {
    if (DeviceTypeConstantInformation.CONVSC != deviceClass) {
      SwdlLogger.error(FILE, "computeIP: Unknown device type: " + deviceClass
                         + " undefined for automatic IP calculation ");
      return false;
    }

    // The zone must be 1 to 7, and the site 1 to 230. The only accepted device id is CSC_DEVICEID.
    if( zoneId > 7 || zoneId < 1 ) {
      SwdlLogger.warn(FILE, "computeIP: Invalid hostname parameter ->Zone Id = " +zoneId );
      return false;
    }

    if ( siteId > CONVSITE_MAX_SITE_ID|| siteId < CONVSITE_MIN_SITE_ID ) {
      SwdlLogger.warn(FILE, "computeIP: Invalid hostname parameter ->Site Id = " +siteId );
      return false;
    }

    if ( CSC_DEVICEID != deviceId ) {
      SwdlLogger.warn(FILE, "computeIP: Invalid hostname parameter ->Device Id = " +deviceId);
      return false;
    }

    return true;
  }

  /**
   * This method returns the DNS name based on the input parameters.
  */
  public static String getDnsName(DeviceTypeConstantInformation deviceClass, int zoneId, int siteId, int deviceId) {
    // An empty string is returned when the address is invalid.
    String dns = "";

    /* if user specified the site (and site) is HPD Nmd site then do proper adjustment */
    if(siteId>NMD_NUMBER) { 	
      // For example, 1005 becomes 5. Only getDnsName strips the NMD offset; computeIP does not.
      siteId = siteId-NMD_NUMBER;
    }
    
    if( validAddress(deviceClass, zoneId, siteId, deviceId) )
    {
      // For example, zone 2 and site 5 give "csc01.nmd5.zone2".
      dns   =  "csc0" + deviceId + ".nmd" + siteId + ".zone" + zoneId;
    }

    return dns;
  }


  /**
   * This method returns an enumeration of all possible DNS names based on the input parameters.
   */
  public static Enumeration getAllDnsNames(DeviceTypeConstantInformation deviceClass, int zoneId, int siteId) {
    Vector dns = new Vector(1);

    // A conventional site has a single controller, so the enumeration has one entry.
    dns.addElement(getDnsName(deviceClass,zoneId,siteId,CSC_DEVICEID));

    return dns.elements();
  }

  /**
   * This method returns an IP address based on the input parameters.
  */

  protected static String computeIP(DeviceTypeConstantInformation deviceClass, int zoneId, int siteId, int deviceId) {
    String returnIp = "";

    if ( !validAddress(deviceClass, zoneId, siteId, deviceId) ) {
      return returnIp;
    }
    // For example, zone 3 and site 12 give 10.3.12.95. The device id is checked but not part of
    // the address.
    returnIp = "10."+ zoneId + "." + siteId + "." + CSC_HOST;
    SwdlLogger.info(FILE, "computeIP: the returnIp is " + returnIp );
    return returnIp ;
  }

}
