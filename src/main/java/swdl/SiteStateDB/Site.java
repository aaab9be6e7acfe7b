package swdl.SiteStateDB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import pnm.srvmgr.TransferService;
import pnm.util.PnmSnmp;

import swdl.SWRepository.SWComponent;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.StateMachine.IStateContext;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.Task;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.OIDMultichannel;
import swdl.Util.OperationType;
import swdl.Util.SwdlLogger;

/**
 * Contains subsite-specific and instance-specific information, such as the
 * lans, channels and operation statuses of a subsite.
 */
public class Site {

	// Logging source name
	private final String FILE = getClass().getSimpleName();

	/** The last audit message */
	private String auditString = "";

	/** The audit message prefix */
	private String auditStringPreffix = "";

	/* The zone id for this subsite */
	private int zoneId = -1;

	/* The site id for this subsite */
	private int siteId = -1;

	/* The subsite id for this subsite */
	private int subsiteId = -1;

	/* The instance id for this subsite */
	private String siteInstanceId = "";

	/* The subsystem type of this subsite */
	private SubSystemType ssType;

	/* The subsystem represented by this subsite */
	private SubSystem subSystem;

	/* IP addresses from which no response was received */
	private List<String> failedToContactList;

	/* Ids of lans removed from this subsite */
	private List<Integer> removedSubsitesList;
	
	/*
	 *  <String,Lan> (instanceId, Lan object)
	 */
	private ConcurrentHashMap<String,Lan> lanMap;
	
	/*
	 *  <String,Channel> (instanceId, Channel object)
	 */
	private ConcurrentHashMap<String,Channel> channelMap;
	
	/* The following status maps contain an entry per subsite Lan and represents the
	 * status of each subsite Lan and thus the subsite */
	
	/* <Lan, OperationStatus> */
	private ConcurrentHashMap<Lan, OperationStatus> transferStatusMap;

	/* <Lan, WanLinkTransfer> */
	private ConcurrentHashMap<Lan, SiteStateDB.WanLinkTransfer> wanLinkTransferMap;
	
	
	/* <Lan, OperationStatus> */
	private ConcurrentHashMap<Lan, OperationStatus> installStatusMap;
	
	/* <Lan, OperationStatus> */
	private ConcurrentHashMap<Lan, OperationStatus> changeVlanStatusMap;

	/**
	 * The operations to be run for this subsite
	 */
	private OperationsStructure operationsStructure;

	/* The transfer mode */
	private TransferService.TransferMode transferMode = TransferService.TransferMode.NONE;

	/* This subsite's highest channel number */
	private int highestChannel = -1;
	
	/* This subsite's control channel number */
	private int controlChannel = -1;
	
	/* The minimum to trunk value */
	private int minimumToTrunk;

	/* Whether this subsite is geo redundant */
	private boolean isGeoRedundant = false;

	/* Store the device types that were contacted */
	private List<DeviceTypeConstantInformation> contactedDeviceTypesList;

	/* Store the failed device types we attempted to contact */
	private List<DeviceTypeConstantInformation> connectionFailDeviceTypesList;
	
	/**
	 * This stays null until setStateMachineContextList is called; the constructor does not create
	 * it.
	 */
	private ArrayList<IStateContext> stateMachineContextList;

	/**
	 * @return true if geo redundant
	 */
	public boolean isGeoRedundant() {
		return isGeoRedundant;
	}

	/**
	 * @param isGeoRedundant true if geo redundant
	 */
	public void setGeoRedundant( boolean isGeoRedundant ) {
		this.isGeoRedundant = isGeoRedundant;
	}

	/**
	 * Construct a new subsite device instance.
	 * @param zoneId zone id
	 * @param siteId site id
	 * @param subsiteId subsite id
	 * @param instanceId instance id
	 */
	public Site( int zoneId, int siteId, int subsiteId, String instanceId, 
		         SubSystemType ssType, SubSystem subSystem ) {

		// Set the Ids of this subsite device
		this.zoneId = zoneId;
		this.siteId = siteId;
		this.subsiteId = subsiteId;
		this.siteInstanceId = instanceId;
		this.ssType = ssType;
		this.subSystem = subSystem;

		// Initialize class collections for this device
		lanMap = new ConcurrentHashMap<String,Lan>();  // (instanceId, Lan object)
		channelMap  = new ConcurrentHashMap<String,Channel>();
		installStatusMap = new ConcurrentHashMap<Lan,OperationStatus>();
		transferStatusMap = new ConcurrentHashMap<Lan,OperationStatus>();
		wanLinkTransferMap = new ConcurrentHashMap<Lan,SiteStateDB.WanLinkTransfer>();
		changeVlanStatusMap = new ConcurrentHashMap<Lan,OperationStatus>();
		operationsStructure = new OperationsStructure();

		// Prepare failed to contact list 
		this.failedToContactList = new ArrayList<String>();

		// Prepare removed subsites list 
		this.removedSubsitesList = new ArrayList<Integer>();
	}
	
	/**
	 * Get the subsystem represented by this subsite.
	 * @return subSystem - subsystem represented by this subsite.
	 */
	public SubSystem getSubSystem() {
		return subSystem;
	}

	/**
	 * Get this subsite's zone id.
	 * @return zoneId - zone id
	 */
	public int getZoneId() {
		return zoneId;
	}

	/**
	 * Get this subsite's site id.
	 * @return siteId - site id
	 */
	public int getSiteId() {
		return siteId;
	}

	/**
	 * Get this subsite's subsite id.
	 * @return subsiteId - subsite id
	 */
	public int getSubsiteId() {
		return subsiteId;
	}

	/**
	 * Get the site key for this subsite.
	 * @return siteKey
	 */
	public String getAlias() {
		// The key is built from the zone, site and subsite ids only; the instance id is not part
		// of it.
		return ( SiteStateDB.getInstance().createSiteKey( zoneId, siteId, subsiteId) );
	}

	/**
	 * Get the instance Id.
	 * @return instance id
	 */
	public String getInstanceId() {
		return siteInstanceId;
	}

	/**
	 * Get the subsite subsystem type. 
	 * @return subsite subsystem type
	 */
	public SubSystemType getSiteType() {
		return ssType;
	}
	
	/**
	 * Determine the aggregate operation status.  An empty collection gives UNDEFINED.
	 * Otherwise INPROGRESS_FAILURE takes first precedence, next COMPLETED_FAILURE,
	 * then INPROGRESS_SUCCESS, next PARTIAL_SUCCESS, then UNDEFINED, and finally
	 * COMPLETED_SUCCESS if none of the others is present.
	 * @param statusCollection - collection of statuses
	 * @return totalStatus - the aggregate status
	 */
	private OperationStatus getTotalStatus(Collection<OperationStatus> statusCollection) {
		// Count number of each status
		HashMap<OperationStatus.State,Integer> stateCountMap = new HashMap<OperationStatus.State,Integer>();
		// Every state starts at zero so that get() in the counting loop and in the checks below
		// never unboxes a null.
		OperationStatus.State [] stateArray = OperationStatus.State.values();
		for (OperationStatus.State state : stateArray) {
			stateCountMap.put(state, 0);
		}
		
		// Go through statuses per lan
		OperationStatus totalStatus = null;
		// When nothing has been recorded, the result is UNDEFINED, never COMPLETED_SUCCESS.
		if (statusCollection.size() == 0) {
			totalStatus = new OperationStatus( OperationStatus.State.UNDEFINED );
		} else {
			for (OperationStatus operationStatus : statusCollection) {
				OperationStatus.State state = operationStatus.getState();
				// The counts only matter as zero or non-zero. For example, {COMPLETED_SUCCESS,
				// INPROGRESS_SUCCESS, COMPLETED_FAILURE} gives COMPLETED_FAILURE.
				stateCountMap.put(state, stateCountMap.get(state)+1);
			}
			
			// Determine total status
			if ( stateCountMap.get( OperationStatus.State.INPROGRESS_FAILURE ) > 0 ) {
				totalStatus = new OperationStatus( OperationStatus.State.INPROGRESS_FAILURE );
			} else if ( stateCountMap.get( OperationStatus.State.COMPLETED_FAILURE ) > 0 ) {
				totalStatus = new OperationStatus( OperationStatus.State.COMPLETED_FAILURE );
			} else if ( stateCountMap.get( OperationStatus.State.INPROGRESS_SUCCESS ) > 0 ) {
				totalStatus = new OperationStatus( OperationStatus.State.INPROGRESS_SUCCESS );
			} else if ( stateCountMap.get( OperationStatus.State.PARTIAL_SUCCESS ) > 0 ) {
				totalStatus = new OperationStatus( OperationStatus.State.PARTIAL_SUCCESS );
			} else if ( stateCountMap.get( OperationStatus.State.UNDEFINED ) > 0 ) {
				totalStatus = new OperationStatus( OperationStatus.State.UNDEFINED );
			} else {
				// This is reached when none of the five checked states occurs, so any state not
				// checked above is treated as success here.
				totalStatus = new OperationStatus( OperationStatus.State.COMPLETED_SUCCESS );
			}
		}
		// A new OperationStatus is returned on each call, never one of the stored objects.
		return totalStatus;
	}

	private void setStatus(ConcurrentHashMap<Lan, OperationStatus> statusMap, Lan lan,
			OperationStatus transferStatus) {
		statusMap.put(lan, transferStatus);
	}

	private OperationStatus getStatus(ConcurrentHashMap<Lan, OperationStatus> statusMap, Lan lan) {
		return (statusMap.get(lan));
	}
	
	/**
	 * Get the overall transfer status
	 * @return totalStatus - the total transfer status
	 */
	public OperationStatus getTotalTransferStatus() {
		return (getTotalStatus(transferStatusMap.values()));
	}

	/**
	 * Set the transfer status
	 */
	public void setTransferStatus( Lan lan, OperationStatus status ) {
		setStatus(transferStatusMap, lan, status);
	}
	
	/**
	 * Get the transfer status for a specific lan
	 * @return transferStatus - the transfer status
	 */
	public OperationStatus getTransferStatus( Lan lan ) {
		return (getStatus(transferStatusMap, lan));		
	}
	
	/**
	 * Get the install status for a specific lan.
	 * @param lan
	 * @return
	 */
	public OperationStatus getInstallStatus( Lan lan ) {
		return (getStatus(installStatusMap, lan));		
	}

	/**
	 * Get the overall install status
	 * @return totalStatus - the total install status
	 */
	public OperationStatus getTotalInstallStatus() {
		return (getTotalStatus(installStatusMap.values()));
	}

	/**
	 * Only lans currently in lanMap are set; entries for lans no longer in the map keep their old
	 * status.
	 */
	private void setInstallStatusForAllLans(OperationStatus installStatus) {
		for (Lan lan : getAllLans().values()) {
			setStatus(installStatusMap, lan, installStatus);
		}
	}

    private void setTransferStatusForAllLans(OperationStatus status) {
        for (Lan lan : getAllLans().values()) {
            setStatus(transferStatusMap, lan, status);
        }
    }

	/**
	 * TRANSFER_INSTALL sets both the transfer and install status to the same object. Any other
	 * type only logs an error and changes nothing.
	 */
	public void setStatusForAllLans(OperationType operationType, OperationStatus status) {
		switch (operationType) {
		case TRANSFER:
			setTransferStatusForAllLans(status);
			break;
		case INSTALL:
			setInstallStatusForAllLans(status);
			break;
		case TRANSFER_INSTALL:
			setTransferStatusForAllLans(status);
			setInstallStatusForAllLans(status);
			break;
		case CHANGE_VLAN:
			setChangeVlanStatusForAllLans(status);
			break;
		default:
			SwdlLogger.error(FILE, "Setting status for all lans: Invalid operation type given: "+operationType);
			break;
		}
	}

	/**
	 * Set the install status for a specific lan
	 */
	public void setInstallStatus( Lan lan, OperationStatus status ) {
		setStatus(installStatusMap, lan, status);
	}
	
	/**
	 * Clear the install status of all lans.
	 */
	public void clearInstallStatusForAllLans() {
		// After clearing, getTotalInstallStatus gives UNDEFINED until an install status is set
		// again.
		installStatusMap.clear();
	}

	/**
	 * Set the highest channel for this subsite device
	 * @param highestChannel
	 */
	public void setHighestChannel( int highestChannel ) {
		this.highestChannel = highestChannel;
	}

	public void setChangeVlanStatusForAllLans(OperationStatus status) {
		for (Lan lan : getAllLans().values()) {
			setStatus(changeVlanStatusMap, lan, status);
		}
	}

	public void setChangeVlanStatus( Lan lan, OperationStatus status ) {
		setStatus(changeVlanStatusMap, lan, status);
	}

	public OperationStatus getChangeVlanStatus(Lan lan) {
		return (getStatus(changeVlanStatusMap, lan));		
	}
	
	public OperationStatus getTotalChangeVlanStatus() {
		return (getTotalStatus(changeVlanStatusMap.values()));
	}

	/**
	 * Get the highest channel for this subsite device
	 * @return highestChannel
	 */
	public int getHighestChannel() {
		return highestChannel;
	}

	/**
	 * Set the control channel.
	 * @param controlChannel - the control channel
	 */
	public void setControlChannel( int controlChannel ) {
		this.controlChannel = controlChannel;	
	}

	/**
	 * Get the control channel.
	 * @return controlChannel - the control channel
	 */
	public int getControlChannel() {
		return controlChannel;
	}
	
	/**
	 * Record that an operation has finished for this subsite .
	 * @param targetLan - Lan on which the operation finished.
	 * @param task - Object giving details of the task being proccessed.
	 * @param sWComponent - Object containing software component information.
	 * @return returns the percentage of operations that have finished
	 */	
	public synchronized float updateNumberOfOperations(Lan targetLan, Task task, SWComponent sWComponent) {
		// Ensure inputs are valid
		float percent = 0;
		int totalNumberOfOperations = 0;
		int totalNumberOfFinishedOperations = 0;
		// Runs under this Site's lock, so completions reported through this method update a lan's
		// tallies one at a time. A missing component or device type changes no tally and returns
		// 0.
		if ((null == sWComponent) || (null == sWComponent.getDeviceType())) {
			auditString = auditStringPreffix + "Incorrect software component";
			SwdlLogger.warn( FILE, auditString );
		} else {
			// Task type 2: install
			if (2 == task.getTaskType()) {
				// Determine if the proxy or non-proxy tally is to be updated
			    if ((targetLan.isPrimeLan()) || ("0.0.0".equals(targetLan.getInstanceId()))) {
		            if ((sWComponent.getDeviceType().isThisDeviceASiteController()) || ("0.0.0".equals(targetLan.getInstanceId()))) {
		                targetLan.updateNumberOfFinishedProxyInstall();
		                totalNumberOfFinishedOperations = targetLan.getNumberOfFinishedProxyInstall();
		                totalNumberOfOperations         = targetLan.getNumberOfProxyInstall();
		            } else {  // Non-proxy
		                targetLan.updateNumberOfFinishedNonProxyInstall();
		                totalNumberOfFinishedOperations = targetLan.getNumberOfFinishedNonProxyInstall();
		                totalNumberOfOperations         = targetLan.getNumberOfNonProxyInstall();
		            }
			    } else if ( (sWComponent.getDeviceType().isThisDeviceASiteController()) || 
				           ((!targetLan.isPrimeLan()) && (!targetLan.isDualLan()) && (SubSystemType.SIMULCAST == getSiteType())) ) {
                    targetLan.updateNumberOfFinishedProxyInstall();
                    totalNumberOfFinishedOperations = targetLan.getNumberOfFinishedProxyInstall();
                    totalNumberOfOperations         = targetLan.getNumberOfProxyInstall();
				} else {  // Non-proxy
				    targetLan.updateNumberOfFinishedNonProxyInstall();
				    totalNumberOfFinishedOperations = targetLan.getNumberOfFinishedNonProxyInstall();
					totalNumberOfOperations         = targetLan.getNumberOfNonProxyInstall();
				}
				
			// Task type 1: transfer
			} else if (1 == task.getTaskType()) {
				if (sWComponent.getDeviceType().isThisDeviceASiteController()) { // Proxy
					targetLan.updateNumberOfFinishedProxyTransfer();
					totalNumberOfFinishedOperations = targetLan.getNumberOfFinishedProxyTransfer();
					totalNumberOfOperations			= targetLan.getNumberOfProxyTransfer();
				} else if ( (!targetLan.isPrimeLan()) && (!targetLan.isDualLan()) && (SubSystemType.SIMULCAST == getSiteType()) ) {
				    targetLan.updateNumberOfFinishedProxyTransfer();
                    totalNumberOfFinishedOperations = targetLan.getNumberOfFinishedProxyTransfer();
                    totalNumberOfOperations         = targetLan.getNumberOfProxyTransfer();
				} else {  // Non-proxy
					targetLan.updateNumberOfFinishedNonProxyTransfer();
					totalNumberOfFinishedOperations = targetLan.getNumberOfFinishedNonProxyTransfer();
					totalNumberOfOperations         = targetLan.getNumberOfNonProxyTransfer();
				}
			}
			
			// A zero total is only logged, and the percentage below is still computed from it.
			if ( 0 == totalNumberOfOperations ) {
				SwdlLogger.warn( FILE, "Number of all lan operations = 0" );
			}
			
			if ( 2 == task.getTaskType() ) {
				// The cast makes this floating-point division, so 3 finished of 4 gives 75.0
				// rather than 0.
				percent = (float)totalNumberOfFinishedOperations / totalNumberOfOperations * 100;			
			} else if ( 1 == task.getTaskType() ) {
				percent =  task.getPercentComplete() / totalNumberOfFinishedOperations;			
			}
		}		
		return percent;
	}

	/**
	 * Get the number of proxy installs required from all prime lans.
	 * @return number of proxy installs required from all prime lans
	 */
	public int getNumberOfAllProxyPrimeLanInstalls() {
		int numberOfProxyInstallFromAllPrimeLans = 0;
		for (Lan lan : lanMap.values()) {
			if (lan.isPrimeLan()) {
				// This sums the per-lan counts over prime lans only.
				numberOfProxyInstallFromAllPrimeLans += lan.getNumberOfProxyInstall();
			}
		}
		return numberOfProxyInstallFromAllPrimeLans;
	}
	
	/**
    * Get the number of proxy transfers required from all prime lans.
    * @return number of proxy transfers required from all prime lans
    */
	public int getNumberOfAllProxyPrimeLanTransfers() {
		int numberOfProxyInstallFromAllPrimeLans = 0;
		for (Lan lan : lanMap.values()) {
			if (lan.isPrimeLan()) {
				numberOfProxyInstallFromAllPrimeLans += lan.getNumberOfProxyTransfer();
			}
		}
		return numberOfProxyInstallFromAllPrimeLans;
	}
	
	/**
	 * Get the number of proxy installs required from all non prime lans.
	 * @return number of proxy installs required from all non prime lans
	 */
	public int getNumberOfAllProxyNonPrimeLanInstalls() {
		int numberOfProxyInstallFromAllNonPrimeLans = 0;
		for (Lan lan : lanMap.values()) {
			if ((!lan.isPrimeLan()) && ((lan.isDualLan()) || (SubSystemType.SIMULCAST != getSiteType()))) {
				numberOfProxyInstallFromAllNonPrimeLans += lan.getNumberOfProxyInstall();
			}
		}
		return numberOfProxyInstallFromAllNonPrimeLans;
	}

	/**
	 * Get the number of proxy transfers required from all non prime lans.
	 * @return number of proxy transfers required from all non prime lans
	 */
	public int getNumberOfAllProxyNonPrimeLanTransfers() {
		int numberOfProxyInstallFromAllNonPrimeLans = 0;
		for (Lan lan : lanMap.values()) {
			// Every non-prime lan counts here, with no dual or simulcast condition.
			if ( !lan.isPrimeLan() ) {
				numberOfProxyInstallFromAllNonPrimeLans += lan.getNumberOfProxyTransfer();
			}
		}
		return numberOfProxyInstallFromAllNonPrimeLans;
	}

	/**
	 * Get the number of non proxy installs required from the prime lan
	 * @return number of non proxy installs required from the prime lan
	 */
	public int getNumberOfAllNonProxyPrimeLanInstalls() {
		int numberOfNonProxyInstallFromAllPrimeLans = 0;
		for (Lan lan : lanMap.values()) {
			if (lan.isPrimeLan()) {
				numberOfNonProxyInstallFromAllPrimeLans += lan.getNumberOfNonProxyInstall();
			}
		}
		return numberOfNonProxyInstallFromAllPrimeLans;
	}
	
	/**
	 * Get the number of non proxy transfers required from the prime lan
	 * @return number of non proxy transfers required from the prime lan
	 */
	public int getNumberOfAllNonProxyPrimeLanTransfers() {
		int numberOfNonProxyInstallFromAllPrimeLans = 0;
		for (Lan lan : lanMap.values()) {
			if (lan.isPrimeLan()) {
				numberOfNonProxyInstallFromAllPrimeLans += lan.getNumberOfNonProxyTransfer();
			}
		}
		return numberOfNonProxyInstallFromAllPrimeLans;
	}

	/**
	 * Get the number of non proxy installs required from all non prime lans
	 * @return number of non proxy installs required from all non prime lans
	 */
	public int getNumberOfAllNonProxyNonPrimeLanInstalls() {
		int numberOfNonProxyInstallFromAllNonPrimeLans = 0;
		for (Lan lan : lanMap.values()) {
			if (!lan.isPrimeLan()) {
				numberOfNonProxyInstallFromAllNonPrimeLans += lan.getNumberOfNonProxyInstall();
			}
		}
		return numberOfNonProxyInstallFromAllNonPrimeLans;
	}

   /**
    * Get the number of non proxy transfers required from all non prime lans
    * @return number of non proxy transfers required from all non prime lans
    */
	public int getNumberOfAllNonProxyNonPrimeLanTransfers() {
		int numberOfNonProxyInstallFromAllNonPrimeLans = 0;
		for (Lan lan : lanMap.values()) {
			if (!lan.isPrimeLan()) {
				numberOfNonProxyInstallFromAllNonPrimeLans += lan.getNumberOfNonProxyTransfer();
			}
		}
		return numberOfNonProxyInstallFromAllNonPrimeLans;
	}

	/**
	 * Get all lans, keyed by instance id.
	 * @return lanMap - Map of all lans keyed by instance id.
	 */
	public ConcurrentHashMap<String, Lan> getAllLans() {
		// This returns the map held by this site, so callers' changes act directly on its lans.
		// Iterating a ConcurrentHashMap while it changes does not throw
		// ConcurrentModificationException.
		return lanMap;
	}
	
	/**
	 * Get all lans, sorted
	 * @return sorted list of lan objects
	 */
	public List<Lan> getAllLansSorted() {
		ArrayList<Lan> sortedList = new ArrayList<Lan>(lanMap.values());
		// Sorting uses Lan's natural ordering. The list is a copy, so sorting leaves lanMap
		// untouched, and later lan changes do not appear in it.
		Collections.sort(sortedList);
		return sortedList;
	}
	
	/**
	 * 
	 * @param lanId
	 * @param lanName
	 * @param instanceId
	 */
	public synchronized void addLan( int lanId, String lanName, String instanceId) {
		Lan lan = new Lan(lanId, lanName, instanceId);
		// An existing lan with the same instance id is replaced.
		lanMap.put(instanceId, lan);  // (instanceId,Lan object)
	}

	/**
	 * 
	 * @param instanceId
	 * @return lan
	 */
	public synchronized Lan getLan(String instanceId) {
		return lanMap.get(instanceId);
	}
	
	/**
	 * Get all channels of the subsite.
	 * @return channelMap - Map of all channels keyed by instance id.
	 */
	public ConcurrentHashMap<String,Channel> getAllChannels() {
		return channelMap;
	}

	/**
	 * 
	 * @param channelId
	 * @param channelName
	 * @param instanceId
	 */
	public synchronized void addChannel(int channelId, String channelName, String instanceId) {
		Channel channel = new Channel(channelId, channelName, instanceId);
		// Query agents for channel info
		swdl.SystemComponents.Device mainController = subSystem.getMainController();
		// Without a main controller, the capability flags are not set here, but the channel is
		// still added.
		if (null == mainController) {
			SwdlLogger.error(FILE, "Null mainController in subsystem" );
		} else {
			// The cast requires the main controller to be an IPDevice; any other type throws
			// ClassCastException.
			IPDevice mc = (IPDevice)mainController;
			String mcIp = mc.getIpAddressNoDNS();
			OIDMultichannel multi = new OIDMultichannel(subSystem.retrieveAgentOIDs());
			// Each query goes to the main controller's address for this channel number.
			channel.setIsControlCapable( multi.getIsControlCapableChannel( mcIp, channelId ) );
			channel.setIsVoiceChannel( multi.getIsVoiceCapableChannel( mcIp, channelId ) );
			channel.setIsActiveChannel( multi.getIsActiveChannel( mcIp, channelId ) );
		}		
		// The flag reflects controlChannel as it is when the channel is added. Calling
		// setControlChannel later does not update channels already in the map, so set the control
		// channel first.
		channel.setIsControlChannel( getControlChannel() == channelId );
		channelMap.put(instanceId, channel);  // (instanceId,Channel object)
	}

	/**
	 * 
	 * @param instanceId
	 * @return channel
	 */
	public synchronized Channel getChannel(String instanceId) {
		return channelMap.get(instanceId);
	}

	/**
	 * Get the subsite device SubSystemType.
	 * @return returns ssType
	 */
	public SubSystemType getSubSystemType() {
		return ssType;
	}

	/**
	 * Set the subsite device SubSystemType.
	 * @param ssType - modify ssType.
	 */
	public synchronized void setSubSystemType( SubSystemType ssType ) {		
		this.ssType = ssType;
	}
	
	/**
	 * Get the transfer method for this subsite.
	 * @return transferMode
	 */
	public TransferService.TransferMode getTransferMode() {
		return transferMode;
	}

	/**
	 * Set the transfer method for this subsite.
	 * @param transferMode
	 */
	public void setTransferMode(TransferService.TransferMode transferMode) {
		this.transferMode = transferMode;
	}

	/**
	 * Get the operations structure for this subsite.
	 * @return operationsStructure
	 */
	public OperationsStructure getOperationsStructure() {
		return operationsStructure;
	}
	
	/**
	 * Get the minimum to trunk value
	 * @return minimumToTrunk
	 */
	public int getMinimumToTrunk() {
		return minimumToTrunk;
	}

	/**
	 * Set the minimum to trunk value
	 * @param minimumToTrunk
	 */
	public void setMinimumToTrunk( int minimumToTrunk ) {
		this.minimumToTrunk = minimumToTrunk;
	}

	/**
	 * Get the list of failed to contact IPs.
	 * @return failedToContactList
	 */
	public List<String> getFailedToContact() {
		return failedToContactList;
	}

	/**
	 * Set the list of failed to contact IPs
	 * @param failedToContactList
	 */
	public void setFailedToContact( List<String> failedToContactList ) {
		this.failedToContactList = failedToContactList;
	}

	/**
	 * Determine if only one channel is to be installed in the first batch for this subsite.  
	 * Note: Simulcast subsites with 1 or more lans that are neither prime nor dual will 
	 *       only have one channel installed. 
	 * @return true if only one channel must be installed for this subsite
	 */
	public boolean shouldOnlyOneChannelBeInstalledInFirstBatch() {
		boolean singleChannel=false;
		// If simulcast installs need to be done differently
		if (getSiteType()==SubSystemType.SIMULCAST) {
			List<Lan> sortedLanList = getAllLansSorted();
			for (Lan lan: sortedLanList) {
				if ( !lan.isPrimeLan() && !lan.isDualLan())  {
					// The method returns on the first simulcast lan that is neither prime nor
					// dual. Sorting only fixes the visiting order, not the result.
					return( true );
				}
			}
		}
		return(singleChannel);
	}

	/**
	 * Remove a given Lan instance from the subsite
	 * @param lanId - Lan ID
	 */
	public synchronized void removeLan(int lanId) {

		// Get the Lan to be removed from the subsite
		Lan lanToRemove = null;
		if ( null != lanMap ) {
			for ( Lan candidate : lanMap.values() ) {

				// Found the one to be removed 
				if ( candidate.getLanId()==lanId ) {
					lanToRemove = candidate;
					break;
				}
			}

			// Found LAN to be removed. Remove it and remember its id. 
			if (  null != lanToRemove ) {
				// Only the lan map entry is removed. This lan's entries in the status and WAN link
				// maps are left as they are.
				lanMap.remove( lanToRemove.getInstanceId() );
				// The lan id is kept here and returned by getRemovedSubsitesList.
				removedSubsitesList.add( lanToRemove.getLanId() );
			} else {
				SwdlLogger.error(FILE, "Lan Id: "+lanId+" cannot be found." );
			}
		} else {
			SwdlLogger.error(FILE, "Lan Map is null." );
		}
	}

	/**
	 * Obtain the list of removed subsites.
	 * @return removedSubsitesList - the list of removed subsites.
	 */
	public List<Integer> getRemovedSubsitesList() {
		return removedSubsitesList;
	}

	/**
	 * Set the list of contacted device types
	 * @param contactedDeviceTypesList the list of contacted device types
	 */
	public void setContactedDeviceTypes( List<DeviceTypeConstantInformation> contactedDeviceTypesList ) {
		this.contactedDeviceTypesList = contactedDeviceTypesList;		
	}

	/**
	 * Retrieve the list of contacted device types.
	 * @return list of contacted device types.
	 */
	public List<DeviceTypeConstantInformation> getContactedDeviceTypes() {
		// This is null until setContactedDeviceTypes is called.
		return contactedDeviceTypesList;
	}
	
	/**
	 * Set the list of connection failed device types
	 * @param connectionFailDeviceTypesList the list of connection failed device types
	 */
	public void setConnectionFailDeviceTypes( List<DeviceTypeConstantInformation> connectionFailDeviceTypesList ) {
		this.connectionFailDeviceTypesList = connectionFailDeviceTypesList;		
	}

	/**
	 * Retrieve the list of connection failed device types.
	 * @return list of connection failed device types.
	 */
	public List<DeviceTypeConstantInformation> getConnectionFailDeviceTypes() {
		// This is null until setConnectionFailDeviceTypes is called.
		return connectionFailDeviceTypesList;
	}

	/**
	 * @return the stateMachineContextList
	 */
	public ArrayList<IStateContext> getStateMachineContextList() {
		return stateMachineContextList;
	}

	/**
	 * @param list the stateMachineContextList to set
	 */
	public void setStateMachineContextList(ArrayList<IStateContext> list) {
		this.stateMachineContextList = list;
	}

	public boolean isWanLinkTransferInProgress() {
		// A single lan IN_PROGRESS makes the whole site report a transfer in progress. Lans never
		// read or set have no entry and do not count.
		for (SiteStateDB.WanLinkTransfer wanLinkTransfer : wanLinkTransferMap.values()) {
			if (SiteStateDB.WanLinkTransfer.IN_PROGRESS == wanLinkTransfer) {
				return true;
			}
		}
		return false;
	}
	
	public SiteStateDB.WanLinkTransfer getWanLinkTransfer(Lan lan) {
		// A lan with no entry is recorded as NOT_STARTED on first read, so reading also adds to
		// the map.
		wanLinkTransferMap.putIfAbsent(lan, SiteStateDB.WanLinkTransfer.NOT_STARTED);
		return(wanLinkTransferMap.get(lan));
	}

	public void setWanLinkTransfer(Lan lan, SiteStateDB.WanLinkTransfer wanLinkTransfer) {
		wanLinkTransferMap.put(lan, wanLinkTransfer);
	}

	/**
	 * Set the secure ftp flag for all Devices in this site
	 * @param secureFtp
	 */
	public void setSecureFtp(boolean secureFtp) {
		// Only devices on lans present now are changed; lans added later keep their own setting.
		for (Lan lan : getAllLans().values()) {
	        SwdlLogger.debug(FILE, "Scanning LAN: "+lan.getInstanceId());

			for (Device device : lan.getAllDevices().values()) {
	            device.setSecureFtp( secureFtp );
			}
		}
	}

	/**
	 * Determine if all devices in this site are using the given snmpVersion
	 * @param snmpVersion
	 * @return true if all devices are on the provided snmpVersion
	 */
	public boolean areAllDevicesRunningSnmpVersion(int snmpVersion) {
		boolean answer = true;
		// Devices are keyed by IP, so each address is checked once. A site with no devices gives
		// true.
		for (String ip : getAllDevices().keySet()) {
			if (snmpVersion != PnmSnmp.getSnmpVerToUse( ip )) {
				answer = false;
				break;
			}
		}
		SwdlLogger.info(FILE, "areAllDevicesRunningSnmpVersion "+snmpVersion+": "+answer);
		return answer;
	}

	public boolean isV3Capable() {
		boolean answer = true;
		Collection<Device> devices = getAllDevices().values();
		// This list must not be null here. The constructor starts it empty, but setFailedToContact
		// can replace it.
		List<String> failedToContact = getFailedToContact();
		for (Device device : devices) {
			// Devices whose IP is in the failed-to-contact list are skipped, so unreachable
			// devices never make this false. A site with no devices gives true.
			if (!failedToContact.contains(device.getIpAddress()) && !device.isV3Capable()) {
				answer = false;
				break;
			}
		}
		SwdlLogger.info(FILE, "isV3Capable: "+answer);
		return(answer);
	}

	/**
	 * Get all devices of this site, keyed by Ip Address.
	 * @return allDevices - Map of all devices keyed by Ip Address.
	 */
	private Map<String, Device> getAllDevices() {
		// If two lans hold devices with the same IP, the one visited last is kept.
		Map<String, Device> allDevices = new HashMap<String, Device>();
		for (Lan lan : getAllLans().values()) {
			for (Device device: lan.getAllDevices().values()) {
				allDevices.put(device.getIpAddress(), device);
			}
		}
		
		return allDevices;
	}
}
