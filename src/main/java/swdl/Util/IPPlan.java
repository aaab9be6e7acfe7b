/*
 * Turns device hostnames into IPv4 address strings and builds hostnames, handing each request to
 * the Simulcast, IR or HPD plan class by subsystem or device type. resolveDNS is the entry point.
 * It returns a dotted-quad literal as is. Otherwise modeOfIPCalculation picks a DNS lookup (the
 * default), a lookup in the table filled by loadDnsProperties, or automatic calculation. Automatic
 * calculation runs parseDNSName, which walks the dot-separated tokens through the Prefixes enum
 * into the static zone, site, lan, device and deviceType fields; computeIP then reads those
 * fields, so the two calls must stay paired. A null result becomes an UnknownHostException.
 */
package swdl.Util;

import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import swdl.SiteStateDB.SiteStateDB;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

public class IPPlan
{
	/**
	 * loadDnsProperties replaces this table rather than clearing it; only file-mode lookups in
	 * resolveDNS read it.
	 */
	private static Properties  dnsProperties = new Properties();
	private static String FILE = "IPPlan.java";

	// Modes of IP resolution: DNS server (undefined), automatic calculation or properties file.

	public static final int IP_CALC_MODE_UNDEFINED = -1;
	public static final int IP_CALC_MODE_AUTO = 1;
	public static final int IP_CALC_MODE_FILE = 2;

	// *************************************************
	// DNS Hostname Device Ids

	static final String  DNS_SSCPREFIX                = "sc";       //Simulcast
	/**
	 * These strings repeat the literals written into the Prefixes enum below, so a prefix changed
	 * here must change there too, or generated names will no longer parse back.
	 */
	static final String  DNS_CMPPREFIX                = "chan";     //Simulcast
	static final String  DNS_LSSPREFIX                = "chan";
	public static final String  DNS_IPSIMULCAST_LSSPREFIX          = "ichan";
	static final String  DNS_ISCPREFIX                = "sc";
	static final String  DNS_CHANNELPREFIX            = "chan";
	static       final String  DNS_HPDSCPREFIX                = "dsc";
	public static final String  DNS_IPSIMULCAST_HPDSCPREFIX        = "idsc";
	static       final String  DNS_HPDBRPREFIX                = "hpdchan";
	public static final String  DNS_IPSIMULCAST_HPDBRPREFIX        = "ihpdchan";
	static final String  DNS_CONVSCPREFIX             = "csc";
	static final String  DNS_NMDPREFIX                = "nmd";
	static final String  DNS_SITEPREFIX               = "site";
	static final String  DNS_ZONEPREFIX               = "zone";
	static final String  DNS_LANPREFIX                = "ss";
	static final String  DNS_IPSIMULCAST_DOMAIN_PREFIX = "ipss";

	/**
	 * These form the leading z/s block of generated names, which parseDNSName strips with its
	 * regular expression before tokenising.
	 */
	static final String  ZONE_PREFIX                  = "z";
	static final String  SITE_PREFIX                  = "s";
	static final String  SIMULCAST_PREFIX             = "i";
	static final String  DNS_RDMPREFIX          = "rdm";
	
	/**
	 * testDNSServer retries a name with DNS_DSC_PREFIX by substituting DNS_OLD_DSC_PREFIX when the
	 * first lookup fails.
	 */
	static final String DNS_DSC_PREFIX = "dscnmagent";
    static final String DNS_OLD_DSC_PREFIX = "rfedgeplat";
    static final String DNS_PRIME_SITE_PREFIX = "ips";

	/**
	 * Any value other than AUTO or FILE, including the default UNDEFINED, sends resolveDNS down
	 * the DNS server path in testDNSServer.
	 */
	public static int modeOfIPCalculation = IP_CALC_MODE_UNDEFINED;

	// *************************************************
	// Zone range
	public static final int MIN_ZONES = 1;
	public static final int MAX_ZONES = 7;

	// *************************************************
	// Constants used in computing hostnames/IP.
	static final int ZONE_SUBNET = 10;
	static final int ZONE_OFFSET = 100;
	static final int ZONE_OFFSET_LSS = 150;
	static final int CONTROLLER_OFFSET = 200;
	static final int COMPARATOR_OFFSET = 0;
	static final int STANDBY_COMPARATOR_OFFSET_1 = 57;
	static final int STANDBY_COMPARATOR_OFFSET_2 = 98;
	static final int ISR_OFFSET = 0;


	public static final int SUBNET_OFFSET = 0;
	static int prime_site_offset = 10;
	static int sub_site_offset = 6;
	public static int lss_offset = 0;

	//*************************************************
	//Constants used for computing host names
	
	static final int third_IP_byte_mask  = 0xFF00;
	static final int fourth_IP_byte_mask = 0xFF;

	// *************************************************
	// Various parsed values
	private static DeviceTypeConstantInformation deviceType;
	/**
	 * These hold the results of the latest parseDNSName call and are shared by every caller; the
	 * enum constants below write them directly.
	 */
	private static int         zone;
	private static int         site;
	private static int         lan;
	private static int         device;

	// *************************************************
	// Hostname section prefixes and how each one sets the parsed values

	private enum Prefixes 
	{
		/**
		 * getMatchPrefix tests constants in declaration order and the first match wins, so order
		 * is logic. DNS_COMMON_AGENT_PREFIX precedes DNS_HPDSCPREFIX because a dscnmagent token
		 * also starts with dsc. Unless overridden, a token matches on its prefix alone and sets
		 * device from the digits after it, plus deviceType. An empty or non-numeric remainder
		 * throws NumberFormatException out of resolveDNS.
		 */
		DNS_COMMON_AGENT_PREFIX("dscnmagent", DeviceTypeConstantInformation.COMMON_AGENT),
		/**
		 * Site, nmd, zone, ss and ipss tokens only fill site, zone or lan and leave deviceType as
		 * it was.
		 */
		DNS_SITEPREFIX("site", DeviceTypeConstantInformation.NO_DEVICE) {
			@Override
			void setParameters(String token) {
				site = Integer.parseInt(token.substring(super.prefix.length()));
			}
		},
		DNS_NMDPREFIX("nmd", DeviceTypeConstantInformation.NO_DEVICE) {
			@Override
			void setParameters(String token) {
				site = Integer.parseInt(token.substring(super.prefix.length()));
			}
		},
		DNS_ZONEPREFIX("zone", DeviceTypeConstantInformation.NO_DEVICE) {
			@Override
			void setParameters(String token) {
				zone = Integer.parseInt(token.substring(super.prefix.length()));
			}
		},
		DNS_SSCPREFIX("sc", DeviceTypeConstantInformation.SITECONTROLLER) {
			boolean checkConditionToMatch(String token, SubSystemType subSystemType, String dnsHostName) {
				return (token.startsWith(super.prefix) && subSystemType == SubSystemType.SIMULCAST);
			}
		},
		DNS_LANPREFIX("ss", DeviceTypeConstantInformation.NO_DEVICE) {
			@Override
			void setParameters(String token) {
				lan = Integer.parseInt(token.substring(super.prefix.length()));
			}
		},
		DNS_IPSIMULCAST_DOMAIN_PREFIX("ipss", DeviceTypeConstantInformation.NO_DEVICE) {
			@Override
			void setParameters(String token) {
				lan = Integer.parseInt(token.substring(super.prefix.length()));
				// This fires only if the agent token came earlier in the name. For example,
				// dscnmagent4.ipss3.site2.zone1 gives device 4, lan 3 and HOMER_SIMULCAST_DSC;
				// with ipss first the type stays COMMON_AGENT.
				if (deviceType == DeviceTypeConstantInformation.COMMON_AGENT)
					deviceType = DeviceTypeConstantInformation.HOMER_SIMULCAST_DSC; 
			}
		},
		DNS_CMPPREFIX("chan", DeviceTypeConstantInformation.COMPARATOR) {
			boolean checkConditionToMatch(String token, SubSystemType subSystemType, String dnsHostName) {
				// Any ss substring in the stripped name, including the one inside ipss, sends
				// Simulcast chan tokens to DNS_LSSPREFIX instead. DNS_CHANNELPREFIX therefore only
				// sees chan tokens from other subsystems.
				return (token.startsWith(super.prefix) && !dnsHostName.contains("ss") && subSystemType == SubSystemType.SIMULCAST);
			}
			
			@Override
			void setParameters(String token) {
				deviceType = DeviceTypeConstantInformation.COMPARATOR;
				String tempStringForId = token.substring(super.prefix.length());
				// With a trailing b, chan5b gives device 0 + 100 + 5 = 105, while chan5 gives 5.
				if (tempStringForId.endsWith("b"))
				{
					int tempIntForId = Integer.parseInt(tempStringForId.substring(0, tempStringForId.length() - 1));
					device = COMPARATOR_OFFSET + ZONE_OFFSET + tempIntForId;
				}
				else
					device = Integer.parseInt(token.substring(super.prefix.length()));
			}
		},
		DNS_LSSPREFIX("chan", DeviceTypeConstantInformation.LSS) {
			boolean checkConditionToMatch(String token, SubSystemType subSystemType, String dnsHostName) {
				return (token.startsWith(super.prefix) && dnsHostName.contains("ss") && subSystemType == SubSystemType.SIMULCAST);
			}
		},
		DNS_IPSIMULCAST_LSSPREFIX("ichan", DeviceTypeConstantInformation.LSS),
		DNS_ISCPREFIX("sc", DeviceTypeConstantInformation.ISC) {
			boolean checkConditionToMatch(String token, SubSystemType subSystemType, String dnsHostName) {
				return (token.startsWith(super.prefix) && subSystemType == SubSystemType.IRSITE);
			}
		},
		DNS_CHANNELPREFIX("chan", DeviceTypeConstantInformation.ISR),
		DNS_HPDSCPREFIX("dsc", DeviceTypeConstantInformation.HPDSC),
		DNS_HPDBRPREFIX("hpdchan", DeviceTypeConstantInformation.HPDBR),
		DNS_IPSIMULCAST_HPDSCPREFIX("idsc", DeviceTypeConstantInformation.HPDSC),
		DNS_IPSIMULCAST_HPDBRPREFIX("ihpdchan", DeviceTypeConstantInformation.HPDBR),
		DNS_RDMPREFIX("rdm", DeviceTypeConstantInformation.RDM),
		/**
		 * The empty prefix matches every token, so this constant must stay last. It resets
		 * deviceType to NO_DEVICE even after an earlier token set one, so the whole name counts as
		 * unknown.
		 */
		UNKNOWN_PREFIX("", DeviceTypeConstantInformation.NO_DEVICE) {
			void setParameters(String token) {
				deviceType = DeviceTypeConstantInformation.NO_DEVICE;
				SwdlLogger.warn(FILE, "parseDNSName: Found unknown section of dns hostname: " + token);
			}
		},
		;
		
		private String prefix;
		private DeviceTypeConstantInformation devType;
		
		Prefixes(String prefix, DeviceTypeConstantInformation devType) {
			this.prefix = prefix;
			this.devType = devType;
		}
		
		boolean checkConditionToMatch(String token, SubSystemType subSystemType, String dnsHostName) {
			return token.startsWith(prefix);
		}
		
		void setParameters(String token) {
			device = Integer.parseInt(token.substring(prefix.length()));
			deviceType = devType;
		}

		static Prefixes getMatchPrefix(String token, SubSystemType subSystemType, String dnsHostName) {
			for (Prefixes pref: values()) {
				if (pref.checkConditionToMatch(token, subSystemType, dnsHostName)) {
					return pref;
				}
			}
			return UNKNOWN_PREFIX;
		}
	}
	
	/**
	 * The IR plan takes no netId, and an unlisted subsystem yields an empty string rather than
	 * null.
	 */
	public static String getDnsName(SubSystemType subSystemType, DeviceTypeConstantInformation deviceType, int zoneId,
			int siteId, int netId, int deviceId) {
		String dnsName = "";
		switch (subSystemType)
		{
		case SIMULCAST:
			dnsName = SimulcastIPPlan.getDnsName(deviceType, zoneId, siteId, netId, deviceId);
			break;
		case IRSITE:
			dnsName = IRIPPlan.getDnsName(deviceType, zoneId, siteId, deviceId);
			break;
		case HPDSITE:
			dnsName = HPDIPPlan.getDnsName(deviceType, zoneId, siteId, netId, deviceId);
			break;
		default:

		}
		return dnsName;
	}

	/**
	 * An unlisted subsystem gets an empty enumeration.
	 */
	public static Enumeration<String> getAllDnsNames(SubSystemType subSystemType, DeviceTypeConstantInformation deviceType,
			int zoneId, int siteId, int netId) 
	{
		Enumeration<String> enumerationOfHostNames = new Vector<String>().elements();
		switch (subSystemType)
		{
		case SIMULCAST:
			enumerationOfHostNames = SimulcastIPPlan.getAllDnsNames(deviceType, zoneId, siteId, netId);
			break;
		case IRSITE:
			enumerationOfHostNames = IRIPPlan.getAllDnsNames(deviceType, zoneId, siteId);
			break;
		case HPDSITE:
			enumerationOfHostNames = HPDIPPlan.getAllDnsNames(deviceType, zoneId, siteId, netId);
			break;
		default:

		}
		return enumerationOfHostNames;
	}

	/**
	 * A fresh table is installed before reading, so on a failure such as a missing file, entries
	 * from an earlier load are already gone. File-mode lookups then return null, and resolveDNS
	 * throws. The exception is only logged.
	 */
	public static void loadDnsProperties(String name)
	{
		try
		{
			SwdlLogger.info(FILE,"Load DNS properties file " + name);
			dnsProperties = new Properties();
			try (FileInputStream in = new FileInputStream(name))
			{
				dnsProperties.load( in );
			}
		}
		catch( Exception e )
		{
			SwdlLogger.error(FILE,"Unable to load DNS properties file. If DNS server not present, " +
					"the Software Download Manager will not be able to resolve DNS names. " +
					"DNS properties file is " + name + " Exception is " + e);
		}
	}

	public static Properties getDnsProperties()
	{
		return dnsProperties;
	}

	/**
	 * NO_DEVICE and any device type not listed log an error and return null, which resolveDNS
	 * reports as UnknownHostException.
	 */
	protected static String computeIP(DeviceTypeConstantInformation deviceType, int zoneId, int siteId, int netId, int deviceId)
	{
		String hostname = null;
		switch (deviceType)
		{
		case HPDSC: case HPDBR:
			hostname = HPDIPPlan.computeIP(deviceType, zoneId, siteId, netId, deviceId);
			break;
		case SITECONTROLLER: case COMPARATOR:case LSS: case RDM: case COMMON_AGENT:case HOMER_SIMULCAST_DSC:
			hostname = SimulcastIPPlan.computeIP(deviceType, zoneId, siteId, netId, deviceId);
			break;
		case ISC: case ISR:
			hostname = IRIPPlan.computeIP(deviceType, zoneId, siteId, netId, deviceId);
			break;
		default:
			SwdlLogger.error(FILE,"Unknown device type: " + deviceType + " undefined for automatic IP calculation ");
			break;
		}
		return hostname;
	}

	// function to parse the host name zone, site, lan, device fields
	private static void parseDNSName( String dnsHostName, SubSystemType subSystemType )
	{
		// Tokens set only the fields they name, so without this reset values from the previous
		// hostname would leak into this one.
		deviceType = DeviceTypeConstantInformation.NO_DEVICE;
		site = 0;
		zone = 0;
		lan = 0;
		device = 0;

		String hostName;
		// This strips one leading block: z plus 3 digits plus s plus 5 digits, else z+3+s+3, else
		// z+2+ips+2+s+2. The five-digit form is tried first so it is not cut at three. The empty
		// last alternative removes nothing. Example: z001s00102ichan05.ipss2.site1.zone1 becomes
		// ichan05.ipss2.site1.zone1, giving LSS device 5, lan 2, site 1, zone 1.
		hostName = dnsHostName.replaceFirst("(^z\\d\\d\\ds\\d\\d\\d\\d\\d)|(^z\\d\\d\\ds\\d\\d\\d)|(^z\\d\\dips\\d\\ds\\d\\d)|", "");

		StringTokenizer st = new StringTokenizer( hostName, "." );
		while ( st.hasMoreTokens() )
		{
			String token = st.nextToken();
			// The ss test in the chan constants searches this stripped name, not the original.
			Prefixes.getMatchPrefix(token, subSystemType, hostName).setParameters(token);
		}

		SwdlLogger.info(FILE, "parseDNSName: DNS hostname " + hostName + " parsed into device type " + deviceType + " deviceId " + device + " lan " + lan + " site " +site + " zone " + zone);
		if(deviceType == DeviceTypeConstantInformation.NO_DEVICE)
		SwdlLogger.warn(FILE, "parseDNSName: Unknown deviceType found in DNS hostname " + hostName);
	}

	/**
	 * The override resolver is used only when enabled in SiteStateDB. A null from it falls back to
	 * InetAddress. After a failure, a dscnmagent name is retried once with every occurrence
	 * replaced by rfedgeplat. If that also fails it yields the non-null string not.found.in.DNS,
	 * which resolveDNS returns instead of throwing. Other names return null.
	 */
	public static String testDNSServer(String dnsHostName)
	{
		String address = null;
		try
		{
			if(SiteStateDB.getInstance().isOverrideDnsIpChecked())
			{
				address = SiteStateDB.getInstance().resolveHostNameUsingOverrideDnsIp(dnsHostName);
			}
			if(null == address || !SiteStateDB.getInstance().isOverrideDnsIpChecked())
			{
				address = InetAddress.getByName(dnsHostName).getHostAddress();
			}
			SwdlLogger.info(FILE,"testDNSServer: IP Address for host name: " + dnsHostName + " is " + address);
		}
		catch (UnknownHostException e)
		{
			if (dnsHostName.contains(DNS_DSC_PREFIX)) {
                SwdlLogger.warn(FILE, "testDNSServer: attempt to use old D-series prefix");
                address = testDNSServer(dnsHostName.replace(DNS_DSC_PREFIX, DNS_OLD_DSC_PREFIX));
            } else if (dnsHostName.contains(DNS_OLD_DSC_PREFIX)) {
            	 SwdlLogger.warn(FILE, "testDNSServer: hostname with old D-series prefix not found");
            	 address = "not.found.in.DNS";
            }
			else
				address = null;

			SwdlLogger.warn(FILE, "testDNSServer: There is no DNS Server" + " to resolve host: " + dnsHostName);
		}
		return address;
	}

	public static String resolveDNS(String dnsHostName, SubSystemType subSystemType) throws UnknownHostException
	{
		Pattern p = Pattern.compile("^(([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])\\.){3}([0-9]|[1-9][0-9]|1[0-9]{2}|2[0-4][0-9]|25[0-5])$");
		
		if(dnsHostName == null)
		{
			SwdlLogger.error(FILE, "resolveDNS: hostName is null");
			throw new java.net.UnknownHostException( "Unable to resolve " + null + " to IP Address");
		}
		Matcher m = p.matcher(dnsHostName);
		String address = null;
		if (m.matches())
		{
			address = dnsHostName;
		}
		else
		{
			switch (IPPlan.modeOfIPCalculation)
			{
			case IP_CALC_MODE_AUTO:
				IPPlan.parseDNSName(dnsHostName, subSystemType);
				SwdlLogger.info(FILE, "resolveDNS: Using automatic calculation to resolve: " + dnsHostName + " based on ASTRO Standard IP plan");
				address = IPPlan.computeIP(IPPlan.deviceType, IPPlan.zone, IPPlan.site, IPPlan.lan, IPPlan.device);
				break;
			case IP_CALC_MODE_FILE:
				SwdlLogger.info(FILE, "resolveDNS: Using DNS Properties resolution file to resolve host: " + dnsHostName);
				address = IPPlan.getDnsProperties().getProperty(dnsHostName);
				break;
			default:
				SwdlLogger.info(FILE, "resolveDNS: Using DNS server to resolve host: " + dnsHostName);
				address = IPPlan.testDNSServer(dnsHostName);
			};
		}
		if(address != null) {
			SwdlLogger.info(FILE, "resolveDNS: Resolve " + dnsHostName + " to IP: " + address);
			return address;
		} else {
			SwdlLogger.warn(FILE, "resolveDNS: No IP Plan was selected or No DNS server to resolve: " + dnsHostName);
			throw new java.net.UnknownHostException( "Unable to resolve " + dnsHostName + " to IP Address");
		}
	}
}
