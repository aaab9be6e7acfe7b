package swdl.RSBuilder;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import pnm.util.PnmSnmp;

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
import swdl.Util.Util;
import swdl.Util.nmaRedAgntConstants;

/**
 * This class extends from RSBuilder and contains the rules for building an
 * Intelligent Repeater.
 */
public class IRSiteSnmpRSBuilder extends RSBuilder<IRSiteSnmpRSBuilder> implements SwdlConstants, nmaRedAgntConstants
{

	/**
	 * The Backup IP for this site.
	 */
	private String backupIpAddr;

	/**
	 * Flag indicating if that the backup IP has been tried yet.
	 */
	private boolean backupTried = false;

	/**
	 * Standard Filename
	 */
	private final String FILENAME = this.getClass().getSimpleName();


	public IRSiteSnmpRSBuilder(SubsystemIdentifier primeSysSite, RSBuilderCallbackIF callback, int requestManagerId) {

		super(callback, requestManagerId);
		initializeIpAddresses(primeSysSite);

	}


	@Override
	void initializeIpAddresses(SubsystemIdentifier primeSysSite) {

		// Obtain the IP address
		setIpAddr(IPPlan.getDnsName(SubSystemType.IRSITE, 3, primeSysSite.getZoneId(), primeSysSite.getSiteId(), 0, 1));

		// Also get backup ip address
		backupIpAddr = IPPlan.getDnsName(SubSystemType.IRSITE, 3, primeSysSite.getZoneId(), primeSysSite.getSiteId(), 0, 2);

	}


	@Override
	void initializeAgentOID() throws RSBuilderException
	{

		setAgentOID (1);

	}


	@Override
	public int buildSubSystem(int ssId, String ssAlias, SubSystemType ssType, SubsystemIdentifier primeSysSite)
	throws RSBuilderException
	{

		SwdlLogger.info(FILENAME, "In method buildSubSystem with subsystem id of " + ssId + ", subsystem alias of " + ssAlias +
				", subsystem type of " + ssType + ", and zone id of " + primeSysSite.getZoneId());

		int asyncReqId;
		int result = 0;

		// A missing subsystem type cannot be built.
		if (null == ssType) {
			// Bail.
			SwdlLogger.error(FILENAME, "Attempted to create invalid subsystem type. Subsystem is invalid");
			throw new RSBuilderException("Building the subsystem failed: Incompatible subsystem type!");
		}

		SwdlLogger.info(FILENAME, "In method buildSubSystem ready to call getByName for " + getIpAddr());

		resolveIpAddress(getIpAddr(), SubSystemType.IRSITE);

		String oidString[] = new String[1];
		oidString[0] = ".1.3.6.1.4.1.161.3.5.5.2.0";


		Object getResult[] = new Object[oidString.length];

		int retCode;
		// A non-zero return code means the first get failed; it falls through to the backup
		// attempt like a non-active reply does.
		if ( ( retCode = PnmSnmp.snmpGet( getIpAddr(), oidString, getResult ) ) == 0 ) {

			SwdlLogger.info(FILENAME, "The SC (" + getIpAddr() + ") has responded to the redAgentState request");

			// A value of 1 is the only state that proceeds to the channel query; 2 is logged as
			// the stand-by controller, and every other value is treated as a failure that leads to
			// the backup.
			if ( ( (Integer) getResult[0]).intValue() == 1 ) {

				// initialize AgentOID
				initializeAgentOID();

				String actOID[] = new String[1];
				actOID[0] = getAgentOID().retrieveOID( "scChlFaultNumOfEntries" );

				// The reply arrives later through requestComplete or requestFail, matched by the
				// request id that setSubsystemAttributes records.
				asyncReqId =  PnmSnmp.snmpAsyncGet(getIpAddr(),actOID,(byte)-96,this);
				result = setSubsystemAttributes(ssId, ssAlias, ssType, primeSysSite, asyncReqId);

			}
			else if ( ( (Integer) getResult[0]).intValue() == 2 ) {

				SwdlLogger.warn(FILENAME, "The SC (" + getIpAddr() + ") contacted is the stand-by SC");
				asyncReqId = -1;

			}
			else {

				SwdlLogger.warn(FILENAME, "nmaRedAgntState = " + getResult[0]);
				asyncReqId = -1;

			}

		}
		else {

			SwdlLogger.warn(FILENAME, "Request for nmaredAgentState returned an error for SC " + getIpAddr() + ": Report failure SNMP code - " + retCode);
			asyncReqId = -1;
		}


		// Only one retry is made: backupTried stops a second swap, so a failed backup throws
		// rather than recursing again or flipping back to the first address.
		if ( asyncReqId == -1 ) {

			// Try the backup IP
			if (backupTried || null == backupIpAddr) {

				throw new RSBuilderException("Building the subsystem failed: Unable to determine the Active Site Controller!");

			}
			else {

				// After the swap, getIpAddr() returns the backup address and backupIpAddr holds
				// the old primary, so the recursive call queries the other controller.
				backupIpAddr = swapIpAddresses(backupIpAddr);
				backupTried = true;
				result = buildSubSystem(ssId, ssAlias, ssType, primeSysSite);

			}

		}

		return result;

	}

	/**
	 * Channels reported in state 3 are skipped. The counter goes up before the build, so a channel
	 * whose build fails is still counted. The first failure stops the loop and its code (0 or 2)
	 * is returned. A count of zero or less returns 1 without building anything.
	 */
	private int createChannelAndRepeaters(ChannelInformation chlInfo,SubsystemAttr ssInfo ,int remainingChannels)
	{
		int retCode = 1;

		for ( int nChannels = 0; nChannels < remainingChannels; nChannels++ ) {

			// IR controller might report objects that are not there
			if (chlInfo.channelStates.get(nChannels).intValue() != 3) {


				// Increment the number of operational channels
				incrementConfiguredChannels();

				// Build the channel
				if ( 1 != ( retCode = buildAChannel( chlInfo.channelInstances.get(nChannels),chlInfo.channelAliases.get(nChannels), ssInfo) )) break;

				// Build the associated repeater
				if ( 1 != ( retCode = buildAnIntelliRepeater( chlInfo.channelInstances.get(nChannels), ssInfo) )) break;

			}

		}

		return retCode;

	}


	@Override
	public void requestComplete(String oid[], String value[], int receipt) {


		SwdlLogger.info(FILENAME, "In method requestComplete with request id of " + receipt);

		SubsystemAttr ssInfo = null;
		int retCode = 1 ;
		int maxChannels = -1;

		try {

			// If parsing fails, maxChannels stays -1, so no channels are built, the configured
			// count stays 0 and the build completes with -3.
			maxChannels = Util.parseStringArrayEntry( value, 0 );

		}
		catch ( Exception e) {

			SwdlLogger.error(FILENAME, "Parsing value from integer array failed ! - either no of ChannelEntries /  subsiteEntries ");

		}

		ChannelInformation chlInfo = new ChannelInformation();

		retCode = createChannelInformation( chlInfo, maxChannels );



		if ( retCode == 1 ) {

			// Create the primary subsite for this subsystem
			ssInfo = removeRequest(receipt);

			if ( null != ssInfo )
			{

				try
				{
					// Building Prime Site system
					super.buildSubSystem(ssInfo.ssId, ssInfo.ssAlias, ssInfo.ssType, ssInfo.getSiteInfo());
				}
				catch (RSBuilderException e)
				{
					SwdlLogger.error(FILENAME, "Failed to build subsystem");
					retCode = 0;
				}

			}
			else  retCode = 0 ;

		}

		if ( retCode == 1 ) {

			// Add/Replace entry into subsystem type/agent oid HashMap
			retCode = storeAgentOIDForSubsystem(ssInfo);
		}

		// Only one lan for IR, LanInstanceId == 0.


		if ( retCode == 1 ) buildLan(0, "Prime Site", ssInfo.ssId, ssInfo.zoneId, ssInfo.subsiteId );

		// Build the intelli site controller
		if ( retCode == 1 ) retCode = buildIntelliSiteControllers(ssInfo.zoneId, ssInfo.ssId);

		// Create all channels and Intelli Repeaters
		if ( retCode == 1 ) {
			retCode = createChannelAndRepeaters(chlInfo,ssInfo,maxChannels);
			SwdlLogger.info(FILENAME, "Number of Channel entries= " + maxChannels + ". Number of Configured Channels= " + getNumOfConfiguredChannels());
		}

		if ( retCode == 1 ) {

			// Success also needs at least one usable channel; all entries in state 3 count as an
			// error.
			if ( getNumOfConfiguredChannels() == 0 )

				// No usable channels were reported, treat this state as an errored response
				buildRequestComplete(-3);

			else

				// Complete the build
				buildGUI(chlInfo,ssInfo);

		}
		else if ( retCode == 2 )
			// A device was already connected
			buildRequestComplete(-7);
		else
			// Something else made the build fail
			buildRequestComplete(-1);

	}


	@Override
	public void requestFail(int failId, int receipt) {

		SwdlLogger.error(FILENAME, "In method requestFail with failId of " + failId + " and requestId of " + receipt);

		if (!backupTried && null != backupIpAddr) {

			SwdlLogger.warn(FILENAME, "Primary agent failed, trying the backup agent");

			// The request is taken out under the old receipt and re-added under the id of the
			// retry, so the reply for the backup finds it.
			SubsystemAttr ssInfo = removeRequest(receipt);

			// Try the backup IP
			backupIpAddr = swapIpAddresses(backupIpAddr);
			backupTried = true;

			try {

				int asyncReqId = buildSubSystem(ssInfo.ssId, ssInfo.ssAlias, ssInfo.ssType, ssInfo.getSiteInfo());

				// The value returned by buildSubSystem is treated as the new async request id; -1
				// means no request was started.
				if (asyncReqId != -1)
					addRequest(asyncReqId, ssInfo);
				else
					buildRequestComplete(-1);

			}
			catch (RSBuilderException e) {
				buildRequestComplete(-1);
			}
			catch (Exception e) {
				SwdlLogger.warn(FILENAME, "Catch an exception - " + e);
				buildRequestComplete(-1);
			}

		}
		else {

			removeRequest(receipt);
			buildRequestComplete(-1);

		}

	}




	/**
	 * Create the IR site controller Devices
	 * @param zoneId
	 * @param siteId
	 * @return 1 on success, 2 if already connected, 0 on failure
	 */

	private int buildIntelliSiteControllers(int zoneId, int siteId) {

		SwdlLogger.info(FILENAME, "Building site controllers for zone " + zoneId + " site " + siteId);

		int retCode = 1;
		int channelIds[] = new int[0];

		SubSystemType subSystemType = SiteStateDB.getInstance().getSite(zoneId, siteId, -1).getSubSystemType();

		// Create the instance for the primary site controller
		String deviceIpAddr = IPPlan.getDnsName(subSystemType, 3, zoneId, siteId, 0, 1);
		try {

			buildIPDevice(1, "Primary Site Controller", 3, deviceIpAddr, 0, siteId, zoneId, channelIds, -1);

			// Get the device
        	SubSystem subSystem = SiteStateDB.getInstance().getSite(zoneId, siteId, -1).getSubSystem();
        	Lan lan = subSystem.getPrimeLan();
        	// Devices on the prime LAN are keyed as "<lan instance>.<device instance>", for
        	// example "0.1" for the primary controller on LAN 0.
        	Device device = lan.getDevice(lan.getInstanceId() + "." + 1);
        	
        	// If there was not backup, then this guy is the master
        	if (!backupTried) {
        		
        		SwdlLogger.info(FILENAME, "Primary Site Controller is the main controller");
        		subSystem.setMainController(device);
        		
        	} else {
        		
        		SwdlLogger.info(FILENAME, "Primary Site Controller is the second controller");
        		subSystem.setSecondController(device);
        		
        	}

		}
		catch ( RSBuilderAlreadyConnectedException bridge) {
			SwdlLogger.error(FILENAME, "Already connected: " + deviceIpAddr);
			retCode = 2;
		}
		catch (RSBuilderException e) {
			SwdlLogger.error(FILENAME, "Failed to build primary site controller");
			retCode = 0;
		}

		//create a instance for the second intelliSiteContoller
		if (retCode == 1) {

			// A secondary controller that cannot be resolved fails the whole build, while one that
			// does not answer the get below is simply left out.
			deviceIpAddr = IPPlan.getDnsName(subSystemType, 3, zoneId, siteId, 0, 2);
			String address = null;

			try {

				address = IPPlan.resolveDNS(deviceIpAddr, SubSystemType.IRSITE);

			}
			catch (UnknownHostException e) {
				SwdlLogger.error(FILENAME, "Failed to resolve address of secondary site controller " + deviceIpAddr);
				retCode = 0;
			}

			SwdlLogger.info(FILENAME, "Resolved deviceIpAddr " + deviceIpAddr + " as " + address);

			if (retCode == 1) {


				String[] HPsss = new String[1];

				HPsss[0] = ".1.3.6.1.4.1.161.3.5.6.10.0";

				Object [] serNum = new Object[HPsss.length];

				// Test for second site controller present
				if ( 0 == PnmSnmp.snmpGet(address,HPsss,serNum)) {

					// Create the instance for the second site controller
					try {

						buildIPDevice(2, "Secondary Site Controller", 3, deviceIpAddr, 0, siteId, zoneId, channelIds, -1);

						// Get the device
						SubSystem subSystem = SiteStateDB.getInstance().getSite(zoneId, siteId, -1).getSubSystem();
						Lan lan = subSystem.getPrimeLan();
						Device device = lan.getDevice(lan.getInstanceId() + "." + 2);
						
						// This mirrors the primary case: when the backup answered as active, the
						// controller on address 2 becomes the main controller.
						if (backupTried) {
							
							SwdlLogger.info(FILENAME, "Secondary Site Controller is the main controller");
			        		subSystem.setMainController(device);
			        		
						} else {
							
							SwdlLogger.info(FILENAME, "Secondary Site Controller is the second controller");
			        		subSystem.setSecondController(device);
							
						}

					}
					catch (RSBuilderException e) {
						SwdlLogger.error(FILENAME, "Failed to build secondary site controller");
						retCode = 0;
					}

				}
				else
					SwdlLogger.warn(FILENAME, "Secondary site controller does not exist and object instance will not be created");
			}
		}

		return retCode;

	}

	/**
	 * Create an IR Repeater
	 * @param channelId
	 * @param ssInfo
	 * @return 1 on success, 2 if already connected, 0 on failure
	 */
	private int buildAnIntelliRepeater(Integer channelId, SubsystemAttr ssInfo) {

		String deviceTypeDisplayName = DeviceType.instance(4).getDisplayName();

		SwdlLogger.info(FILENAME, "Building a " + deviceTypeDisplayName + " for zone " + ssInfo.zoneId + " site " + ssInfo.ssId + " channel " + channelId );

		// Apply offset to start Repeater Instance past IntelliSite controller instances.
		int instanceId = channelId + 2;
		String repeaterNames =  deviceTypeDisplayName + " "+ channelId;

		int[] channelIds = new int[1];
		channelIds[0] = channelId;

		int retCode;

		String deviceIpAddr = IPPlan.getDnsName(ssInfo.ssType, 4, ssInfo.zoneId , ssInfo.ssId, 0, channelId);

		try {

			buildIPDevice(instanceId, repeaterNames, 4, deviceIpAddr, 0, ssInfo.ssId, ssInfo.zoneId, channelIds, -1);
			retCode = 1;

		}
		catch ( RSBuilderAlreadyConnectedException bridge) {
			SwdlLogger.error(FILENAME, "Already connected: " + deviceIpAddr);
			retCode = 2;
		}
		catch (RSBuilderException e) {
			SwdlLogger.error(FILENAME, "Failed to build " + deviceTypeDisplayName + " with id " + instanceId);
			retCode = 0;
		}
		return retCode;
	}


	/**
	 * Creates the channel object
	 * @param channelId
	 * @param chlName
	 * @param ssInfo
	 * @return always 1
	 */
	@Override
	int buildAChannel(Integer channelId, String chlName, SubsystemAttr ssInfo) {

		SwdlLogger.info(FILENAME, "Building a Channel for zone " + ssInfo.zoneId + " site " + ssInfo.ssId);
		buildChannel(channelId, chlName, ssInfo.ssId, ssInfo.zoneId, -1);

		// Always returns 1, so in createChannelAndRepeaters only the repeater build can stop the
		// loop.
		return 1;

	}


	/**
	 * Tear down the Channel and Device info and put it back together in the GUI
	 * @param chlInfo
	 * @param ssInfo
	 */
	private void buildGUI(ChannelInformation chlInfo, SubsystemAttr ssInfo) {

		List<Integer> intelliRepeaterDeviceInstances;

		// Which device instances exist for intelliRepeater and how many offset
		// instances appear by channels
		// Dimension and load it
		intelliRepeaterDeviceInstances =  prepareConfiguredChannels(chlInfo, 3);

		// Create the SubSystemValidationInfo class which contains the "SystemSystem" itself and all the information necessary to construct it.
		SubsystemValidationInfo subSystemInfo = createSubsystemValidationInfo(ssInfo, SubSystemType.IRSITE);


		//Now we need to build the control system
		DeviceCollection devCollection ;

		// Get highest and control channels
		int HC = getHighesetChannel(intelliRepeaterDeviceInstances);
		int CC = getControlChannel(ssInfo.zoneId, ssInfo.siteId, ssInfo.subsiteId);

		setHighestAndControlChannels(ssInfo, HC, CC);

		SwdlLogger.info(FILENAME, "Building the SubsystemValidationInfo class with highest channel: " + HC + " and control channel: " + CC);


		// Now build up a lan
		// Send 2 Site controllers
		devCollection = new DeviceCollection(SubsystemValidationInfo.PRIMELANNAME,
				SubsystemValidationInfo.PRIMELANNAME);


		// Only 2 allowed for the IRS
		final List<Integer> theSiteControllerDeviceInstances = Arrays.asList(new Integer[]{1, 2});

		createAndStoreDevice(subSystemInfo, DeviceType.instance(3), theSiteControllerDeviceInstances, devCollection, 0, 0 , 0);
		createAndStoreDevice(subSystemInfo, DeviceType.instance(4), intelliRepeaterDeviceInstances, devCollection, 0, HC, CC);

		// Add all Devices into Site
		storeDevicesInSite(subSystemInfo);

		SubsystemValidationManager svman = new SubsystemValidationManager();


		svman.SubsystemCheck(subSystemInfo);
		buildRequestComplete(0);

	}

	@Override
	public boolean recognizeSysDecription(int mnyDigitSysDes) {
		// Always false, so this builder never claims a subsystem by its system description.
		return false;
	}

}
