/*
 * Builds the resource structure for a simulcast site by querying its site controllers over SNMP.
 * buildSubSystem asks the primary controller whether it is active, falling back once to the backup
 * controller, then sends an asynchronous request for the channel and subsite table sizes.
 * requestComplete receives that reply and builds, in order, the prime LAN, the site controllers,
 * the non-prime LANs, the RDMs, and the channels with their comparators and LSS devices. It then
 * builds the validation tree and reports one final RequestStatus through buildRequestComplete. The
 * instance fields carry state between these calls, such as which controller was tried and whether
 * comparators are redundant, so each build needs its own builder instance.
 */
package swdl.RSBuilder.site;

import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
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
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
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
 * This class builds out the Resource Structure for simulcast subsystems.
 * Some devices are dynamically created based on analysis
 * of the tables that are returned.
 */
public class SCSiteSnmpRSBuilder extends RSBuilder<SCSiteSnmpRSBuilder> implements SwdlConstants, scSiteConstants, nmaRedAgntConstants {
	
	// variables used for comparator determination for IP simulcast
	private boolean comparatorChecked = false;
	/**
	 * Result of isSummitComparator from the first comparator that gave a usable answer; -1 until
	 * then.
	 */
	private int ipSimulcastFlag = -1;
	/**
	 * Set by buildAComparator when any comparator reports a redundancy value other than
	 * NON_REDUNDANT; requestComplete then builds a standby comparator for every channel entry.
	 */
	private boolean redundantComparatorConfiguration = false;
	
	//Flag to indicate there is a third (geo-redundant) SC at a site
	private boolean geoRedundancyFlag = false;
	
	/**
	 * DNS name of the other site controller (index 2 at first); it is exchanged with the current
	 * address when the first controller is not active.
	 */
	private String backupIpAddr;
	
	/**
	 * Becomes true once the backup controller has been tried and is never reset in this class,
	 * which limits the failover to one retry. It also decides which controller is recorded as main
	 * in buildSiteControllers.
	 */
	private boolean backupTried = false;

	/**
	 * Set when buildSubSystem has already reported FAILED before throwing.
	 */
	private boolean failureReported = false;

	/**
	 * Tag passed to every SwdlLogger call in this class.
	 */
	private final String FILENAME = getClass().getSimpleName();
	/**
	 * Constructor.
	 * @param identifier identifier of the subsystem being built
	 * @param callback callback notified about the build
	 * @param requestId id of the build request
	 */
	public SCSiteSnmpRSBuilder(SubsystemIdentifier identifier, RSBuilderCallbackIF callback, int requestId) {
		// The base class stores the callback and request id; the controller addresses are set up
		// afterwards from the identifier.
		super(callback, requestId);
		// The addresses must be set before buildSubSystem runs, because it contacts getIpAddr()
		// first.
		initializeIpAddresses(identifier);
	}

	/* (non-Javadoc)
	 * @see swdl.RSBuilder.RSBuilder#initializeIpAddresses()
	 */
	@Override
	protected void initializeIpAddresses(SubsystemIdentifier identifier) {
		// Primary site controller: device index 1 of the site in the zone's simulcast IP plan. The
		// backup uses index 2 of the same plan.
		setIpAddr(IPPlan.getDnsName(SubSystemType.SIMULCAST, DeviceTypeConstantInformation.SITECONTROLLER, identifier.getZoneId(), identifier.getSiteId(), 0, 1));
		backupIpAddr = IPPlan.getDnsName(SubSystemType.SIMULCAST, DeviceTypeConstantInformation.SITECONTROLLER,identifier.getZoneId(), identifier.getSiteId(), 0 ,2);
	}

	/* (non-Javadoc)
	 * @see swdl.RSBuilder.RSBuilder#initializeAgentOID()
	 */
	@Override
	protected void initializeAgentOID() throws RSBuilderException {
		// The agent OID structure is chosen from the address of the controller now in use, so this
		// only runs after that controller has reported itself active.
		setAgentOID(getIpAddr());
	}

	
	/* (non-Javadoc)
	 * @see swdl.RSBuilder.RSBuilder#buildSubSystem(int, java.lang.String, swdl.SystemComponents.SubSystemType, swdl.RSBuilder.SubsystemIdentifier)
	 */
	@Override
	public int buildSubSystem(int ssId, String ssAlias,
			SubSystemType ssType, SubsystemIdentifier identifier) throws RSBuilderException {
		
		SwdlLogger.info(FILENAME,"In method buildSubSystem with subsystem id of " + ssId + ", subsystem alias of " + ssAlias + ", subsystem type of " + ssType + ", and zone id of " + identifier.getZoneId());

		// Stays 0 unless the active controller accepts the asynchronous request; the value set by
		// setSubsystemAttributes is what callers use to match the later reply.
		int reqId = 0;
		int status;
		// A null subsystem type is rejected before any network traffic happens.
		if (null == ssType) {
			SwdlLogger.error(FILENAME,"Attempted to create invalid subsystem type. Subsystem is invalid");
			throw new RSBuilderException("Building the subsystem failed: Incompatible subsystem type!");
		}

		// Build site based on zone id, site id and site controller redundancy
		resolveIpAddress(getIpAddr(), SubSystemType.SIMULCAST);
		// A single-OID query whose answer is the controller's redundancy agent state, as the log
		// text below calls it.
		String[] oids = new String[1];
		oids[0] = ".1.3.6.1.4.1.161.3.5.5.2.0";
		Object[] value = new Object[oids.length];
		
		// A synchronous get; a return of 0 means the agent answered and value[0] holds the state.
		status = PnmSnmp.snmpGet(getIpAddr(), oids, value);
		// A non-zero SNMP status, state 2 (standby) or any other state all end with status -1,
		// which starts the failover below.
		if (status == 0) {
			SwdlLogger.info(FILENAME,
					"The SC (" + getIpAddr() + ") has responded to the redAgentState request");
			// State 1 means this controller is active, so only here is the site actually queried.
			if (((Integer) value[0]).intValue() == 1) { // if SC is Active
				// This must run before retrieveOID, since the names in the next lines resolve
				// against this controller's OID structure.
				initializeAgentOID();
				SwdlLogger.info(FILENAME, "AgentOIDs instance determined to be "
						+ getAgentOID().getOIDStructure());
				// Asks for the number of channel fault entries and subsite fault entries;
				// requestComplete reads them as values[0] and values[1] in this order.
				oids = new String[2];
				oids[0] = getAgentOID().retrieveOID("scChlFaultNumOfEntries");
				oids[1] = getAgentOID().retrieveOID("scSubsiteFaultNumOfEntries");
				SwdlLogger.info(FILENAME, "The SC (" + getIpAddr()
						+ ") contacted is the Active SC");
				// The reply comes back through requestComplete or requestFail on this object, not
				// through this method's return value.
				status = PnmSnmp.snmpAsyncGet(getIpAddr(), oids, (byte) 0xa0, this);
				// Records the subsystem attributes for the request so that requestComplete can
				// recover them with removeRequest.
				reqId = setSubsystemAttributes(ssId, ssAlias,
							ssType, identifier, status);
			} else if (((Integer) value[0]).intValue() == 2) { // if SC is standby
				SwdlLogger.warn(FILENAME, "The SC (" + getIpAddr() + ") contacted is the stand-by SC");
				// A standby controller is treated like one that does not answer, so the backup is
				// tried.
				status = -1;
			} else {
				SwdlLogger.warn(FILENAME, "nmaRedAgntState = " + value[0]);
				status = -1;
			}
		} else {
			SwdlLogger.warn(FILENAME, "Request for nmaredAgentState returned an error for SC " + getIpAddr() + ": Report failure SNMP code - " +status);
			status = -1;
		}
		// The inner if/else handles failure; the last else pairs with this outer if and returns
		// the request id on success.
		if (status == -1)
			/* Primary site controller is down */ 
			if (backupTried || (backupIpAddr == null)) {
				// Marks that FAILED has already been reported, so requestFail does not report it a
				// second time when it catches the exception below.
				failureReported = true;
				buildRequestComplete(RequestStatus.FAILED);
				throw new RSBuilderException("Building the subsystem failed: None of " + backupIpAddr + " and " + this.getIpAddr() + " Site Controllers is active!");
			}
			else {
				// Exchanges the current and backup addresses, so that the recursive call contacts
				// the other controller.
				backupIpAddr = swapIpAddresses(backupIpAddr);
				// Set before the recursion, so a second failure takes the throwing branch; the
				// call therefore nests at most one level deep.
				backupTried = true;
				// This runs the whole sequence again, including the state query and agent OID
				// setup, against the backup controller.
				reqId = buildSubSystem(ssId, ssAlias, ssType, identifier);
				return reqId;
			}
		else 
		return reqId;		

	}

	/** 
	 * Called when a snmp request has completed successfully.  
	 */
	@Override
	public void requestComplete(String[] oids, String[] values, int request_id) {
		// Stays null unless removeRequest finds the attributes; every later step that uses it runs
		// only while status is still 1.
		SubsystemAttr attr = null;
		
		// -1 marks a count that could not be parsed from the reply.
		int numChannelEntries = -1;
		int numSubsiteEntries = -1;
		
		// If parsing the first value fails, the second is not read and also stays -1.
		try {
			numChannelEntries = Util.parseStringArrayEntry(values, 0);
			numSubsiteEntries = Util.parseStringArrayEntry(values, 1);
		} catch (Exception e) {
			SwdlLogger.error(FILENAME,"Parsing value from integer array failed ! - either no of ChannelEntries /  subsiteEntries ");
		}
		// Status codes in this chain: 1 means continue, 0 means failure, 2 means already connected
		// in single device mode, and 16 means the third site controller could not be confirmed.
		// Each step runs only while status is 1.
		ChannelInformation channelInfo = new ChannelInformation();
		// Fills channelInfo with aliases, states and instances for numChannelEntries rows; the
		// same object is later used to build channels and the GUI tree.
		int status = createChannelInformation(channelInfo, numChannelEntries);

		SubsiteInformation subsiteInfo = new SubsiteInformation();
		// Subsite information is only requested after the channel information succeeded.
		if (status == 1) {
			status = createSubsiteInformation(subsiteInfo, numSubsiteEntries);
		}

		if (status == 1) {
			// Removing the request consumes its stored attributes; a missing entry, such as an
			// unknown request id, makes the build fail.
			attr = removeRequest(request_id);
			if (attr != null) {
				try {
					// Calls the base class build directly, not this class's SNMP version, because
					// the active controller has already been found.
					super.buildSubSystem(attr.getSsId(), attr.getSsAlias(), attr
							.getSsType(), attr.getSiteInfo());
				} catch (RSBuilderException e) {	
					SwdlLogger.error(FILENAME,"Failed to build subsystem");
					status = 0;
				}
			} else
				status = 0;
		}

		// Records the agent OID structure for this subsystem; the step only continues when the
		// call returns 1.
		if (status == 1) {
			status = storeAgentOIDForSubsystem(attr);
		}

		// The prime LAN is built with instance 0 before the site controllers, which are later
		// looked up on it as instance 1 and 2.
		if (status == 1) {
			// Get prime site information and build prime site devices
			buildLan(0, "Prime Site", attr.getSsId(), attr.getZoneId(),
					attr.getSubsiteId());
		}

		if (status == 1) {
			// The site id passed here is the subsystem id from attr. This step also sets
			// geoRedundancyFlag, which buildPrimeLan reads later.
			status = buildSiteControllers(attr.getZoneId(), attr.getSsId());
		}

		if (status == 1) {
			// Builds one LAN per subsite entry using the parallel alias, state and instance lists.
			status = buildNonPrimeLans(subsiteInfo.getSubsiteAliases(), subsiteInfo.getSubsiteStates(),
					subsiteInfo.getSubsiteInstances(), numSubsiteEntries, attr,
					3);
		}

		// Set to 1 only when buildRDMs returns 0, so that an RDM failure is reported as
		// RDM_UNAVAILABLE with rdmList rather than as FAILED.
		int status_RDMs = 0;
		// Filled by buildRDMs and handed to the RDM_UNAVAILABLE report.
		ArrayList rdmList = new ArrayList();
		if (status == 1) {
			status = buildRDMs(numChannelEntries, attr, rdmList);
			if(0 == status) {
				status_RDMs = 1;
			}
		}
		// Index i matches channel entry i. Math.max keeps the size at 0 when the count is -1,
		// since a negative array size would throw.
		int[] standByComparators = new int[Math.max(numChannelEntries, 0)];
		if (status == 1) {
			status = buildChannelsWithComparatorsAndLSS(channelInfo, attr, numChannelEntries);
			// Standby comparators are only built when a redundant comparator was seen in the loop
			// just run.
			if (status == 1 && redundantComparatorConfiguration) {
				// Covers every channel entry, including those skipped as state 3. A standby
				// comparator that fails with 0 does not stop the build; only 2 (already connected)
				// does.
				for (int i = 0; i < numChannelEntries; i++) {
					// Each result is stored; a 1 later makes
					// prepareConfiguredChannelsAndStandbyComparator list the standby instance.
					standByComparators[i] = buildAStandbyComparator(channelInfo.getChannelInstances().get(i) , attr);
					if(2 == standByComparators[i]) {
						status = 2;
						break;
					}
				}
			}
			// These counts are logged whenever the channel step ran, whether it succeeded or not.
			SwdlLogger.info(FILENAME, "Number of Subsite entries= " + numSubsiteEntries + ". Number of Configured Subsites= " + getNumOfConfiguredSubsites());
			SwdlLogger.info(FILENAME, "Number of Channel entries= " + numChannelEntries + ". Number of Configured Channels= " + getNumOfConfiguredChannels());

		} 
		if (status == 1){
			// A controller that answered but has no configured channels or subsites yields
			// UNCONFIGURED instead of a tree.
			if (getNumOfConfiguredChannels() != 0 && getNumOfConfiguredSubsites() != 0){
				buildGUI(channelInfo, subsiteInfo, attr, standByComparators);
			} else {
				// Counting of configured subsites happens outside this class's shown methods;
				// configured channels are counted in buildChannelsWithComparatorsAndLSS.
				this.buildRequestComplete(RequestStatus.UNCONFIGURED);
			}				
		} else if(2 == status) {
			this.buildRequestComplete(RequestStatus.ALREADY_CONNECTED);
		} else if(16 == status) {
			this.buildRequestComplete(RequestStatus.SC3_UNAVAILABLE);
		} else if(status_RDMs != 0){
			this.buildRequestComplete(RequestStatus.RDM_UNAVAILABLE, rdmList);
		}else{
			this.buildRequestComplete(RequestStatus.FAILED);
		}	
	}

	/**
	 * Returns 1 when every configured channel entry built its channel, comparator and LSS;
	 * otherwise it returns the first other status and stops.
	 */
	private int buildChannelsWithComparatorsAndLSS(
			ChannelInformation channelInfo, SubsystemAttr attr,
			int numChannelEntries) {
		// With zero or negative entries the loop does not run and the result stays 1.
		int status = 1;
		for (int i = 0; i < numChannelEntries; i++) {
			// Entries in state 3 are skipped and not counted, which keeps
			// getNumOfConfiguredChannels equal to the number of entries with a state other than 3.
			if (channelInfo.getChannelStates().get(i).intValue() != 3) {
				// The count is raised before building, so a channel whose build fails is still
				// counted.
				incrementConfiguredChannels();
				// For each channel the order is channel, then comparator, then LSS, and each step
				// runs only after the one before returned 1.
				status = buildAChannel(channelInfo.getChannelInstances().get(i),
						channelInfo.getChannelAliases().get(i),
						attr);
				if (status == 1) {
					status = buildAComparator(channelInfo.getChannelInstances().get(i) , attr);
				}
				if (status == 1) {
					status = buildAnLSS(channelInfo.getChannelInstances().get(i) , attr);
				}
			}
			// A skipped entry keeps the previous status of 1, so only a real failure stops the
			// loop.
			if (status != 1) {
				break;
			}
		}
		return status;
	}

	/* (non-Javadoc)
	 * @see swdl.RSBuilder.RSBuilder#requestFail(int, int)
	 * In the event that no response is returned from the SC1, try with SC2
	 * if available
	 */
	@Override
	public void requestFail(int failId, int requestId) {
		// Called when the asynchronous table-size request gets no reply.
		SwdlLogger.error(FILENAME,"In method requestFail with failId of " + failId + " and requestId of " + requestId);	
		// Without a backup, or after it was already tried, the request is dropped and FAILED is
		// reported once.
		if (backupTried == true ||  backupIpAddr == null) {
			// Removing the request keeps a stale entry from matching a later reply.
			removeRequest(requestId);
			buildRequestComplete(RequestStatus.FAILED);
		}
		else {
			// The stored attributes are read before the retry because buildSubSystem needs the
			// same subsystem id, alias, type and identifier.
			SwdlLogger.warn(FILENAME, "Primary agent (SC1) failed, try backup");
			SubsystemAttr attr = removeRequest(requestId);
			// Same exchange as in buildSubSystem, so the retry addresses the other controller and
			// backupTried stops any further failover.
			backupIpAddr = swapIpAddresses(backupIpAddr);
			backupTried = true;
			int dummy;
			// A retry that succeeds returns a new request id, and its outcome later arrives
			// through requestComplete or requestFail.
			try {
				dummy = buildSubSystem(attr.getSsId(),
						attr.getSsAlias(), attr.getSsType(),
						attr.getSiteInfo());
				// Any value other than the FAILED code is registered with the stored attributes
				// under the new request id.
				if (dummy != RequestStatus.FAILED.getCode() )
					addRequest(dummy, attr);
				else
					buildRequestComplete(RequestStatus.FAILED);
			} catch (RSBuilderException e) {
				// buildSubSystem may already have reported FAILED before throwing; failureReported
				// prevents a second report.
				if (!failureReported)
					buildRequestComplete(RequestStatus.FAILED);
			} catch (Exception ee) { 
				SwdlLogger.warn(FILENAME, "Catch an exception - " + ee);
				buildRequestComplete(RequestStatus.FAILED);
			}
			return; // don't send the FAIL response but wait for the backupAgent reports status
		} 
	}


	/*
	 * Used to generate the GUI tree representation. This function will create Device Collections
	 * for each Subsite. It will also get the arrayLists of actual instances and correspondent 
	 * aliases, to be used in the tree labels. The prime site is included and all new Device 
	 * Collections, Devices, and structureElementToSsElementInfo elements will be stored in the 
	 * SubsystemValidationInfo class. After the class has been filled out a 
	 * SubsystemValidationManager object will be created to do the validation checks, and the 
	 * results will be returned as a tree to the GUI
	 * 
	 * calls buildRequestComplete when its done
	 */
	private void buildGUI(ChannelInformation channelInfo, 
							SubsiteInformation subsiteInfo,
							SubsystemAttr attr,
							int[] standByComparators) {
		// Two slots per configured channel: even slots hold the channel, and odd slots hold
		// channel+100 when a standby comparator exists or null otherwise.
		Integer[] channelsAndStandbyComparators = new Integer[getNumOfConfiguredChannels() * 2];
		// The returned array holds only the configured channel numbers and is used for the LSS
		// devices and for the highest channel. The out array filled by the same call is used for
		// the prime LAN comparators.
		List channelList = Arrays.asList(prepareConfiguredChannelsAndStandbyComparator(channelInfo, standByComparators, channelsAndStandbyComparators));
		// Lists the configured subsite numbers; each one is used below as a 1-based index into the
		// alias list.
		List subsiteList = prepareConfiguredSubsites(subsiteInfo, 3);
		// Collects every DeviceCollection and device added below; SubsystemCheck validates it at
		// the end.
		SubsystemValidationInfo subSysVal = createSubsystemValidationInfo(attr, SubSystemType.SIMULCAST);
		
		// The highest and control channels are stored in attr and passed to every comparator and
		// LSS device created below.
		int highestChannel = getHighesetChannel(channelList);
		int controlChannel = getControlChannel(attr.getZoneId(), attr.getSiteId(), attr.getSubsiteId());
		setHighestAndControlChannels(attr, highestChannel, controlChannel);

		SwdlLogger.info(FILENAME, "Building the SubsystemValidationInfo class with highest channel: " + highestChannel + " and control channel: " + controlChannel);
		//creating DeviceCollection for primeSite
		buildPrimeLan(subSysVal, highestChannel, controlChannel, Arrays.asList(channelsAndStandbyComparators));
		//creating DeviceColletions for each subsite	
		//then get each collection with its appropriate pieces and add to parentCollection
		boolean isDualLan = false;

		// Each configured subsite gets its own collection holding its RDMs and LSS devices, keyed
		// by LANNAME and the subsite number.
		for (Iterator it = subsiteList.iterator(); it.hasNext();) {
			Integer subsite = (Integer) it.next();
			
			// Subsite n takes its display alias from position n-1 of the alias list; for example,
			// subsite 2 uses the second alias.
			DeviceCollection currentSubsiteCollection = new DeviceCollection(subsiteInfo.getSubsiteAliases().get(subsite.intValue() - 1), SubsystemValidationInfo.LANNAME + "-" + subsite.toString()); 
			// When no LAN is found for the subsite, dualLan stays false.
			Lan subsystemLan = getLanForSubsystem(attr, subsite);
			boolean dualLan = false;
			if (subsystemLan != null) {
				dualLan = subsystemLan.isDualLan();
			}
			//create device for RDM
			if (prepareAndStoreRDMs(dualLan, subSysVal, subsite, currentSubsiteCollection)) {
				// The site is reported as dual-LAN if at least one subsite's RDM preparation
				// returned true.
				isDualLan = true;
			}
			//create device for LSS
			createAndStoreDevice(subSysVal, new DeviceType(DeviceTypeConstantInformation.LSS), channelList, currentSubsiteCollection, subsite, highestChannel, controlChannel);
			SwdlLogger.info(FILENAME, "Checking the subsite alias of added DeviceCollection, name is " + currentSubsiteCollection.getdisplayName() + " and the unique ID for the ValidationManager hashtable is " + currentSubsiteCollection.retrieveID());
		}

		// performs check
		SubsystemValidationManager manageSubSysVal = new SubsystemValidationManager();

		// The validation runs on the fully populated info before any result is reported.
		manageSubSysVal.SubsystemCheck(subSysVal);
		// IS_DUAL_LAN is reported before SUCCESSFUL, so the receiver already knows the LAN mode
		// when the build completes.
		if (!isDualLan) {
			this.buildRequestComplete(RequestStatus.IS_DUAL_LAN, Boolean.FALSE);
		} else {
			this.buildRequestComplete(RequestStatus.IS_DUAL_LAN, Boolean.TRUE);
		}
		this.buildRequestComplete(RequestStatus.SUCCESSFUL);
	}
	
	/**
	 * Creates a DeviceCollection for the prime site
	 * and stores the collection in SubsystemValidationInfo
	 * 
	 * @param subSysVal - SubsystemValidationInfo class
	 * @param highestChannel - greatest channel number
	 * @param controlChannel - control channel number
	 * @param channelList - an already populated list of configured channels
	 */
	private void buildPrimeLan(SubsystemValidationInfo subSysVal, int highestChannel, int controlChannel, List channelList) {
		//create a collection for prime site
		DeviceCollection currentSubsiteCollection = new DeviceCollection(SubsystemValidationInfo.PRIMELANNAME, SubsystemValidationInfo.PRIMELANNAME); 
				
		//create device for site controllers
		List geoRedundanceDevice = null;
		// Site controllers 1 and 2 are always added to the prime LAN tree, even when
		// buildSiteControllers found no secondary controller.
		List scList = Arrays.asList(new Integer[]{new Integer(1), new Integer(2)});
		createAndStoreDevice(subSysVal, new DeviceType(DeviceTypeConstantInformation.SITECONTROLLER), scList, currentSubsiteCollection, 0, 0, 0);
		
		//Setup for the third SC
		if(geoRedundancyFlag) {
			// Controller 3 is added only when buildSiteControllers found the site to be
			// geo-redundant.
			geoRedundanceDevice = Collections.singletonList(new Integer(3));
			createAndStoreDevice(subSysVal, new DeviceType(DeviceTypeConstantInformation.SITECONTROLLER), geoRedundanceDevice, currentSubsiteCollection, 0, 0, 0);
		}
		// The comparator list can include standby instances (channel+100) and null slots for
		// channels that have none.
		createAndStoreDevice(subSysVal, new DeviceType(DeviceTypeConstantInformation.COMPARATOR), channelList, currentSubsiteCollection, 0, highestChannel, controlChannel);
	}
	
	/**
	 * Creates a single arraylist with both primary and secondary
	 * comparators (if it exists) from the information in ChannelInformation
	 * 
	 * @param channelInfo 
	 * @param standbyComparators - index of 1 equals a standby comparator exists
	 * @param out_channelsAndStandbyComparators 
	 * 
	 * @return only the configured channel IDs
	 */
	private Integer[] prepareConfiguredChannelsAndStandbyComparator(ChannelInformation channelInfo, int[] standbyComparators, Integer[] out_channelsAndStandbyComparators) {
		// Sized by the configured-channel count, which matches the number of entries whose state
		// is not 3.
		Integer[] channelList = new Integer[getNumOfConfiguredChannels()];
		int counter = 0;
		// Driven by the instance list, so standbyComparators must have at least this many slots.
		int size =  channelInfo.getChannelInstances().size();
		
		for (int i = 0; i < size; i++) {
			// Example: instances [1,2,3], states [1,3,1] and standby results [1,0,0] give
			// channelList [1,3] and an out array of [1,101,3,null].
			if (channelInfo.getChannelStates().get(i).intValue() != 3) {
				channelList[counter] = channelInfo.getChannelInstances().get(i);
				
				// counter*2 places each configured channel on an even slot, packed without the
				// skipped entries.
				out_channelsAndStandbyComparators[counter * 2] = channelInfo.getChannelInstances().get(i);
				// Only a standby build result of exactly 1 adds the standby instance; 0 leaves the
				// odd slot null.
				if (1 == standbyComparators[i]) {
					out_channelsAndStandbyComparators[(counter * 2) + 1] = channelInfo.getChannelInstances().get(i) + 100;
				}
				
				counter ++;
			}
		}
		return channelList;
	}
	
	/**
	 * Creates a site controller based on the zone and site id
	 * 
	 * @param zoneIdNum 
	 * @param siteIdNum
	 * @return site controller's status
	 */
	private int buildSiteControllers(int zoneIdNum, int siteIdNum) {
		// Returns 1 on success, 2 if the primary controller is already connected in single device
		// mode, 16 if the third controller does not confirm geo-redundancy, or 0 on any other
		// failure.
		SwdlLogger.info(FILENAME,"Building site controllers for zone " + zoneIdNum + " site " + siteIdNum);
		int status = 1;
		
		/* Build Primary Site Controller */
		int[] list = new int[0];
		// The site entry must already exist in SiteStateDB; its subsystem type selects the IP plan
		// for all controller names.
		SubSystemType type = SiteStateDB.getInstance().getSite(zoneIdNum,siteIdNum, -1).getSubSystemType();
		String dnsName = IPPlan.getDnsName(type, DeviceTypeConstantInformation.SITECONTROLLER, zoneIdNum, siteIdNum, 0, 1);
		try {
			// The primary controller is instance 1 with no channel list; the returned address is
			// used below for the geo-redundancy check.
			String primarySCIp = buildIPDevice( 1, "Primary Site Controller",
				DeviceTypeConstantInformation.SITECONTROLLER, dnsName, 0, siteIdNum,
				zoneIdNum, list, -1);
			
			SubSystem site = SiteStateDB.getInstance().getSite(zoneIdNum, siteIdNum, -1).getSubSystem();
			Lan primeSite = site.getPrimeLan();
			// The device key is the prime LAN's instance id followed by ".1".
			Device sitecontroller = primeSite.getDevice(primeSite.getInstanceId() + "." +  1);
			// When failover was needed, the backup controller is the active one, so controller 1
			// becomes the second controller rather than the main one.
			if(!backupTried) {
				SwdlLogger.info(FILENAME, "Primary Site Controller is the main controller");
				site.setMainController(sitecontroller);
				
			} else {
				SwdlLogger.info(FILENAME, "Primary Site Controller is the second controller");
				site.setSecondController(sitecontroller);
			}
			
			// Only the primary controller's configuration decides whether a third controller is
			// built.
			if(OIDScConfig.getInstance().getGeoRedundancy(primarySCIp)){
				geoRedundancyFlag = true;
				SiteStateDB.getInstance().getSite(zoneIdNum, siteIdNum, -1).setGeoRedundant(true);
			}			
			
		} catch(RSBuilderAlreadyConnectedException ee) {
			SwdlLogger.error(FILENAME, "Cannot connect to Zone " + zoneIdNum + " Site " + siteIdNum + ". Already connected to " + dnsName + " in single device mode.");
			status = 2;
		} catch (RSBuilderException ee) {
			SwdlLogger.error(FILENAME,"Failed to build primary site controller");
			status = 0;
		}

		// The secondary controller is only considered after the primary was built.
		if(status == 1) {
			/* Build Secondary Site Controller */
			dnsName = IPPlan.getDnsName(type, DeviceTypeConstantInformation.SITECONTROLLER, zoneIdNum, siteIdNum, 0, 2);
			SubSystem site;
			String deviceIpAddr = null;
			try {
				// A name that cannot be resolved fails the whole step, even though a controller
				// that does not answer below does not.
				deviceIpAddr = IPPlan.resolveDNS(dnsName, SubSystemType.SIMULCAST); 
			} catch (UnknownHostException e) {
				SwdlLogger.error(FILENAME,"Failed to resolve address of secondary site controller " + dnsName);
				status = 0;
			} 
			 SwdlLogger.info(FILENAME, "Resolved deviceIpAddr " + dnsName + " as " + deviceIpAddr);
			if (status == 1) {
				// use snmp get request to check if the secondary site controller exists
				String[] oids = new String[1];
				// A one-value existence probe; any answer (status 0) counts as the controller
				// being present.
				oids[0] = ".1.3.6.1.4.1.161.3.5.6.10.0";
				Object[] value = new Object[oids.length];
		
				int instanceStatus = PnmSnmp.snmpGet(deviceIpAddr, oids, value);
				// A controller that does not answer is logged and skipped with status kept at 1,
				// so single-controller sites still build.
				if (instanceStatus == 0) {
					try {
						buildIPDevice(2,
							"Secondary Site Controller",
							DeviceTypeConstantInformation.SITECONTROLLER, dnsName, 0,
							siteIdNum, zoneIdNum, list, -1);
							// Mirrors the primary case: after failover, controller 2 was the
							// active one and becomes the main controller.
							site = SiteStateDB.getInstance().getSite(zoneIdNum, siteIdNum, -1).getSubSystem();
							Lan primeSite = site.getPrimeLan();
							Device sitecontroller = primeSite.getDevice(primeSite.getInstanceId() + "." +  2);
							if (backupTried) {
								SwdlLogger.info(FILENAME, "Secondary Site Controller is the main controller");
								site.setMainController(sitecontroller);
							}
							else {
								SwdlLogger.info(FILENAME, "Secondary Site Controller is the second controller");
								site.setSecondController(sitecontroller);
							}
			
					} catch (RSBuilderException ee) {
						SwdlLogger.error(FILENAME,"Failed to build secondary site controller");
						status = 0;
					}
				} else {
					SwdlLogger.warn(FILENAME,"Secondary site controller does not exist and object instance will not be created");
				}
			}
		}
		// geoRedundancyFlag stays false unless the primary controller reported geo-redundancy
		// during this build.
		if (status == 1 && geoRedundancyFlag) {
			/*
			* Used for three site controllers (geo-redundancy)
			*/
			dnsName = IPPlan.getDnsName(type, DeviceTypeConstantInformation.SITECONTROLLER, zoneIdNum, siteIdNum, 0 ,3);
			try {
				// Controller 3 must also report geo-redundancy itself; otherwise the result is 16,
				// which requestComplete reports as SC3_UNAVAILABLE.
				String geoSC = buildIPDevice(3, "GeoRedundant Site Controller", DeviceTypeConstantInformation.SITECONTROLLER, dnsName, 0, siteIdNum, zoneIdNum, list, -1);
				if(!OIDScConfig.getInstance().getGeoRedundancy(geoSC)){
					SwdlLogger.error(FILENAME, "Failed to build GeoRedundant Site Controller, 3rd Site Controller did not return scSiteGeoRedundancy set to true");
					status = 16;
				}

			} catch (RSBuilderException e) {
				SwdlLogger.error(FILENAME,"Failed to build GeoRedundant Site Controller");
				status = 0;
			}
		}
		return status;
	}
	
	/**
	 * Creates a comparator based on the zone, site, and channel id number
	 * 
	 * @param inInstance - channel number
	 * @return int status flag
	 */
	private int buildAComparator(Integer inInstance, SubsystemAttr attr) {
		// Returns 1 on success, 2 if already connected in single device mode, or 0 on other build
		// failures.
		int status = 1;
		String deviceName = DeviceTypeConstantInformation.COMPARATOR.getDisplayName();
		SwdlLogger.info(FILENAME,"Building a " + deviceName + " for zone " + attr.getZoneId() + " site " + attr.getSsId() + " channel " + inInstance);
		// Comparator instance ids are offset by 3 from the channel number; for example, channel 5
		// becomes instance 8.
		int instanceId = inInstance.intValue() + 3;
		// The alias is the comparator's display name followed by the channel number.
		String alias = deviceName + " " + inInstance;
		int[] list = new int[1];
		list[0] = inInstance.intValue();
		// The DNS name uses the channel number itself as the device index.
		String dnsName = IPPlan.getDnsName(attr.getSsType(), DeviceTypeConstantInformation.COMPARATOR, attr
				.getZoneId(), attr.getSsId(), 0, list[0]);
		
		try {
			// The returned address is used below to query this comparator's own settings.
			String comparatorIpAddr = buildIPDevice(instanceId, alias,
					DeviceTypeConstantInformation.COMPARATOR, dnsName, 0, attr
							.getSsId(), attr.getZoneId(), list, -1);
			
			/*
			* Check if the IP Comparator is redundant or non-redundant
			*/
			DeviceTypeConstantInformation compInfo = DeviceTypeConstantInformation.COMPARATOR;
			// A temporary IPDevice is built at the comparator's address only to read its
			// redundancy and Summit settings.
			IPDevice compDevice = new IPDevice(1, compInfo.getDisplayName(), compInfo, comparatorIpAddr, null);
			Integer cmRedudnable = compDevice.getCmRedundancy();
			// A null value means redundancy is unknown and is ignored; any value other than
			// NON_REDUNDANT switches on standby comparator building.
			if (null != cmRedudnable && ObjectIds.cmRedundancy.NON_REDUNDANT.getValue() != cmRedudnable) {
				this.redundantComparatorConfiguration = true;
			}
			/*
			 * Determine if the current comparator at this IP point is a regular IP comparator or a Summit IP
			 */
			if(!this.comparatorChecked) {
				// The first comparator that gives an answer other than -1 sets the site-wide IP
				// simulcast flag; a -1 leaves it open for the next comparator.
				ipSimulcastFlag = compDevice.isSummitComparator();
				if (this.ipSimulcastFlag != -1) {
					SimulcastIPPlan.setIPSimulcastFlag(ipSimulcastFlag != 0);
					this.comparatorChecked = true;
			}
			}
		} catch (RSBuilderAlreadyConnectedException ee) {
			SwdlLogger.error(FILENAME, "Cannot connect to Zone " + attr.getZoneId() + " Site " + attr.getSsId() + ". Already connected to " + deviceName + " with id " + instanceId + " in single device mode.");
			status = 2;
		} catch (RSBuilderException ee) {
			SwdlLogger.error(FILENAME, "Failed to build " + deviceName + " with id " + instanceId);
			status = 0;
		}
		return status;
	}
	
	/**
	 * Returns 1 on success, 2 if already connected in single device mode, or 0 on other failures;
	 * requestComplete only stops the build on 2.
	 */
	private int buildAStandbyComparator(Integer inInstance, SubsystemAttr attr) {
		int status = 1;
		String deviceName = DeviceTypeConstantInformation.COMPARATOR.getDisplayName();
		SwdlLogger.info(FILENAME,"Building a standby " + deviceName + " for zone " + attr.getZoneId() + " site " + attr.getSsId() + " channel " + inInstance);
		// The standby comparator for channel 5 gets instance 107, DNS index 105 and an alias
		// ending in "5b".
		int instanceId = inInstance.intValue() + 2 + 100;
		String alias = deviceName + " " + inInstance + "b";
		int[] list = new int[1];
		list[0] = inInstance.intValue();
		// The DNS index is the channel plus 100, the same number the prime LAN tree lists for the
		// standby comparator.
		String dnsName = IPPlan.getDnsName(attr.getSsType(), DeviceTypeConstantInformation.COMPARATOR, attr.getZoneId(), attr.getSsId(), 0, list[0]+100);		
		try {
			// Unlike the primary comparator, the subsite id is passed here.
			String comparatorIpAddr =
			buildIPDevice(instanceId, alias,
					DeviceTypeConstantInformation.COMPARATOR, dnsName, 0, attr
							.getSsId(), attr.getZoneId(), list, attr
							.getSubsiteId());
			// A standby comparator is only probed for the Summit flag if no primary comparator has
			// set it yet.
			if(!this.comparatorChecked) {
				DeviceTypeConstantInformation info = DeviceTypeConstantInformation.COMPARATOR;
				IPDevice compDevice = new IPDevice(1, info.getDisplayName(), info, comparatorIpAddr, null);
				ipSimulcastFlag = compDevice.isSummitComparator();
				// Only 0 or 1 is accepted here; any other value leaves the flag open for a later
				// comparator.
				if (this.ipSimulcastFlag == 0 || this.ipSimulcastFlag == 1) {
					SimulcastIPPlan.setIPSimulcastFlag(ipSimulcastFlag != 0);
					this.comparatorChecked = true;
}
			}	
		} catch(RSBuilderAlreadyConnectedException ee) {
			SwdlLogger.error(FILENAME, "Cannot connect to Zone " + attr.getZoneId() + " Site " + attr.getSsId() + ". Already connected to " + deviceName + " in single device mode.");
			status = 2;
		} catch (RSBuilderException ee) {
			SwdlLogger.info(FILENAME, "Cannot build standby comparator" + deviceName + " with id " + instanceId);
			status = 0;
		}
		return status;
	}

	/* (non-Javadoc)
	 * @see swdl.RSBuilder.RSBuilder#recognizeSysDecription(swdl.SystemComponents.device.DeviceTypeConstantInformation)
	 */
	@Override
	public boolean recognizeSysDecription(DeviceTypeConstantInformation type) {
		// Only comparators are recognized by this builder.
		return type == DeviceTypeConstantInformation.COMPARATOR;
	}

}
