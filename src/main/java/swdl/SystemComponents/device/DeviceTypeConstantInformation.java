package swdl.SystemComponents.device;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiFunction;

import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.RSBuilderException;
import swdl.RSBuilder.SingleDeviceBuilderIF;
import swdl.RSBuilder.singledevice.CRSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.ComparatorSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.ConvCMSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.ConvSCSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.CvBRSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.GSLCSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.HPDBRSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.HPDSCSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.ISCSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.ISRSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.IrBR3600SingleDeviceBuilder;
import swdl.RSBuilder.singledevice.LSSSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.MsBR3600SingleDeviceBuilder;
import swdl.RSBuilder.singledevice.RDMSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.SXCSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.SiteControllerSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.TMGSingleDeviceBuilder;
import swdl.RSBuilder.singledevice.VPMSingleDeviceBuilder;
import swdl.Util.OIDStorage;
import swdl.Util.SwdlConstants;
import swdl.Util.SysConstants;

/**
 * Catalogue of the device types known to the download manager: numeric code, agent-table type
 * string (the constant name), display names, sysObjectID / version-table OID, FTP login of the
 * depot directory holding the type's filesets, proxy relations and the single device builder.
 * <p>
 * OIDs are matched on their first 10 sub-ids ({@link OIDStorage#MINIMUM_SYSOID_LENGTH}), so the
 * first constant in declaration order wins when two types share them (the D-series types).
 */
public enum DeviceTypeConstantInformation
{
	NO_DEVICE(-1, "No Device", null, "", null, Kind.NONE, false, null),
	LSS(0, "LSS", null, ".1.3.6.1.4.1.161.3.4.9", "lss", Kind.BASE_RADIO, true, LSSSingleDeviceBuilder::new),
	SITECONTROLLER(1, "Site Controller", null, ".1.3.6.1.4.1.161.3.4.7.1", "sc", Kind.SITE_CONTROLLER, false,
			SiteControllerSingleDeviceBuilder::new),
	COMPARATOR(2, "Comparator", null, ".1.3.6.1.4.1.161.3.4.8", "cm", Kind.COMPARATOR, true,
			ComparatorSingleDeviceBuilder::new),
	ISC(3, "ISC", null, ".1.3.6.1.4.1.161.3.4.21", "isc", Kind.SITE_CONTROLLER, false, ISCSingleDeviceBuilder::new),
	ISR(4, "ISR", null, ".1.3.6.1.4.1.161.3.4.22", "isr", Kind.BASE_RADIO, true, ISRSingleDeviceBuilder::new),
	HPDSC(5, "HPDSC", null, ".1.3.6.1.4.1.161.3.4.30", "hpdsc", Kind.SITE_CONTROLLER, false,
			HPDSCSingleDeviceBuilder::new),
	HPDBR(6, "HPDBR", null, ".1.3.6.1.4.1.161.3.4.31", "hpdbr", Kind.BASE_RADIO, true, HPDBRSingleDeviceBuilder::new),
	CONVSC(7, "ConvSC", null, ".1.3.6.1.4.1.161.3.4.41", "convsc", Kind.SITE_CONTROLLER, false,
			ConvSCSingleDeviceBuilder::new),
	CR(8, "CR", null, ".1.3.6.1.4.1.161.3.4.40", "cr", Kind.BASE_RADIO, false, CRSingleDeviceBuilder::new),
	CVBR(9, "CvBR", null, ".1.3.6.1.4.1.161.3.4.42", "cvbr", Kind.BASE_RADIO, false, CvBRSingleDeviceBuilder::new),
	CONVCM(10, "ConvCM", null, ".1.3.6.1.4.1.161.3.4.43", "convcm", Kind.NONE, false, ConvCMSingleDeviceBuilder::new),
	RDM(11, "RDM", "RDM (Dual LAN)", ".1.3.6.1.4.1.161.3.4.10", "rdm", Kind.SITE_CONTROLLER, false,
			RDMSingleDeviceBuilder::new),
	VPM(12, "VPM", null, ".1.3.6.1.4.1.161.3.4.50", "vpm", Kind.NONE, false, VPMSingleDeviceBuilder::new),
	MSBR3600(13, "MSBR3600", null, ".1.3.6.1.4.1.161.3.4.60", "msbr3600", Kind.BASE_RADIO, false,
			MsBR3600SingleDeviceBuilder::new),
	IRBR3600(14, "IRBR3600", null, ".1.3.6.1.4.1.161.3.4.61", "irbr3600", Kind.BASE_RADIO, false,
			IrBR3600SingleDeviceBuilder::new),
	SXC(15, "SXC", null, ".1.3.6.1.4.1.161.3.4.70", "sxc", Kind.NONE, false, SXCSingleDeviceBuilder::new),
	TMG(16, "TMG", null, ".1.3.6.1.4.1.161.3.4.71", "tmg", Kind.NONE, false, TMGSingleDeviceBuilder::new),
	GSLC(17, "GSLC", null, ".1.3.6.1.4.1.161.3.4.77.1.1", "gslc", Kind.BASE_RADIO, false, GSLCSingleDeviceBuilder::new),
	// D-series devices: recognised and built into sites, but no software of theirs is kept in the depot
	COMMON_AGENT(18, "DSC NM Agent", "D-Series Common Agent", SysConstants.DSERIES_MULTICAST_PRIMESITE_SYS_OID, null,
			Kind.NONE, false, null),
	HOMER_ASR_DSC(19, "ASR DSC", "D-Series ASR Site Controller", SysConstants.DSERIES_ASR_SYS_OID, null, Kind.NONE, false,
			null),
	HOMER_SIMULCAST_DSC(20, "Simulcast DSC", "D-Series Simulcast Site Controller", SysConstants.DSERIES_SUBSITE_SYS_OID,
			null, Kind.NONE, false, null);

	/** Hardware family, used by the convert rules (UpgradeConvertModel) */
	private enum Kind { NONE, SITE_CONTROLLER, BASE_RADIO, COMPARATOR }

	private final int code;
	private final String displayName;
	private final String longDisplayName;
	private final String oid;
	private final String ftpLogin;
	private final Kind kind;
	private final boolean channelMember;
	private final BiFunction<String, RSBuilderCallbackIF, SingleDeviceBuilderIF> singleDeviceBuilder;

	DeviceTypeConstantInformation(int code, String displayName, String longDisplayName, String oid, String ftpLogin,
			Kind kind, boolean channelMember,
			BiFunction<String, RSBuilderCallbackIF, SingleDeviceBuilderIF> singleDeviceBuilder)
	{
		this.code = code;
		this.displayName = displayName;
		this.longDisplayName = longDisplayName == null ? displayName : longDisplayName;
		this.oid = oid;
		this.ftpLogin = ftpLogin;
		this.kind = kind;
		this.channelMember = channelMember;
		this.singleDeviceBuilder = singleDeviceBuilder;
	}

	/** numeric device type code */
	public int getDeviceType()
	{
		return code;
	}

	/** type string as listed in the agent's supported-software table (upper case) */
	public String getDeviceTypeString()
	{
		return name();
	}

	public String getDisplayName()
	{
		return displayName;
	}

	public String getLongDisplayName()
	{
		return longDisplayName;
	}

	public String getOid()
	{
		return oid;
	}

	/** FTP login whose home directory holds the filesets of this type, null if the type has none */
	public String getFtpLogin()
	{
		return ftpLogin;
	}

	/** directory of this type's filesets relative to the depot root (the secure transfer root) */
	public String getComponentDirPath()
	{
		return ftpLogin;
	}

	public boolean isChannelMember()
	{
		return channelMember;
	}

	public boolean isThisDeviceASiteController()
	{
		return kind == Kind.SITE_CONTROLLER;
	}

	public boolean isThisDeviceABaseRadio()
	{
		return kind == Kind.BASE_RADIO;
	}

	public boolean isThisDeviceAComparator()
	{
		return kind == Kind.COMPARATOR;
	}

	public boolean isDSeriesDevice()
	{
		return this == COMMON_AGENT || this == HOMER_ASR_DSC || this == HOMER_SIMULCAST_DSC;
	}

	/**
	 * Code of the device type this type installs on behalf of (a proxy), NO_DEVICE's code if none.
	 */
	public int getDeviceProxiedFor()
	{
		switch (this)
		{
		case SITECONTROLLER:
			return COMPARATOR.code;
		case ISC:
		case HOMER_ASR_DSC:
			return ISR.code;
		case HPDSC:
			return HPDBR.code;
		case RDM:
		case HOMER_SIMULCAST_DSC:
			return LSS.code;
		default:
			return NO_DEVICE.code;
		}
	}

	public boolean isProxy()
	{
		return getDeviceProxiedFor() != NO_DEVICE.code;
	}

	/**
	 * Every instance of a proxy type reports its own progress (one meter per device), the other
	 * types report once per LAN.
	 */
	public boolean allInstanceReports()
	{
		return isProxy();
	}

	/**
	 * Code of the device type that carries the software of this type to the device in a site.
	 * In single device and console mode (argValidateSWCapability true) the connected device was
	 * built as the type of the software and its agent table validated it, so the type is its own
	 * proxy.
	 */
	public int getProxyDeviceType(boolean argValidateSWCapability)
	{
		if (!argValidateSWCapability)
		{
			switch (this)
			{
			case COMPARATOR:
				return SITECONTROLLER.code;
			case ISR:
				return ISC.code;
			case HPDBR:
				return HPDSC.code;
			default:
				break;
			}
		}
		return code;
	}

	/** proxy type on a D-series LAN */
	public int getProxyDeviceTypeForHomerLan()
	{
		switch (this)
		{
		case LSS:
			return HOMER_SIMULCAST_DSC.code;
		case ISR:
			return HOMER_ASR_DSC.code;
		default:
			return getProxyDeviceType(false);
		}
	}

	/**
	 * Builder for connecting to one device of this type in single device mode. A type without a
	 * builder gives one whose build fails with an RSBuilderException.
	 */
	public SingleDeviceBuilderIF getSingleDeviceBuilder(String ipAddress, RSBuilderCallbackIF caller)
	{
		if (singleDeviceBuilder != null)
		{
			return singleDeviceBuilder.apply(ipAddress, caller);
		}
		final String typeName = name();
		return new SingleDeviceBuilderIF()
		{
			public int buildSingleSystem() throws RSBuilderException
			{
				throw new RSBuilderException("Single Device Mode is not supported for device type " + typeName);
			}

			public int buildADevice(RSBuilder.SubsystemAttr subSystemAttr)
			{
				return 0;
			}
		};
	}

	/** Application types offered with this type: the types of the same kind of site */
	public Vector<String> getDeviceTypeLabels()
	{
		Vector<String> labels = new Vector<String>();
		for (DeviceTypeConstantInformation type : getSiteFamily())
		{
			labels.addElement(type.displayName);
		}
		return labels;
	}

	/** Codes matching {@link #getDeviceTypeLabels()} */
	public Vector<Integer> getDeviceTypeValues()
	{
		Vector<Integer> values = new Vector<Integer>();
		for (DeviceTypeConstantInformation type : getSiteFamily())
		{
			values.addElement(type.code);
		}
		return values;
	}

	private DeviceTypeConstantInformation[] getSiteFamily()
	{
		switch (this)
		{
		case SITECONTROLLER:
		case COMPARATOR:
		case LSS:
		case RDM:
			return new DeviceTypeConstantInformation[] { SITECONTROLLER, COMPARATOR, LSS, RDM };
		case ISC:
		case ISR:
			return new DeviceTypeConstantInformation[] { ISC, ISR };
		case HPDSC:
		case HPDBR:
			return new DeviceTypeConstantInformation[] { HPDSC, HPDBR };
		default:
			return new DeviceTypeConstantInformation[] { this };
		}
	}

	/** @return the type with the given code, NO_DEVICE if none */
	public static DeviceTypeConstantInformation getDeviceByCode(int code)
	{
		for (DeviceTypeConstantInformation type : values())
		{
			if (type.code == code)
			{
				return type;
			}
		}
		return NO_DEVICE;
	}

	/**
	 * @return the type whose OID equals the given one, else the first whose OID has the same first
	 *         10 sub-ids, else NO_DEVICE
	 */
	public static DeviceTypeConstantInformation getInstanceByOid(String oid)
	{
		if (oid == null)
		{
			return NO_DEVICE;
		}
		for (DeviceTypeConstantInformation type : values())
		{
			if (type != NO_DEVICE && type.oid.equals(oid))
			{
				return type;
			}
		}
		for (DeviceTypeConstantInformation type : values())
		{
			if (type != NO_DEVICE && OIDStorage.compareOIDs(type.oid, oid, OIDStorage.MINIMUM_SYSOID_LENGTH))
			{
				return type;
			}
		}
		return NO_DEVICE;
	}

	public static boolean isOidMatchOfAnyDeviceType(String oid)
	{
		return getInstanceByOid(oid) != NO_DEVICE;
	}

	/** @return the type with the given display name or long display name, NO_DEVICE if none */
	public static DeviceTypeConstantInformation getInstanceByDisplayName(String name)
	{
		return getInstanceByName(name).orElse(NO_DEVICE);
	}

	/** @return the type with the given display name or long display name */
	public static Optional<DeviceTypeConstantInformation> getInstanceByName(String name)
	{
		for (DeviceTypeConstantInformation type : values())
		{
			if (type.displayName.equals(name) || type.longDisplayName.equals(name))
			{
				return Optional.of(type);
			}
		}
		return Optional.empty();
	}

	/** Strips the " (Proxy)" added to the name of a proxy device's version table */
	public static String getAdjustmentsForNameChange(String tableHeader)
	{
		final String proxySuffix = "(Proxy)";
		if (tableHeader == null)
		{
			return null;
		}
		String name = tableHeader.trim();
		if (name.endsWith(proxySuffix))
		{
			name = name.substring(0, name.length() - proxySuffix.length()).trim();
		}
		return name;
	}

	/** Long display names of the types whose software the depot keeps */
	public static Iterable<String> getSupportingDevices()
	{
		List<String> names = new ArrayList<String>();
		for (DeviceTypeConstantInformation type : values())
		{
			if (type.ftpLogin != null)
			{
				names.add(type.longDisplayName);
			}
		}
		return names;
	}

	/** Long display name to OID of the types whose software the depot keeps */
	public static ConcurrentHashMap<String, String> getSupportingDevicesDisplayNameToOIDMap()
	{
		ConcurrentHashMap<String, String> map = new ConcurrentHashMap<String, String>();
		for (DeviceTypeConstantInformation type : values())
		{
			if (type.ftpLogin != null)
			{
				map.put(type.longDisplayName, type.oid);
			}
		}
		return map;
	}

	/** Name of the browse button event of the type with the given code, null if it has none */
	public static String getDevTypeBrowseID(int code)
	{
		switch (getDeviceByCode(code))
		{
		case SITECONTROLLER:
			return SwdlConstants.SC_BROWSE_BUTTON;
		case COMPARATOR:
			return SwdlConstants.CM_BROWSE_BUTTON;
		case LSS:
			return SwdlConstants.LSS_BROWSE_BUTTON;
		case ISC:
			return SwdlConstants.IR_ISC_BROWSE_BUTTON;
		case ISR:
			return SwdlConstants.IR_ISR_BROWSE_BUTTON;
		case HPDSC:
			return SwdlConstants.HPDSC_BROWSE_BUTTON;
		case HPDBR:
			return SwdlConstants.HPDBR_BROWSE_BUTTON;
		case CONVSC:
			return SwdlConstants.CONVSC_BROWSE_BUTTON;
		case CVBR:
			return SwdlConstants.CVBR_BROWSE_BUTTON;
		case CONVCM:
			return SwdlConstants.CONVCM_BROWSE_BUTTON;
		case RDM:
			return SwdlConstants.RDM_BROWSE_BUTTON;
		case MSBR3600:
			return SwdlConstants.MSBR3600_BROWSE_BUTTON;
		case IRBR3600:
			return SwdlConstants.IRBR3600_BROWSE_BUTTON;
		case SXC:
			return SwdlConstants.SXC_BROWSE_BUTTON;
		case TMG:
			return SwdlConstants.TMG_BROWSE_BUTTON;
		case GSLC:
			return SwdlConstants.GSLC_BROWSE_BUTTON;
		default:
			return null;
		}
	}
}
