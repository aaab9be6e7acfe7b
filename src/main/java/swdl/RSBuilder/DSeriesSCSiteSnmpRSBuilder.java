package swdl.RSBuilder;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import pnm.util.PnmSnmp;

import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SubsystemValidation.DeviceCollection;
import swdl.SubsystemValidation.SubsystemValidationInfo;
import swdl.SubsystemValidation.SubsystemValidationManager;
import swdl.Swdl;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.DeviceType;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.IPPlan;
import swdl.Util.OIDMultichannel;
import swdl.Util.SimulcastIPPlan;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.SwdlPendingTimer;
import swdl.Util.Util;
import swdl.Util.nmaRedAgntConstants;
import swdl.Util.scSiteConstants;

/**
 * RSBuilder that gets site information from SNMP active controller agent
 */
public class DSeriesSCSiteSnmpRSBuilder extends RSBuilder<DSeriesSCSiteSnmpRSBuilder>
implements SwdlConstants, scSiteConstants, nmaRedAgntConstants
{
	/**
	 * Static, so request ids are shared by all instances; it is incremented before each
	 * addRequest, so the first id handed out is 1.
	 */
	private static int originalRequestId = 0;
	private final int PRIME_SC_ID = 1;
	private final int DSERIES_UNCONFIGURED_STATE = 2;
	private final String FILENAME = getClass().getSimpleName();

	/**
	 * Constructor derives the IP address of the SC from the subsystem identifier
	 * in order to enable snmp messaging
	 *
	 *
	 */
	public DSeriesSCSiteSnmpRSBuilder(SubsystemIdentifier subid, RSBuilderCallbackIF rsb, int nma)
	{
		super(rsb, nma);
		initializeIpAddresses(subid);
	}

	/**
	 * Set the IP address within the class
	 *
	 */
	void initializeIpAddresses(SubsystemIdentifier subid)
	{
		int zoneID = subid.getZoneId();
		int siteID = subid.getSiteId();
		setIpAddr(IPPlan.getDnsName(SubSystemType.SIMULCAST, 18, zoneID, siteID, 0, 1));
	}

	void initializeAgentOID() throws RSBuilderException
	{
			setAgentOID(3);
	}

	public int buildSubSystem(int ssId, String ssAlias, SubSystemType ssType, SubsystemIdentifier subid) throws RSBuilderException
	{
		// A null type is rejected before any address resolution or stored request.
		if (ssType == null)
		{
			SwdlLogger.error(FILENAME, "Attempted to create invalid subsystem type. Subsystem type of "
					+ ssType + " is invalid");
			throw new RSBuilderException("Building the subsystem failed: Incompatible subsystem type!");
		}
		SwdlLogger.info(FILENAME, "In method buildSubSystem ready to call getByName for " + getIpAddr());
		RSBuilder<DSeriesSCSiteSnmpRSBuilder> thisRsb = null;
		thisRsb = resolveIpAddress(getIpAddr(), SubSystemType.SIMULCAST);
		thisRsb.initializeAgentOID();
		SwdlLogger.info(FILENAME, "The SC (" + getIpAddr() + ") contacted is the Active SC");

		SubsystemAttr attr = new SubsystemAttr();
		attr.ssId = ssId;
		attr.ssAlias = ssAlias;
		attr.ssType = ssType;
		attr.zoneId = subid.getZoneId();
		attr.siteId = subid.getSiteId();
		attr.subsiteId = subid.getSubsiteId();
		addRequest(++originalRequestId, attr);
		// This id is returned to the caller for the request stored just above.
		int requestId = originalRequestId;

		// the request id is used to look up the stored request in requestComplete
		requestComplete(new String[] { "channelNumber", "subsiteNumber" }, new String[] { "30", "32" },
				originalRequestId);
		return requestId;
	}

	public void requestComplete(String[] vars, String[] results, int requestId)
	{
		SwdlLogger.info(FILENAME, "In method requestComplete with request id of " + requestId);
		SubsystemAttr attr = null;
		int numChannels = -1;
		int numSubsites = -1;

		try
		{
			// If parsing fails the counts stay at -1. The create methods return 0 for -1 without
			// walking, and the build ends with -1.
			numChannels = Util.parseStringArrayEntry(results, 0);
			numSubsites = Util.parseStringArrayEntry(results, 1);
		} catch (Exception e)
		{
			SwdlLogger.error(FILENAME, "Parsing value from integer array failed ! - either no of ChannelEntries /  subsiteEntries ");
		}

		// Two containers, one to hold information about the channels and one to hold
		// information about the subsites
		ChannelInformation channelInfo = new ChannelInformation();
		int ok = createChannelInformation(channelInfo, numChannels);

		SubsiteInformation subsiteInfo = new SubsiteInformation();
		if (ok == 1)
		{
			ok = createSubsiteInformation(subsiteInfo, numSubsites);
		}

		// Build the subsystem
		if (ok == 1)
		{
			attr = removeRequest(requestId);
			if (null == attr) ok = 0;
			else
			{
				try
				{
					super.buildSubSystem(attr.ssId, attr.ssAlias, attr.ssType, attr.getSiteInfo());
				}
				catch (RSBuilderException e)
				{
					SwdlLogger.error(FILENAME, "Failed to build subsystem");
					ok = 0;
				}
			}
		}

		// Store off the OID
		if (ok == 1)
		{
			ok = storeAgentOIDForSubsystem(attr);
		}

		// Flag the IP simulcast plan for this build
		SimulcastIPPlan.setIPSimulcastFlag(true);

		// The simulcast flag above is set whether or not the earlier steps succeeded.
		if (ok == 1)
		{
			// Create the LAN
			buildLan(0, "Prime Site", attr.ssId, attr.zoneId, attr.subsiteId);

			// Create the Site Controllers
			ok = buildSiteControllers(attr.zoneId, attr.ssId);
		}

		// Create the non-Prime subsites
		if (ok == 1)
		{
			ok = buildNonPrimeLans(subsiteInfo.subsiteAliases, subsiteInfo.subsiteStates,
					subsiteInfo.subsiteInstances, numSubsites, attr, DSERIES_UNCONFIGURED_STATE);
		}

		List<Integer> badIds = new ArrayList<Integer>();
		boolean addRdmsFailure = false;
		if (ok == 1)
		{
			// buildRDMs fills badIds. A 0 result is remembered so the failure can be reported with
			// those ids.
			ok = buildRDMs(numChannels, attr, badIds);
			if (0 == ok)
			{
				addRdmsFailure = true;
			}
		}

		// Create the channels and LSS
		if (ok == 1)
		{
			ok = createChannelsAndLSS(channelInfo, attr, numChannels);
			SwdlLogger.info(FILENAME, "Number of Subsite entries= " + numSubsites + ". Number of Configured Subsites= " + getNumOfConfiguredSubsites());
			SwdlLogger.info(FILENAME, "Number of Channel entries= " + numChannels + ". Number of Configured Channels= " + getNumOfConfiguredChannels());
		}

		if (ok == 1)
		{
			// A site with no configured channels or no configured subsites is reported as -3, and
			// no validation data is built.
			if ((getNumOfConfiguredChannels() == 0) || (getNumOfConfiguredSubsites() == 0))
			{
				buildRequestComplete(-3);
			}
			else
			{
				buildGUI(channelInfo, subsiteInfo, attr);
			}
		}
		else
		{
			// The checks run in this order. A status of 2 means the controller was already
			// connected in single device mode (-7), and 16 maps to -8. Both take priority over an
			// RDM failure (-5, with the bad ids); anything else is -1.
			if (2 == ok) buildRequestComplete(-7);
			else if (16 == ok) buildRequestComplete(-8);
			else if (addRdmsFailure) buildRequestComplete(-5, badIds);
			else buildRequestComplete(-1);
		}

	}

	/**
	 * Called by the requestComplete as a convenience method, used to fill the ChannelInformation class
	 * @param channelInfo - the class that contains all information about the channel
	 * @param wordsReturned - the number of words returned by the initial GET request
	 * @return The status of the created channel information
	 */
	@Override
	int createChannelInformation(ChannelInformation channelInfo, int wordsReturned)
	{
		// A count of -1 means parsing failed. Returning here also keeps the negative count away
		// from the ArrayList capacity below, which would throw. A count of 0 walks nothing and
		// returns 1.
		if (wordsReturned == -1) return 0;
		// The OIDs to walk are passed to makeGetNextRequests, which fills in the lists
		String[] nextVarsOfWalk = new String[2];
		// Only two OIDs are walked, so makeGetNextRequests fills every channel alias with an empty
		// string.
		nextVarsOfWalk[0] = this.getAgentOID().retrieveOID("dscChlState");
		nextVarsOfWalk[1] = this.getAgentOID().retrieveOID("dscChlInstanceId");

		List<String> channelAliases = new ArrayList<String>(wordsReturned);
		List<Integer> channelStates = new ArrayList<Integer>(wordsReturned);
		List<Integer> channelInstances = new ArrayList<Integer>(wordsReturned);
		int status = makeGetNextRequests(wordsReturned, channelAliases,
							channelStates, channelInstances, nextVarsOfWalk, "GetNext call for channel information did not succeed");
		channelInfo.setInformations(channelAliases, channelStates, channelInstances);
		return status;
	}

	/**
	 * Called by the requestComplete as a convenience method, used to fill the SubsiteInformation class
	 * @param subsiteInfo - the class that contains all information about the subsite
	 * @param wordsReturned - the number of words returned by the initial GET request
	 * @return The status of the created subsite information
	 */
	@Override
	int createSubsiteInformation(SubsiteInformation subsiteInfo, int wordsReturned)
	{
		if (wordsReturned == -1) return 0;
		// The OIDs to walk are passed to makeGetNextRequests, which fills in the lists
		String[] nextVarsOfWalk = new String[3];
		// The order matters: makeGetNextRequests reads vals[0] as state, vals[1] as instance and
		// vals[2] as alias.
		nextVarsOfWalk[0] = this.getAgentOID().retrieveOID("dscSubsiteState");
		nextVarsOfWalk[1] = this.getAgentOID().retrieveOID("dscSubsiteInstanceId");
		nextVarsOfWalk[2] = this.getAgentOID().retrieveOID("dscSubsiteAlias");

		List<String> subsiteAliases = new ArrayList<String>(wordsReturned);
		List<Integer> subsiteStates = new ArrayList<Integer>(wordsReturned);
		List<Integer> subsiteInstances = new ArrayList<Integer>(wordsReturned);
		int status = makeGetNextRequests(wordsReturned, subsiteAliases, subsiteStates,
				subsiteInstances, nextVarsOfWalk, "GetNext call for subsite information did not succeed");
		subsiteInfo.setInformations(subsiteAliases, subsiteStates, subsiteInstances);
		return status;
	}

	/**
	 * For each configured channel, create the channel and its LSS
	 *
	 * @param channelInfo - the class that contains all information about the channel
	 * @param attr - The subsystem as specified via SubsystemAttr
	 * @param wordsReturned - the number of words returned by the initial GET request
	 * @return The status of channel and LSS creation
	 */
	private int createChannelsAndLSS(ChannelInformation channelInfo, SubsystemAttr attr, int wordsReturned)
	{
		int status = 1;
		// Unconfigured channels keep the previous status. The loop stops at the first channel or
		// LSS that fails. The lists are expected to hold wordsReturned entries, which a successful
		// walk ensures.
		for (int i = 0; i < wordsReturned; i++)
		{
			// The configured count is incremented before the build, so it includes a channel whose
			// build then failed.
			if (channelInfo.channelStates.get(i).intValue() != DSERIES_UNCONFIGURED_STATE)
			{
				// found a configured channel
				this.incrementConfiguredChannels();
				status = buildAChannel(channelInfo.channelInstances.get(i),
						channelInfo.channelAliases.get(i), attr);
				if (status == 1)
				{   // Create the LSS for the channel
					status = buildAnLSS(channelInfo.channelInstances.get(i), attr);
				}
			}
			if (status != 1)
			{
				// something went wrong with the channel, so we are done
				// break out of for loop
				break;
			}
		}
		return status;
	}

	/**
	 * Creates the DualLAN, Channel, and Subsite alias information and
	 * populates the SubsystemValidationInfo class with this data.
	 * @param channelInfo - the class that contains all information about the channel
	 * @param subsiteInfo - the class that contains all information about the subsite
	 * @param attr - The subsystem as specified via SubsystemAttr
	 */
	private void buildGUI(ChannelInformation channelInfo, SubsiteInformation subsiteInfo, SubsystemAttr attr)
	{
		// get the name of all configured channels
		List<Integer> allChannels = prepareConfiguredChannels(channelInfo, DSERIES_UNCONFIGURED_STATE);
		// get an Integer List of all configured subsites
		List<Integer> allSubsites = prepareConfiguredSubsites(subsiteInfo, DSERIES_UNCONFIGURED_STATE);
		// create the object to validate against
		SubsystemValidationInfo ssi = createSubsystemValidationInfo(attr, SubSystemType.SIMULCAST);

		int highestChan = getHighesetChannel(allChannels);
		int controlChan = getControlChannel(attr.zoneId, attr.siteId, attr.subsiteId);
		setHighestAndControlChannels(attr, highestChan, controlChan);
		SwdlLogger.info(FILENAME, "Building the SubsystemValidationInfo class with highest channel: " + highestChan + " and control channel: " + controlChan);
		// Add Prime Lan to SubsystemVI
		ssi.updateElement(new DeviceCollection(SubsystemValidationInfo.PRIMELANNAME,
				SubsystemValidationInfo.PRIMELANNAME, getAgentOID().getSiteStructureType()));
		boolean rdmsExist = false;

		// Create the LAN objects for all of the configured subsites
		for (Integer lanNumber : allSubsites)
		{
			// Subsite numbers are taken as 1-based. For example, subsite 3 uses the alias at index
			// 2 and is shown as LANNAME + "-3".
			DeviceCollection dc = new DeviceCollection(subsiteInfo.subsiteAliases.get(lanNumber.intValue() - 1),
					SubsystemValidationInfo.LANNAME + "-" + lanNumber.toString());
			// Check the subsite Lan to see if this is duallan or not
			Lan subsiteLan = getLanForSubsystem(attr, lanNumber);
			boolean dualLan = false;
			// A missing LAN is treated as a single LAN.
			if (subsiteLan != null) dualLan = subsiteLan.isDualLan();
			if (prepareAndStoreRDMs(dualLan, ssi, lanNumber, dc)) rdmsExist = true;

			// Store the devices for this subsite
			DeviceType ent = DeviceType.instance(0);
			// If the device type is not found, no devices are stored for this subsite, but the
			// loop continues.
			if (ent != null) createAndStoreDevice(ssi, ent, allChannels, dc, lanNumber.intValue(), highestChan, controlChan);
			SwdlLogger.info(FILENAME, "DSeriesSCSiteSnmpRSBuilder: Checking the subsite alias of added DeviceCollection, name is " + dc.getdisplayName() + " and the unique ID for the ValidationManager hashtable is " + dc.retrieveID());
		}

		// Validate the subsystem
		SubsystemValidationManager temp = new SubsystemValidationManager();
		temp.SubsystemCheck(ssi);

		// The timers are updated first. RDM presence is then reported with -6, and 0 is reported
		// last to mark success.
		SwdlPendingTimer.instance().updateTimers(getIpAddr(), null);
		// Report whether there are RDMs on this site
		if (rdmsExist) buildRequestComplete(-6, Boolean.TRUE);
		else buildRequestComplete(-6, Boolean.FALSE);

		// and finally this method completed successfully
		buildRequestComplete(0);
	}

	/**
	 * Returns the minimum channel number for the existance of the channel trunk service,
	 * as reported by the main controller of the site
	 * @param site
	 * @return the minimum channel number to trunk
	 */
	@Override
	int getMinimumToTrunk(Site site)
	{
		// The cast relies on the main controller being the IPDevice that buildSiteControllers
		// stored.
		IPDevice scsDevice = (IPDevice) site.getSubSystem().getMainController();
		String agentIP = scsDevice.getIpAddressNoDNS();
		OIDMultichannel oasi = new OIDMultichannel(getAgentOID());
		return oasi.getMinimumToTrunk(agentIP,0);
	}

	/**
	 * Build the site controllers for simulcast sites
	 *
	 * @param zone  The zone number
	 * @param site  The site number
	 * @return 1 if success, 2 if already connected in single device mode, 0 otherwise
	 *
	 */
	private int buildSiteControllers(int zone, int site)
	{
		SwdlLogger.info(FILENAME, "Building site controllers for zone " + zone + " site " + site);

		SubSystemType m_siteSysType = SiteStateDB.getInstance().getSite(zone, site, -1).getSubSystemType();
		String psc_host = IPPlan.getDnsName(m_siteSysType, 18, zone, site, 0, 1);
		try
		{	// No channel for D-series
			// The already-connected exception is caught ahead of the general one, so that case
			// returns 2, which requestComplete reports as -7.
			Device d = buildSiteControllerDevice(psc_host, site, zone);

			// Set the Site Controller for this site
			SubSystem ss = SiteStateDB.getInstance().getSite(zone, site, -1).getSubSystem();
			SwdlLogger.info(FILENAME, "Primary Site Controller is the main controller");
			ss.setMainController(d);
		}
		catch (RSBuilderAlreadyConnectedException e)
		{
			SwdlLogger.error(FILENAME, "Cannot connect to Zone " + zone + " Site " + site + ". "
					+ "Already connected to " + psc_host + " in single device mode.");
			return 2;
		}
		catch (RSBuilderException e)
		{
			SwdlLogger.error(FILENAME, "Failed to build primary site controller");
			return 0;
		}
		return 1;
	}

	/**
	 * Walks the given OIDs with SNMP GetNext requests and stores the results into containers
	 * @param wordsReturned - the number of entries to walk
	 * @param aliasesToFill - a container to hold the aliases of an object
	 * @param statesToFill - a container to hold the states of an object
	 * @param instancesToFill - a container to hold the instance IDs of an object
	 * @param nextVarsOfWalk - an array containing the OIDs to walk around
	 * @param errorMessage - the error message to log if something goes wrong with the process
	 * @return 1 if success, 0 otherwise
	 */
	@Override
	int makeGetNextRequests(int wordsReturned, List<String> aliasesToFill,
			List<Integer> statesToFill, List<Integer> instancesToFill,
			String[] nextVarsOfWalk, String errorMessage)
	{
		SwdlLogger.info(FILENAME, "In makeGetNextRequests");
		int status = 1;
		// GetNext writes the OIDs it reached into this array. They are copied back into the
		// caller's nextVarsOfWalk so the next pass continues from there.
		String currentVarsOfWalk[] = new String[nextVarsOfWalk.length];
		Object[] vals = new Object[nextVarsOfWalk.length];

		for (int i = 0; i < wordsReturned; i++)
		{
			// A nonzero return stops the walk. The lists keep only the entries read so far, and
			// status becomes 0.
			if (PnmSnmp.snmpGetNext(getIpAddr(), nextVarsOfWalk, currentVarsOfWalk, vals) != 0)
			{
				SwdlLogger.error(FILENAME, errorMessage);
				status = 0;
				break;
			}
			// with only two OIDs there is no alias, otherwise the alias is the third value
			statesToFill.add(i, (Integer) vals[0]);
			// The casts expect the agent to return Integer values for state and instance.
			instancesToFill.add(i, (Integer) vals[1]);
			aliasesToFill.add(i, (nextVarsOfWalk.length == 2? "": Swdl.oct2Dis(vals[2].toString())));
			// Reset the walkVar to NextVar for the next walk
			System.arraycopy(currentVarsOfWalk, 0, nextVarsOfWalk, 0, nextVarsOfWalk.length);
			SwdlLogger.info(FILENAME, "Loop return values are " + aliasesToFill.get(i) + ", "
					+ statesToFill.get(i) + ", " + instancesToFill.get(i));
		}
		return status;
	}

	public void requestFail(int error, int requestId)
	{
		SwdlLogger.error(FILENAME, "In method requestFail with failId of " + error + " and requestId of " + requestId);
		buildRequestComplete(-1);
	}

	public boolean recognizeSysDecription(int descriptionWord)
	{
		// This builder always answers false.
		return false;
	}

	private Device buildSiteControllerDevice(String ipAddress, int siteInstance, int zoneInstance)
											throws RSBuilderException
	{
		SubSystem ss = SiteStateDB.getInstance().getSite(zoneInstance, siteInstance, -1).getSubSystem();
		// The prime LAN key is zone, site and 0; for example, zone 2, site 5 gives "2.5.0".
		Lan pl = ss.getLan(zoneInstance + "." + siteInstance + "." + 0);
		String resolvedIP = null;
		try
		{
			resolvedIP = IPPlan.resolveDNS(ipAddress, ss.getSsType());
			// The operation id is recorded before the connection check, so it stays recorded even
			// when that check throws.
			SiteStateDB.getInstance().putOperationId(resolvedIP, getOpId());
		}
		catch (UnknownHostException e)
		{
			throw new RSBuilderException("Host Name " + ipAddress + " is unknown.");
		}
		SwdlLogger.info(FILENAME, "Resolved Host Name " + ipAddress + " as " + resolvedIP );
		IPDevice d = new IPDevice(1, "Primary Site Controller", 1, resolvedIP, ss);
		d.setInstanceId(pl.getInstanceId() + "." + 1);
		SwdlLogger.info(FILENAME, "Adding IP Device with instance id of " + d.getInstanceId());
		// The check runs on the resolved address, after resolution has succeeded.
		if (checkIfAlreadyConnected(resolvedIP))
		{
			throw new RSBuilderAlreadyConnectedException("Already connected to IP: " + resolvedIP );
		}
		return d;
	}

}
