/*
 * Builds an IR site subsystem over SNMP. buildSubSystem resolves the site's common-agent address,
 * stores the request attributes under a new key, then calls requestComplete directly with a fixed
 * channel-count argument. requestComplete walks a chain of steps that each return 1 to continue, 2
 * for already connected, or anything else for failure. The chain builds the subsystem, stores the
 * agent OID, builds the prime LAN and marks it D-series, and builds the DSC as main controller. It
 * then builds a channel and intelligent repeater for each configured channel, reports the outcome
 * through buildRequestComplete, and runs validation when channels exist.
 */
package swdl.RSBuilder.site;

import java.util.Collections;
import java.util.List;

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
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.Util;
import swdl.Util.nmaRedAgntConstants;
import swdl.Util.scSiteConstants;

public class DSeriesIRSiteSnmpRSBuilder extends DSeriesSnmpRSBuilder<DSeriesIRSiteSnmpRSBuilder> implements SwdlConstants,scSiteConstants,nmaRedAgntConstants {

	/**
	 * Shared by every instance and pre-incremented per build, so the first request key is 1, the
	 * next 2, and so on.
	 */
	private static int originalRequestId = 0;
	/**
	 * Channels reporting this state are skipped when counting and building, and are passed to
	 * prepareConfiguredChannels to be filtered out.
	 */
	private final int DSERIES_UNCONFIGURED_STATE = 2;
	private final String FILENAME = this.getClass().getSimpleName();
	private final String DSC_ALIAS = "DSC Repeater Site";

	public DSeriesIRSiteSnmpRSBuilder(SubsystemIdentifier subsystemId, RSBuilderCallbackIF rsbcif,
			int generatedSnmpRequestId) {
		super(rsbcif, generatedSnmpRequestId);
		initializeIpAddresses(subsystemId);
	}

	@Override
	public boolean recognizeSysDecription(DeviceTypeConstantInformation device) {
		return false;
	}

	@Override
	protected void initializeIpAddresses(SubsystemIdentifier subsystemId) {
		// The builder's address is the DNS name of the IR site's common agent for the identifier's
		// zone and site; buildSubSystem resolves it before storing any request.
		setIpAddr(IPPlan.getDnsName(SubSystemType.IRSITE, DeviceTypeConstantInformation.COMMON_AGENT, subsystemId.getZoneId(), subsystemId.getSiteId(), 0, 1));
	}

	@Override
	public void requestFail(int i, int key) {
		SwdlLogger.error(FILENAME, "In method requestFail with failId of " + i + " and requestId of " + key);
		buildRequestComplete(RequestStatus.FAILED);
	}

	@Override
	protected int getMinimumToTrunk(Site site){
		// Needs the main controller set, which buildDSCRepeaterSite does; the minimum-to-trunk
		// value is read through the multichannel OID wrapper against the controller's non-DNS
		// address.
		IPDevice assr = (IPDevice) site.getSubSystem().getMainController();
		OIDMultichannel multiChannelOID = new OIDMultichannel(getAgentOID());
		return multiChannelOID.getMinimumToTrunk(assr.getIpAddressNoDNS(), 0);
	}

	/** {@inheritDoc} */
	@Override
	public int buildSubSystem(int id, String alias, SubSystemType type, SubsystemIdentifier subsystemId) throws RSBuilderException {
		// A null type is rejected before address resolution, so no request is stored.
		if(null == type){
			SwdlLogger.error(FILENAME, "Attempted to create invalid subsystem type. Subsystem type of " + type + " is invalid");
			throw new RSBuilderException("Building the subsystem failed: Incompatible subsystem type!");
		}
		SwdlLogger.info(FILENAME, "In method buildSubSystem ready to call getByName for " + getIpAddr());
		//resolve the address and retrieve the agentOIDs instance for this subsystem
		resolveIpAddress(getIpAddr(), SubSystemType.IRSITE).initializeAgentOID();

		SubsystemAttr originalRequest = getNewSubsystemAttrInstance(id, alias, type, subsystemId);
		// The request stays in the map until requestComplete removes it under the same key.
		this.addRequest(++originalRequestId, originalRequest);
		// The single value "28" is parsed in requestComplete as the channel-entry count, so the
		// repeater loop runs over indices 0 to 27.
		String[] argNames = {"channelNumber"};
		String[] args = {"28"};
		requestComplete(argNames,args,originalRequestId);

		// By the time this key is returned, the synchronous requestComplete has already removed
		// the request.
		return originalRequestId;
	}

	@Override
	public void requestComplete(String[] outVariableNames, String[] outVariables, int key) {
		SwdlLogger.info(FILENAME, "In method requestComplete with request id of " + key);
		// Result code carried through every step: 1 continues, 2 reports ALREADY_CONNECTED, any
		// other value reports FAILED.
		int success;
		SubsystemAttr originalRequest= null;
		// Stays -1 if parsing throws, and that value goes unchanged to createChannelInformation.
		int trunkNumCount = -1;

		try{
			trunkNumCount = Util.parseStringArrayEntry(outVariables, 0);
		}catch(Exception e){
			SwdlLogger.error(FILENAME, "Parsing value from integer array failed !");
		}//end catch

		ChannelInformation channelInfo = new ChannelInformation();

		// test if callback should be handled with success
		success = createChannelInformation(channelInfo,trunkNumCount);

		if(success == 1){
			// The request is removed only when channel information succeeded; otherwise it stays
			// stored under this key.
			originalRequest = this.removeRequest(key);
			success = buildSubsystemWithAttributes(originalRequest);
		}//end if
		if(success == 1){
			//store the instance
			success = storeAgentOIDForSubsystem(originalRequest);
		}//end if
		// The prime LAN must exist before buildDSCRepeaterSite, which looks the DSC up on it to
		// set the main controller.
		if (success == 1){
			//now build the lan.
			buildLan(0, "Prime Site", originalRequest.getSsId(), originalRequest.getZoneId(), originalRequest.getSubsiteId());
			//mark the lan as a dseries lan
			getLanForSubsystem(originalRequest, 0).setDSeriesLan(true);
			//creates DSC for subsystem
			success = buildDSCRepeaterSite(originalRequest.getZoneId(),originalRequest.getSiteId());
		}
		if(success == 1){
			//creates all repeaters for subsystem devices and sets current detected repeaters on subsystem
			success = createChannelAndRepeaters(channelInfo,originalRequest, trunkNumCount);
			SwdlLogger.info(FILENAME,"Number of Channel entries= " + trunkNumCount + ". Number of Configured Channels= " + getNumOfConfiguredChannels());
		}// end if
		if(success == 1){
			// Zero means every entry was in the unconfigured state, so UNCONFIGURED is reported
			// and no devices are validated.
			if(getNumOfConfiguredChannels() == 0){
				this.buildRequestComplete(RequestStatus.UNCONFIGURED);
			}else{
				buildGUI(channelInfo, originalRequest);
			}
		}else if (2 == success){
			this.buildRequestComplete(RequestStatus.ALREADY_CONNECTED);
		}else{
			this.buildRequestComplete(RequestStatus.FAILED);
		}//end else
	}

	/**
	 * Builds the DSC as device 1 on the prime LAN and makes it the subsystem's main controller.
	 * Returns 1 on success, 2 if already connected, 0 on other build errors.
	 */
	private int buildDSCRepeaterSite(int zoneID, int siteID) {
		SwdlLogger.info(FILENAME, "Building DSC Repeater Site for zone " + zoneID + " site " + siteID);
		int result = 1;
		// Empty trunk list: the DSC carries no channels.
		int[] trunkNumbers = new int[0];
		SubSystemType subSysType = SiteStateDB.getInstance().getSite(zoneID, siteID, -1).getSubSystemType();
		String controllerDSC = IPPlan.getDnsName(subSysType, DeviceTypeConstantInformation.HOMER_ASR_DSC, zoneID, siteID, 0, 1);

		try {
			buildIPDevice(1, DSC_ALIAS, DeviceTypeConstantInformation.HOMER_ASR_DSC, controllerDSC, 0, siteID, zoneID, trunkNumbers, -1);
			//Set the device to the main controller
			SubSystem subSys = SiteStateDB.getInstance().getSite(zoneID, siteID, -1).getSubSystem();
			Lan primeLan = subSys.getPrimeLan();
			// Lookup key is the LAN instance id plus ".1", the same number passed as
			// buildIPDevice's first argument above.
			Device dev = primeLan.getDevice(primeLan.getInstanceId()+"."+1);
			subSys.setMainController(dev);
		} catch (RSBuilderAlreadyConnectedException e) {
			SwdlLogger.error(FILENAME, "Already connected: " + controllerDSC);
			result = 2;
		} catch(RSBuilderException e){
			SwdlLogger.error(FILENAME, "Failed to build primary site controller");
			result = 0;
		}
		return result;
	}

	/**
	 * Stores the highest and control channels on the request before building validation info. The
	 * info holds one DSC on channel 1 and an ISR for each configured channel, and it is stored,
	 * checked, then reported SUCCESSFUL.
	 */
	private void buildGUI(ChannelInformation channelInfo, SubsystemAttr originalRequest) {
		List<Integer> configuredChannels = prepareConfiguredChannels(channelInfo, DSERIES_UNCONFIGURED_STATE);
		int highestChannel = getHighesetChannel(configuredChannels);
		int controlChannel = getControlChannel(originalRequest.getZoneId(), originalRequest.getSiteId(), originalRequest.getSubsiteId());
		setHighestAndControlChannels(originalRequest, highestChannel, controlChannel);
		SwdlLogger.info(FILENAME,"Building the SubsystemValidationInfo class with highest channel: " + highestChannel + " and control channel: " + controlChannel);
		SubsystemValidationInfo validation = createSubsystemValidationInfo(originalRequest, SubSystemType.IRSITE);
		DeviceCollection deviceDefaults = new DeviceCollection(SubsystemValidationInfo.PRIMELANNAME,SubsystemValidationInfo.PRIMELANNAME);
		createAndStoreDevice(validation, new DeviceType(DeviceTypeConstantInformation.HOMER_ASR_DSC), Collections.singletonList(1), deviceDefaults, 0, 0, 0);
		createAndStoreDevice(validation, new DeviceType(DeviceTypeConstantInformation.ISR), configuredChannels, deviceDefaults, 0, highestChannel, controlChannel);
		storeDevicesInSite(validation);
		SubsystemValidationManager svm = new SubsystemValidationManager();
		svm.SubsystemCheck(validation);
		buildRequestComplete(RequestStatus.SUCCESSFUL);
	}

	private int createChannelAndRepeaters(ChannelInformation chi, SubsystemAttr origRequest, int trunkNumCount) {
		int success =1;
		// A count of zero or less skips the loop and returns 1. For states [1, 2, 1], indices 0
		// and 2 are built and the configured count rises by 2.
		for(int i = 0; i < trunkNumCount; i++){
			if(this.DSERIES_UNCONFIGURED_STATE != chi.getChannelStates().get(i)){
				// Counted before building, so a failed build still adds to the configured count.
				this.incrementConfiguredChannels();
				int intellid = chi.getChannelInstances().get(i);
				success =  buildAChannel(intellid, chi.getChannelAliases().get(i), origRequest);
				if(success == 1){ // if channel is build, start build repeaters
					// The repeater uses the channel instance value as its trunk number.
					success = buildAnIntelliRepeater(chi.getChannelInstances().get(i),origRequest);
				}
				// Stops at the first channel or repeater that fails or is already connected,
				// returning that code.
				if(success != 1){
					break;
				}
			}
		}
		return success;
	}

	/**
	 * This method builds the intelligent repeater for the given channel.
	 *
	 * @param trunkNumber channel number of the repeater that will be built.
	 * @param attr attributes of the subsystem the repeater belongs to.
	 * @return 1 if the repeater was built, 2 if it is already connected, otherwise 0.
	 */
	private int buildAnIntelliRepeater(Integer trunkNumber,SubsystemAttr attr) {
		int result = 1;
		DeviceTypeConstantInformation isr = DeviceTypeConstantInformation.ISR;
		String deviceTypeDisplayName = isr.getDisplayName();
		SwdlLogger.info(FILENAME, "Building a " + deviceTypeDisplayName
				+ " for zone " + attr.getZoneId() + " site " + attr.getSsId()
				+ " channel " + trunkNumber );
		// Device id is offset by two from the trunk, so trunk 5 becomes device 7 with alias
		// "<display name> 5".
		int param = trunkNumber + 2;
		String alias = deviceTypeDisplayName + " " + trunkNumber;
		int[] trunksToAdd = new int[1];
		trunksToAdd[0]  = trunkNumber;
		// The trunk number is the instance in the DNS name, giving each channel's repeater its own
		// address.
		String retDns = IPPlan.getDnsName(attr.getSsType(), DeviceTypeConstantInformation.ISR, attr.getZoneId(), attr.getSsId(), 0, trunkNumber);
		try{
			buildIPDevice(param, alias, DeviceTypeConstantInformation.ISR, retDns, 0, attr.getSsId(), attr.getZoneId(), trunksToAdd, -1);
		}catch(RSBuilderAlreadyConnectedException e){
			result = 2;
			SwdlLogger.error(FILENAME, "Already connected: " + retDns);
		}catch(RSBuilderException e){
			result = 0;
			SwdlLogger.error(FILENAME, "Failed to build " + deviceTypeDisplayName + " with id " + param);
		}
		return result;
	}
}
