/*
 * Builds the model of a conventional site from its zone and site numbers. The constructor derives
 * the site controller host name. buildSubSystem resolves that host and stores the subsystem
 * attributes under a fixed request id, then calls requestComplete directly, which takes them back
 * out. requestComplete builds the base subsystem, stores the agent OID, adds the prime LAN and the
 * primary site controller (made the main controller), runs subsystem validation and reports 0 on
 * success or -1 on failure through buildRequestComplete.
 */
package swdl.RSBuilder;

import java.util.Arrays;
import java.util.List;

import swdl.SiteStateDB.SiteStateDB;
import swdl.SubsystemValidation.DeviceCollection;
import swdl.SubsystemValidation.SubsystemValidationInfo;
import swdl.SubsystemValidation.SubsystemValidationManager;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.DeviceType;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.IPPlan;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

public class ConvSiteSnmpRSBuilder extends RSBuilder<ConvSiteSnmpRSBuilder> implements SwdlConstants
{
	/**
	 * Fixed key under which buildSubSystem stores the attributes and requestComplete removes them;
	 * it is also the value buildSubSystem returns.
	 */
	private final int originalRequestId = -1;
	private final String FILENAME = getClass().getSimpleName();

	/**
	 * Constructor derives the IP address of the SC from the subsystem identifier
	 * in order to enable snmp messaging
	 *
	 *
	 */
	public ConvSiteSnmpRSBuilder(SubsystemIdentifier subid, RSBuilderCallbackIF rsb, int nma)
	{
		super(rsb, nma);
		initializeIpAddresses(subid);
	}

	/**
	 * Set the IP address of the SC within the class
	 *
	 *
	 */
	void initializeIpAddresses(SubsystemIdentifier subid)
	{
		int zoneID = subid.getZoneId();
		int siteID = subid.getSiteId();
		// Host name for device type 7, the site controller, at this zone and site;
		// buildConventionalSiteControllers derives the same kind of name from the site's stored
		// type.
		setIpAddr(IPPlan.getDnsName(SubSystemType.CONVSITE, 7, zoneID, siteID, 0, 1));
	}

	void initializeAgentOID() throws RSBuilderException
	{
		setAgentOID(getIpAddr());
	}

	public int buildSubSystem(int ssId, String ssAlias, SubSystemType ssType, SubsystemIdentifier subid) throws RSBuilderException
	{
		SwdlLogger.info(FILENAME, "In method buildSubSystem with subsystem id of "
				+ ssId + ", subsystem alias of " + ssAlias + ", subsystem type of " + ssType
				+ ", and zone id of " + subid.getZoneId());
		// A null type is rejected before any address resolution or request bookkeeping happens.
		if (null == ssType)
		{
			SwdlLogger.error(FILENAME, "Attempted to create invalid subsystem type. Subsystem type is invalid");
			throw new RSBuilderException("Building the subsystem failed: Incompatible subsystem type!");
		}
		SwdlLogger.info(FILENAME, "In method buildSubSystem ready to call getByName for " + getIpAddr());
		RSBuilder<ConvSiteSnmpRSBuilder> thisRsb = null;
		thisRsb = resolveIpAddress(getIpAddr(), SubSystemType.CONVSITE);
		thisRsb.initializeAgentOID();
		SwdlLogger.info(FILENAME, "AgentOIDs instance determined to be " + this.getAgentOID().getOIDStructure());
		SwdlLogger.info(FILENAME, "The SC (" + getIpAddr() + ") contacted is the Active SC");

		SubsystemAttr attr = new SubsystemAttr();
		attr.ssId = ssId;
		attr.ssAlias = ssAlias;
		attr.ssType = ssType;
		attr.zoneId = subid.getZoneId();
		attr.siteId = subid.getSiteId();
		attr.subsiteId = subid.getSubsiteId();
		// Must precede requestComplete, which calls removeRequest with the same id and fails the
		// build if nothing is stored.
		addRequest(originalRequestId, attr);

		// No real request is outstanding here; a placeholder request id is used
		// so that requestComplete can run the infrastructure build
		requestComplete(null, null, originalRequestId);
		return originalRequestId;
	}

	public void requestComplete(String[] vars, String[] results, int requestId)
	{
		SwdlLogger.info(FILENAME, "In method requestComplete with request id of " + requestId);
		boolean success = true;
		boolean buildSubControllerSuccessful = true;
		SubsystemAttr attr = removeRequest(requestId);
		// With no stored attributes every later step is skipped and the build reports -1.
		if (null == attr) success = false;
		else
		{
			try
			{
				super.buildSubSystem(attr.ssId, attr.ssAlias, attr.ssType, attr.getSiteInfo());
			}
			catch (RSBuilderException e)
			{
				SwdlLogger.error(FILENAME, "Failed to build subsystem");
				success = false;
			}
		}

		// storeAgentOIDForSubsystem signals success with 1; any other value fails the build.
		if (success) success = storeAgentOIDForSubsystem(attr) == 1;

		// Create the LAN
		if (success) buildLan(0, "Prime Site", attr.ssId, attr.zoneId, attr.subsiteId);

		// Create the Prime Site controller
		if (success) buildSubControllerSuccessful = buildConventionalSiteControllers(attr.zoneId, attr.ssId) != 0;
		// buildConventionalSiteControllers returns 0 on failure, so a 0 here turns the whole build
		// into a failure.
		if (!buildSubControllerSuccessful) success = false;

		// Done?
		if (success)
		{
			SubsystemValidationInfo ssi = createSubsystemValidationInfo(attr, SubSystemType.CONVSITE);
			final String LAN_NAME = SubsystemValidationInfo.PRIMELANNAME;
			final String LAN_DISPLAY_NAME = LAN_NAME;
			DeviceCollection dc = new DeviceCollection(LAN_NAME, LAN_DISPLAY_NAME);
			// Create a List containing the Prime Site Controller
			List<Integer> subController = Arrays.asList(1);
			createAndStoreDevice(ssi, DeviceType.instance(7),
					subController, dc, 0, 0, 0);
			// Stores the controller device after it is added to ssi, so validation on the next
			// lines sees it.
			storeDevicesInSite(ssi);
			SubsystemValidationManager temp = new SubsystemValidationManager();
			temp.SubsystemCheck(ssi);

			// Report the successful build
			buildRequestComplete(0);
		}
		else
		{
			// Any failed step, including a missing request, is reported as -1.
			buildRequestComplete(-1);
		}
	}

	public void requestFail(int error, int requestId)
	{
		SwdlLogger.error(FILENAME, "In method requestFail with failId of " + error + " and requestId of " + requestId);
		// SNMP failures are not distinguished; every error code is reported as -1.
		buildRequestComplete(-1);
	}

	/**
	 * Build the site controllers for conventional sites
	 *
	 * @param zone  The zone number
	 * @param site  The site number
	 * @return 1 if success, 0 otherwise
	 *
	 */
	private int buildConventionalSiteControllers(int zone, int site)
	{
		SwdlLogger.info(FILENAME, "Building site controllers for zone " + zone + " site " + site);
		boolean success = true;
		// Empty subsite list, since the controller belongs to the site itself rather than to any
		// subsite.
		int subsite[] = new int[0];

		// Uses the subsystem type recorded for the site by super.buildSubSystem, so that step must
		// run first.
		SubSystemType m_siteSysType = SiteStateDB.getInstance().getSite(zone, site, -1).getSubSystemType();
		String psc_host = IPPlan.getDnsName(m_siteSysType, 7, zone, site, 0, 1);
		try
		{	// No channel for conventional sites
			buildIPDevice(1, "Primary Site Controller",
					7, psc_host, 0, site, zone, subsite, -1);
			// Set the Main Site Controller for this site
			SubSystem ss = SiteStateDB.getInstance().getSite(zone, site, -1).getSubSystem();
			Lan pl = ss.getPrimeLan();
			// The controller's key is the prime LAN instance id followed by ".1".
			Device d = pl.getDevice(pl.getInstanceId() + "." + 1);
			SwdlLogger.info(FILENAME, "Primary Site Controller is the main controller");
			ss.setMainController(d);
		}
		catch (RSBuilderException e)
		{
			// The exception is logged and turned into a 0 return instead of being rethrown, so
			// requestComplete still reports a result.
			SwdlLogger.error(FILENAME, "Failed to build primary site controller:" + e.toString());
			success = false;
		}

		return ((success)?1:0);
	}

	public boolean recognizeSysDecription(int descriptionWord)
	{
		// Always false, so no description word is ever recognized for this site type.
		return false;
	}
}
