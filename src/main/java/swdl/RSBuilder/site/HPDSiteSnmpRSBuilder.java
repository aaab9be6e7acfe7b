/*
 * Builds the in-memory model of an HPD site by querying its site controllers over SNMP.
 * buildSubSystem asks the primary controller whether it is the active one, falls back once to the
 * backup controller, and then starts an asynchronous read of the channel count. The answer arrives
 * in requestComplete or requestFail. requestComplete builds the subsystem, the prime LAN, the site
 * controllers, and a channel plus a base radio for each configured channel, stopping at the first
 * failure, then validates the result and reports one final status. The backupTried flag is shared
 * by both paths and also decides which controller is recorded as main.
 */
package swdl.RSBuilder.site;

import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

import pnm.util.PnmSnmp;

import swdl.Bridge.request.RequestStatus;
import swdl.RSBuilder.RSBuilder;
import swdl.RSBuilder.RSBuilderAlreadyConnectedException;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.RSBuilderException;
import swdl.RSBuilder.SubsystemIdentifier;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SubsystemValidation.DeviceCollection;
import swdl.SubsystemValidation.SubsystemValidationInfo;
import swdl.SubsystemValidation.SubsystemValidationManager;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.IPPlan;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.Util;
import swdl.Util.nmaRedAgntConstants;

/**
 * Specialized subclass of {@link RSBuilder} for HPD sites, queried over SNMP.
 */
public class HPDSiteSnmpRSBuilder extends RSBuilder<HPDSiteSnmpRSBuilder>implements SwdlConstants,nmaRedAgntConstants{

	/**
	 * Starts as the DNS name of site controller instance 2. After a fallback it holds whatever
	 * swapIpAddresses returned, so it is only read again as a null check.
	 */
	private String backupIpAddr;
	/**
	 * One-shot fallback flag. Once it is true, buildSubSystem throws instead of retrying and
	 * requestFail reports FAILED instead of retrying. buildHPDSiteControllers also reads it: true
	 * means the instance 2 controller is the main one.
	 */
	private boolean backupTried = false;
	/**
	 * Tag passed to every SwdlLogger call in this class.
	 */
	private final String FILENAME = getClass().getSimpleName();
	/**
	 * HPDSiteSnmpRSBuilder Constructor
	 * @param subsystemIdentifier
	 * @param rsbcif
	 * @param requestId
	 */
	public HPDSiteSnmpRSBuilder(SubsystemIdentifier subsystemIdentifier, RSBuilderCallbackIF rsbcif, int requestId){
		super(rsbcif, requestId);
        // Must run after super so that setIpAddr acts on an initialised base builder.
        initializeIpAddresses(subsystemIdentifier);
	}

    @Override
    protected void initializeIpAddresses(SubsystemIdentifier subsystemIdentifier) {
        // The primary address is controller instance 1 and the backup is instance 2. Both are
        // names from IPPlan.getDnsName, not resolved addresses; resolution happens later in
        // buildSubSystem.
        setIpAddr(IPPlan.getDnsName(SubSystemType.HPDSITE, DeviceTypeConstantInformation.HPDSC, subsystemIdentifier.getZoneId(),
                                    subsystemIdentifier.getSiteId(), subsystemIdentifier.getSubsiteId(), 1));
        backupIpAddr = IPPlan.getDnsName(SubSystemType.HPDSITE, DeviceTypeConstantInformation.HPDSC, subsystemIdentifier.getZoneId(),
                                         subsystemIdentifier.getSiteId(), subsystemIdentifier.getSubsiteId(), 2);
    }

    @Override
    protected void initializeAgentOID() throws RSBuilderException
    {
        // buildSubSystem calls this only after the contacted controller reports itself active,
        // just before retrieveOID is used on the agent OID table.
        setAgentOID(1);
    }

    @Override
	public int buildSubSystem(int ssId, String ssAlias, SubSystemType ssType, SubsystemIdentifier subsystemIdentifier) throws RSBuilderException {
		SwdlLogger.info(FILENAME, "In method buildSubSystem with subsystem id of " + ssId +
				                  ", subsystem alias of " + ssAlias + ", subsystem type of " + ssType +
				                  ", and zone id of "  + subsystemIdentifier.getZoneId());
		int result = 0;
		// A null type is rejected before any network traffic, so no request is started for it.
		if (null == ssType)
		{
			SwdlLogger.error(FILENAME, "Attempted to create invalid subsystem type. Subsystem type is invalid");
			throw new RSBuilderException("Building the subsystem failed: Incompatible subsystem type!");
		}
		String deviceIpAddr = getIpAddr();

		//resolve Device IP address
		resolveIpAddress(deviceIpAddr, SubSystemType.HPDSITE);
		// Read again after resolveIpAddress so that both SNMP calls below use the address the
		// builder holds after resolution, not the unresolved name.
		deviceIpAddr = getIpAddr();

        String[] nmaredAgentStateOid = new String[]
                                                  { ".1.3.6.1.4.1.161.3.5.5.2.0" };
		// Receives one value per requested OID. Index 0 is the redundancy agent state that is
		// compared against 1 and 2 below.
		Object[] redAgentState = new Object[nmaredAgentStateOid.length];

		int snmpStatus = 0;
		// A synchronous get whose return of 0 means success. Any other code falls through to the
		// error branch and is turned into -1, which triggers the backup attempt.
		if ( (snmpStatus = PnmSnmp.snmpGet(deviceIpAddr, nmaredAgentStateOid, redAgentState)) == 0){
			SwdlLogger.info(FILENAME, "The SC (" + deviceIpAddr + ") has responded to the redAgentState request");
			// 1 = active site controller
			if ( ((Integer)redAgentState[0]).intValue() == 1 )
			{
                initializeAgentOID();
                String[] scChlFaultNumOfEntries = new String[] {getAgentOID().retrieveOID("scChlFaultNumOfEntries")};
				SwdlLogger.info(FILENAME, "The SC (" + deviceIpAddr + ") contacted is the Active SC");
				// The answer to this asynchronous get arrives later in requestComplete, or in
				// requestFail if the request fails. If the call itself returns -1, the backup path
				// below still runs and its result replaces the one set on the next line.
				snmpStatus = PnmSnmp.snmpAsyncGet(deviceIpAddr, scChlFaultNumOfEntries, (byte) -96, this);
				// The value returned here is treated by requestFail as a request id and compared
				// against RequestStatus.FAILED.getCode().
				result = setSubsystemAttributes(ssId, ssAlias, ssType, subsystemIdentifier, snmpStatus);
			}
			// 2 = stand-by site controller
			else if ( ((Integer)redAgentState[0]).intValue() == 2 )
			{
				SwdlLogger.warn(FILENAME, "The SC (" + deviceIpAddr + ") contacted is the stand-by SC");
				// A stand-by controller cannot supply the channel data, so it is treated like a
				// failed query and the other controller is tried.
				snmpStatus = -1;
			}
			else
			{
				SwdlLogger.warn(FILENAME, "nmaRedAgntState = " + redAgentState[0]);
				snmpStatus = -1;
			}
		}
		else {
			SwdlLogger.error(FILENAME, "Request for nmaredAgentState returned an error for SC " + deviceIpAddr +
					                   ": Report failure SNMP code - " + snmpStatus);
			snmpStatus = -1;
		}

        // Example: the primary reports state 2, so snmpStatus becomes -1 and backupTried is false.
        // The addresses are swapped and the method runs again against the backup. If the backup
        // also reports 2, backupTried is now true and the exception is thrown, so the recursion is
        // at most one level deep.
        if (snmpStatus == -1)
        {
            if (backupTried || backupIpAddr == null)
            {
                throw new RSBuilderException("Building the subsystem failed: Unable to determine the Active Site Controller!");
            }
            // The swapped-out address is stored back into backupIpAddr before backupTried is set.
            // The recursive call then reads the new current address through getIpAddr.
            backupIpAddr = swapIpAddresses(backupIpAddr);
            backupTried = true;

			result = buildSubSystem(ssId, ssAlias, ssType, subsystemIdentifier);
        }

		return result;
	}

	@Override
	public void requestComplete(String[] s, String[] values, int requestId){
		SwdlLogger.info(FILENAME, "In method requestComplete with request id of " + requestId);

		// Stays -1 if values[0] cannot be parsed. In that case the channel loop below never runs.
		int channelEntries = -1;
		SubsystemAttr ssAttr = null;
		int result;

		// the number of channel entries is stored in values[0]
		try {
			channelEntries = Util.parseStringArrayEntry(values,0);
		}
		catch(Exception ex) {
			SwdlLogger.error(FILENAME,
		    "Parsing value from integer array failed ! - either no of ChannelEntries /  subsiteEntries ");
		}

        ChannelInformation channelInformation = new ChannelInformation();

        // 1 = success, 2 = already connected, 0 = failed
        result = createChannelInformation(channelInformation, channelEntries);
        if (result == 1) {
            // The attributes saved when the request was issued are taken out of the pending table.
            // With no entry for this id, the whole build is reported as FAILED.
            ssAttr = removeRequest(requestId);

            if (ssAttr != null) {
                try {
                    // Calls the base class builder directly rather than this class's override,
                    // which would query the controllers again.
                    super.buildSubSystem(ssAttr.getSsId(), ssAttr.getSsAlias(), ssAttr.getSsType(),
                            ssAttr.getSiteInfo());
                } catch (RSBuilderException e) {
                    SwdlLogger.error(FILENAME, "Failed to build subsystem");
                    result = 0;
                }
            } else {
                result = 0;
            }
        }

        if (result == 1) {
			result = storeAgentOIDForSubsystem(ssAttr);
		}

        if (result == 1) {
			// The return value of buildLan is not checked, so the chain continues with the current
			// result.
			buildLan(0, "Prime Site", ssAttr.getSsId(), ssAttr.getZoneId(), ssAttr.getSubsiteId());
		}

        if (result == 1) {
			// The building steps here chain on result. Each one runs only while the previous one
			// returned 1, and a 2 from the site controllers carries through to ALREADY_CONNECTED.
			result = buildHPDSiteControllers(ssAttr.getSiteInfo());
		}

		//Attempt to build all channels
        if (result == 1) {
			// Example: with 4 entries in states 1, 3, 1, 1, channels 0, 2 and 3 are built, channel
			// 1 is skipped, and the configured count ends at 3. The count is raised before the
			// build, so a channel that fails is still counted.
			for (int channel = 0; channel < channelEntries; channel++) {
				if (channelInformation.getChannelStates().get(channel).intValue() != 3) {//non-configured
					incrementConfiguredChannels();
					result = buildAChannel(channelInformation.getChannelInstances().get(channel),
							          channelInformation.getChannelAliases().get(channel), ssAttr);
					if (result == 1){
						// The base radio is built only after its channel has been built
						// successfully.
						result = buildAnHPDBR(channelInformation.getChannelInstances().get(channel), ssAttr);
					}
				}
				//stop on the first fault
				if (result != 1){
					break;
				}
			}
		    SwdlLogger.info(FILENAME,"Number of Channel entries= " + channelEntries +". Number of Configured Channels= " + getNumOfConfiguredChannels());
        }

		if (result == 1) {
			// A site whose channels are all in state 3 is reported as UNCONFIGURED rather than
			// SUCCESSFUL, and no validation is done.
			if (getNumOfConfiguredChannels() == 0) {
				buildRequestComplete(RequestStatus.UNCONFIGURED);
			} else {
				buildGUI(channelInformation, ssAttr);
			}
		}
		else  if(2 == result){
            buildRequestComplete(RequestStatus.ALREADY_CONNECTED);
        }
        else
		{
			buildRequestComplete(RequestStatus.FAILED);
		}
	}

    private void buildGUI(ChannelInformation channelInformation, SubsystemAttr ssAttr)
    {
        // Convert the channels and controllers to lists
        List channels;
        // Passes state 3, the same unconfigured state that the channel loop in requestComplete
        // skips.
        channels = prepareConfiguredChannels(channelInformation, 3);

        // Device ids 1 and 2 are the ones buildHPDSiteControllers gives to the primary and
        // secondary site controllers. This list always has both, even when the secondary was not
        // built.
        List controllers = Arrays.asList(new Integer[] {1, 2});

        // set the highest and control channel
        int highestChannel = getHighesetChannel(channels);
        int controlChannel = getControlChannel(ssAttr.getZoneId(), ssAttr.getSiteId(), ssAttr.getSubsiteId());

        // Create the validation info for this subsystem
        SubsystemValidationInfo subsystemValidationInfo = createSubsystemValidationInfo(ssAttr, SubSystemType.HPDSITE);

        // Example: zone 3, site 12, subsite -1 gives "Zone: 3 - Site: 12". Subsite 2 would add " -
        // Subsite: 2".
        String dispName = "Zone: " + ssAttr.getZoneId() + " - Site: " + ssAttr.getSiteId();
        SubsystemValidationManager subsysValidationManager = new SubsystemValidationManager();

        // Must come before the retrieveSubsite calls below, which read the subsite set here.
        subsystemValidationInfo.updateSubsite(ssAttr.getSubsiteId());
        // -1 means the site has no subsites
        if (ssAttr.getSubsiteId() != -1)
        {
            dispName = dispName.concat(" - Subsite: " + ssAttr.getSubsiteId());
        }
        subsystemValidationInfo.updateDisplayName(dispName);

        setHighestAndControlChannels(ssAttr, highestChannel, controlChannel);
        SwdlLogger.info(FILENAME, "Building the SubsystemValidationInfo class with highest channel: " + highestChannel + " and control channel: " + controlChannel);

        DeviceCollection devColl = new DeviceCollection(SubsystemValidationInfo.HPDLANNAME, SubsystemValidationInfo.HPDLANNAME);

        // Site controllers get 0 for the highest and control channels because they carry no
        // channels. Only the base radio collection receives the real values.
        createAndStoreDevice(subsystemValidationInfo, new DeviceType(DeviceTypeConstantInformation.HPDSC), controllers, devColl, subsystemValidationInfo.retrieveSubsite(), 0, 0);
        createAndStoreDevice(subsystemValidationInfo, new DeviceType(DeviceTypeConstantInformation.HPDBR), channels, devColl, subsystemValidationInfo.retrieveSubsite(), highestChannel, controlChannel);

        storeDevicesInSite(subsystemValidationInfo);

        // Validation runs after all devices are stored, and success is reported only once it
        // returns.
        subsysValidationManager.SubsystemCheck(subsystemValidationInfo);
        buildRequestComplete(RequestStatus.SUCCESSFUL);
    }

    @Override
	public void requestFail(int reportCode, int requestId) {
		SwdlLogger.error(FILENAME, "In method requestFail with failId of " + reportCode + " and requestId of " + requestId);
		// Same one-shot rule as in buildSubSystem. A failed asynchronous read is retried against
		// the other controller only if no fallback has happened yet.
		if (!backupTried && backupIpAddr != null)
		{
			SwdlLogger.warn(FILENAME, "Primary agent failed, trying the backup agent");
			SubsystemAttr ssAttr = removeRequest(requestId);
	        backupIpAddr = swapIpAddresses(backupIpAddr);
			backupTried = true;
			int newRequestId;

			try
			{
				// Runs buildSubSystem again with backupTried already true, so any failure to find
				// an active controller now throws and is reported as FAILED.
				newRequestId = buildSubSystem(ssAttr.getSsId(), ssAttr.getSsAlias(), ssAttr.getSsType(), ssAttr.getSiteInfo());
				// The old request entry was removed above, so the attributes are registered again
				// under the new id. This lets the next requestComplete or requestFail find them.
				if (newRequestId != RequestStatus.FAILED.getCode())
					addRequest(newRequestId, ssAttr);
				else
					buildRequestComplete(RequestStatus.FAILED);
			} catch (RSBuilderException e) {
				buildRequestComplete(RequestStatus.FAILED);
			} catch (Exception e) {
	            SwdlLogger.warn(FILENAME, "Catch an exception - " + e);
	            buildRequestComplete(RequestStatus.FAILED);
	        }
		}
		else
		{
			removeRequest(requestId);
			buildRequestComplete(RequestStatus.FAILED);
		}
	}

	/**
	 * Builds the site controllers (main and second) for the HPD site
	 *
	 * @param subsystemIdentifier Identifier object containing values relevant to the subsystem
	 * @return 2 if RSBuilderAlreadyConnectedException is thrown, 0 if a build fails, or
	 * 1 if the primary and, when present, the secondary site controller are built successfully
	 */
	private int buildHPDSiteControllers(SubsystemIdentifier subsystemIdentifier)
	{
        SwdlLogger.info(FILENAME, "Building HPD site controllers for zone " + subsystemIdentifier.getZoneId() +
                                  " site " + subsystemIdentifier.getSiteId());
		int result = 1;
		int[] emptyChannelArray = {};
		String deviceIpAddr = null;
		// The subsystem type is read back from SiteStateDB for the site that super.buildSubSystem
		// just created, rather than taken as a parameter.
		SubSystemType ssType = SiteStateDB.getInstance().getSite(subsystemIdentifier.getZoneId(), subsystemIdentifier.getSiteId(), subsystemIdentifier.getSubsiteId()).getSubSystemType();

        String dnsName = IPPlan.getDnsName(ssType, DeviceTypeConstantInformation.HPDSC, subsystemIdentifier.getZoneId(),
                                           subsystemIdentifier.getSiteId(), subsystemIdentifier.getSubsiteId(), 1);

        try {
			this.buildIPDevice(1, "Primary Site Controller", DeviceTypeConstantInformation.HPDSC, dnsName, 0, subsystemIdentifier.getSiteId(), subsystemIdentifier.getZoneId(), emptyChannelArray, subsystemIdentifier.getSubsiteId());
			SubSystem subSystem = SiteStateDB.getInstance().getSite(subsystemIdentifier.getZoneId(), subsystemIdentifier.getSiteId(), subsystemIdentifier.getSubsiteId()).getSubSystem();
			Lan lan = subSystem.getPrimeLan();
			// Device keys have the form "<LAN instance id>.<device id>", so ".1" finds the
			// controller built on the line above with id 1.
			Device siteController = lan.getDevice(lan.getInstanceId() + "." + 1);

			// If no fallback happened, instance 1 answered as active and is recorded as main.
			// After a fallback, instance 2 was the active one, so instance 1 becomes the second
			// controller.
			if (!backupTried)
			{
				SwdlLogger.info(FILENAME, "Primary Site Controller is the main controller");
				subSystem.setMainController(siteController);
			}
			else
			{
				SwdlLogger.info(FILENAME, "Primary Site Controller is the second controller");
				subSystem.setSecondController(siteController);
			}
		} catch (RSBuilderAlreadyConnectedException e) {
			SwdlLogger.error(FILENAME, "Already connected: " + dnsName);
			result = 2;
		} catch (RSBuilderException e) {
			SwdlLogger.error(FILENAME, "Failed to build primary site controller");
			result = 0;
		}
        // The secondary controller is examined only if the primary was built. A 2 or 0 from the
        // primary is returned unchanged.
        if (result == 1)
        {
            String sec_dnsName = IPPlan.getDnsName(ssType, DeviceTypeConstantInformation.HPDSC, subsystemIdentifier.getZoneId(),
                                                   subsystemIdentifier.getSiteId(), subsystemIdentifier.getSubsiteId(), 2);

            try {
				deviceIpAddr = IPPlan.resolveDNS(sec_dnsName, SubSystemType.HPDSITE);
            } catch (UnknownHostException e) {
                SwdlLogger.error(FILENAME, "Failed to resolve address of secondary site controller " + sec_dnsName);
                result = 0;
            }
            // Logged even when resolution failed, in which case deviceIpAddr is still null.
            SwdlLogger.info(FILENAME, "Resolved deviceIpAddr " + sec_dnsName + " as " + deviceIpAddr);
            if (result == 1) {
				//see if second site controller exists, create if exists
                String[] nmaArchCompatOid = new String[]{".1.3.6.1.4.1.161.3.5.6.10.0"};
				Object[] archCompatVals = new Object[nmaArchCompatOid.length];
                // This get only checks whether the secondary controller answers. A failed get
                // leaves result at 1, so a site with a single controller still builds
                // successfully.
                if (PnmSnmp.snmpGet(deviceIpAddr, nmaArchCompatOid, archCompatVals) == 0){
	                 try {
	                	this.buildIPDevice(2, "Secondary Site Controller", DeviceTypeConstantInformation.HPDSC, sec_dnsName, 0, subsystemIdentifier.getSiteId(), subsystemIdentifier.getZoneId(), emptyChannelArray, subsystemIdentifier.getSubsiteId());
	                    SubSystem subSystem = SiteStateDB.getInstance().getSite(subsystemIdentifier.getZoneId(), subsystemIdentifier.getSiteId(), subsystemIdentifier.getSubsiteId()).getSubSystem();
	                    Lan lan = subSystem.getPrimeLan();
	                    Device siteController = lan.getDevice(lan.getInstanceId() + "." + 2);

	                    // The roles mirror the primary branch: after a fallback, instance 2 is the
	                    // main controller.
	                    if (backupTried)
	                    {
	                        SwdlLogger.info(FILENAME, "Secondary Site Controller is the main controller");
	                        subSystem.setMainController(siteController);
	                    }
	                    else
	                    {
	                        SwdlLogger.info(FILENAME, "Secondary Site Controller is the second controller");
	                        subSystem.setSecondController(siteController);
	                    }
	                } catch (RSBuilderException e) {
	                    SwdlLogger.error(FILENAME, "Failed to build secondary site controller");
	                    result = 0;
	                }
                }
                else
                	SwdlLogger.warn(FILENAME, "Secondary site controller does not exist and object instance will not be created");
            }
        }
		return result;
	}

    /**
	 * Instantiates an HPD base radio device and assigns the channel instance it
	 * corresponds to to said device
	 * @param channelInstance the channel instance to assign to this device
	 * @param ssAttr the attributes of the subsystem being built
	 * @return
	 * Returns the status of the build
	 */
	private int buildAnHPDBR(Integer channelInstance, SubsystemAttr ssAttr){
		int result = 1;
		String HPDBR = DeviceTypeConstantInformation.HPDBR.getDisplayName();
		String deviceName;
		int deviceId;
		int[] deviceChannels = {};

		SwdlLogger.info(FILENAME, "Building a HPD " + HPDBR +  " for zone " + ssAttr.getZoneId() + " ssId " + ssAttr.getSsId() + " site " + ssAttr.getSiteId() + " channel " + channelInstance);
		// Ids 1 and 2 belong to the site controllers, so base radios are offset by 2. For example,
		// channel 5 gives device id 7, named with the HPDBR display name followed by " 5" and
		// carrying channels {5}.
		deviceId = channelInstance.intValue()+2;
		deviceName = HPDBR + " " + channelInstance;
		deviceChannels = new int [] {channelInstance.intValue()};
        String dnsName = IPPlan.getDnsName(ssAttr.getSsType(), DeviceTypeConstantInformation.HPDBR, ssAttr.getZoneId(),
                                           ssAttr.getSsId(), ssAttr.getSubsiteId(), channelInstance);
        try {
                    this.buildIPDevice(deviceId, deviceName, DeviceTypeConstantInformation.HPDBR, dnsName, 0, ssAttr.getSsId(), ssAttr.getZoneId(), deviceChannels, ssAttr.getSubsiteId());
		} catch (RSBuilderAlreadyConnectedException e) {
            SwdlLogger.error(FILENAME, "Already connected: " + dnsName);
            // Returns the same codes as buildHPDSiteControllers, so requestComplete can report
            // ALREADY_CONNECTED when a base radio is already connected.
            result = 2;
        } catch (RSBuilderException e) {
	    	SwdlLogger.error(FILENAME, "buildAnHPDBR: Failed to build " + HPDBR + " with id " + deviceId);
			result = 0;
		}

		return result;
	}

    @Override
    public boolean recognizeSysDecription(DeviceTypeConstantInformation sysDesc) 
    {
        // Returns false for every description it is given.
        return false;
    }
}
