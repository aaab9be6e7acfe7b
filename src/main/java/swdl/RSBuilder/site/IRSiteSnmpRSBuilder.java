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
 * This is a builder class that retrieves necessary information from the
 * Redundant Agent MIB via SNMP to build all of the pieces of an SiteStateDB
 * Subsystem/Site.
 * 
 */
public class IRSiteSnmpRSBuilder extends RSBuilder<IRSiteSnmpRSBuilder> implements
        SwdlConstants, nmaRedAgntConstants {

    /**
     * Host of the second site controller. After a swap it holds whichever controller is not
     * currently in use.
     */
    private String backupIpAddr;

    /**
     * Set once the second controller has been tried, and never reset here, so each builder
     * instance fails over at most once. Later it decides which controller becomes the main one.
     */
    private boolean backupTried = false;

    /**
     * Tag used on every log line from this builder.
     */
    private final String FILENAME = this.getClass().getSimpleName();

    public IRSiteSnmpRSBuilder(SubsystemIdentifier siteInfo, RSBuilderCallbackIF cbi, int agtId) {
        super(cbi, agtId);
        initializeIpAddresses(siteInfo);
    }

    @Override
    protected void initializeIpAddresses(SubsystemIdentifier siteInfo) {
        // The last argument picks the controller: 1 is the first site controller and 2 is the
        // second.
        setIpAddr(IPPlan.getDnsName(SubSystemType.IRSITE, DeviceTypeConstantInformation.ISC, siteInfo.getZoneId(),
                siteInfo.getSiteId(), 0, 1));
        backupIpAddr = IPPlan.getDnsName(SubSystemType.IRSITE, DeviceTypeConstantInformation.ISC, siteInfo.getZoneId(),
                siteInfo.getSiteId(), 0, 2);
    }

    @Override
    protected void initializeAgentOID() throws RSBuilderException {
        // Both controllers are queried through the same agent OID table, so it is set to 1 before
        // any OID lookup.
        setAgentOID(1);
    }

    /**
     * Builds a site from the Active Site Controller (which is determined by
     * querying the two controllers)
     */
    @Override
    public int buildSubSystem(final int ssId, final String ssAlias, final SubSystemType ssType,
            final SubsystemIdentifier siteInfo) throws RSBuilderException {
        SwdlLogger.info(FILENAME, "In method buildSubSystem with subsystem id of " + ssId
                + ", subsystem alias of " + ssAlias + ", subsystem type of " + ssType
                + ", and zone id of " + siteInfo.getZoneId());
        int reqId = 0;

        // verify the subsystem type
        if (null == ssType) {
            SwdlLogger
                    .error(FILENAME,
                            "Attempted to create invalid subsystem type. Subsystem is invalid");
            throw new RSBuilderException("Building the subsystem failed: Incompatible subsystem type!");
        }

        // check agentState using the IP address of the first controller
        SwdlLogger.info(FILENAME, "In method buildSubSystem ready to call getByName for "
                + getIpAddr());
        // The address is resolved before the synchronous get, so a host that cannot be resolved
        // fails here rather than inside the SNMP call.
        resolveIpAddress(getIpAddr(), SubSystemType.IRSITE);
        // This is the redundant agent state object. Only a controller that reports itself active
        // is used to build the site.
        String[] snmpGetAgentRequestString = { ".1.3.6.1.4.1.161.3.5.5.2.0" };
        Object[] snmpGetAgentRequestResult = new Object[snmpGetAgentRequestString.length];

        // A result of 0 means the get succeeded and snmpGetAgentRequestResult[0] holds the state
        // value.
        int snmpGetResult = PnmSnmp.snmpGet(getIpAddr(), snmpGetAgentRequestString, snmpGetAgentRequestResult);
        // id of the asynchronous request, -1 when no active agent was found
        int asyncReqId;
        if (snmpGetResult == 0) {
            SwdlLogger.info(FILENAME, "The SC (" + getIpAddr()
                    + ") has responded to the redAgentState request");
            // State 1 is treated as the active agent and 2 as stand-by. Any other value is handled
            // like a failure.
            if (((Integer) snmpGetAgentRequestResult[0]).intValue() == 1) {
                initializeAgentOID();

                // send a request to the agent that is determined to be the
                // active agent
                String[] oids = new String[1];
                // The channel fault table entry count is requested asynchronously. requestComplete
                // parses entry 0 of the reply as the number of channels.
                oids[0] = getAgentOID().retrieveOID("scChlFaultNumOfEntries");

                asyncReqId = PnmSnmp.snmpAsyncGet(getIpAddr(), oids, (byte) 0xa0, this);
                // The attributes are recorded under the async request id so requestComplete can
                // find them again with removeRequest.
                reqId = setSubsystemAttributes(ssId, ssAlias, ssType, siteInfo, asyncReqId);

            } else if (((Integer) snmpGetAgentRequestResult[0]).intValue() == 2) {
                // this is the stand-by agent and it is not setup to answer
                // active requests
                SwdlLogger.warn(FILENAME, "The SC (" + getIpAddr()
                        + ") contacted is the stand-by SC");
                asyncReqId = -1;
            } else {
                // unexpected agent state
                SwdlLogger.warn(FILENAME, "nmaRedAgntState = "
                        + snmpGetAgentRequestResult[0]);
                asyncReqId = -1;
            }
        } else {
            SwdlLogger.warn(FILENAME, "Request for nmaredAgentState returned an error for SC "
                    + getIpAddr() + ": Report failure SNMP code - " + snmpGetResult);
            asyncReqId = -1;
        }
        // Use the second controller if the first one failed to determine active
        if (-1 == asyncReqId) {
            // The first controller has already been tried, so a second miss ends the build instead
            // of recursing again.
            if (backupTried || null == backupIpAddr) {
                throw new RSBuilderException("Building the subsystem failed: "
                        + "Unable to determine the Active Site Controller!");
            }
            // The two addresses are swapped so getIpAddr() now returns the second controller for
            // the recursive call.
            backupIpAddr = swapIpAddresses(backupIpAddr);
            backupTried = true;
            // The recursion runs at most once because backupTried is already set. Its request id
            // replaces the 0 from this attempt.
            reqId = buildSubSystem(ssId, ssAlias, ssType, siteInfo);
        }
        return reqId;
    }

    /**
     * Called when a request for building the subsystem is complete.
     */
    @Override
    public void requestComplete(String[] oidList, String[] valueList, int reqId) {
        SwdlLogger.info(FILENAME, "In method requestComplete with request id of " + reqId);

        SubsystemAttr subsystemAttr = null;

        // If parsing fails this stays -1, and the channel loop then runs zero times.
        int numOfChlEntries = -1;
        try {
            numOfChlEntries = Util.parseStringArrayEntry(valueList, 0);

        } catch (Exception e) {
            SwdlLogger
                    .error(
                            FILENAME,
                            "Parsing value from integer array failed ! - either no of ChannelEntries /  subsiteEntries ");
        }

        // obtain channel states, Aliases etc..
        // instances where a channel should not be created are marked as not present
        ChannelInformation chInfo = new ChannelInformation();
        // buildStatus follows the same codes used throughout: 1 is success, 2 is already
        // connected, anything else is failure. Each later step runs only while it is still 1.
        int buildStatus = createChannelInformation(chInfo, numOfChlEntries);
       
        // determine if the subsystem build should proceed
        if (buildStatus == 1) {
            // The request is removed here, so a reply whose id this builder did not register gets
            // a null and the build fails.
            subsystemAttr = removeRequest(reqId);
            // Add subsystem for only those subsystem requests which were requested from this
            // class.
            if (null != subsystemAttr) {
                try {
                    super.buildSubSystem(subsystemAttr.getSsId(), subsystemAttr.getSsAlias(),
                            subsystemAttr.getSsType(), subsystemAttr.getSiteInfo());
                } catch (RSBuilderException e) {
                    SwdlLogger.error(FILENAME, "Failed to build subsystem");
                    buildStatus = 0;
                }
            } else {
                buildStatus = 0;
            }
        }

        // store the agent OID to the site
        if (buildStatus == 1) {
            // This needs the subsystem created just above, so it must come after
            // super.buildSubSystem.
            buildStatus = storeAgentOIDForSubsystem(subsystemAttr);
        }

        // create Site level attributes
        if (buildStatus == 1) {
            // The prime LAN is created with id 0. The controller devices are looked up in it
            // afterwards.
            buildLan(0, "Prime Site", subsystemAttr.getSsId(), subsystemAttr.getZoneId(),
                    subsystemAttr.getSubsiteId());
        }

        // create the Site Controller instances (this code should be called after
        // Lans/Sites are created as it requires Lans/Sites to exist)
        if (buildStatus == 1) {
            // The controllers must exist before the repeaters because they take device ids 1 and
            // 2.
            buildStatus = buildIntelliSiteControllers(subsystemAttr.getZoneId(), subsystemAttr
                    .getSsId());
        }

        // create device instances based on the number of channels
        if (buildStatus == 1) {
            buildStatus = createChannelAndRepeaters(chInfo, subsystemAttr, numOfChlEntries);
            SwdlLogger
                    .info(FILENAME, "Number of Channel entries= " + numOfChlEntries
                            + ". Number of Configured Channels= " + getNumOfConfiguredChannels());
        }

        // send request completion signal
        if (buildStatus == 1) {
            // A site with no configured channels is still kept and reported as UNCONFIGURED rather
            // than failed.
            if (getNumOfConfiguredChannels() == 0) {
                // if no channels have been created, the site should still exist
                buildRequestComplete(RequestStatus.UNCONFIGURED);
            } else {
                // buildGUI sends the completion signal itself on this path.
                buildGUI(chInfo, subsystemAttr);
            }

        } else if (2 == buildStatus) {
            buildRequestComplete(RequestStatus.ALREADY_CONNECTED);
        } else {
            buildRequestComplete(RequestStatus.FAILED);
        }
    }

    /**
     * Called when an SNMP request fails
     */
    @Override
    public void requestFail(int failId, int reqId) {
        SwdlLogger.error(FILENAME, "In method requestFail with failId of " + failId + " and requestId of " + reqId);

        SubsystemAttr subsystemAttr = null;

        // if the backup was already tried or does not exist the request fails,
        // otherwise retry with the other SC
        if (backupTried || null == backupIpAddr) {
            // The pending request is dropped even though there is nothing to retry.
            removeRequest(reqId);
            buildRequestComplete(RequestStatus.FAILED);
        } else {
            // retry with the alternate ip address
            SwdlLogger.warn(FILENAME, "Primary agent failed, trying the backup agent");
            subsystemAttr = removeRequest(reqId);
            // This swaps to the other controller before retrying, the same way buildSubSystem
            // does.
            backupIpAddr = swapIpAddresses(backupIpAddr);
            backupTried = true;
            try {
                // The retry starts a fresh synchronous state check. It throws if the other
                // controller is not active either.
                final int backupReq = buildSubSystem(subsystemAttr.getSsId(), subsystemAttr
                        .getSsAlias(), subsystemAttr.getSsType(), subsystemAttr.getSiteInfo());
                if (backupReq != RequestStatus.FAILED.getCode()) {
                    // The attributes are registered again under the new request id so the retry's
                    // reply is accepted in requestComplete.
                    addRequest(backupReq, subsystemAttr);
                } else {
                    buildRequestComplete(RequestStatus.FAILED);
                }

            } catch (RSBuilderException e) {
                buildRequestComplete(RequestStatus.FAILED);
            } catch (Exception e) {
                SwdlLogger.warn(FILENAME, "Catch an exception - " + e);
                buildRequestComplete(RequestStatus.FAILED);
            }
        }
    }

    /**
     * This method configures and creates the instances of the primary and, if present,
     * the secondary Site Controller
     * 
     * @return a success flag
     */
    private int buildIntelliSiteControllers(int zoneId, int siteId) {

        SwdlLogger.info(FILENAME, "Building site controllers for zone " + zoneId + " site "
                + siteId);
        int buildStatus = 1;
        // Site controllers carry no channels, so an empty channel list is passed.
        int[] dummyArray = new int[0];

        // determine the subsystem type of the site we are building
        SubSystemType subsystemType = SiteStateDB.getInstance().getSite(zoneId, siteId, -1)
                .getSubSystemType();

        // create the primary site controller
        String deviceIpAddr = IPPlan.getDnsName(subsystemType, DeviceTypeConstantInformation.ISC, zoneId, siteId, 0, 1);

        try {
            buildIPDevice(1, "Primary Site Controller", DeviceTypeConstantInformation.ISC, deviceIpAddr, 0,
                    siteId, zoneId, dummyArray, -1);

            // Designate main and backup controllers in prime lan
            SubSystem sub = SiteStateDB.getInstance().getSite(zoneId, siteId,
                    -1).getSubSystem();
            Lan primeLan = sub.getPrimeLan();
            // Devices in the LAN are keyed as "<LAN instance id>.<device id>", so the primary
            // controller is "<id>.1".
            final Device primeScDevice = primeLan.getDevice(primeLan.getInstanceId() + "."
                    + 1);
            // if the backup was not needed the primary controller is the
            // active one, otherwise it is the second controller
            if (!backupTried) {
                SwdlLogger.info(FILENAME, "Primary Site Controller is the main controller");
                sub.setMainController(primeScDevice);
            } else {
                SwdlLogger.info(FILENAME, "Primary Site Controller is the second controller");
                sub.setSecondController(primeScDevice);
            }

        } catch (RSBuilderAlreadyConnectedException aex) {
            SwdlLogger.error(FILENAME, "Already connected: " + deviceIpAddr);
            buildStatus = 2;
        } catch (RSBuilderException e) {
            SwdlLogger.error(FILENAME, "Failed to build primary site controller");
            buildStatus = 0;
        }
        if (buildStatus == 1) {
            // next attempt to build the backup site controller IF it exists

            deviceIpAddr = IPPlan.getDnsName(subsystemType, DeviceTypeConstantInformation.ISC, zoneId, siteId, 0, 2);
            String inetAddr = null;

            try {
                // If the second controller's name cannot be resolved, the whole build fails, even
                // though a missing controller is otherwise tolerated.
                inetAddr = IPPlan.resolveDNS(deviceIpAddr, SubSystemType.IRSITE);
            } catch (UnknownHostException e) {
                SwdlLogger.error(FILENAME, "Failed to resolve address of secondary site controller "
                        + deviceIpAddr);
                buildStatus = 0;
            }
            SwdlLogger.info(FILENAME, "Resolved deviceIpAddr " + deviceIpAddr + " as " + inetAddr);
            if (buildStatus == 1) {
                // determine if the secondary exists by querying it:
                // if the request succeeds the controller exists and its instance
                // is created, if the request fails it is considered not present

                String[] snmpGetAgentRequestString = { ".1.3.6.1.4.1.161.3.5.6.10.0" };
                Object[] snmpGetAgentRequestResult = new Object[snmpGetAgentRequestString.length];

                // if the snmpGet is successful then the secondary exists
                if (0 == PnmSnmp.snmpGet(inetAddr, snmpGetAgentRequestString, snmpGetAgentRequestResult)) {
                    try {
                        buildIPDevice(2, "Secondary Site Controller", DeviceTypeConstantInformation.ISC,
                                deviceIpAddr, 0, siteId, zoneId, dummyArray,
                                -1);

                        // Designate main and backup controllers in prime lan
                        SubSystem sub = SiteStateDB.getInstance().getSite(zoneId,
                                siteId, -1).getSubSystem();
                        Lan primeLan = sub.getPrimeLan();
                        final Device secondaryScDevice = primeLan.getDevice(primeLan
                                .getInstanceId()
                                + "." + 2);
                        // When the backup was tried, the secondary is the main controller;
                        // otherwise it is the second controller.
                        if (backupTried) {
                            SwdlLogger.info(FILENAME,
                                    "Secondary Site Controller is the main controller");
                            sub.setMainController(secondaryScDevice);
                        } else {
                            SwdlLogger.info(FILENAME,
                                    "Secondary Site Controller is the second controller");
                            sub.setSecondController(secondaryScDevice);
                        }

                    } catch (RSBuilderException e) {
                        SwdlLogger.error(FILENAME, "Failed to build secondary site controller");
                        buildStatus = 0;
                    }
                } else {
                    SwdlLogger
                            .warn(FILENAME,
                                    "Secondary site controller does not exist and object instance will not be created");
                }
            }
        }
        return buildStatus;
    }

    /**
     * This method builds an IntelliSite Repeater for the specified channel
     * 
     * @return a success flag
     */
    private int buildAnIntelliRepeater(Integer chId, final SubsystemAttr subsystemAttr) {

        String deviceDispName = DeviceTypeConstantInformation.ISR.getDisplayName();
        SwdlLogger.info(FILENAME, "Building a " + deviceDispName + " for zone "
                + subsystemAttr.getZoneId() + " site " + subsystemAttr.getSsId() + " channel "
                + chId);
        int buildStatus = 1;

        // device ids 1 and 2 are taken by the site controllers
        int devId = chId + 2;
        String devName = deviceDispName + " " + chId;
        int[] chList = { chId.intValue() };

        // The channel number also selects the repeater's host name.
        final String devIpAddr = IPPlan.getDnsName(subsystemAttr.getSsType(), DeviceTypeConstantInformation.ISR, subsystemAttr
                .getZoneId(), subsystemAttr.getSsId(), 0, chId);

        // create device instance
        try {
            buildIPDevice(devId, devName, DeviceTypeConstantInformation.ISR, devIpAddr, 0, subsystemAttr.getSsId(),
                    subsystemAttr.getZoneId(), chList, -1);
            buildStatus = 1;
        } catch (RSBuilderAlreadyConnectedException aex) {
            SwdlLogger.error(FILENAME, "Already connected: " + devIpAddr);
            buildStatus = 2;
        } catch (RSBuilderException e) {
            SwdlLogger.error(FILENAME, "Failed to build " + deviceDispName + " with id " + devId);
            buildStatus = 0;
        }

        return buildStatus;
    }

    /**
     * This method builds a Channel for the specified channel
     * 
     * @return a success flag
     */
    @Override
    public int buildAChannel(Integer chId, String chAlias,
            final RSBuilder<IRSiteSnmpRSBuilder>.SubsystemAttr subsystemAttr) {
        SwdlLogger.info(FILENAME, "Building a Channel" + " for zone " + subsystemAttr.getZoneId()
                + " site " + subsystemAttr.getSsId());
        buildChannel(chId, chAlias, subsystemAttr.getSsId(), subsystemAttr.getZoneId(), -1);
        // This always reports success, so in createChannelAndRepeaters only the repeater can stop
        // the loop.
        return 1;
    }

    /**
     * This method validates the configured devices of the site and completes the build request
     */
    private void buildGUI(ChannelInformation chInfo, SubsystemAttr subsystemAttr) {

        // pass the configured channels to the validation utility
        List<Integer> configuredChannels = prepareConfiguredChannels(chInfo, 3);
        SubsystemValidationInfo svi = createSubsystemValidationInfo(subsystemAttr,
                SubSystemType.IRSITE);
        int highestChannel = getHighesetChannel(configuredChannels);
        int controlChannel = getControlChannel(subsystemAttr.getZoneId(), subsystemAttr.getSiteId(),
                subsystemAttr.getSubsiteId());
        setHighestAndControlChannels(subsystemAttr, highestChannel, controlChannel);

        SwdlLogger.info(FILENAME,
                "Building the SubsystemValidationInfo class with highest channel: "
                        + highestChannel + " and control channel: " + controlChannel);

        // Everything will be connected to the PRIMELAN
        DeviceCollection rootLan = new DeviceCollection(SubsystemValidationInfo.PRIMELANNAME,
                SubsystemValidationInfo.PRIMELANNAME);

        // add in the device collections
        List<Integer> scChannels = Arrays.asList(1, 2);
        final int MAXDEVICEKNOWN = 0;
        final int AMBIGUOUS = 0;

        createAndStoreDevice(svi, new DeviceType(DeviceTypeConstantInformation.ISC), scChannels, rootLan, MAXDEVICEKNOWN,
                AMBIGUOUS, AMBIGUOUS);
        createAndStoreDevice(svi, new DeviceType(DeviceTypeConstantInformation.ISR), configuredChannels, rootLan,
                MAXDEVICEKNOWN, highestChannel, controlChannel);
        storeDevicesInSite(svi);

        // perform the validation
        new SubsystemValidationManager().SubsystemCheck(svi);

        // The request is reported successful after validation regardless of what SubsystemCheck
        // finds.
        buildRequestComplete(RequestStatus.SUCCESSFUL);

    }

    /**
     * This method will create the Channel and Repeaters.
     * 
     * @param chInfo
     *            This object should have all required information of the Channel that is
     *            to be created.
     * 
     * @param subsystemAttr
     *            The attributes of the subsystem being built.
     * 
     * @param numofChannels
     *            The number of channel entries to process.
     * 
     * @return int - 1 (which indicate success) if the Channel and Repeaters are created
     *         successfully, 2 if a device is already connected, 0 (which indicates failure)
     *         otherwise.
     */
    private int createChannelAndRepeaters(ChannelInformation chInfo, SubsystemAttr subsystemAttr,
            int numofChannels) {
        int buildStatus = 1;

        // Every list in chInfo must have at least numofChannels entries, because they are all
        // indexed by i.
        for (int i = 0; i < numofChannels; i++) {
            // State 3 marks a channel that is not present. It gets neither a channel nor a
            // repeater and is not counted as configured.
            if ((chInfo.getChannelStates()).get(i).intValue() != 3) {
                // a channel and repeater must now be created

                // increment the number of configured channels
                incrementConfiguredChannels();

                // create a Channel for the subsystem
                buildStatus = buildAChannel((chInfo.getChannelInstances()).get(i),
                        (chInfo.getChannelAliases()).get(i), subsystemAttr);

                // create an IntelliRepeater Device for the channel
                if (buildStatus == 1) {
                    buildStatus = buildAnIntelliRepeater((chInfo.getChannelInstances())
                            .get(i), subsystemAttr);
                }
                // The first failure or already-connected result stops the loop and is returned as
                // is.
                if (buildStatus != 1) {
                    break;
                }
            }
        }

        return buildStatus;
    }

    @Override
    public boolean recognizeSysDecription(DeviceTypeConstantInformation device) {

        // This builder never matches a device by its system description.
        return false;
    }

}
