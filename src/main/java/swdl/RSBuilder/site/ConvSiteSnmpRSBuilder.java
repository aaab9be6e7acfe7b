package swdl.RSBuilder.site;

import java.util.Collections;
import java.util.List;

import swdl.Bridge.request.RequestStatus;
import swdl.RSBuilder.RSBuilder;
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

/**
 * This class is responsible for SNMP building the conventional site subsystem IP connection.
 */
public class ConvSiteSnmpRSBuilder extends RSBuilder<ConvSiteSnmpRSBuilder> implements SwdlConstants{

	/**
	 * The key is always -1, so each call reuses the same slot. buildSubSystem stores the request
	 * and requestComplete removes it again before buildSubSystem returns.
	 */
	private final int originalRequestId = -1;
	private final String FILENAME = this.getClass().getSimpleName();


	public ConvSiteSnmpRSBuilder(SubsystemIdentifier subsystemId, RSBuilderCallbackIF rsbcif,
			int generatedSnmpRequestId) {
		super(rsbcif, generatedSnmpRequestId);
		initializeIpAddresses(subsystemId);
	}

	@Override
	protected void initializeIpAddresses(SubsystemIdentifier subsystemId) {
		// The last two arguments, 0 and 1, match the controller address built in
		// buildConventionalSiteControllers, so the agent and the device share one name.
		setIpAddr(IPPlan.getDnsName(SubSystemType.CONVSITE, DeviceTypeConstantInformation.CONVSC, subsystemId.getZoneId(), subsystemId.getSiteId(), 0, 1));
	}

	@Override
	protected void initializeAgentOID() throws RSBuilderException {
		setAgentOID(getIpAddr());
	}


	/**
	 * Builds the subsystem. For the conventional site subsystem the request is stored and
	 * the callback requestComplete is invoked directly to build the map and the GUI.
	 * @see swdl.RSBuilder.RSBuilder#buildSubSystem(int, java.lang.String, swdl.SystemComponents.SubSystemType, swdl.RSBuilder.SubsystemIdentifier)
	 */
	@Override
	public int buildSubSystem(int id, String alias, SubSystemType type, SubsystemIdentifier subsystemId) throws RSBuilderException{
		SwdlLogger.info(FILENAME, "In method buildSubSystem with subsystem id of " + id + ", subsystem alias of " + alias +
			", subsystem type of " + type + ", and zone id of " + subsystemId.getZoneId());
		// A null type is rejected before any request is stored.
		if(null == type){
			SwdlLogger.error(FILENAME, "Attempted to create invalid subsystem type. Subsystem type is invalid");
			throw new RSBuilderException("Building the subsystem failed: Incompatible subsystem type!");
		}

		SwdlLogger.info(FILENAME, "In method buildSubSystem ready to call getByName for " + getIpAddr());
		//resolve the address and retrieve the agentOIDs instance for this subsystem
		resolveIpAddress(getIpAddr(), SubSystemType.CONVSITE).initializeAgentOID();

		SwdlLogger.info(FILENAME, "AgentOIDs instance determined to be " + getAgentOID().getOIDStructure());
		SwdlLogger.info(FILENAME, "The SC (" + getIpAddr() + ") contacted is the Active SC");

		SubsystemAttr originalRequest = new SubsystemAttr();
		originalRequest.setSsId(id);
		originalRequest.setSsAlias(alias);
		originalRequest.setSsType(type);
		originalRequest.setZoneId(subsystemId.getZoneId());
		originalRequest.setSiteId(subsystemId.getSiteId());
		originalRequest.setSubsiteId(subsystemId.getSubsiteId());
		this.addRequest(originalRequestId, originalRequest);

		// No SNMP query is sent for this subsystem type. Completion runs at once with no
		// out-variables, and the request stored under -1 is used there.
		requestComplete(null, null, originalRequestId);

		//return a stub request Id
		return originalRequestId;
	}

	@Override
	public void requestComplete(String[] outVariableNames, String[] outVariables, int key) {
		SwdlLogger.info(FILENAME, "In method requestComplete with request id of " + key);
		//set the default return value to SUCCESS
		int success = 1;
		int successAdd = 1;
		// A missing request sets success to 0. Every later step checks success first, so
		// originalRequest is never dereferenced while it is null.
		SubsystemAttr originalRequest = this.removeRequest(key);
		if(null == originalRequest){
			//no stored request for this key
			success = 0;
		}else{
			//complete the subsystem creation with the original request
			//the function called below is defined in the super class
			try{
				// The super call runs the base class build rather than this override, so
				// requestComplete does not loop back into buildSubSystem.
				super.buildSubSystem(originalRequest.getSsId(), originalRequest.getSsAlias(), originalRequest.getSsType(), originalRequest.getSiteInfo());
			}catch(RSBuilderException e){
				SwdlLogger.error(FILENAME, "Failed to build subsystem");
				success = 0;

			}//end catch

		}//end else


		//store the instance
		if(success == 1)
			success = storeAgentOIDForSubsystem(originalRequest);

		// The LAN must exist before the controller is built, because
		// buildConventionalSiteControllers reads the device back from the prime LAN.
		if(success == 1){
			//now build the lan.
			buildLan(0, "Prime Site", originalRequest.getSsId(), originalRequest.getZoneId(), originalRequest.getSubsiteId());
		}//end if

		//build the conventional site controller
		if(success == 1)
			successAdd = buildConventionalSiteControllers(originalRequest.getZoneId(), originalRequest.getSsId());

		// successAdd keeps its value of 1 when the controller step is skipped, so only a failed
		// controller build changes the result here.
		if(successAdd == 0){
			success = 0;
		}

		if(success == 1){
			SubsystemValidationInfo validation = createSubsystemValidationInfo(originalRequest, SubSystemType.CONVSITE);
			DeviceCollection deviceDefaults = new DeviceCollection(SubsystemValidationInfo.PRIMELANNAME,SubsystemValidationInfo.PRIMELANNAME);
			List<Integer> channels = Collections.singletonList(1);
			// There is one controller on channel 1, matching device id 1 used in
			// buildConventionalSiteControllers.
			createAndStoreDevice(validation, new DeviceType(DeviceTypeConstantInformation.CONVSC), channels, deviceDefaults, 0, 0, 0);
			storeDevicesInSite(validation);
			SubsystemValidationManager svm = new SubsystemValidationManager();
			// Validation runs before SUCCESSFUL is reported.
			svm.SubsystemCheck(validation);
			buildRequestComplete(RequestStatus.SUCCESSFUL);
		}else{
			buildRequestComplete(RequestStatus.FAILED);
		}

	}

	@Override
	public void requestFail(int i, int key) {
		SwdlLogger.error(FILENAME, "In method requestFail with failId of " + i + " and requestId of " + key);
		buildRequestComplete(RequestStatus.FAILED);
	}

	/**
	 * This method builds the primary site controller for a conventional site and sets it as the main controller.
	 * @param zoneID ID value of the zone associated with the IP address that was passed into this class.
	 * @param siteID ID value of the site associated with the IP address that was passed into this class.
	 * @return 1 if the building of the site controller worked. Otherwise, 0 would be returned.
	 */
	private int buildConventionalSiteControllers(int zoneID, int siteID) {
		SwdlLogger.info(FILENAME, "Building site controllers for zone " + zoneID + " site " + siteID);

		int result = 1;
		int[] trunkNumbers = new int[0];

		// The site is read with subsite -1 after super.buildSubSystem has run. The controller's
		// DNS name uses the stored site type, not a fixed CONVSITE.
		SubSystemType subSystemType = SiteStateDB.getInstance().getSite(zoneID, siteID, -1).getSubSystemType();
		String controllerAddress = IPPlan.getDnsName(subSystemType, DeviceTypeConstantInformation.CONVSC, zoneID, siteID, 0, 1);
		try {
			buildIPDevice(1, "Primary Site Controller", DeviceTypeConstantInformation.CONVSC, controllerAddress, 0, siteID, zoneID, trunkNumbers, -1);

			//Set the device to the main controller
			SubSystem subSys = SiteStateDB.getInstance().getSite(zoneID, siteID, -1).getSubSystem();
			Lan primeLan = subSys.getPrimeLan();
			// The controller is found by the key "<prime LAN instance id>.1". The 1 must match the
			// first argument given to buildIPDevice above.
			Device dev = primeLan.getDevice(primeLan.getInstanceId()+"."+1);

			SwdlLogger.info(FILENAME, "Primary Site Controller is the main controller");
			subSys.setMainController(dev);

		} catch (RSBuilderException e) {
			SwdlLogger.error(FILENAME, "Failed to build primary site controller:" + e.toString());
			result = 0;
		}

		return result;
	}

	@Override
	public boolean recognizeSysDecription(DeviceTypeConstantInformation device) {
		return false;
	}
}
