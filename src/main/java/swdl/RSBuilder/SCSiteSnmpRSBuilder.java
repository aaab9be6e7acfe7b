package swdl.RSBuilder;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import pnm.util.PnmSnmp;

import swdl.SiteStateDB.SiteStateDB;
import swdl.SubsystemValidation.DeviceCollection;
import swdl.SubsystemValidation.SubsystemValidationInfo;
import swdl.SubsystemValidation.SubsystemValidationManager;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.DeviceType;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.Util.IPPlan;
import swdl.Util.OIDScConfig;
import swdl.Util.SimulcastIPPlan;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.Util;
import swdl.Util.nmaRedAgntConstants;
import swdl.Util.scSiteConstants;
import swdl.snmpUtil.ObjectIds;

/**
 * 
 * This class interprets the results of Site Controller queries to determine the configuration of
 * the site and channel devices.
 * 
 * 
 */
public class SCSiteSnmpRSBuilder extends RSBuilder<SCSiteSnmpRSBuilder>
    implements SwdlConstants, scSiteConstants, nmaRedAgntConstants {

    /**
     * 
     * This constructor initializes the primary and backup IP Addresses for the site
     * 
     * @param identifier zone and site of the subsystem
     * @param rsbcif callback notified about the build result
     * @param discoveryId discovery ID
     */
    public SCSiteSnmpRSBuilder(SubsystemIdentifier identifier, RSBuilderCallbackIF rsbcif, int discoveryId) {
        super(rsbcif, discoveryId);
        initializeIpAddresses(identifier);
    }

    @Override
    void initializeIpAddresses(SubsystemIdentifier identifier) {
        // Instance 1 is the primary SC and 2 the backup, the same numbers used as SC device ids in
        // buildSiteControllers.
        setIpAddr(IPPlan.getDnsName(SubSystemType.SIMULCAST, 1, identifier.getZoneId(), identifier.getSiteId(), 0,
            1));
        this.backupIpAddr = IPPlan.getDnsName(SubSystemType.SIMULCAST, 1, identifier.getZoneId(), identifier.getSiteId(),
            0, 2);
    }

    @Override
    void initializeAgentOID() throws RSBuilderException {
        // The agent OID is derived from the current address, so after a failover it is recomputed
        // for the swapped address when the active branch runs again.
        setAgentOID(getIpAddr());
    }

    @Override
    public int buildSubSystem(int applicationId, String aliasName, SubSystemType subsystemType, SubsystemIdentifier identifier)
            throws RSBuilderException {

        SwdlLogger.info(FILENAME, "In method buildSubSystem with subsystem id of " + applicationId + ", subsystem alias of "
                + aliasName + ", subsystem type of " + subsystemType + ", and zone id of " + identifier.getZoneId());

        int discoveryId = 0;

        if (null == subsystemType) {
            SwdlLogger.error(FILENAME, "Attempted to create invalid subsystem type. Subsystem is invalid");
            throw new RSBuilderException("Building the subsystem failed: Incompatible subsystem type!");
        }

        resolveIpAddress(getIpAddr(), SubSystemType.SIMULCAST);

        int retValNmaRedAgntStateOid;
        int retValNmaRedAgntState;
        // id of the asynchronous request, -1 when the contacted SC cannot be used
        int asyncRequestId;
        // Check the active state of nmaRedAgntState. See if it is active SC or not.
        String[] requestOids = new String[1];
        Object[] getValue = new Object[requestOids.length];
        requestOids[0] = ".1.3.6.1.4.1.161.3.5.5.2.0";

        retValNmaRedAgntStateOid = PnmSnmp.snmpGet(getIpAddr(), requestOids, getValue);

        if (retValNmaRedAgntStateOid == 0) {
            SwdlLogger.info(FILENAME, "The SC (" + this.getIpAddr() + ") has responded to the redAgentState request");
            // The value must be an Integer: anything else throws ClassCastException here, and a
            // null throws NullPointerException.
            retValNmaRedAgntState = ((Integer) getValue[0]).intValue();
            // Only the active SC is used for discovery. Any other value leaves asyncRequestId at
            // -1, which starts the failover below.
            if (retValNmaRedAgntState == 1) {
                // initialize AgentOID
                this.initializeAgentOID();

                SwdlLogger.info(FILENAME, "AgentOIDs instance determined to be " + this.getAgentOID().getOIDStructure());

                // active state, continue discovery
                // now get the number of channel and subsite entry

                // create the string array with known OID
                String[] numOids = new String[2];
                numOids[0] = this.getAgentOID().retrieveOID("scChlFaultNumOfEntries");
                numOids[1] = this.getAgentOID().retrieveOID("scSubsiteFaultNumOfEntries");

                SwdlLogger.info(FILENAME, "The SC (" + this.getIpAddr() + ") contacted is the Active SC");
                // 0xA0: SNMP GetRequest PDU
                asyncRequestId = PnmSnmp.snmpAsyncGet(this.getIpAddr(), numOids, (byte) -96, this);

                discoveryId = this.setSubsystemAttributes(applicationId, aliasName, subsystemType, identifier, asyncRequestId);
            } else if (retValNmaRedAgntState == 2) {
                // standby state, try the alternative SC
                SwdlLogger.warn(FILENAME, "The SC (" + this.getIpAddr() + ") contacted is the stand-by SC");
                asyncRequestId = -1;
            } else {
                SwdlLogger.warn(FILENAME, "nmaRedAgntState = " + getValue[0]);
                asyncRequestId = -1;
            }
        } else {
            SwdlLogger.warn(FILENAME, "Request for nmaredAgentState returned an error for SC " + this.getIpAddr()
                    + ": Report failure SNMP code - " + retValNmaRedAgntStateOid);
            asyncRequestId = -1;
        }

        // Try the backup address if the primary failed, and it hasn't been tried yet.
        if (asyncRequestId == -1) {
            // Failover happens at most once. backupTried is set before the recursive call, so a
            // second failure on the swapped address ends here. It reports -1 to the callback and
            // throws instead of recursing again. A null backup address fails here at once in the
            // same way.
            if (this.backupTried || this.backupIpAddr == null) {
                this.buildRequestComplete(-1);
                throw new RSBuilderException("Building the subsystem failed: "
                    + "None of " + this.backupIpAddr + " and " + this.getIpAddr() + " Site Controllers is active!");
            }
            // Swap the primary and backup addresses
            this.backupIpAddr = swapIpAddresses(this.backupIpAddr);
            this.backupTried = true;

            // Recursively call the method to try the back IP Address
            discoveryId = this.buildSubSystem(applicationId, aliasName, subsystemType, identifier);
        }

        return discoveryId;
    }

    /**
     * 
     * Callback used by the SubSystem Discovery Engine to notify the Generator that the number of
     * channels and subsites have been retrieved.
     * 
     * @param values requested OIDs
     * @param nextOid string array which contains the number of channels and subsites
     * @param requestId request ID of the request
     */
    @Override
    public void requestComplete(String[] values, String[] nextOid, int requestId) {

        // Site Controller redundancy support, have to remove from
        // the hashmap after the discovery is complete.
        SubsystemAttr ssAttr = null;

        int status = 1;
        // get channel number and subsite number from the string array
        int numOfChannelEntries = -1;
        int numOfSubsiteEntries = -1;

        // parsing value from an String array and convert them to integer
        try {
            // The indexes match the order of numOids in buildSubSystem: entry 0 answers
            // scChlFaultNumOfEntries and entry 1 answers scSubsiteFaultNumOfEntries. If parsing
            // throws, any count not yet assigned stays -1.
            numOfChannelEntries = Util.parseStringArrayEntry(nextOid, 0);
            numOfSubsiteEntries = Util.parseStringArrayEntry(nextOid, 1);
        } catch (Exception e) {
            SwdlLogger.error(FILENAME, "Parsing value from integer array failed ! - "
                    + "either no of ChannelEntries /  subsiteEntries ");
        }

        // Create the ChannelInformation class and populate it
        ChannelInformation channelInfo = new ChannelInformation();
        status = createChannelInformation(channelInfo, numOfChannelEntries);

        // Create the SubsiteInformation class and populate it if necessary
        SubsiteInformation subsiteInfo = new SubsiteInformation();
        if (status == 1) {
            status = createSubsiteInformation(subsiteInfo, numOfSubsiteEntries);
        }

        // construct the subsystem (prime site for SC)
        if (status == 1) {
            // Attributes are removed only after both counts produced information. From here on
            // ssAttr is non-null in every status == 1 block, because a null sets status to 0.
            ssAttr = this.removeRequest(requestId);
            if (ssAttr != null) {
                try {
                    super.buildSubSystem(ssAttr.ssId, ssAttr.ssAlias, ssAttr.ssType, ssAttr.getSiteInfo());
                } catch (RSBuilderException e) {
                    SwdlLogger.error(FILENAME, "Failed to build subsystem");
                    status = 0; // not ok
                }
            } else {
                status = 0; // not ok
            }
        }

        // determine the agentOIDs to be used for this subsystem
        // record for later use
        if (status == 1) {
            status = this.storeAgentOIDForSubsystem(ssAttr);
        }

        // now create prime site
        if (status == 1) {
            buildLan(0, "Prime Site", ssAttr.ssId, ssAttr.zoneId, ssAttr.subsiteId);
        }

        // now create Site Controller and site
        if (status == 1) {
            status = this.buildSiteControllers(ssAttr.zoneId, ssAttr.ssId);
        }

        if (status == 1) {
            status = this.buildNonPrimeLans(subsiteInfo.subsiteAliases, subsiteInfo.subsiteStates, subsiteInfo.subsiteInstances,
                numOfSubsiteEntries, ssAttr, 3);
        }

        // now create RDMs
        ArrayList errorNames = new ArrayList();
        boolean failedRdms = false;
        if (status == 1) {
            status = this.buildRDMs(numOfChannelEntries, ssAttr, errorNames);
            if (0 == status) {
                failedRdms = true;
            }
        }

        // now create channels and comparators for each subsite
        int comparatorStates[] = new int[Math.max(numOfChannelEntries, 0)];
        if (status == 1) {
            status = buildChannelsWithComparatorsAndLSS(channelInfo, ssAttr, numOfChannelEntries);

            if (status == 1 && this.redundantComparatorConfiguration) {
                // Only an already-connected result (2) from a standby comparator stops the loop. A
                // 0 just leaves comparatorStates[i] at 0, so no standby id is listed for that
                // channel.
                for (int i = 0; i < numOfChannelEntries; i++) {
                    comparatorStates[i] = buildAStandbyComparator(channelInfo.channelInstances.get(i), ssAttr);
                    if (2 == comparatorStates[i]) {
                        status = 2;
                        break;
                    }
                }
            }

            SwdlLogger.info(FILENAME, "Number of Subsite entries= " + numOfSubsiteEntries + ". Number of Configured Subsites= "
                    + this.getNumOfConfiguredSubsites());
            SwdlLogger.info(FILENAME, "Number of Channel entries= " + numOfChannelEntries + ". Number of Configured Channels= "
                    + this.getNumOfConfiguredChannels());
        }

        // create GUI devices
        if (status == 1) {
            // GUI devices are built only when at least one channel and one subsite are configured;
            // otherwise the build ends with -3.
            if ((this.getNumOfConfiguredChannels() != 0) && (this.getNumOfConfiguredSubsites() != 0)) {
                // Not all of the SSi by SNMP devices will need to implement this method.
                this.buildGUI(channelInfo, subsiteInfo, ssAttr, comparatorStates);
            } else {
                this.buildRequestComplete(-3);
            }
        } else if (2 == status) {
            this.buildRequestComplete(-7);
        } else if (16 == status) {
            this.buildRequestComplete(-8);
        } else if (failedRdms) {
            this.buildRequestComplete(-5, errorNames);
        } else {
            this.buildRequestComplete(-1);
        }
    }

    private int buildChannelsWithComparatorsAndLSS(ChannelInformation channelInfo, SubsystemAttr ssAttr, int numOfChannelEntries) {
        int status = 1;

        for (int i = 0; i < numOfChannelEntries; i++) {

            // Assume the channel is owned by the prime unless it is owned
            // by a hidden LAN. If it is owned by a hidden LAN, create
            // a channel here. If they are all hidden, however, don't
            // create any channels.
            if (channelInfo.channelStates.get(i).intValue() != 3) {
                // Update the number of configured channels
                this.incrementConfiguredChannels();

                // Create a channel
                status = buildAChannel(channelInfo.channelInstances.get(i), channelInfo.channelAliases.get(i), ssAttr);
                if (status == 1) {
                    // Create a comparator
                    status = buildAComparator(channelInfo.channelInstances.get(i), ssAttr);
                }
                if (status == 1) {
                    // Create an LSS, they aren't necessarily present on every subsystem
                    status = buildAnLSS(channelInfo.channelInstances.get(i), ssAttr);
                }
            }
            // The loop stops at the first status other than 1. A hidden channel (state 3) leaves
            // status unchanged.
            if (status != 1) {
                break;
            }
        }
        return status;
    }

    /**
     * 
     * Callback invoked by the SubSystem Discovery Engine when a request fails.
     * 
     * @param requestFailId error ID
     * @param requestId request ID
     */
    @Override
    public void requestFail(int requestFailId, int requestId) {
        SwdlLogger.error(FILENAME, "In method requestFail with failId of " + requestFailId + " and requestId of " + requestId);

        // If the request failed, and the backup hasn't been tried yet
        // and the backup exists, try the backup.
        if (!this.backupTried && this.backupIpAddr != null) {
            SwdlLogger.warn(FILENAME, "Primary agent (SC1) failed, try backup");
            // If no attributes were registered for requestId, ssAttr is null. Reading its fields
            // below then ends in the generic Exception catch, which reports -1.
            SubsystemAttr ssAttr = this.removeRequest(requestId);

            // Swap the primary and backup addresses
            this.backupIpAddr = swapIpAddresses(this.backupIpAddr);
            this.backupTried = true;
            try {
                int discoveryId = this.buildSubSystem(ssAttr.ssId, ssAttr.ssAlias, ssAttr.ssType, ssAttr.getSiteInfo());

                // Registering the attributes under the new discovery id lets the completion
                // callback for the retried request find them with removeRequest.
                if (discoveryId != -1) {
                    this.addRequest(discoveryId, ssAttr);
                } else {
                    this.buildRequestComplete(-1);
                }
            } catch (RSBuilderException e) {
                this.buildRequestComplete(-1);
            } catch (Exception e) {
                SwdlLogger.warn(FILENAME, "Catch an exception - " + e);
                this.buildRequestComplete(-1);
            }
        } else {
            this.removeRequest(requestId);
            this.buildRequestComplete(-1);
        }
    }

    private void buildGUI(ChannelInformation channelInfo, SubsiteInformation subsiteInfo, SubsystemAttr ssAttr, int[] comparatorState) {
        // This method is used to build all of the resources necessary to create the
        // GUI used to perform software upgrades. It builds a collection of device
        // information that will be used by the update manager.

        // First step, a list of all configured channels must be constructed; this
        // list will also contain standby comparator channel ids (where a 100 is added
        // to a channel id indicating standby comparator)
        Integer[] comparatorStandbyChannels = new Integer[this.getNumOfConfiguredChannels() * 2];
        // Arrays.asList returns a fixed-size view, so adding to or removing from
        // configuredChannels throws UnsupportedOperationException.
        List<Integer> configuredChannels = Arrays.asList(prepareConfiguredChannelsAndStandbyComparator(channelInfo, comparatorState,
            comparatorStandbyChannels));

        // Second step, a list of all configured subsites must be constructed
        List<Integer> configuredSubsites = prepareConfiguredSubsites(subsiteInfo, 3);

        // Third step, a SubsystemValidationInfo object
        SubsystemValidationInfo info = this.createSubsystemValidationInfo(ssAttr, SubSystemType.SIMULCAST);

        // Fourth step, develop a highest channel and a control channel, which are attributes of the prime lan object.
        int highestChannel = this.getHighesetChannel(configuredChannels);
        int controlChannel = this.getControlChannel(ssAttr.zoneId, ssAttr.siteId, ssAttr.subsiteId);
        this.setHighestAndControlChannels(ssAttr, highestChannel, controlChannel);

        SwdlLogger.info(FILENAME, "Building the SubsystemValidationInfo class with highest channel: " + highestChannel
                + " and control channel: " + controlChannel);

        // Fifth step, build the prime LAN.
        buildPrimeLan(info, highestChannel, controlChannel, Arrays.asList(comparatorStandbyChannels));

        // Sixth step, now go through and add the various devices the chanBldr found.
        boolean failedRdms = false;
        Iterator subsiteIter = configuredSubsites.iterator();
        int currentKey = 1;

        Lan ssLan = null;
        while (subsiteIter.hasNext()) {
            currentKey = ((Integer) subsiteIter.next()).intValue();
            // Subsite keys are 1-based while subsiteAliases is 0-based; key 1 reads alias index 0.
            DeviceCollection devColl = new DeviceCollection(subsiteInfo.subsiteAliases.get(currentKey - 1), SubsystemValidationInfo.LANNAME + "-"
                    + Integer.valueOf(currentKey).toString());

            // Get the LAN for the subsystem for this SC
            ssLan = this.getLanForSubsystem(ssAttr, new Integer(currentKey));
            boolean dualLanSS = false;
            if (null != ssLan) {
                dualLanSS = ssLan.isDualLan();
            }
            if (this.prepareAndStoreRDMs(dualLanSS, info, currentKey, devColl)) {
                failedRdms = true;
            }

            // Retrieve the device type used for the devices of this subsite.
            DeviceType deviceType = DeviceType.instance(0);

            if (deviceType != null) {
                // Build the devices for the configured channels of this subsite.
                createAndStoreDevice(info, deviceType, configuredChannels, devColl, currentKey, highestChannel, controlChannel);
            }

            // Debug information about the name of the collection.
            SwdlLogger.info(FILENAME, "Checking the subsite alias of added DeviceCollection, name is " + devColl.getdisplayName()
                    + " and the unique ID for the ValidationManager hashtable is " + devColl.retrieveID());
        }

        // Now it is necessary to run the SubsystemValidationManager to do the minimum upgrade version check.
        new SubsystemValidationManager().SubsystemCheck(info);

        // Report whether any of the RDMs failed.
        if (failedRdms) {
            buildRequestComplete(-6, Boolean.TRUE);
        } else {
            buildRequestComplete(-6, Boolean.FALSE);
        }

        // Finally, complete the whole build request!
        buildRequestComplete(0);
    }

    private void buildPrimeLan(SubsystemValidationInfo info, int highestChannel, int controlChannel, List<Integer> standbyComparatorChannelIds) {
        DeviceCollection devColl = new DeviceCollection(SubsystemValidationInfo.PRIMELANNAME, SubsystemValidationInfo.PRIMELANNAME);
        // Ids 1, 2 and 3 match the device ids given to buildIPDevice in buildSiteControllers.
        Integer[] siteControllers = { new Integer(1), new Integer(2) };
        createAndStoreDevice(info, DeviceType.instance(1), Arrays.asList(siteControllers), devColl, 0, 0, 0);
        if (geoRedundancyFlag) {
            Integer[] geoController = { new Integer(3) };
            createAndStoreDevice(info, DeviceType.instance(1), Arrays.asList(geoController), devColl, 0, 0, 0);
        }
        createAndStoreDevice(info, DeviceType.instance(2), standbyComparatorChannelIds, devColl, 0,
            highestChannel, controlChannel);
    }

    private Integer[] prepareConfiguredChannelsAndStandbyComparator(ChannelInformation channelInfo, int[] comparatorState,
            Integer[] comparatorStandbyChannels) {
        // The primary difference between this method and configuredChannels is that this one contains unconfigured
        // comparator standby channels in addition to 'real' channels. configuredChannels is used for any operations
        // other than comparator construction...if only configured channels were used for comparator construction, it
        // would be necessary to keep track of the number of comparator standbys which are not configured. A 100 is
        // added to a channel id indicating a standby specifically exists on that channel.
        Integer[] configuredChannels = new Integer[this.getNumOfConfiguredChannels()];
        int currentChannelIndex = 0;
        for (int i = 0, size = channelInfo.channelInstances.size(); i < size; i++) {
            if (channelInfo.channelStates.get(i).intValue() != 3) {
                configuredChannels[currentChannelIndex] = channelInfo.channelInstances.get(i);

                // For every channel, the channel id is stored at the even index and the standby comparator id
                // at the following odd index. Where the standby comparator is not configured, that value
                // stays null so it can be skipped and not created.
                comparatorStandbyChannels[currentChannelIndex * 2] = channelInfo.channelInstances.get(i);

                if (1 == comparatorState[i]) {
                    // Adding 100 to the channelId indicates using the standby comparator instead of an active one.
                    comparatorStandbyChannels[(currentChannelIndex * 2) + 1] = channelInfo.channelInstances.get(i) + 100;
                }
                currentChannelIndex++;
            }
        }
        return configuredChannels;
    }

    /**
     * 
     * This method creates the primary and backup Site Controller as Simulcast devices
     * 
     * @return whether the operation succeeded or not as an int.
     */
    private int buildSiteControllers(int zoneId, int siteId) {
        SwdlLogger.info(FILENAME, "Building site controllers for zone " + zoneId + " site " + siteId);
        int status = 1; // ok

        // since there will be no subsites in site controller, create arrays of size 0
        int[] subsiteAlias = new int[0];

        SubSystemType ssType = SiteStateDB.getInstance().getSite(zoneId, siteId, -1).getSubSystemType();

        String resolveName = IPPlan.getDnsName(ssType, 1, zoneId, siteId, 0, 1);
        try {
            String deviceIpAddr = this.buildIPDevice(1, "Primary Site Controller", 1, resolveName, 0, siteId, zoneId,
                subsiteAlias, -1);
            // Determine which one among primary and secondary site controllers is the main and second controller and assign them accordingly
            SubSystem subSystem = SiteStateDB.getInstance().getSite(zoneId, siteId, -1).getSubSystem();
            Lan primeLan = subSystem.getPrimeLan();
            // The key is the prime LAN instance id plus device id 1, the id passed to
            // buildIPDevice above; the two must stay equal.
            Device primaryDevice = primeLan.getDevice(primeLan.getInstanceId() + "." + 1);
            // After a failover the active SC is the one at the backup address, so the primary
            // device becomes the second controller. The secondary branch below mirrors this
            // choice.
            if (!this.backupTried) { // Check whether it is trying the primary or the secondary SC
                SwdlLogger.info(FILENAME, "Primary Site Controller is the main controller");
                subSystem.setMainController(primaryDevice);
            } else {
                SwdlLogger.info(FILENAME, "Primary Site Controller is the second controller");
                subSystem.setSecondController(primaryDevice);
            }

            // The geo redundancy flag comes only from the primary SC's configuration. It decides
            // whether device 3 is built below and listed by buildPrimeLan.
            if (OIDScConfig.getInstance().getGeoRedundancy(deviceIpAddr)) {
                this.geoRedundancyFlag = true;
                SiteStateDB.getInstance().getSite(zoneId, siteId, -1).setGeoRedundant(true);
            }
        } catch (RSBuilderAlreadyConnectedException e) {
            SwdlLogger.error(FILENAME, "Cannot connect to Zone " + zoneId + " Site " + siteId
                    + ". Already connected to " + resolveName + " in single device mode.");
            status = 2; // alert that the problem is already connected
        } catch (RSBuilderException e) {
            SwdlLogger.error(FILENAME, "Failed to build primary site controller");
            status = 0; // not ok
        }

        // No need to try to build the secondary SC if the primary was not built;
        // shortcut out if the primary build failed (ie, status != 1).
        if (status == 1) {
            resolveName = IPPlan.getDnsName(ssType, 1, zoneId, siteId, 0, 2);
            String deviceIpAddr = null;
            try {
                deviceIpAddr = IPPlan.resolveDNS(resolveName, SubSystemType.SIMULCAST);
            } catch (UnknownHostException e) {
                SwdlLogger.error(FILENAME, "Failed to resolve address of secondary site controller " + resolveName);
                status = 0; // not ok
            }

            SwdlLogger.info(FILENAME, "Resolved deviceIpAddr " + resolveName + " as " + deviceIpAddr);

            if (status == 1) {
                String[] oid = new String[1];
                Object[] val = new Object[1];
                oid[0] = ".1.3.6.1.4.1.161.3.5.6.10.0";
                // This get decides whether a secondary SC exists at all. No answer is not an
                // error: status stays 1 and no secondary device is created.
                if (PnmSnmp.snmpGet(deviceIpAddr, oid, val) == 0) {
                    try {
                        // try building the backup address
                        this.buildIPDevice(2, "Secondary Site Controller", 1, resolveName, 0, siteId, zoneId,
                            subsiteAlias, -1);
                        // Determine which one among primary and secondary site controllers is the main and second controller and assign them accordingly
                        SubSystem subSystem = SiteStateDB.getInstance().getSite(zoneId, siteId, -1).getSubSystem();
                        Lan primeLan = subSystem.getPrimeLan();
                        // Device id 2 here must match the id passed to buildIPDevice just above.
                        Device secondaryDevice = primeLan.getDevice(primeLan.getInstanceId() + "." + 2);
                        if (this.backupTried) { // Check whether it is trying the primary or the secondary SC
                            SwdlLogger.info(FILENAME, "Secondary Site Controller is the main controller");
                            subSystem.setMainController(secondaryDevice);
                        } else {
                            SwdlLogger.info(FILENAME, "Secondary Site Controller is the second controller");
                            subSystem.setSecondController(secondaryDevice);
                        }
                    } catch (RSBuilderException e) {
                        SwdlLogger.error(FILENAME, "Failed to build secondary site controller");
                        status = 0; // not ok
                    }
                } else {
                    SwdlLogger.warn(FILENAME, "Secondary site controller does not exist and object instance will not be created");
                }
            }
        }
        if (status == 1 && geoRedundancyFlag) {
            resolveName = IPPlan.getDnsName(ssType, 1, zoneId, siteId, 0, 3);
            try {
                String deviceIpAddr = this.buildIPDevice(3, "GeoRedundant Site Controller", 1, resolveName, 0, siteId,
                    zoneId, subsiteAlias, -1);
                if (!OIDScConfig.getInstance().getGeoRedundancy(deviceIpAddr)) {
                    SwdlLogger
                            .error(FILENAME,
                                    "Failed to build GeoRedundant Site Controller, 3rd Site Controller did not return scSiteGeoRedundancy set to true");
                    // requestComplete reports this status to the callback as -8.
                    status = 16;
                }
            } catch (RSBuilderException e) {
                SwdlLogger.error(FILENAME, "Failed to build GeoRedundant Site Controller");
                status = 0; // not ok
            }
        }
        return status;
    }

    private int buildAComparator(Integer channelId, SubsystemAttr ssAttr) {
        // Create a comparator
        int status = 1; // ok

        // determine the class attribute from the Device Type object
        String displayName = DeviceType.instance(2).getDisplayName();

        SwdlLogger.info(FILENAME, "Building a " + displayName + " for zone " + ssAttr.zoneId + " site " + ssAttr.ssId + " channel "
                + channelId);

        // comparator device ids start at 3
        int deviceId = 3 + channelId.intValue();

        String displayLabel = displayName + " " + channelId;
        int[] dependentDevices = new int[1];
        dependentDevices[0] = channelId;
        String resolveName = IPPlan.getDnsName(ssAttr.ssType, 2, ssAttr.zoneId, ssAttr.ssId, 0, channelId.intValue());

        try {
            String deviceIpAddr = this.buildIPDevice(deviceId, displayLabel, 2, resolveName, 0, ssAttr.ssId,
                ssAttr.zoneId, dependentDevices, -1);

            // build a temporary IPDevice with the IP address of this build

            IPDevice tempIPDevice = new IPDevice(1, "Comparator", 2, deviceIpAddr, null);

            Integer redundancy = tempIPDevice.getCmRedundancy();
            // A single comparator reporting anything other than NON_REDUNDANT turns on standby
            // comparator building for every channel in requestComplete. A null redundancy leaves
            // the flag as it was.
            if ((null != redundancy) && (ObjectIds.cmRedundancy.NON_REDUNDANT.getValue() != redundancy.intValue())) {
                this.redundantComparatorConfiguration = true;
            }

            // The Summit check is repeated on each comparator until it gives a definite answer. -1
            // means undetermined and leaves comparatorChecked false, so the next comparator is
            // asked.
            if (!this.comparatorChecked) {
                // not initialized

                // if it is a Summit Comparator, the result can be 0 or 1
                this.ipSimulcastFlag = tempIPDevice.isSummitComparator();

                if (this.ipSimulcastFlag != -1) {
                    // it is definite
                    SimulcastIPPlan.setIPSimulcastFlag(ipSimulcastFlag != 0);
                    this.comparatorChecked = true;
                }
            }
        } catch (RSBuilderAlreadyConnectedException e) {
            SwdlLogger.error(FILENAME, "Cannot connect to Zone " + ssAttr.zoneId + " Site " + ssAttr.ssId
                    + ". Already connected to " + displayName + " with id "
                    + deviceId + " in single device mode.");
            status = 2; // alert that the problem is already connected
        } catch (RSBuilderException e) {
            // don't have to do anything. The attempt failed.
            // If the device exists, it should have been retrieved from
            // the SSi/DeviceDB. 
            SwdlLogger.error(FILENAME, "Failed to build " + displayName + " with id " + deviceId);
            status = 0; // bad
        }
        return status;
    }

    private int buildAStandbyComparator(Integer channel, SubsystemAttr ssAttr) {
        // Create a comparator
        int status = 1; // ok

        // determine the class attribute from the Device Type object
        String displayName = DeviceType.instance(2).getDisplayName();

        SwdlLogger.info(FILENAME, "Building a standby " + displayName + " for zone " + ssAttr.zoneId + " site " + ssAttr.ssId
                + " channel " + channel);

        // use 100 for standby instance ID so the IP Plan does not overlap with
        // the active comparators
        int deviceId = 2 + channel + 100;
        String displayLabel = displayName + " " + channel + "b";
        int[] dependentDevices = new int[1];
        dependentDevices[0] = channel;
        String resolveName = IPPlan.getDnsName(ssAttr.ssType, 2, ssAttr.zoneId, ssAttr.ssId, 0, channel + 100);

        try {
            String deviceIpAddr = this.buildIPDevice(deviceId, displayLabel, 2, resolveName, 0, ssAttr.ssId,
                ssAttr.zoneId, dependentDevices, ssAttr.subsiteId);

            if (!this.comparatorChecked) {
                IPDevice tempIPDevice = new IPDevice(1, "Comparator", 2, deviceIpAddr, null);
                this.ipSimulcastFlag = tempIPDevice.isSummitComparator();
                // Only a definite 0 or 1 is passed on; any other result leaves the check open for
                // the next comparator.
                if ((this.ipSimulcastFlag == 0) || (this.ipSimulcastFlag == 1)) {
                    SimulcastIPPlan.setIPSimulcastFlag(ipSimulcastFlag != 0);
                    this.comparatorChecked = true;
                }

            }
        } catch (RSBuilderAlreadyConnectedException e) {
            SwdlLogger.error(FILENAME, "Cannot connect to Zone " + ssAttr.zoneId + " Site " + ssAttr.ssId
                    + ". Already connected to " + displayName + " in single device mode.");
            status = 2; // alert that the problem is already connected
        } catch (RSBuilderException e) {
            // don't have to do anything. The attempt failed.
            // If the device exists, it should have been retrieved from
            // the SSi/DeviceDB. 
            SwdlLogger.info(FILENAME, "Cannot build standby comparator" + displayName + " with id " + deviceId);
            status = 0; // bad
        }
        return status;
    }

    @Override
    public boolean recognizeSysDecription(int sysDesc) {
        // Only system description 2 is handled by this builder.
        return sysDesc == 2;
    }

    private boolean comparatorChecked = false;

    /**
     * -1 means the comparator type is not yet known; 0 and 1 are the definite answers passed to
     * SimulcastIPPlan.
     */
    private int ipSimulcastFlag = -1;

    private boolean redundantComparatorConfiguration = false;

    private boolean geoRedundancyFlag = false;

    private String backupIpAddr;

    /**
     * Nothing in this class resets it; it turns true once a failover to the other SC has started.
     */
    private boolean backupTried = false;

    /**
     * getClass() gives the runtime class, so a subclass logs under its own name.
     */
    private final String FILENAME = this.getClass().getSimpleName();
}
