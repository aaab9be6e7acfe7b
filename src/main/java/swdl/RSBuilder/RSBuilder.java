package swdl.RSBuilder;

import com.adventnet.snmp.snmp2.SnmpPDU;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;

import swdl.Bridge.request.RequestStatus;
import swdl.SiteStateDB.Device;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SubsystemValidation.DeviceCollection;
import swdl.SubsystemValidation.DeviceToContact;
import swdl.SubsystemValidation.SubsystemValidationInfo;
import swdl.Swdl;
import swdl.SystemComponents.Channel;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.AgentOIDs;
import swdl.Util.IPPlan;
import swdl.Util.OIDMultichannel;
import swdl.Util.SimulcastIPPlan;
import swdl.Util.SwdlLogger;

/**
 * T is the concrete subclass, so fluent setters can return (T)this. The unchecked casts hold only
 * if each subclass names itself as T. A builder handles one operation, and its id tags every
 * callback and stored device IP.
 */
public abstract class RSBuilder<T extends RSBuilder> implements PnmSnmpIF
{
    public static final int PRIME_SC_ID = 1;
    public static final int SECONDARY_SC_ID = 2;
    public static final String PRIME_LAN_ALIAS = "Prime Site";
    public static final String PRIME_SC_ALIAS = "Primary Site Controller";
    public static final String SECONDARY_SC_ALIAS = "Secondary Site Controller";

    private String ipAddr;
    private int opId;
    private final RSBuilderCallbackIF caller;
    /**
     * Maps a request id to the subsystem attributes saved for that request until the matching
     * response removes them.
     */
    private final Hashtable<Integer, SubsystemAttr> requests =
        new Hashtable<>();
    private AgentOIDs agentoid;
    private int numOfConfiguredChannels = 0;
    private int numOfConfiguredSubsites = 0;
    private String alreadyConnectedIpAddrString = null;
    /**
     * This is the runtime subclass's name, so logs name the concrete builder.
     */
    private final String FILENAME = this.getClass().getSimpleName();

    public RSBuilder(RSBuilderCallbackIF caller, int opId)
    {
        this.caller = caller;
        this.opId = opId;
    }

    public void setIpAddr(String ipAddr) {
        this.ipAddr = ipAddr;
    }

    public String getIpAddr() {
        return ipAddr;
    }

    /**
     * Get the number of configured channels.
     *
     * @return integer.
     */
    public int getNumOfConfiguredChannels() {
        return numOfConfiguredChannels;
    }

    /**
     * Get the number of configured subsites.
     *
     * @return integer.
     */
    protected int getNumOfConfiguredSubsites() {
        return numOfConfiguredSubsites;
    }

    /**
     * Get and return the agent OID.
     *
     * @return an instance of AgentOIDs
     */
    public AgentOIDs getAgentOID() {
        return agentoid;
    }

    /**
     * Set the agent OID with the passed value to the specified
     * message instance.
     *
     * @param oid - a oid of interest.
     *
     * @return an instance of type T
     * @throws RSBuilderException
     */
    @SuppressWarnings("unchecked")
    protected T setAgentOID(String oid) throws RSBuilderException {
        SwdlLogger.debug(FILENAME,
            "Starting the AgentOIDs instance");

        try {
            agentoid= new AgentOIDs(oid);
        } catch (Exception e) {
            SwdlLogger.warn(FILENAME,
                "AgentOIDs instance returned - " + e);
            // Any failure to build AgentOIDs is reported as a subsystem build failure.
            throw new RSBuilderException("Building the subsystem failed: Unable to determine the MIB structure type!");
        }
        return (T)this;
    }

    @SuppressWarnings("unchecked")
    protected T setAgentOID(int objectKey) throws RSBuilderException {

        agentoid = new AgentOIDs(objectKey);
        return (T)this;
    }

    /**
     * Increments the number of channels which are configured.
     */
    protected void incrementConfiguredChannels()
    {
        this.numOfConfiguredChannels++;
    }

    /**
     * Increment the number of configured subsites.
     */
    void incrementConfiguredSubsites() {
        numOfConfiguredSubsites++;
    }

    protected SubsystemAttr removeRequest(int id) {
        return requests.remove(id);
    }

    protected void addRequest(int reqId, SubsystemAttr subAttrs) {
        requests.put(reqId, subAttrs);
    }

    /**
     * Creates the subsystem validation information
     *
     * @param attrs - subsystem attributes
     * @param subSystemType - Type of subsystem for which createSubsystemValidationInfo is needed
     * @return subsystem validation information object form input parameters
     */
    public SubsystemValidationInfo createSubsystemValidationInfo(SubsystemAttr attrs, SubSystemType subSystemType) {
        SubsystemValidationInfo info = new SubsystemValidationInfo(
                SubsystemValidationInfo.SITENAME + attrs.siteId,
                Integer.valueOf(opId));
        info.updateZone(attrs.zoneId);
        info.updateSite(attrs.siteId);
        info.updateDisplayName(
                "Zone: " + attrs.zoneId + " - Site: "
                        + attrs.siteId);
        info.setSubSystemType(subSystemType);

        return info;
    }

    @SuppressWarnings("unchecked")
    protected T buildRequestComplete(RequestStatus requestStatus) {
        if (requestStatus == RequestStatus.ALREADY_CONNECTED) {
            // ALREADY_CONNECTED is reported through the overload that carries an address. It sends
            // the IP last recorded by buildIPDevice or checkIfAlreadyConnected, or null if neither
            // has recorded one.
            return buildRequestComplete(requestStatus, alreadyConnectedIpAddrString);
        } else {
            // The operation id is passed as the request id, so every other status is reported
            // against this builder's operation.
            return buildRequestComplete(opId, requestStatus);
        }
    }

    @SuppressWarnings("unchecked")
    T buildRequestComplete(int req, RequestStatus requestStatus) {
        if (caller != null) {
            caller.buildRequestComplete(req, requestStatus);
        } else {
            SwdlLogger.error(FILENAME, "caller is null");
        }
        return (T)this;
    }

    @SuppressWarnings("unchecked")
    public T buildRequestComplete(RequestStatus requestStatus, Object addrs) {
        if (caller != null) {
            caller.buildRequestComplete(opId, requestStatus, addrs);
        } else {
            SwdlLogger.error(FILENAME, "caller is null");
        }
        return (T)this;
    }

    /**
     * Make as many getNext requests to the device as needed.
     * Use the OIDS passed in to set up the structures to get accurate information about the device,
     * and set the responses in the object passed in
     *
     * Create a ChannelAndSubsiteRequestParameters object to return the information found in this method.
     * Check the return code before accessing the lists
     *
     * @param numberOfGetNextsNeeded - make this many getNext requests
     * @param oids - List of OIDs used in the getNext call
     * @param errorString - String to print to the error file if any get next call fails.
     * @return RequestParameters holding all the information found in our requests
     * @throws RSBuilderException - throw if anything fails
     */
    public ChannelAndSubsiteRequestParameters makeGetNextRequests(
        int numberOfGetNextsNeeded, String[] oids, String errorString)
        throws RSBuilderException {

        SwdlLogger.info(FILENAME, "In makeGetNextRequests");
        String[] returnOids = new String[oids.length];
        Object[] values = new Object[oids.length];

        ChannelAndSubsiteRequestParameters thisObject= new ChannelAndSubsiteRequestParameters(numberOfGetNextsNeeded);

        for (int i = 0; i < numberOfGetNextsNeeded; i++) {

            /** do a snmp getnext to get the info. */
            if (PnmSnmp.snmpGetNext(getIpAddr(),
                oids, returnOids, values) != 0) {
                // On an SNMP failure the object comes back with return code 0 and only the rows
                // read so far. Callers must check getReturnCode before using the lists.
                SwdlLogger.error(FILENAME, errorString);
                thisObject.setReturnCode(0);
                return thisObject;
            }

            // Parsing runs before the copy below, while values still belong to row i. A value that
            // will not convert raises RSBuilderException and discards the rows already read.
            calculateRequestParamValues(thisObject,oids,values,i);

            // string copy the return oid/object to oids array
            System.arraycopy(returnOids, 0, oids, 0, oids.length);
            SwdlLogger.info(FILENAME, "Loop return values are " + thisObject.getAlias(i) + ", " + thisObject.getState(i) + ", "
                    + thisObject.getInstanceId(i));
        }
        thisObject.setReturnCode(1);
        return thisObject;
    }

    /**
     * Can be overridden by subclasses.
     */
    protected String calculateAlias(Object[] values,String[] oids) {
        return Swdl.oct2Dis(values[0].toString());
    }

    /**
     * Can be overridden by subclasses.
     */
    protected Integer calculateState(Object[] values) {
        // A non-Integer value throws ClassCastException, which calculateRequestParamValues turns
        // into RSBuilderException.
        return (Integer)values[1];
    }

    /**
     * Can be overridden by subclasses.
     */
    protected Integer calculateInstanceIds(Object[] values) {
        return (Integer)values[2];
    }

    private void calculateRequestParamValues(
            ChannelAndSubsiteRequestParameters myObject, String[] oids,
            Object[] values, int i) throws RSBuilderException{

        try {
            // parse the values and store them into the object
            myObject.addAlias(i,calculateAlias(values,oids))
            .addState(i, calculateState(values)).
            addInstanceId(i, calculateInstanceIds(values));

        } catch (Exception e) {
            SwdlLogger.error(FILENAME, "Cannot convert oid value for index: " + i);
            throw new RSBuilderException("Cannot convert oid value for index: " + i);
        }
    }

    /* Add devices for given subsystem information and store in siteState. */
    protected void storeDevicesInSite(SubsystemValidationInfo subsystemInfo)
    {
        Enumeration<DeviceCollection> elements = subsystemInfo.retrieveElements();
        DeviceCollection collection = null;

        while (elements.hasMoreElements())
        {
            // Retrieve devices from device collection object.
            collection = elements.nextElement();
            Enumeration<DeviceToContact> devices = collection.retrieveDevices();
            DeviceToContact device = null;

            while (devices.hasMoreElements()) {
                device = devices.nextElement();
                SiteStateDB.getInstance().putOperationId(device.retrieveIP(), opId);
            }
        }
    }

    /**
     * This method builds a new object of type SubSystem and populates
     * the data field with the passed in values.
     * @param subSystemId an Integer containing the subsystem id.
     * @param subSystemAlias a String containing the subsystem alias.
     * @param subSystemType the subsystem type.
     * @return request status
     * @throws RSBuilderException
     */
    public int buildSubSystem(int subSystemId, String subSystemAlias,
        SubSystemType subSystemType, SubsystemIdentifier siteInfo)
        throws RSBuilderException {

        String strZoneId = String.valueOf(siteInfo.getZoneId());
        String instanceId;

        SwdlLogger.info(FILENAME, "In method buildSubSystem with subsystem id of " +
             subSystemId + ", subsystem alias of " + subSystemAlias + ", subsystem type of " +
             subSystemType + ", and zone id of " + siteInfo.getZoneId());

        instanceId = strZoneId;

        /** If the subsystem type is empty we cannot build the
          * subsystem.
          */
        if (null == subSystemType ) {
            SwdlLogger.error(FILENAME, "Attempted to create invalid subsystem type");
            throw new RSBuilderException("SubSystem type is invalid");
        }

        SubSystem subSystem = new SubSystem(subSystemId, subSystemAlias, subSystemType);
        // The instance id is "zone.subsystem", for example zone 3 and subsystem 12 give "3.12".
        // Lans append ".lanId" and channels append ".idChannel".
        instanceId += "." + subSystemId;
        subSystem.setInstanceId(instanceId);
        SwdlLogger.info(FILENAME, "Adding SubSystem with instance id of " +
        subSystem.getInstanceId());

        int zoneId = Integer.valueOf(strZoneId);
        int siteId = siteInfo.getSiteId();
        int subsiteId = siteInfo.getSubsiteId();

        /* Single device configurations attach the subsystem to the single device instead of a site. */
        if (SubSystemType.SS_SWDLSITE != subSystemType && SubSystemType.CONSOLE != subSystemType) {
            /* Only add the site if a connection to it is in progress. */
            if (SiteStateDB.getInstance().isSiteConnectionInProgress(zoneId, siteId, subsiteId)) {
                /* Add object to the once and only siteStateDB. */
                SiteStateDB.getInstance().addSite(zoneId, subSystemId, subsiteId, instanceId, subSystemType, subSystem);
            }
        }
        else {
            // The single device must already be registered under subSystemAlias.
            SiteStateDB.getInstance().getSingleDevice(subSystemAlias).setSubSystem(subSystem);
        }
        return RequestStatus.SUCCESSFUL.getCode();
    }

    /**
     * This method builds a Lan with the passed in id and alias values and
     * and adds it to the specified subsystem.
     * @param lanID an Integer containing the lan id.
     * @param lanAlias a String containing the lan alias.
     * @param subSystemId an Integer containing the subsystem id.
     */
    protected void buildLan(int lanID, String lanAlias, int subSystemId, int zoneId, int subsiteId) {
        String instanceId;

        SwdlLogger.info(FILENAME, "In method buildLan with lan id of " +
        lanID + ", lan alias of " + lanAlias + ", subsystem id of " +
        subSystemId + ", and zone id of " + zoneId);

        // build the instance identifier for the lan
        instanceId = String.valueOf(zoneId);
        instanceId += "." + subSystemId;

        /** Find the subsystem to which the lan must be added. */
        Site site = SiteStateDB.getInstance().getSite(zoneId, subSystemId, subsiteId);
        SubSystem ss = site.getSubSystem();

        // if the lanAlias is empty then create a new lan alias
        if (lanAlias.trim().equals("")) {
            // lan alias is not supported so create your own
            lanAlias = "Lan" + lanID;
            SwdlLogger.info(FILENAME, "Lan alias not supported, creating alias " +
            lanAlias);
        }

        /** Build the lan. */
        Lan dslan = new Lan(lanID, lanAlias);
        instanceId += "." + lanID;
        dslan.setInstanceId(instanceId);

        ss.addLan(dslan);
        dslan.setSubSystem(ss);
        // The lan is recorded in both the subsystem tree and the site state under the same
        // instance id.
        site.addLan(lanID, lanAlias, instanceId);

        SwdlLogger.info(FILENAME, "Adding Lan with instance id of " +
        dslan.getInstanceId());
    }

    /**
     * build Lans for non-prime subsites
     */
    @SuppressWarnings("boxing")
    protected int buildNonPrimeLans(List<String> lanAliases, List<Integer> lanStates,
            List<Integer> lanInstanceIds, int maxNumberOfLans, SubsystemAttr attrs, int subsiteCommand) {

        int returnCode = 1;

        SwdlLogger.info(FILENAME, "Building Lans for zone " + attrs.zoneId + " site " + attrs.ssId);

        for (int i = 0; i < maxNumberOfLans; i++) {

            // The list element is unboxed, so this compares values. A null state would throw.
            // maxNumberOfLans must not exceed any list's size. Subsite -1 is passed for every lan
            // built here.
            if (lanStates.get(i) != subsiteCommand) {
                this.incrementConfiguredSubsites();
                /* Build a lan for every subsite whose state differs from the given one. */
                buildLan(lanInstanceIds.get(i), lanAliases.get(i), attrs.ssId, attrs.zoneId, -1);
            }
        }
        // Always 1. Nothing in the loop changes it.
        return returnCode;
    }

    /**
     * This method builds a Lan with the passed in lan id and lan alias values
     *
     * @param lanID an Integer containing the lan id.
     * @param lanAlias a String containing the lan alias.
     */
    void buildLanForSingleDevice(int lanID, String lanAlias) {

        SwdlLogger.info(FILENAME, "In method buildLan with lan id of " +
        lanID + ", lan alias of " + lanAlias);

        SubSystem ss = SiteStateDB.getInstance().getSingleDevice(lanAlias).getSubsystem();
        /** For single device, allocate Lan alias same as its device alias. */
        Lan lan = new Lan(lanID, lanAlias);
        // The single-device lan key is "<lanID>.<alias>", not the "zone.subsystem.lan" form.
        // buildSingleDevice looks it up as "0." + alias.
        lan.setInstanceId(lanID + "." + lanAlias);

        ss.addLan(lan);
        lan.setSubSystem(ss);

        SwdlLogger.info(FILENAME, "Adding Lan with instance id of " +
        lan.getInstanceId());
    }

    /**
     * This method builds a Channel with the passed in channelID and
     * channelAlias and adds it to the specified subsystem.
     * @param channelID an Integer containing the Channel id.
     * @param channelAlias a String containing the Channel alias.
     * @param subSystemId an Integer containing the subsystem id.
     */
    protected void buildChannel(int channelID, String channelAlias,
        int subSystemId, int zoneId, int subsiteId) {
        String instanceId;

        /** Find the subsystem to which the channel must be added. */
        Site site = SiteStateDB.getInstance().getSite(zoneId, subSystemId, subsiteId);
        SubSystem ss = site.getSubSystem();

        SwdlLogger.info(FILENAME, "In method buildChannel with channel id of " +
                channelID + ", channel alias of " + channelAlias +
                ", subsystem id of " + subSystemId + ", and zone id of " + zoneId);

        // build the instance identifier for the channel
        instanceId = String.valueOf(zoneId);
        instanceId += "." + subSystemId;

        // An empty or blank alias is replaced with "Chn<id>". For example, channel 5 becomes
        // "Chn5".
        if (channelAlias.trim().equals("")) {
            // channel alias is not supported so create your own
            channelAlias = "Chn" + channelID;
            SwdlLogger.info(FILENAME, "Channel alias not supported, creating alias " +
            channelAlias);
        }

        Channel mcchannel = new Channel(channelID,
                channelAlias);
        // Channel keys end in "Channel", for example "3.12.5Channel". setChannels and
        // buildIPDevice rebuild this exact form to find the channel again.
        instanceId += "." + channelID + "Channel";
        mcchannel.setInstanceId(instanceId);

        ss.addChannel(mcchannel);
        mcchannel.setSubSystem(ss);

        site.addChannel(channelID, channelAlias, instanceId);

        SwdlLogger.info(FILENAME, "Adding Channel with instance id of " +
        mcchannel.getInstanceId());
    }

    /**
     * This method builds a Single Device with the passed in deviceID, deviceType and deviceAlias
     * values.
     * @param deviceID an Integer containing the deviceID id.
     * @param deviceType the device type.
     * @param deviceAlias a String containing the deviceID alias.
     */
    public void buildSingleDevice(int deviceID,
        DeviceTypeConstantInformation deviceType, String deviceAlias)
        throws RSBuilderException {

        SubSystem ss;
        IPDevice ipDevice;
        String instanceId;

        /** If the device type is not supported we cannot build the
         * device.
         */
        if (deviceType == DeviceTypeConstantInformation.NO_DEVICE) {
            SwdlLogger.error(FILENAME, "Attempted to create invalid device type");
            throw new RSBuilderException("Device type of " + deviceType +
                " is invalid");
        }

        Device siteDevice = SiteStateDB.getInstance().getSingleDevice(deviceAlias);
        ss = siteDevice.getSubsystem();
        // This needs buildLanForSingleDevice to have run with lan id 0 for this alias, because
        // that method names the lan "<lanID>.<alias>". For example, lan id 0 and alias "dev" give
        // "0.dev".
        Lan lan = siteDevice.getSubsystem().getLan("0." + deviceAlias);
        ipDevice = new IPDevice(deviceID, deviceAlias, deviceType, deviceAlias, ss);
        instanceId = lan.getInstanceId() + "." + deviceID;
        ipDevice.setInstanceId(instanceId);
        lan.addDevice(ipDevice);

        // Populate the single device with the appropriate values.
        siteDevice.setTransferMode(IPDevice.getTransferProtocol(deviceAlias));
        siteDevice.setType(deviceType);
    }

    /**
     * This method builds a IPDevice with the passed in deviceID, deviceType,
     * hName, lanID and subSystem id values and adds it to the specified
     * lan and channels and sets it appropriately.
     * @param deviceID an Integer containing the deviceID id.
     * @param deviceType the device type.
     * @param hName a String containing the host name of the device.
     * @param lanID an Integer containing the lan id.
     * @param subSystemId an Integer containing the subsystemID id.
     * @param channelIDs an Array of Integers containing the channel
     * associated with the IPDevice
     */
    public String buildIPDevice(int deviceID, String deviceAlias,
        DeviceTypeConstantInformation deviceType, String hName, int lanID, int subSystemId,
        int zoneId, int[] channelIDs, int subsiteId) throws RSBuilderException {

        String instanceId;
        Lan aLan;
        Channel[] channels;
        String ipAddr;

        Site site = SiteStateDB.getInstance().getSite(zoneId, subSystemId, subsiteId);
        SubSystem subsystem = site.getSubSystem();

        SwdlLogger.info(FILENAME, "In method buildIPDevice with device id of " +
                deviceID + ", device alias of " + deviceAlias +
                ", device type of " + deviceType + ", host name of " +
                hName + ", lan id of " + lanID + ", subsystem id of " +
                subSystemId + ", and zone id of " + zoneId);

        // get the lan to connect the device to
        instanceId = String.valueOf(zoneId);
        instanceId += "." + subSystemId;
        instanceId += "." + lanID;
        aLan = subsystem.getLan(instanceId);

        // Get  channels controlled by this device
        channels = new Channel[channelIDs.length];

        // loop through to get all the channels
        for (int i = 0; i < channelIDs.length; i++) {
            // Every channel is resolved and checked before DNS is queried and before the operation
            // id is stored. A missing channel therefore fails without registering the device's IP.
            instanceId = subsystem.getInstanceId() + "."
                + channelIDs[i] + "Channel";
            channels[i] = subsystem.getChannel(instanceId);
            this.testObjectExists(channels[i] =
                subsystem.getChannel(instanceId), channelIDs[i]);
        }

        if (deviceType == DeviceTypeConstantInformation.NO_DEVICE) {
            SwdlLogger.error(FILENAME, "Attempted to create invalid device type");
            throw new RSBuilderException("Device type of " + deviceType + " is invalid");
        }

        try {
            ipAddr = IPPlan.resolveDNS(hName, subsystem.getSsType());
            // The operation id is stored against the resolved IP before the device objects are
            // built, so it stays in place even if a later step throws.
            SiteStateDB.getInstance().putOperationId(ipAddr, opId);
        } catch(UnknownHostException e) {
            throw new RSBuilderException("Host Name " + hName + " is unknown.");
        }
        SwdlLogger.info(FILENAME, "Resolved Host Name " + hName + " as " + ipAddr);


        IPDevice ipDevice = new IPDevice(deviceID, deviceAlias, deviceType, ipAddr, subsystem);
        String instanceID = aLan.getInstanceId() + "." + deviceID;
        ipDevice.setInstanceId(instanceID);

        // add the device to the lan
        aLan.addDevice(ipDevice);
        ipDevice.setLan(aLan);

        SwdlLogger.info(FILENAME, "Adding IP Device with instance id of " +
        ipDevice.getInstanceId());


        // add the controller to the channel(s), and add the channel(s)
        // to the device
        for (int j = 0; j < channels.length; j++) {
            ipDevice.addChannel(channels[j]);
            channels[j].addDevice(ipDevice);
        }
        /* Update the new site objects as well. */
        swdl.SiteStateDB.Lan mainLan = site.getLan(zoneId + "." + subSystemId + "." + lanID);
        Device device = null;

        if (null == mainLan) {
            SwdlLogger.warn(FILENAME, "*** LAN IS NULL");
        } else {
            device = new Device(deviceID, deviceAlias, instanceID, deviceType, ipAddr);

            // The description is stored only for types the subclass says it can recognize.
            if (recognizeSysDecription(deviceType)) {
                device.setDeviceSysDescription(ipDevice.recognizeSysDecription());
            }

            mainLan.addDevice(device);
        }

        // add the device to the site's channel when it controls exactly one channel
        if (1 == channelIDs.length) {
            // Here instanceId still holds the key set by the single pass of the channel loop, for
            // example "3.12.5Channel". It is read only when exactly one channel was given. With no
            // channels, as for RDMs, it stays the lan key and this branch is skipped.
            swdl.SiteStateDB.Channel mainChannel = site.getChannel(instanceId);

            if (null == mainChannel) {
                SwdlLogger.warn(FILENAME, "*** CHANNEL IS NULL");
            } else {
                mainChannel.addDevice(device);
            }
        }

        // The already-connected check comes last, so the device is already on its lan, its
        // channels and the site state when RSBuilderAlreadyConnectedException is thrown. The IP is
        // kept so buildRequestComplete(ALREADY_CONNECTED) can report it.
        if (SiteStateDB.getInstance().isSingleDeviceConnected(ipAddr)) {
            alreadyConnectedIpAddrString = ipAddr;
            throw new RSBuilderAlreadyConnectedException("Already connected to IP: " + ipAddr);
        }
        return ipAddr;
    }

    /**
     * Test the object to see if it exists.  Just an abstracted way to
     * test the object against null.
     *
     * @param testObject performs an exception test against the passed in object
     * @param id is the number associated with the channel for which the test is
     * being performed.
     * @throws RSBuilderException
     */
    private void testObjectExists(Object testObject, int id) throws RSBuilderException{

        /** if the channel is null throw an exception */
        if(testObject == null) {
            SwdlLogger.error(FILENAME, "Attempted to build IPDevice when Channel " +
                "does not exist");
            throw new RSBuilderException("Channel with id of " + id +
                " does not exist");
        }
    }

    /**
     * Accumulate device information from all sites
     */
    public void createAndStoreDevice(SubsystemValidationInfo subValidInfo, DeviceType device, List<Integer> listOfControllers,
            DeviceCollection collection, int subsiteId, int proxyControllerId, int controlChannelId) {

        // If a collection with the same ID is already stored, devices are added to it so that
        // repeated calls build up one collection.
        DeviceCollection foundDeviceCollection = subValidInfo.getElement(collection.retrieveID());

        if (foundDeviceCollection != null) {
            collection = foundDeviceCollection;
        }

        for (Integer controllerId : listOfControllers) {

            if (controllerId == null) {
                continue;
            }
            String hostName = getHostName(subValidInfo.getSubSystemType(), device, subValidInfo.retrieveZone(), subValidInfo.retrieveSite(),
                    subsiteId, controllerId);
            // This stays null when no DNS name exists or it does not resolve. The device is still
            // stored, just without an address.
            String ipAddress = null;

            if (hostName != null)
            {
                ipAddress = getIP(hostName, subValidInfo.getSubSystemType());
            }

            // Display name has comparator with offset if device is comparator
            // and controller id is greater than 100.
            String displayName = null;

            // Comparators with ids above 100 are shown with the offset removed and a "b" suffix.
            // For example, id 103 gives "...-3b" and id 7 gives "...-7".
            if (device.isDeviceOfGivenType(DeviceTypeConstantInformation.COMPARATOR) && controllerId > 100) {
                displayName = subValidInfo.retrieveID() + "." + collection.retrieveID() + "." + device.getDisplayName()
                              + "-" + (controllerId - 100) + "b";
            }
            else {
                displayName = subValidInfo.retrieveID() + "." + collection.retrieveID() + "." + device.getDisplayName() + "-" + controllerId;
            }

            DeviceToContact deviceToContact =
                    new DeviceToContact(SubsystemValidationInfo.DEVICENAME + controllerId, device, displayName, ipAddress);

            // Store device as Proxy if it is.
            if (proxyControllerId > 0 && proxyControllerId == controllerId)
            {
                deviceToContact.storeIsProxy(true);
            }

            // Store device as Control Channel if it is.
            if (controlChannelId > 0 && controlChannelId == controllerId)
            {
                deviceToContact.storeIsControlCh(true);
            }

            // Collect device in device collection.
            collection.storeDevice(deviceToContact);
        }

        subValidInfo.updateElement(collection);
    }

    private String getHostName(SubSystemType subSystemType, DeviceType device, int zone, int site, int subsite, int id) {
        return IPPlan.getDnsName(subSystemType, device.getDeviceTypeConstantInformation(), zone, site, subsite, id);
    }

    private String getIP(String hostName, SubSystemType subsystemType)
    {
        try {
            return IPPlan.resolveDNS(hostName, subsystemType);
        } catch (UnknownHostException e) {
            SwdlLogger.error("RSBuilder", e.getMessage());
            return null;
        }
    }

    /**
     * Get the control channel for the given subsite and subsystem.
     *
     * @param zoneId zone id.
     * @param subsystemId subsystem id.
     * @param subsiteId - subsite id.
     *
     * @return integer.
     */
    public int getControlChannel(int zoneId, int subsystemId, int subsiteId) {
        int returnId;

        Site site = SiteStateDB.getInstance().getSite(zoneId, subsystemId, subsiteId);

        SubSystem subSystem = site.getSubSystem();
        // findControlChannel returns 1 when a control channel exists. Otherwise the channel
        // defaults to 1.
        if (1 == subSystem.findControlChannel()) {
            returnId = subSystem.getControlChannel().getChannelId();
        } else {
            SwdlLogger.warn(FILENAME,
                "RSBuilder: The getControlChannel method failed to find control channel. Setting the control channel to one!");
            returnId  = 1;
        }
        return returnId;
    }

    protected int getHighesetChannel(List<Integer> channelIds) {
        // An empty list gives 0. Otherwise this returns the largest id. A null id would throw
        // while sorting.
        if (channelIds.isEmpty()) {
            return 0;
        } else {
            return channelIds.stream()
                    .sorted(Collections.reverseOrder())
                    .findFirst()
                    .get();
        }
    }

    /**
     * Builds and validates a channel with the specified information.
     *
     * @param channelId the channelId of the channel to build and validate.
     * @param channelAlias the alias of the channel to build and validate.
     * @param subsystemAttributes the params including IDs and alias to be used.
     */
    public int buildAChannel(Integer channelId, String channelAlias, SubsystemAttr subsystemAttributes) {

        int returnCode = 1;

        SwdlLogger.info(FILENAME, "Building a Channel for zone " +
                subsystemAttributes.zoneId + " site " + subsystemAttributes.ssId);
        buildChannel(channelId, channelAlias, subsystemAttributes.ssId, subsystemAttributes.zoneId, subsystemAttributes.subsiteId);

        return returnCode;
    }

    /**
     * build a LSS
     */
    public int buildAnLSS(Integer id, SubsystemAttr subsystemAttributes) {
        int returnCode = 1;
        SubSystem subsystemToUse = null;
        boolean abort = false;

        DeviceTypeConstantInformation device = DeviceTypeConstantInformation.LSS;
        String deviceName = device.getDisplayName();
        int numberExpectedOfDevice = 1;

        SwdlLogger.info(FILENAME, "Building an " + deviceName + " for zone " +
                subsystemAttributes.zoneId + " site " + subsystemAttributes.ssId);

        Site site = SiteStateDB.getInstance().
                getSite(subsystemAttributes.zoneId, subsystemAttributes.ssId, subsystemAttributes.subsiteId);
        subsystemToUse = site.getSubSystem();

        Enumeration dsLanEnum = subsystemToUse.getAllLans();
        while (dsLanEnum.hasMoreElements()) {

            Lan lan = (Lan)dsLanEnum.nextElement();
            int lanId = lan.getLanId();

            /** Lan 0 is skipped */
            if (lanId == 0){ continue; }

            String lanAlias = lan.getLanAlias();
            String deviceAlias = lanAlias + ": " + deviceName + " " + id;

            int[] deviceIdArray = new int[numberExpectedOfDevice];
            deviceIdArray[0] = id;

            String hostName = IPPlan.getDnsName(
                    subsystemAttributes.ssType, device, subsystemAttributes.zoneId, subsystemAttributes.ssId, lanId, id);

            try
            {
                buildIPDevice(id, deviceAlias, device, hostName,
                        lanId, subsystemAttributes.ssId,
                        subsystemAttributes.zoneId,
                        deviceIdArray, subsystemAttributes.subsiteId);
            }
            catch (RSBuilderAlreadyConnectedException rre) {
                SwdlLogger.error(FILENAME, "Cannot connect to Zone " + subsystemAttributes.zoneId + " Site " + subsystemAttributes.ssId +
                        ". Already connected to " + hostName + " in single device mode.");

                // 2 marks an already-connected device, but the loop carries on. A later build
                // failure replaces it with 0, and a later success never resets it.
                returnCode = 2;
            }
            catch(RSBuilderException rse)
            {
                SwdlLogger.error(FILENAME, "Failed to build " + deviceName + " with id " + id);
                abort = true;
                returnCode = 0;
            }
            if (abort) {
                break;
            }
        }
        return returnCode;
    }


    /**
     * build the RDMs
     */
    protected int buildRDMs(int beginIdentity, SubsystemAttr subsystemAttributes, List<String> listOfRDMS) {

        int returnCode = 1;
        Enumeration dsLanEnum = null;

        if (subsystemAttributes == null) {
            SwdlLogger.error(FILENAME, "Building an RDM, subsystemAttributes is NULL");
            returnCode = 0;
        } else {
            SwdlLogger.info(FILENAME, "Building an RDM for zone " + subsystemAttributes.zoneId + " site " + subsystemAttributes.ssId);

            SubSystem subsystem = SiteStateDB.getInstance().
                    getSite(subsystemAttributes.zoneId, subsystemAttributes.ssId, subsystemAttributes.subsiteId).getSubSystem();

            if (subsystem != null)
            {
                dsLanEnum = subsystem.getAllLans();
            }

            DeviceTypeConstantInformation device = DeviceTypeConstantInformation.RDM;

            if (dsLanEnum != null)
            {
                while (dsLanEnum.hasMoreElements())
                {
                    Lan lan = (Lan)dsLanEnum.nextElement();
                    int lanId = lan.getLanId();

                    /** D-series lans and lan 0 are skipped */
                    if(lan.isDSeriesLan() || lanId == 0){ continue; }

                    Enumeration rdmHostnameEnum = IPPlan.getAllDnsNames(
                            subsystemAttributes.ssType, device, subsystemAttributes.zoneId,
                            subsystemAttributes.ssId, lanId);

                    int[] rdmRangeOfIds = SimulcastIPPlan.RDM_ID_DNS_RANGE;
                    // There is one slot per id in the inclusive range. A range of {1, 4} gives 4
                    // slots. getAllDnsNames must yield no more names than that.
                    String[] testPingHostnames = new String[rdmRangeOfIds[1] - rdmRangeOfIds[0]+1];
                    String[] testPingIPs = new String[rdmRangeOfIds[1] - rdmRangeOfIds[0]+1];

                    /** Count how many RDMs answer a ping before doing anything. */
                    int index = 0;
                    int countIPsAlive = 0;
                    boolean atLeastTwoAlive = false;
                    while (rdmHostnameEnum.hasMoreElements())
                    {
                        testPingHostnames[index] = (String)rdmHostnameEnum.nextElement();
                        testPingIPs[index] = getRDMIP(testPingHostnames[index]);

                        if (testPingIPs[index] != null)
                        {
                            // This relies on getRDMIP marking an unreachable host by appending
                            // "Not accessible" to its label. The two strings must stay in step.
                            if (!testPingIPs[index].contains("Not accessible"))
                            {
                                countIPsAlive++;
                            }
                        }
                        index++;
                    }

                    // Devices are built only when the alive count equals the upper bound of
                    // RDM_ID_DNS_RANGE. If exactly one answers, every probed label is copied into
                    // listOfRDMS, including null slots for names that did not resolve, and 0 is
                    // returned. Any other count builds nothing on this lan and leaves returnCode
                    // unchanged.
                    if (countIPsAlive == rdmRangeOfIds[1])
                    {
                        atLeastTwoAlive = true;
                    }
                    else if (countIPsAlive == 1)
                    {
                        Collections.addAll(listOfRDMS, testPingIPs);
                        returnCode = 0;
                    }

                    if (atLeastTwoAlive)
                    {
                        // When the alive count matches, the lan is marked dual in both the builder
                        // tree and the site state before its RDMs are built.
                        checkIfLanIsDual(lan, subsystemAttributes);

                        /** RDMs are built without channels. */
                        int[] channelIds = new int[0];

                        for (int i = 0; i < testPingIPs.length; i++)
                        {
                            String deviceAlias = lan.getLanAlias() + ": " + device.getDisplayName() + " " + (i+1);

                            int id = rdmRangeOfIds[i] + beginIdentity;

                            try
                            {
                                buildIPDevice(id,
                                        deviceAlias,
                                        device,
                                        testPingHostnames[i], lanId,
                                        subsystemAttributes.ssId, subsystemAttributes.zoneId,
                                        channelIds, subsystemAttributes.subsiteId);
                            }
                            catch (RSBuilderAlreadyConnectedException rre)
                            {
                                SwdlLogger.error(FILENAME, "Cannot connect to Zone " + subsystemAttributes.zoneId + " Site " + subsystemAttributes.ssId +
                                        ". Already connected to " + testPingIPs[i] + " in single device mode.");

                                returnCode = 2;
                            }
                            catch(RSBuilderException rse)
                            {
                                // A build failure stops this lan's RDMs but not the remaining
                                // lans.
                                returnCode = 0;
                                SwdlLogger.error(FILENAME, "Failed to build " + device.getDisplayName() + " with id " +
                                        rdmRangeOfIds[i]);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return returnCode;
    }

    /**
     * prepare and store the RDMs
     */
    public boolean prepareAndStoreRDMs(boolean isSimulcast, SubsystemValidationInfo subValidInfo,
            Integer rdmDecrement, DeviceCollection collection) {
        boolean foundRDM = false;

        if (isSimulcast) {
            int[] rdmRangeOfIds = SimulcastIPPlan.RDM_ID_DNS_RANGE;
            // Only the two ends of the range are listed, not the ids between them. rdmDecrement is
            // passed where createAndStoreDevice expects a subsite id.
            List<Integer> listOfPossibleRDMIds = Arrays.asList(rdmRangeOfIds[0], rdmRangeOfIds[1]);

            DeviceType rdmDisplayType = new DeviceType(DeviceTypeConstantInformation.RDM);
            // Store device collection
            if (!rdmDisplayType.isDeviceOfGivenType(DeviceTypeConstantInformation.NO_DEVICE)) {
                createAndStoreDevice(subValidInfo, rdmDisplayType, listOfPossibleRDMIds, collection, rdmDecrement, 0, 0);
            }

            // This is true for every simulcast call, whether or not anything was stored.
            foundRDM = true;
        }
        return foundRDM;
    }

    /**
     * get the Lan for the subsystem
     */
    public Lan getLanForSubsystem(SubsystemAttr subsystemAttributes, Integer lanId) {

        SubSystem dsSubsystem = SiteStateDB.getInstance().getSite(subsystemAttributes.zoneId, subsystemAttributes.siteId, subsystemAttributes.subsiteId).getSubSystem();
        Lan lanRef = null;
        if (dsSubsystem != null) {
            // The lan key is "zone.site.lan", for example "3.12.2". It returns null when the
            // subsystem is missing or no lan matches.
            lanRef = dsSubsystem.getLan(subsystemAttributes.zoneId + "." + subsystemAttributes.siteId + "." + lanId.toString());
        }

        return lanRef;
    }

    /**
     * Mark a Lan as a Dual Lan, also in the site state.
     */
    private void checkIfLanIsDual(Lan lan, SubsystemAttr subsystemAttributes) {
        // The builder lan is always flagged. The site-state copy is flagged only if the site and
        // that lan are found.
        lan.setIsDualLan(true);
        Site site = SiteStateDB.getInstance().getSite(subsystemAttributes.zoneId, subsystemAttributes.ssId, subsystemAttributes.subsiteId);

        /** The site or its lan may be missing. */
        if (null != site)
        {
            swdl.SiteStateDB.Lan mainLan = site.getLan(lan.getInstanceId());

            if (null != mainLan) {
                mainLan.setIsDualLan(true);
            }
        }
    }

    private String getRDMIP(String hostName) {

        String rdmLabel = null;

        try {
            String ipFound = IPPlan.resolveDNS(hostName, SubSystemType.SIMULCAST);
            if (PnmSnmp.ping(ipFound, 6000) == -1) {
                // A ping result of -1 means unreachable. The IP is kept in the label so callers
                // can still report which address failed. A name that does not resolve returns null
                // instead.
                rdmLabel = ipFound + ": " + "Not accessible";
            } else {
                rdmLabel = ipFound;
            }
        } catch (UnknownHostException e) {
            SwdlLogger.error(FILENAME, "Can not resolve Address" +
                " with either DNS or DNS Properties Lookup. Name is " + hostName);
        }

        return rdmLabel;
    }

    /**
     * store the request id and the subsystem attributes for later use
     */
    protected int setSubsystemAttributes(
        int ssId,
        String ssAlias,
        SubSystemType ssType,
        SubsystemIdentifier generalInformation,
        int commandID) {
        int returnValue;

        returnValue = 0;
        // -1 means there is nothing to track, so 0 is returned. A commandID of 0 also returns 0,
        // so the two cases look the same to a caller. Reusing an id replaces the earlier
        // attributes.
        if (commandID != -1) {
            SubsystemAttr subsystemParams = new SubsystemAttr();

            subsystemParams.ssId = ssId;
            subsystemParams.ssAlias = ssAlias;
            subsystemParams.ssType = ssType;
            subsystemParams.zoneId = generalInformation.getZoneId();
            subsystemParams.siteId = generalInformation.getSiteId();
            subsystemParams.subsiteId = generalInformation.getSubsiteId();
            requests.put(commandID, subsystemParams);

            returnValue = commandID;
        }

        return returnValue;
    }

    /**
     * Set the hightest channel, control channel, and minimum to trunk
     * for the specified zone and site in the site state database.
     *
     * @param subsystemAttributes - subsystem attributes.
     * @param maxChannel - the maximum number of channels.
     * @param controlChannelId - the id of the control channel.
     */
    public void setHighestAndControlChannels(SubsystemAttr subsystemAttributes, int maxChannel, int controlChannelId) {
        /* This gets the same site in the SiteStateDB that the Build Method puts in there. */
        Site site = SiteStateDB.getInstance().getSite(subsystemAttributes.zoneId,
                subsystemAttributes.siteId, subsystemAttributes.subsiteId);

        if (null != site)
        {
            setChannels(site, subsystemAttributes, maxChannel, controlChannelId);
        }
        else
        {
            SwdlLogger.warn(FILENAME, "site is null!"
                + " zoneId[" + subsystemAttributes.zoneId + "] siteId [" + subsystemAttributes.siteId + "]");
        }
    }

    /**
     * Set the hightest channel, control channel, and minimum to trunk
     * for the specified zone and site.
     *
     * @param site site to fill channel in.
     * @param subsystemAttributes - subsystem attributes.
     * @param maxChannel - the maximum number of channels.
     * @param controlChannelId - the id of the control channel.
     */
    private void setChannels(Site site, SubsystemAttr subsystemAttributes,
            int maxChannel, int controlChannelId) {
        /* Store minimum to trunk. */
        site.setMinimumToTrunk(getMinimumToTrunk(site));

        /* Store highest and control channel. */
        site.setHighestChannel(maxChannel);
        site.setControlChannel(controlChannelId);

        /* Set the fact that this is the highest channel for the site. */
        swdl.SiteStateDB.Channel mainHighestChannel = site.getChannel(subsystemAttributes.zoneId + "." + subsystemAttributes.siteId + "." + maxChannel + "Channel");

        /* Now, set this as Highest Channel in SiteState too! */
        if (null != mainHighestChannel) {
            mainHighestChannel.setIsHighestChannel(true);
        }
        else
        {
            SwdlLogger.warn(FILENAME, "highest channel is null!" + " channelId[" + maxChannel + "]");
        }

        swdl.SiteStateDB.Channel mainControlChannel = site.getChannel(subsystemAttributes.zoneId + "." + subsystemAttributes.siteId + "." + controlChannelId + "Channel");

        /* Now, set this as Control Channel in SiteState too! */
        if (null != mainControlChannel) {
            mainControlChannel.setIsControlChannel(true);
        }
        else
        {
            SwdlLogger.warn(FILENAME, "control channel is null!" + " channelId[" + controlChannelId + "]");
        }
    }

    /**
     * Get the minimum to trunk for site.
     *
     * @param site object.
     *
     * @return int minimum to trunk.
     */
    protected int getMinimumToTrunk(Site site) {
        IPDevice mainController = (IPDevice)site.getSubSystem().getMainController();
        // The cast requires the main controller to be an IPDevice, and the query goes to its IP
        // without a DNS lookup.
        return new OIDMultichannel(getAgentOID()).getMinimumToTrunk(mainController.getIpAddressNoDNS(), 1);
    }

    /**
     * Resolve the IP address for the needed host name.
     *
     * @param hostName - host name need translation.
     * @param ssType - Site type.
     * @throws RSBuilderException
     */
    @SuppressWarnings("unchecked")
    public T resolveIpAddress(String hostName, SubSystemType ssType) throws RSBuilderException {

        try {
            this.ipAddr = IPPlan.resolveDNS(hostName, ssType);
        } catch(UnknownHostException e) {
            SwdlLogger.error(FILENAME,
                "Can not resolve Address" +
                " with either DNS or DNS Properties Lookup. Name is " + hostName);
            throw new RSBuilderException("Attempted to build the subsystem instance " +
              "with an invalid/missing IP Address");
        }
        SwdlLogger.info(FILENAME,
            "Found IP Address " + this.ipAddr);
        return (T)this;
    }

    /**
     * Set the AgentOID structure to be used by the derived class. This method must be overridden
     * in derived classes.
     */
    protected abstract void initializeAgentOID() throws RSBuilderException;

    /**
     * Set the primary IP Address to be used by derived classes.
     * This method must be overridden in derived classes.
     *
     * @param peripheralAttributes - identifies the subsystem.
     */
    protected abstract void initializeIpAddresses(SubsystemIdentifier peripheralAttributes);

    /**
     * Swap the primary IP Address with the alternate IP Address.
     * @param alternateIpAddr
     * @return - Primary IP Address
     */
    protected String swapIpAddresses(String alternateIpAddr) {
        String primaryIpAddr;

        primaryIpAddr = this.ipAddr;
        // This returns the old address. Passing it back in swaps the two again.
        this.ipAddr = alternateIpAddr;

        return primaryIpAddr;
    }

    /**
     * Store Agent OID for given subsystem.
     * @param subsystemAttributes object of Subsystem attribute.
     *
     * @return 1 if agent is stored.
     */
    protected int storeAgentOIDForSubsystem(SubsystemAttr subsystemAttributes) {
        int returnCode = 1;

        Site site = SiteStateDB.getInstance().getSite(subsystemAttributes.zoneId, subsystemAttributes.siteId, subsystemAttributes.subsiteId);
        SubSystem subSystem = site.getSubSystem();

        // A missing subsystem returns 0. A missing site would throw at getSubSystem.
        if (subSystem != null) {
            /* Store Agent OID*/
            subSystem.storeAgentOIDs(getAgentOID());
        } else {
            returnCode = 0;
            SwdlLogger.warn(FILENAME, "Invalid subsystem");
        }

        return returnCode;
    }

    /**
     * prepare the configured channel count
     */
    @SuppressWarnings("boxing")
    protected List<Integer> prepareConfiguredChannels(ChannelInformation channels, int command) {

        List<Integer> configuredChannels = new ArrayList<>();

        /**
         * for every channel found in the list order the channels appropriate to
         * their usage
         */
        for (int i = 0; i < channels.channelInstances.size(); i++) {

            /** determine if the state of the channel is configured */
            if (channels.channelStates.get(i) != command) {
                configuredChannels.add(channels.channelInstances.get(i));
            }
        }

        return configuredChannels;
    }

    /**
     * prepare the configured subsite count
     */
    protected List<Integer> prepareConfiguredSubsites(SubsiteInformation subsites, int command) {

        List<Integer> configuredSubsites = new ArrayList<>();


        /**
         * for every subsite found in the list order the subsites appropriate to
         * their usage
         */
        for (int i = 0; i < subsites.subsiteInstances.size(); i++) {

            /** determine if the state of the subsite is configured */
            if (subsites.subsiteStates.get(i) != command) {

                    configuredSubsites.add(subsites.subsiteInstances.get(i));
            }
        }
        return configuredSubsites;
    }

    /**
     * generic Information creation requiring a getNext call.
     *
     * @param information - object containing a set of data to fill
     * @param numberOfChannels - number of entries needed
     *
     * @return 1 if nothing bad happened, 0 if something bad happened
     */
    private int createInformation(Information information, int numberOfChannels,
            String[] oids, String errorString) {
        int returnCode = 1;

        /** determine how many getnext queries need to be made */
        if (numberOfChannels == -1) {
            // -1 means the count is unknown, so the call fails without any SNMP traffic.
            returnCode = 0;
        } else {
            returnCode = getInformationFromDevice(numberOfChannels, oids, information, errorString);
        }
        return returnCode;
    }

    /**
     * Create the channels.
     *
     * @param channelsToCheck - object containing the channels basic information
     * @param numberOfChannels - number of channels needed
     *
     * @return 1 if nothing bad happened, 0 if something bad happened
     */
    public int createChannelInformation(ChannelInformation channelsToCheck,
            int numberOfChannels) {
        return createInformation(channelsToCheck, numberOfChannels,
                getChannelOids(), "GetNext call for channel information did not succeed");
    }

    /**
     * Create the subsites.
     *
     * @param subsitesToCheck - object containing a set of data to fill
     * @param numberOfSubsites - number of subsite data needed
     *
     * @return 1 if nothing bad happened, 0 if something bad happened
     */
    public int createSubsiteInformation(SubsiteInformation subsitesToCheck,
            int numberOfSubsites) {
         return createInformation(subsitesToCheck, numberOfSubsites,
                getSubsiteOids(), "GetNext call for subsite information did not succeed");
    }

    /**
     * This method returns the right set of OIDs to use for
     * channel query depending upon site type.
     *
     * @return an array of Strings.
     */
    protected String[] getChannelOids() {
        String[] oidsList = new String[3];
        oidsList[0] = getAgentOID().retrieveOID("scChlAlias");
        oidsList[1] = getAgentOID().retrieveOID("scChlState");
        oidsList[2] = getAgentOID().retrieveOID("scChlInstanceId");
        return oidsList;
    }

    /**
     * This method returns the right set of OIDs to use for
     * subsite query depending upon site type.
     *
     * @return an array of Strings.
     */
    protected String[] getSubsiteOids() {
        String[] oidsList = new String[3];
        oidsList[0] = getAgentOID().retrieveOID("scSubsiteAlias");
        oidsList[1] = getAgentOID().retrieveOID("scSubsiteState");
        oidsList[2] = getAgentOID().retrieveOID("scSubsiteInstanceId");
        return oidsList;
    }

    /**
     * Get channel or subsite information from the device.
     * @param numberOfChannels - number of entries to be queried.
     * @return the return code of the requests, 0 on failure
     */
    private int getInformationFromDevice(int numberOfChannels, String[] oids, Information informationToRecord, String errorString) {
        int returnCode;

        try {
            ChannelAndSubsiteRequestParameters makeGetNextRequests = makeGetNextRequests(numberOfChannels, oids, errorString);
            // The lists are set even after an SNMP failure, so they may be partial. When
            // conversion throws, the information is left as it was and 0 is returned.
            informationToRecord.setInformations(makeGetNextRequests);
            returnCode = makeGetNextRequests.getReturnCode();
        } catch (RSBuilderException rse) {
            returnCode = 0;
        }
        return returnCode;
    }

    /**
     * This records the IP when connected, for a later ALREADY_CONNECTED report.
     */
    public boolean checkIfAlreadyConnected(String ipAddr) {
        boolean alreadyConnected = SiteStateDB.getInstance().isSingleDeviceConnected(ipAddr);
        if (alreadyConnected) {
            alreadyConnectedIpAddrString = ipAddr;
        }
        return alreadyConnected;
    }

    /**
     * Get the operation ID.
     *
     * @return Request Id
     */
    public int getOpId() {
        return opId;
    }

    @Override
    public void receiveTrap(SnmpPDU pdu) {
        // This builder only polls, so traps are logged and dropped.
        SwdlLogger.error(FILENAME, "In method receiveTrap. Instances of " + FILENAME + " should not receive traps.");
    }

    /**
     * Recognize sys discription of the device.
     *
     * @param deviceTypeConstantInformation - device type.
     *
     * @return true if it can be recognized.
     */
    public abstract boolean recognizeSysDecription(DeviceTypeConstantInformation deviceTypeConstantInformation);


    public interface Information {
        void setInformations(
            ChannelAndSubsiteRequestParameters parameters);
    }

    /**
     * The ChannelInformation Class is used to set the channel attributes.
     */
    public class ChannelInformation implements Information {
        List<String> channelAliases = new ArrayList<>();
        List<Integer> channelInstances = new ArrayList<>();
        List<Integer> channelStates = new ArrayList<>();

        public void setInformations(ChannelAndSubsiteRequestParameters parameters) {
            this.channelAliases = parameters.getAliases();
            this.channelStates = parameters.getStates();
            this.channelInstances = parameters.getInstanceIds();
        }

        public List<String> getChannelAliases() {
            return channelAliases;
        }

        public List<Integer> getChannelInstances() {
            return channelInstances;
        }

        public List<Integer> getChannelStates() {
            return channelStates;
        }
    }

    /**
     * The SubsiteInformation Class is used to set the Subsite attributes.
     */
    public class SubsiteInformation implements Information {
        List<String> subsiteAliases = new ArrayList<>();
        List<Integer> subsiteInstances = new ArrayList<>();
        List<Integer> subsiteStates = new ArrayList<>();

        public void setInformations(ChannelAndSubsiteRequestParameters parameters) {
            this.subsiteAliases = parameters.getAliases();
            this.subsiteStates = parameters.getStates();
            this.subsiteInstances = parameters.getInstanceIds();
        }

        public List<String> getSubsiteAliases() {
            return subsiteAliases;
        }

        public List<Integer> getSubsiteInstances() {
            return subsiteInstances;
        }

        public List<Integer> getSubsiteStates() {
            return subsiteStates;
        }
    }

    /**
     * The SubsystemAttr Class is used to set the subsystem attributes for a
     * request. An object of this type is entered into a hashtable keyed off of
     * the request id for later retrieval.
     *
     */
    public class SubsystemAttr {
        int ssId;
        String ssAlias;
        SubSystemType ssType;
        int zoneId;
        int siteId;
        int subsiteId;

        public SubsystemAttr() {}

        public SubsystemIdentifier getSiteInfo() {
            return new SubsystemIdentifier(zoneId, siteId, subsiteId);
        }

        public int getSsId() {
            return ssId;
        }

        public String getSsAlias() {
            return ssAlias;
        }

        public SubSystemType getSsType() {
            return ssType;
        }

        public int getZoneId() {
            return zoneId;
        }

        public int getSiteId() {
            return siteId;
        }

        public int getSubsiteId() {
            return subsiteId;
        }

        public void setSsId(int ssId) {
            this.ssId = ssId;
        }

        public void setSsAlias(String ssAlias) {
            this.ssAlias = ssAlias;
        }

        public void setSsType(SubSystemType ssType) {
            this.ssType = ssType;
        }

        public void setZoneId(int zoneId) {
            this.zoneId = zoneId;
        }

        public void setSiteId(int siteId) {
            this.siteId = siteId;
        }

        public void setSubsiteId(int subsiteId) {
            this.subsiteId = subsiteId;
        }
    }

}
