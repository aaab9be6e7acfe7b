package swdl.RSBuilder.site;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import pnm.util.PnmSnmp;

import swdl.Bridge.request.RequestStatus;
import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderAlreadyConnectedException;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.RSBuilderException;
import swdl.RSBuilder.SubsystemIdentifier;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SubsystemValidation.DeviceCollection;
import swdl.SubsystemValidation.SubsystemValidationInfo;
import swdl.SubsystemValidation.SubsystemValidationManager;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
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
 * SNMP builder for a simulcast site reached through the common agent on its prime LAN. The build
 * runs as a chain of steps that each return a status code: 1 means continue, 2 means already
 * connected, 16 means SC3 unavailable and 0 means failed. Each step runs only while the code is
 * still 1.
 */
public class DSeriesSCSiteSnmpRSBuilder extends DSeriesSnmpRSBuilder<DSeriesSCSiteSnmpRSBuilder> implements SwdlConstants, scSiteConstants, nmaRedAgntConstants {

	/** The value for the globally unique OriginalRequest when multiple requests are happening */
	private static int originalRequestId = 0;

	/** Device id of the Homer simulcast DSC. */
	private final int HOMER_DSC_ID = 31;

	/** Homer Simulcast DSeries Unconfigured status. */
	private final int DSERIES_UNCONFIGURED_STATE = 2;

	/**
	 * The file name to print to the WSDL API Log file.
	 */
	private final String FILENAME = this.getClass().getSimpleName();

	/**
	 * Constructor for the SC site builder.
	 * @param subsystemIdentifier the zone and site of the subsystem
	 * @param callback the callback interface
	 * @param timeout the timeout length
	 */
	public DSeriesSCSiteSnmpRSBuilder (SubsystemIdentifier subsystemIdentifier, RSBuilderCallbackIF callback, int timeout)
	{
		super(callback, timeout);
		initializeIpAddresses(subsystemIdentifier);
	}

	@Override
	protected void initializeIpAddresses(SubsystemIdentifier subsystemIdentifier) {
		// DNS name of the common agent on the prime site (lan 0)
		setIpAddr(IPPlan.getDnsName(SubSystemType.SIMULCAST, DeviceTypeConstantInformation.COMMON_AGENT, subsystemIdentifier.getZoneId(), subsystemIdentifier.getSiteId(), 0, 1));
	}

	@Override
	protected void initializeAgentOID() throws RSBuilderException {
		setAgentOID(3);
	}

	@Override
	public int buildSubSystem(int ssId, String ssAlias, SubSystemType ssType, SubsystemIdentifier siteInfo) throws RSBuilderException {
		if (ssType == null) {
			SwdlLogger.error(FILENAME, "Attempted to create invalid subsystem type. Subsystem type of " + ssType + " is invalid");
			throw new RSBuilderException("Building the subsystem failed: Incompatible subsystem type!");
		}
		SwdlLogger.info(FILENAME, "In method buildSubSystem ready to call getByName for " + getIpAddr());
		DSeriesSCSiteSnmpRSBuilder scRSBuilder = resolveIpAddress(getIpAddr(), SubSystemType.SIMULCAST);
		scRSBuilder.initializeAgentOID();
		
		SwdlLogger.info(FILENAME, "The SC " + "(" + getIpAddr() + ")" + " contacted is the Active SC");
		
		SubsystemAttr subsystemAttr  = getNewSubsystemAttrInstance(ssId, ssAlias, ssType, siteInfo);
		// The counter is static and pre-incremented, so ids start at 1 and are shared by every
		// instance of this builder.
		addRequest(++originalRequestId, subsystemAttr);
		
		int validationId = originalRequestId;
		String[] names = new String[] {"channelNumber", "subsiteNumber"};
		// requestComplete reads body[0] as the channel count and body[1] as the subsite count.
		String[] body = new String[] {"30", "32"};
		
		requestComplete(names, body, originalRequestId);
		return validationId;
	}

	@Override
	public void requestComplete(String[] names, String[] body, int requestId)
	{
		SwdlLogger.info(FILENAME, "In method requestComplete with request id of " + requestId);
		SubsystemAttr subsystemAttr =null;

		//----------------get the number of channels-----------------------------------
		
		int numOfChannels = -1;
		int numOfSubsites = -1;
		
		try
		{
			numOfChannels = Util.parseStringArrayEntry(body, 0);
			numOfSubsites = Util.parseStringArrayEntry(body, 1);
		}
		catch (Exception e) 
		{
			SwdlLogger.error(FILENAME, "Parsing value from integer array failed ! - either no of ChannelEntries /  subsiteEntries ");
		}

		//---------------create the ChannelInformation object-------------------------       
		
		ChannelInformation channelInformation = new ChannelInformation();
		int nextAction = createChannelInformation(channelInformation, numOfChannels);
		
		//---------------create the SubsiteInformation object-------------------------
		
		SubsiteInformation subsiteInformation = new SubsiteInformation();
		
		if (nextAction == 1)
		{
			nextAction = createSubsiteInformation(subsiteInformation, numOfSubsites);
		}
		
		//---------------create the Subsystem---------------------------------------
		
		if (nextAction == 1)
		{
			subsystemAttr = removeRequest(requestId);
			nextAction = buildSubsystemWithAttributes(subsystemAttr);
		}

		//---------------Store the DSC OID for a Subsystem -------------------------     
		
		if (nextAction == 1)
		{
			nextAction = storeAgentOIDForSubsystem(subsystemAttr);
		}

		//-----------------build the subsites------------------------------------------
		
		SimulcastIPPlan.setIPSimulcastFlag(true);
		if (nextAction == 1)
		{
			// subsystemAttr is non-null here, because buildSubsystemWithAttributes returns 0 when
			// it is null.
			buildLan(0, "Prime Site", subsystemAttr.getSsId(), subsystemAttr.getZoneId(), subsystemAttr.getSubsiteId());
			nextAction = buildSiteControllers(subsystemAttr.getZoneId(), subsystemAttr.getSsId());
		}

		if (nextAction == 1)
		{   
			nextAction = buildNonPrimeLans(subsiteInformation.getSubsiteAliases(), subsiteInformation.getSubsiteStates(), subsiteInformation.getSubsiteInstances(), numOfSubsites, subsystemAttr, 2);
		}

		//-----------------build the RDMs--------------------------------------------
		List<String> channelNumbers = new ArrayList<String>();
		boolean ipRDMFailed = false;


		if (nextAction == 1)
		{
			nextAction = buildHomerDSCForSimulcastSubsite(subsystemAttr);
		}

		if (nextAction == 1)
		{
			nextAction = buildRDMs(numOfChannels, subsystemAttr, channelNumbers);

			// A failed RDM build is reported with the affected channels
			if(nextAction == 0){
				ipRDMFailed = true;
			}
		}

		//----------------create the channels and the LSSs----------------------------	

		if (nextAction == 1)
		{
			nextAction = createChannelsAndLSS(channelInformation, subsystemAttr, numOfChannels);
			SwdlLogger.info(FILENAME, "Number of Subsite entries= " + numOfSubsites +". Number of Configured Subsites= "+ getNumOfConfiguredSubsites());
			SwdlLogger.info(FILENAME, "Number of Channel entries= " + numOfChannels +". Number of Configured Channels= "+ getNumOfConfiguredChannels());
		}

		//----------------build the GUI something-------------------------------------

		if (nextAction == 1)
		{
			// Both configured counts must be non-zero. The channel count is incremented in
			// createChannelsAndLSS.
			if ((getNumOfConfiguredChannels()!=0)&&(getNumOfConfiguredSubsites()!=0))
			{
				buildGUI(channelInformation, subsiteInformation, subsystemAttr);
			}
			else
			{
				// If None of this inventory is properly configured, this site is unused so we can ignore this
				buildRequestComplete(RequestStatus.UNCONFIGURED);
			}
		}
		
		else if (2 == nextAction)
		{
			buildRequestComplete(RequestStatus.ALREADY_CONNECTED);
		}
		else if (16 == nextAction)
		{
			buildRequestComplete(RequestStatus.SC3_UNAVAILABLE);
		}
		else if (ipRDMFailed)
		{
			buildRequestComplete(RequestStatus.RDM_UNAVAILABLE, channelNumbers);
		}
		else
		{
			buildRequestComplete(RequestStatus.FAILED);
		}

	}

	/**
	 * The DSC is treated as available only when the ping answers within 6000 ms, where -1 means no
	 * reply. A DNS failure is logged and also counts as unavailable.
	 */
	protected boolean isDscAvailable(RSBuilder<DSeriesSCSiteSnmpRSBuilder>.SubsystemAttr subsystemAttr, int lanId) {

		String hostname = IPPlan.getDnsName(subsystemAttr.getSsType(), DeviceTypeConstantInformation.HOMER_SIMULCAST_DSC, subsystemAttr.getZoneId(), subsystemAttr.getSsId(), lanId, 1);

		boolean dscAvailable = false;
		try
		{
			if ( PnmSnmp.ping(IPPlan.resolveDNS(hostname, SubSystemType.SIMULCAST), 6000 ) != -1)
			{
				dscAvailable = true;
			}
		}
		catch (UnknownHostException e1)
		{
			SwdlLogger.error(FILENAME, "Can not resolve Address with either DNS or DNS Properties Lookup. Name is " + hostname);
		}

		return dscAvailable;
	}

	@Override
	protected String[] getSubsiteOids(){
		// The order state, instance id, alias must match the positions read by calculateState
		// (entry[0]), calculateInstanceIds (entry[1]) and calculateAlias (entry[2]).
		String[] subsiteOids = new String[3];
		subsiteOids[0] = getAgentOID().retrieveOID("dscSubsiteState");
		subsiteOids[1] = getAgentOID().retrieveOID("dscSubsiteInstanceId");
		subsiteOids[2] = getAgentOID().retrieveOID("dscSubsiteAlias");
		return subsiteOids;
	}


	/**
	 * Builds the channels and the local site system.
	 * 
	 * @param channelInfo			channel information object
	 * @param subsystemAttr			subsystem information object
	 * @param numberOfChannels		the number of channels in the subsystem
	 * @return						error code if any, 1 if no error
	 */
	private int createChannelsAndLSS(ChannelInformation channelInfo, SubsystemAttr subsystemAttr, int numberOfChannels)
	{
		int nextAction = 1;

		for (int i = 0; i < numberOfChannels; i++)
		{
			if (channelInfo.getChannelStates().get(i).intValue() != DSERIES_UNCONFIGURED_STATE)
			{
				incrementConfiguredChannels();
				nextAction = buildAChannel(channelInfo.getChannelInstances().get(i), channelInfo.getChannelAliases().get(i), subsystemAttr);
				if (nextAction == 1)
				{
					nextAction = buildAnLSS(channelInfo.getChannelInstances().get(i), subsystemAttr);
				}
			}
			// An unconfigured channel leaves nextAction at its previous value of 1, so only a
			// failed channel or LSS build stops the loop.
			if (nextAction != 1) break;
		}
		return nextAction;
	}

	/**
	 * Stores the devices of the prime site and the configured subsites for validation
	 * and reports the result.
	 * 
	 * @param channelInfo			channel information object
	 * @param subsiteInfo			subsite information object
	 * @param subsystemAttr			subsystem information object
	 */
	private void buildGUI(ChannelInformation channelInfo, SubsiteInformation subsiteInfo, SubsystemAttr subsystemAttr)
	{
		// Channels and subsites are filtered separately, so a subsite's LSS list always covers
		// every configured channel.
		List<Integer> listOfChannels = prepareConfiguredChannels(channelInfo, 2);
		List<Integer> listOfSubsites = prepareConfiguredSubsites(subsiteInfo, DSERIES_UNCONFIGURED_STATE);

		SubsystemValidationInfo validationInfo = createSubsystemValidationInfo(subsystemAttr, SubSystemType.SIMULCAST);
		int highestChannelNumber = getHighesetChannel(listOfChannels);

		int controlChannelNumber = getControlChannel(subsystemAttr.getZoneId(), subsystemAttr.getSiteId(), subsystemAttr.getSubsiteId());
		setHighestAndControlChannels(subsystemAttr, highestChannelNumber, controlChannelNumber);        
		SwdlLogger.info(FILENAME, "Building the SubsystemValidationInfo class with highest channel: " + highestChannelNumber +
				" and control channel: " + controlChannelNumber);

		//Store the Prime Site / Master Site / Site Controller.
		validationInfo.updateElement(new DeviceCollection(SubsystemValidationInfo.PRIMELANNAME, SubsystemValidationInfo.PRIMELANNAME, getAgentOID().getSiteStructureType()));       
		boolean isSubsiteDualLan = false;
		boolean isDSeriesLan = false;

		/*
		 * Loop through the configured subsites.
		 */
		for (Integer lanId : listOfSubsites )
		{
			Lan currentLan = null;

			//Use the alias of each subsite as the display name of its DeviceCollection.
			String aliasValString = subsiteInfo.getSubsiteAliases().get(lanId-1);
			DeviceCollection anSubsiteDevices = new DeviceCollection(aliasValString, SubsystemValidationInfo.LANNAME + "-"+lanId.toString());

			//Get the LAN of this subsite.
			currentLan = getLanForSubsystem(subsystemAttr, lanId);

			boolean isDualLan = false;
			// When the LAN is not found, the subsite is treated as single-LAN and non-D-series.
			if (null != currentLan	)
			{
				isDualLan = currentLan.isDualLan();
			}

			//Store the RDMs of this subsite.
			if (prepareAndStoreRDMs(isDualLan, validationInfo, lanId, anSubsiteDevices))
			{
				isSubsiteDualLan = true;
			}

			if (null != currentLan && currentLan.isDSeriesLan())
			{
				List<Integer> dscList = Arrays.asList(1);

				createAndStoreDevice(validationInfo, new DeviceType(DeviceTypeConstantInformation.HOMER_SIMULCAST_DSC), dscList, anSubsiteDevices, lanId, 0, 0);
				isDSeriesLan = true;
			}

			//Store the LSSs of this subsite.
			createAndStoreDevice(validationInfo, new DeviceType(DeviceTypeConstantInformation.LSS), listOfChannels, anSubsiteDevices, lanId, highestChannelNumber, controlChannelNumber);                    

			//test the running aliases are stored in the Display Name elements for each inserted DeviceCollection in the DSCValidationInfo
			SwdlLogger.info(FILENAME, "DSeriesSCSiteSnmpRSBuilder: Checking the subsite alias of added DeviceCollection, name is " + anSubsiteDevices.getdisplayName() + " and the unique ID for the ValidationManager hashtable is " + anSubsiteDevices.retrieveID());
		}

		// check for failed devices and update SiteStateDb
		SubsystemValidationManager validationManager = new SubsystemValidationManager();
		validationManager.SubsystemCheck(validationInfo);

		SwdlPendingTimer.instance().updateTimers(getIpAddr(), null);

		// A dual LAN takes precedence over a D-series LAN, so only one flag is reported.
		// SUCCESSFUL is always reported after it.
		if (isSubsiteDualLan)
		{
			buildRequestComplete(RequestStatus.IS_DUAL_LAN, Boolean.TRUE);
		}

		else if (isDSeriesLan)
		{
			buildRequestComplete(RequestStatus.HOMER_SUBSITE, Boolean.TRUE);
		}
		else
		{
			buildRequestComplete(RequestStatus.IS_DUAL_LAN, Boolean.FALSE);
		}
		// SUCCESSFUL is reported only after SubsystemCheck and the timer update have run.
		buildRequestComplete(RequestStatus.SUCCESSFUL);
	}

	/**
	 * Builds a DSC IP device for each non-prime LAN of the subsystem whose DSC
	 * answers a ping, and marks that LAN as a DSeries LAN.
	 * 
	 * @param subsystemAttr The subsystem attribute object.
	 * @return The error code.
	 */
	private int buildHomerDSCForSimulcastSubsite(SubsystemAttr subsystemAttr) {

		// An empty controller list is passed when building each DSC device.
		int[] dscConroller = new int[0];
		int returnValue = 1;
		Enumeration<Lan> lanList = null;

		int zoneId = subsystemAttr.getZoneId();
		int siteId = subsystemAttr.getSiteId();
		int subsiteId = subsystemAttr.getSubsiteId();

		SwdlLogger.info(FILENAME, "Building DSC simulcast for zone " + zoneId + " site " + siteId);

		SubSystem subsystem = SiteStateDB.getInstance().getSite(zoneId, siteId, subsiteId).getSubSystem();

		if (null != subsystem){
			lanList = subsystem.getAllLans();
		}	

		if (null != lanList){
			while (lanList.hasMoreElements())
			{
				Lan lan = lanList.nextElement();
				int lanId = lan.getLanId();	
				// LAN 0 is the prime site and has no subsite DSC.
				if (lanId != 0)
				{
					if (isDscAvailable(subsystemAttr, lanId))
					{
						// The LAN is marked as D-series before the device build is attempted, so
						// the mark stays even if that build throws.
						lan.setDSeriesLan(true);
						String hostname = IPPlan.getDnsName(SiteStateDB.getInstance().getSite(zoneId, siteId, subsiteId).getSubSystemType(), DeviceTypeConstantInformation.HOMER_SIMULCAST_DSC, zoneId, siteId, lanId, 1);

						try
						{
							buildIPDevice(HOMER_DSC_ID, DeviceTypeConstantInformation.HOMER_SIMULCAST_DSC.getLongDisplayName(),  DeviceTypeConstantInformation.HOMER_SIMULCAST_DSC, hostname, lanId, siteId, zoneId, dscConroller, subsiteId);
						}
						catch (RSBuilderAlreadyConnectedException e)
						{
							SwdlLogger.error(FILENAME, "Already connected: " + hostname);
							returnValue = 2;
							// A failure stops the scan. LANs visited earlier keep their D-series
							// mark and their built DSC.
							break;
						}
						catch (RSBuilderException e)
						{
							SwdlLogger.error(FILENAME, "Failed to build DSC for Subsite " + lanId);
							returnValue = 0;
							break;
						}
					} 
				}
			}
		}

		return returnValue;
	}

	/**
	 * The main controller is set by buildSiteControllers from buildSiteControllerDevice, which
	 * returns an IPDevice, so this cast relies on that step having run.
	 */
	@Override
	protected  int getMinimumToTrunk(Site site){
		final IPDevice mainController = (IPDevice)site.getSubSystem().getMainController();
		final OIDMultichannel multichannelAgentOID = new OIDMultichannel(getAgentOID());

		return multichannelAgentOID.getMinimumToTrunk(mainController.getIpAddressNoDNS(), 0);
	}



	/**
	 * Builds the Site Controllers for a particular zone and site
	 * 
	 * @param zoneId			the zone number
	 * @param ssId				the subsystem number
	 * @return					error code if any, 1 if no error
	 */
	private int buildSiteControllers(int zoneId, int ssId)
	{
		int returnCode = 1;
		Device siteController = null;
		SwdlLogger.info(FILENAME, "Building site controllers for zone " + zoneId + " site " + ssId);

		// A subsite id of -1 is used for every SiteStateDB lookup of the site controller.
		String dnsName = IPPlan.getDnsName(SiteStateDB.getInstance().getSite(zoneId, ssId, -1).getSubSystemType(), DeviceTypeConstantInformation.COMMON_AGENT, zoneId, ssId, 0, 1);

		try
		{
			siteController = buildSiteControllerDevice(dnsName, ssId, zoneId);
			SubSystem subSystem =  SiteStateDB.getInstance().getSite(zoneId, ssId, -1).getSubSystem();
			SwdlLogger.info(FILENAME, "Primary Site Controller is the main controller");
			subSystem.setMainController(siteController);
		}
		catch (RSBuilderAlreadyConnectedException e)
		{
			// Returns 2 so that requestComplete reports ALREADY_CONNECTED rather than FAILED.
			SwdlLogger.error(FILENAME, "Cannot connect to Zone " + zoneId + " Site " + ssId + ". Already connected to " + dnsName + " in single device mode.");
			returnCode = 2;
		}
		catch (RSBuilderException e)
		{
			SwdlLogger.error(FILENAME, "Failed to build primary site controller");
			returnCode = 0;

		}

		return returnCode;
	}

	@Override
	public void requestFail(int fid, int reqId) {
		SwdlLogger.error(FILENAME, "In method requestFail with failId of " + fid + " and requestId of " + reqId);
		buildRequestComplete(RequestStatus.FAILED);
	}

	@Override
	public boolean recognizeSysDecription(DeviceTypeConstantInformation devComp)
	{
		//Do nothing
		return false;
	}

	private Device buildSiteControllerDevice(String dnsName, int ssId, int zoneId) throws RSBuilderException{
		String ipAddr = "";
		Lan primeLan = null;
		SubSystem subsystem = SiteStateDB.getInstance().getSite(zoneId, ssId, -1).getSubSystem();
		// The prime LAN key is "zone.site.0". For example, zone 2 and site 5 give "2.5.0".
		primeLan = subsystem.getLan(String.valueOf(zoneId).concat("."+ssId).concat(".0"));

		try
		{
			ipAddr = IPPlan.resolveDNS(dnsName, subsystem.getSsType());
			//Store the resolved IP address and operation ID in the SiteStateDB
			SiteStateDB.getInstance().putOperationId(ipAddr, getOpId());
		}
		catch(UnknownHostException e){
			throw new RSBuilderException("Host Name " + dnsName + " is unknown.");
		}

		SwdlLogger.info(FILENAME, "Resolved Host Name " + dnsName + " as " + ipAddr);
		IPDevice device = new IPDevice(1, "Primary Site Controller", DeviceTypeConstantInformation.SITECONTROLLER, ipAddr, subsystem);
		// The controller instance id is the prime LAN instance id with ".1" appended.
		device.setInstanceId(primeLan.getInstanceId() + "." + 1);

		SwdlLogger.info(FILENAME, "Adding IP Device with instance id of " + device.getInstanceId());

		// This check runs after the device object is created, so an already-connected address
		// throws instead of returning the device.
		if (checkIfAlreadyConnected(ipAddr))
		{
			throw new RSBuilderAlreadyConnectedException("Already connected to IP: " + ipAddr);
		}

		return device;
	}
}
