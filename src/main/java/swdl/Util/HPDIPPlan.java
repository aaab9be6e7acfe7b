package swdl.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Enumeration;
import java.util.Vector;

import swdl.SystemComponents.device.DeviceTypeConstantInformation;

public class HPDIPPlan {

  //Offsets to go from Primary Site/LAN ID to Site Controller Host portion of IP Address

  private static final int HPD_PRIMESITE_SC_OFFSET = 0x5a;

  /**
   * SC offset 0x5a is 90, so SC devices 1 and 2 get hosts 91 and 92. BR offset 0x5c is 92, so BR
   * devices 1 to 5 get hosts 93 to 97.
   */
  private static final int HPD_PRIMESITE_BR_OFFSET = 0x5c;
 
  //21Hex or 33dec
  private static final int HPD_SUBESITE_SC_OFFSET = 0x21;  
  
  //37Hex or 55dec;
  private static final int HPD_SUBESITE_BR_OFFSET = 0x37;

  // Minimum and Maximum Site ID numbers for HPD sites
  public static final int HPD_MAX_MS_SITES = 64;  
  /**
   * Besides bounding site ids, 150 is the base of the second octet for non-colocated sub-sites.
   */
  public static final int HPD_MAX_IR_SITES = 150;
  public static final int HPD_MIN_SITES = 1;

  /* set HPD Lan ID min and max */
  public static final int HPD_MAX_LANID = 32;  
  public static final int HPD_MIN_LANID = 0;

  //Min and Max SC Device ID numbers
  private static final int HPD_MIN_SC_DEVICEID = 1;
  public static final int HPD_MAX_SC_DEVICEID = 2;

  //Min and Max BR Device ID numbers
  private static final int HPD_MIN_BR_DEVICEID = 1;
  private static final int HPD_MAX_BR_DEVICEID = 5;  

  
  /**
   * Inclusive {min, max} pairs that getAllDnsNames walks.
   */
  private static final int [] HPDSC_ID_DNS_RANGE = {HPD_MIN_SC_DEVICEID, HPD_MAX_SC_DEVICEID};
  private static final int [] HPDBR_ID_DNS_RANGE = {HPD_MIN_BR_DEVICEID, HPD_MAX_BR_DEVICEID};
   
  private static final String FILE = "HPDIPPlan.java";
  
  /**
   * Shared by all callers. The value set last decides the DNS and IP form for every later sub-site
   * request.
   */
  private static boolean colocatedFlag = false;

  /**
   * This method is used internally to set the Colocated flag based on user selection in order to derive the DNS name correctly.
   * 
   * @param theColocatedFlag  A flag to notify if the site is colocated  
   */
  public static synchronized void setColocatedFlag(boolean theColocatedFlag) {
    SwdlLogger.info(FILE, "setColocatedFlag ("+theColocatedFlag+")");
    colocatedFlag = theColocatedFlag;
  }
  
  /**
   * This method is used to identify if the sites are colocated users require to send isColocated flag
   * 
   * @return boolean flag to identify current form if the sites are colocated
   */  
  private static boolean isColocated() {
    return colocatedFlag;
  }  

  /*
   * This method returns the DNS name based on the input parameters.
   */
  public static String getDnsName(DeviceTypeConstantInformation deviceClass, int zoneId, int siteId, int subSiteId, int deviceId) {
    // Device classes other than HPDSC and HPDBR give an empty string.
    String dns = "";

    if (deviceClass == DeviceTypeConstantInformation.HPDSC )  {  
      dns=getSCDnsName(zoneId, siteId, subSiteId, deviceId);
    } else if  (deviceClass == DeviceTypeConstantInformation.HPDBR) { 
      dns=getBRDnsName(zoneId, siteId, subSiteId, deviceId);   
    }


    return dns;
  }
  
  
  // Returns the DNS names for every device id of the device class at the given site.
  public static Enumeration<String> getAllDnsNames(DeviceTypeConstantInformation deviceClass, int zoneId, int siteId, int subSiteId)  {

    Vector<String> dns = new Vector<>(  );
    int [] deviceIdRange = {0, -1};
    
    if (deviceClass == DeviceTypeConstantInformation.HPDSC ) {
      deviceIdRange= HPDSC_ID_DNS_RANGE;
    }     
    else if (deviceClass == DeviceTypeConstantInformation.HPDBR ) {
      deviceIdRange= HPDBR_ID_DNS_RANGE;
    }

    // Both ends are inclusive: SC yields dsc1 and dsc2, BR yields hpdchan1 to hpdchan5.
    for ( int i = deviceIdRange[0]; i <= deviceIdRange[1]; i++ ) {

      dns.addElement( getDnsName( deviceClass, zoneId, siteId, subSiteId, i ) );
    }

    return dns.elements();
  }

  private static String getSCDnsName(int zoneId, int siteId, int subSiteId, int deviceId) {

      String dns = "";

      // Both -1 and 0 mean the primary site.
      if ( subSiteId == -1 || subSiteId == 0 ) { // primary site
        
          dns = "dsc" + deviceId + "." + "site" + siteId + "." + "zone" + zoneId;
        
      } else { // non-primary site
  
    	if (!isColocated()) {
  		
    		dns = "dsc" + deviceId + "." + "ss" + subSiteId + "." + "site" + siteId
    			 + "." + "zone" + zoneId;
  		
    	} else {
  			
  			NumberFormat nfi = new DecimalFormat("00");  // decimal format
  			NumberFormat nfz = new DecimalFormat("000");  // decimal format
  			
  	      	// For example, zone 1, site 5, sub-site 3 and device 2 give
  	      	// "z001s00503idsc02.ipss3.site5.zone1".
  	      	dns = "z" + nfz.format(zoneId) + "s" + nfz.format(siteId) + nfi.format(subSiteId) + 'i' + 
  	      			"dsc" + nfi.format(deviceId) + '.' + 
  	      			"ipss" + subSiteId + '.' + 
  	      			"site" + siteId + '.' + "zone" + zoneId;  			
  		}
      }
    SwdlLogger.info(FILE, "getSCDnsName: HPD Site Controller DNS Name " +  dns );
    return dns;
  }

  private static String getBRDnsName(int zoneId, int siteId, int subSiteId, int deviceId) {
     
  String dns = "";
     
    if ( subSiteId == -1 || subSiteId == 0 ) { // primary site
        
      dns = "hpdchan" + deviceId + "." + "site" + siteId + "." + "zone" + zoneId;
        
    } else { // non-primary site

    	if (!isColocated()) {
		
      		dns = "hpdchan" + deviceId + "." + "ss" + subSiteId + "." + "site" + siteId
      			+ "." + "zone" + zoneId;	
      		
      	} else { 		
      		
      		NumberFormat nfi = new DecimalFormat("00");  // decimal format
      		NumberFormat nfz = new DecimalFormat("000");  // decimal format
			
      		// For example, zone 1, site 5, sub-site 3 and device 4 give
      		// "z001s00503ihpdchan04.ipss3.site5.zone1".
      		dns = "z" + nfz.format(zoneId) + "s" + nfz.format(siteId) + nfi.format(subSiteId) + 'i' + 
      				"hpdchan" + nfi.format(deviceId) + '.' + 
      				"ipss" + subSiteId + '.' + 
      				"site" + siteId + '.' + "zone" + zoneId;  			
      	}
    }
    SwdlLogger.info(FILE, "getSCDnsName: HPD BR DNS Name " +  dns );
    return dns;
  }


    /*
      param1 deviceClass is enum input string
      param2 zone id is Prime Site zone id
      param3 Internal site id is only Prime Site site id
      param4 external site id is Sub-site
      param5 device id i.e -dsc1, dsc 2 on primary or subsite
    */
  protected static String computeIP(DeviceTypeConstantInformation deviceClass, int zoneId, int siteId, int subSiteId, int deviceId) {
      // Null is returned for any invalid parameter.
      String returnIp = null;     
      int intSite = 0;

      // make sure site (zone) is in the allowed range 1 to 7
      if ( zoneId > 7 || zoneId < 1 ) {
          SwdlLogger.warn(FILE, "computeIP: Invalid hostname parameter ->Zone Id = " +zoneId );
          return null;
      }

      // make sure sub-site is in the allowed range from -1 to 32
      if ( subSiteId < -1 || subSiteId > HPDIPPlan.HPD_MAX_LANID ) {
           SwdlLogger.warn(FILE, "computeIP: Invalid hostname parameter ->Lan Id = " +subSiteId );
           return null;
      }

      // make sure site is in range: 1 to 64 for sub-sites or 1 to 150 otherwise
      if (subSiteId > 0) {
         // Sub-sites allow sites 1 to 64; primary sites allow 1 to 150.
         if (( siteId > HPDIPPlan.HPD_MAX_MS_SITES) || ( siteId < HPDIPPlan.HPD_MIN_SITES )) {
            SwdlLogger.warn(FILE, "computeIP: Invalid hostname parameter ->Site Id = " +siteId );
            return null;
         }
      } else {
         if ( siteId > HPDIPPlan.HPD_MAX_IR_SITES || siteId < HPDIPPlan.HPD_MIN_SITES )  {
           SwdlLogger.warn(FILE, "computeIP: Invalid hostname parameter ->Site Id = " +siteId );
           return null;
         }
      }

      if ( subSiteId == -1 || subSiteId == 0  ){

            if (deviceClass == DeviceTypeConstantInformation.HPDSC )
            {
                if(( deviceId < HPD_MIN_SC_DEVICEID ) || ( deviceId > HPD_MAX_SC_DEVICEID )) {
                  SwdlLogger.warn(FILE, "computeIP: Invalid hostname parameter ->Device Id = " +deviceId);
                  return null;
                }
                // For example, zone 2, site 40 and SC device 1 give 10.102.40.91.
                deviceId += HPD_PRIMESITE_SC_OFFSET;
            }
            else {
                if(( deviceId < HPD_MIN_BR_DEVICEID ) ||( deviceId > HPD_MAX_BR_DEVICEID )) {
                   SwdlLogger.warn(FILE, "computeIP: Invalid hostname parameter ->Device Id = " + deviceId);
                   return null;
                }
                // Any class other than HPDSC takes the BR range and offset. For example, device 3
                // gets host 95.
                deviceId += HPD_PRIMESITE_BR_OFFSET;
            }

            returnIp = "10." + (100 + zoneId) + "." + (siteId) + "." + deviceId;

      } else {  //subsite
            // Sub-site offsets are 33 for SC and 55 for BR.
            if (deviceClass == DeviceTypeConstantInformation.HPDSC )
                deviceId += HPD_SUBESITE_SC_OFFSET;
            else 
                deviceId += HPD_SUBESITE_BR_OFFSET;

        	if (!isColocated()){
        		
        		// Only the non-colocated formula uses the decremented site id. The colocated call
        		// below also receives it after the offset is added to deviceId.
        		siteId--; // secondary prime site is value stored in siteId field subtract 1 for
        					// correct formula;
        		intSite = (siteId << IPPlan.prime_site_offset) | (subSiteId << IPPlan.sub_site_offset) | deviceId;
      			// set 3rd and 4th octets
      			int iIPSS = (intSite & 0x00FF00) >>> 8;   // 3rd octet
      			int iDeviceID = (intSite & 0x0000FF) ; // 4th octet

      			// now generate the network addr
      			returnIp = "10." + (HPD_MAX_IR_SITES + zoneId) + "." + iIPSS + "." + iDeviceID;	
      			
      		} else {
      			
      			// The colocated form is computed by IPSimulcastIPPlan from the same ids.
      			returnIp = IPSimulcastIPPlan.getLSSIP(zoneId, siteId, subSiteId, deviceId);		
		
      		}
      
        }
        SwdlLogger.info(FILE, "computeIP: the returnIp is " + returnIp );
	return returnIp ;

    }

}
