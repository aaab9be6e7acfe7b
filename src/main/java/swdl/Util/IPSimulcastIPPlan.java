/*
 * Packs zone, site and lan numbers into IPv4 octets and formats the matching hostnames for LSS,
 * RDM and Homer Simulcast DSC devices. Every address shares the first three octet helpers and
 * differs only in its fourth octet. Every hostname ends in the domain from getSubsiteDnsName and
 * starts with a block shaped for IPPlan.parseDNSName to strip.
 */
package swdl.Util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

class IPSimulcastIPPlan
{
	private static final String FILE = IPSimulcastIPPlan.class.getSimpleName();

	//*************************************************
	//Constants used for computing IPs and host names
	private static final int LSS_ZONE_OFFSET          = 184;
	/**
	 * Zone fills 7 bits, and site and lan each take 6 bits after subtracting 1, so they span 1–64.
	 * Site 0 or lan 0 wraps to the bits of 64, since -1 masks to all ones.
	 */
	private static final int LSS_ZONE_MASK_1          = 96;
	private static final int LSS_ZONE_MASK_2          = 31;
	private static final int LSS_SITE_OFFSET          = -1;
	private static final int LSS_SITE_MASK_1          = 56;
	private static final int LSS_SITE_MASK_2          = 07;
	private static final int LSS_SIMULCAST_SUBSITE_OFFSET    = -1;
	private static final int LSS_SIMULCAST_SUBSITE_MASK_1    = 62;
	private static final int LSS_SIMULCAST_SUBSITE_MASK_2    = 01;
	private static final int RDM_SITE_OFFSET          = 63;
	private static final int RDM_SITE_MASK            = 01;
	private static final int HOMER_SIMULCAST_DSC_OFFSET         = 110;
	
	private static final NumberFormat TWO_ZEROES   = new DecimalFormat("00");
	private static final NumberFormat THREE_ZEROES = new DecimalFormat("000");
	
	/**
	 * The top two zone bits are ORed onto 184, whose low three bits are clear, giving 184–187.
	 */
	static private int getFirstOctet(int zone)
	{
		return  (zone & LSS_ZONE_MASK_1) >> 5 | LSS_ZONE_OFFSET;
	}
	
	/**
	 * This puts the low five zone bits into bits 3–7 and bits 3–5 of site-1 into bits 0–2.
	 */
	static private int getSecondOctet(int zone, int site)
	{
		return (zone & LSS_ZONE_MASK_2) << 3
						| ((site + LSS_SITE_OFFSET) & LSS_SITE_MASK_1) >> 3;
	}
	
	/**
	 * This puts the low three bits of site-1 into bits 5–7 and bits 1–5 of lan-1 into bits 0–4.
	 */
	static private int getThirdOctet(int site, int lan)
	{
		return ((site + LSS_SITE_OFFSET) & LSS_SITE_MASK_2) << 5 | ((lan + LSS_SIMULCAST_SUBSITE_OFFSET) & LSS_SIMULCAST_SUBSITE_MASK_1) >> 1;
	}
	
	
	public static String getLSSIP(int zone, int site, int lan, int device)
	{
		
		SwdlLogger.info(FILE + ".computeLSSIP", "deviceId:" + device + "\n" + "zoneId:" + zone + "\n" + "siteId:" + site + "\n" + "lanId:" + lan);

		int firstByte  = getFirstOctet(zone);
		int secondByte = getSecondOctet(zone, site);
		int thirdByte = getThirdOctet(site, lan);
		// Bit 7 holds the lowest bit of lan-1, so device must stay below 128. Zone 1, site 1, lan
		// 2, device 5 gives 184.8.0.133.
		int fourthByte = ((lan + LSS_SIMULCAST_SUBSITE_OFFSET) & LSS_SIMULCAST_SUBSITE_MASK_2) << 7 | device;

		StringBuffer ipAddress = new StringBuffer(16);
		ipAddress.append(firstByte).append('.').append(secondByte).append('.').append(thirdByte).append('.').append(fourthByte);
		SwdlLogger.info(FILE + ".getLSSIP", "return:"+ipAddress.toString());
		return ipAddress.toString();
	}
	
	public static String getRDMIP(int zone, int site, int lan, int device)
	{
		
		SwdlLogger.info(FILE + ".computeRDMIP", "deviceId:" + device + "\n" + "zoneId:" + zone + "\n" + "siteId:" + site + "\n" +
				"lanId:" + lan);

		int firstByte  = getFirstOctet(zone);
		int secondByte = getSecondOctet(zone, site);
		int thirdByte = getThirdOctet(site, lan);
		// ^ binds tighter than |, so the low part is (device & 1) ^ 63: 63 for even devices, 62
		// for odd. Lan 2 with device 1 gives 190.
		int fourthByte = ((lan + LSS_SIMULCAST_SUBSITE_OFFSET) & LSS_SIMULCAST_SUBSITE_MASK_2) << 7 | (device & 01) ^ RDM_SITE_OFFSET ;

		StringBuffer ipAddress = new StringBuffer(16);
		ipAddress.append(firstByte).append('.').append(secondByte).append('.').append(thirdByte).append('.').append(fourthByte);
		SwdlLogger.info(FILE + ".getRDMIP", "return:" + ipAddress.toString());
		return ipAddress.toString();
	}

	public static String getHomerSimulcastDSCIP(int zone, int site, int lan, int device)
	{
		
		SwdlLogger.info(FILE + ".getHomerSimulcastDSCIP", "deviceId:" + device + "\n" + "zoneId:" + zone + "\n" + "siteId:" + site + "\n" +
				"lanId:" + lan);

		int firstByte  = getFirstOctet(zone);
		int secondByte = getSecondOctet(zone, site);
		int thirdByte = getThirdOctet(site, lan);
		// The device id is ignored: this gives 110 for odd lan and 238 for even lan.
		int fourthByte = ((lan + LSS_SIMULCAST_SUBSITE_OFFSET) & LSS_SIMULCAST_SUBSITE_MASK_2) << 7 | HOMER_SIMULCAST_DSC_OFFSET ;

		StringBuffer ipAddress = new StringBuffer(16);
		ipAddress.append(firstByte).append('.').append(secondByte).append('.').append(thirdByte).append('.').append(fourthByte);
		SwdlLogger.info(FILE + ".getHomerSimulcastDSCIP", "return:" + ipAddress.toString());
		return ipAddress.toString();
	}
	
	public static String getLSSDnsName(int zone, int site, int lan, int device)
	{

		StringBuffer dot = new StringBuffer(64);
		// Zone 1, site 1, lan 2, device 5 gives z001s00102ichan05.ipss2.site1.zone1. Padding sets
		// a minimum width only.
		dot.append(IPPlan.ZONE_PREFIX)
		.append(THREE_ZEROES.format( zone))
		.append(IPPlan.SITE_PREFIX)
		.append(THREE_ZEROES.format( site))
		.append(TWO_ZEROES.format( lan))
		.append(IPPlan.SIMULCAST_PREFIX)
		.append(IPPlan.DNS_LSSPREFIX)
		.append(TWO_ZEROES.format( device))
		.append('.')
		.append(getSubsiteDnsName(zone,site,lan));

		SwdlLogger.info(FILE + ".getLSSDns", "return:"+dot.toString());
		return dot.toString();
	
	}
	public static String getRDMDnsName(int zone, int site, int lan, int device)
	{

		StringBuffer dot = new StringBuffer(64);
		// The device id is unpadded and there is no i, e.g. z001s00102rdm1.ipss2.site1.zone1.
		dot.append(IPPlan.ZONE_PREFIX)
		.append(THREE_ZEROES.format( zone))
		.append(IPPlan.SITE_PREFIX)
		.append(THREE_ZEROES.format( site))
		.append(TWO_ZEROES.format( lan))
		.append(IPPlan.DNS_RDMPREFIX)
		.append(device)
		.append('.')
		.append(getSubsiteDnsName(zone,site,lan));

		SwdlLogger.info(FILE + ".getRDMDnsName", "return:" + dot.toString());
		return dot.toString();
	
	}

	public static String getHomerSimulcastDnsName(int zone, int site, int lan, int device)
	{

		StringBuffer dot = new StringBuffer(64);
		// Zone 1, site 2, lan 3, device 4 gives z01ips02s03dscnmagent4.ipss3.site2.zone1.
		dot.append(IPPlan.ZONE_PREFIX)
		.append(TWO_ZEROES.format( zone))
		.append(IPPlan.DNS_PRIME_SITE_PREFIX)
		.append(TWO_ZEROES.format( site))
		.append(IPPlan.SITE_PREFIX)
		.append(TWO_ZEROES.format( lan))
		.append(IPPlan.DNS_DSC_PREFIX)
		.append(device)
		.append('.')
		.append(getSubsiteDnsName(zone,site,lan));

		SwdlLogger.info(FILE + ".getHomerSimulcastDnsName", "return:" + dot.toString());
		return dot.toString();
	
	}

	private static String getSubsiteDnsName(int zone, int site, int lan)
	{
		// Numbers here are unpadded, so site 1 appears as site1.
		return IPPlan.DNS_IPSIMULCAST_DOMAIN_PREFIX + lan + '.' + IPPlan.DNS_SITEPREFIX + site + '.' + IPPlan.DNS_ZONEPREFIX + zone;
	}
	

}
