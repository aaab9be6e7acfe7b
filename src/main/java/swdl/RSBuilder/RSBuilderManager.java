/*
 * Finds out which kind of subsystem (simulcast, IR or HPD) answers at a site's controller
 * addresses, then starts a matching RSBuilder. createSubsystem resolves and checks the IPs and
 * records them against the operation id. It then picks the first group of addresses in a
 * SubSystemIpInformation that shares a reachable IP, and determineSubsystemType starts a
 * SubsystemValidationWorker that reports back to this object. updateWorkerInfo counts "Contacted"
 * replies per device type and starts the build once a count reaches the group's needed
 * connections. workerComplete either moves on to the next group or reports an error and
 * disconnects. The taskIsDone flag is shared with the progress monitor through isDone and stop,
 * and marks detection as finished.
 */
package swdl.RSBuilder;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Vector;

import javax.swing.JFrame;

import pnm.util.PnmSnmp;

import swdl.Callbacks.ProgressCbIF;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.Gui.Multisite.SWDLMode;
import swdl.Gui.ProgressMonitorConnect;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SubsystemValidation.DeviceCollection;
import swdl.SubsystemValidation.DeviceToContact;
import swdl.SubsystemValidation.SubsystemManagerCallbackIF;
import swdl.SubsystemValidation.SubsystemValidationStatus;
import swdl.SubsystemValidation.SubsystemValidationWorker;
import swdl.SubsystemValidation.column.Column;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.HPDIPPlan;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

public class RSBuilderManager implements SwdlConstants, SubsystemManagerCallbackIF, ProgressCbIF
{
	/**
	 * Handed to the builder obtained in startSubsystemInstance.
	 */
	private RSBuilderCallbackIF mcaller = null;
	private SubsystemIdentifier currentSubsystemInfo = null;
	private int reqId;
	private Integer operId;
	
    private SWDLMode swdlMode;
    
	private SubsystemValidationWorker siteControllerWorker = null;
	/**
	 * These three counters are never reset here. The next address group is tried only while all
	 * three are zero, so counts never carry over between groups.
	 */
	private int simulcastSuccessCount = 0;
	private int irSuccessCount = 0;
	private int hpdSuccessCount = 0;
	/**
	 * siteTypeProgressText is what getMessage shows in the progress monitor.
	 * siteTypeConnectionProgressText collects the per-device status lines that are later appended
	 * to error dialogs.
	 */
	private String siteTypeProgressText = "";
	private String siteTypeConnectionProgressText = "";
	
	/**
	 * volatile so that a read through isDone sees the latest value written by the synchronized
	 * callbacks or by stop.
	 */
	private volatile boolean taskIsDone = false;
    private SubSystemIpInformation subSystemIpInformation;
	private static String FILE = "RSBuilderManager.java";
    
	public RSBuilderManager(SubsystemIdentifier ssInfo, Integer opId, SWDLMode swdlMode, RSBuilderCallbackIF caller) {
		this.swdlMode = swdlMode;
		mcaller = caller;
		currentSubsystemInfo = ssInfo;
		setOpID(opId);
	}

	/**
	 * Create the site on the server and inform the result
	 * @param opId
	 * @return
	 */
	public int createSubsystem(Integer opId) {
		// Return codes: 4 means an IP could not be resolved, and 3 means the validation worker did
		// not start. Any nonzero value from checkSnmpVersion is returned unchanged, and 0 means
		// detection was started.
		String errorMessage = "";
		int rc = 0;
		// Every call starts with the flag set to true. A failed HPD ping below clears it and
		// resolves the IPs again.
		HPDIPPlan.setColocatedFlag(true); // reset colocated flag 
		List<String> ipAddresssesToCheck = currentSubsystemInfo.findIPs();
		
		// Check for null entries in the IP address list that was returned
		for (int idx = 0; idx < ipAddresssesToCheck.size(); idx++) {
			// A single null address aborts the call before anything is stored or contacted.
			if (null == ipAddresssesToCheck.get(idx)) {
				SwdlLogger.warn(FILE,"CreateSubsystem - cannot determine IP address. Check DNS settings.");
				rc = 4; // tell CLI the reason for failure
				return rc;
			}
		}
		
		// For HPD subsites, check that each site controller answers a ping
		if (currentSubsystemInfo.getSubsystemType() == SubSystemType.HPDSITE
				&& currentSubsystemInfo.getSubsiteId() > 0
				&& currentSubsystemInfo.getSubsiteId() <= 15) {
			// Only HPD sites with a subsite id from 1 to 15 are pinged, with a 6000 ms timeout per
			// address. A result of -1 counts as a failure.
			for (int idx = 0; idx < ipAddresssesToCheck.size(); idx++) {
				SwdlLogger.info(FILE,"CreateSubsystem - check device accessibility(ping).");
				if(null != ipAddresssesToCheck.get(idx) && PnmSnmp.ping(ipAddresssesToCheck.get(idx), 6000) != -1)
					continue;
				// When the first address fails, a "Skipped" line is also added for index 1, so the
				// list must then hold at least two entries.
				errorMessage = errorMessage.concat("HPD Site Controller at " + ipAddresssesToCheck.get(idx) + " has returned status: Fail\n");
				
				// first IP time out may just an IP problem. retry with second IP
				if(0 == idx)
					errorMessage = errorMessage.concat("HPD Site Controller at " + ipAddresssesToCheck.get(1) + " has returned status: Skipped\n");						
				SwdlLogger.info(FILE,"CreateSubsystem - timeout for: " + ipAddresssesToCheck.get(idx));	

				// set colocated flag to false for this time device timeouts				
				HPDIPPlan.setColocatedFlag(false);
				// The loop stops at the first failed address, so any later addresses are not
				// pinged.
				ipAddresssesToCheck = currentSubsystemInfo.findIPs();	
				break;
			}
		}
		
		// save found ips to siteStateDB here
		setIpAddressesToSiteStateDB(ipAddresssesToCheck, opId);
		
		// Only reachable addresses go on to the SNMP version check and the group search.
		List<String> reachableIps = currentSubsystemInfo.findReachableIpAddresses(ipAddresssesToCheck);
		rc = PnmSnmp.checkSnmpVersion(reachableIps);
		if (0 == rc){
			subSystemIpInformation = prepareSubsystemIpInformation(reachableIps, errorMessage);
            // isEmpty() is passed as showWindow, so the progress window opens only when no address
            // group is left.
            boolean success = determineSubsystemType(
            		subSystemIpInformation.getNextIpAddresses(),
					subSystemIpInformation.getInformationText(),
					subSystemIpInformation.isEmpty());
            if (!success) {
                rc = 3;
            }
		}		
		return rc;
	}

	/**
	 * Based on the IPs provided is it possible to find corresponding RSBuilder
	 */
	private SubSystemIpInformation prepareSubsystemIpInformation(
			final List<String> reachableIps,
			String errorMessage) {
		// Also assigns the field. It advances through the groups until one shares at least one IP
		// with reachableIps. For example, with reachable [A] and groups [B,C] then [A,D], it skips
		// the first group and stops on the second. If reachableIps is empty, it stays on the first
		// group.
		subSystemIpInformation = new SubSystemIpInformation(currentSubsystemInfo, errorMessage);
		while (! subSystemIpInformation.isEmpty() && ! reachableIps.isEmpty()) {
			if(! Collections.disjoint(reachableIps, subSystemIpInformation.getNextIpAddresses())){
				return subSystemIpInformation;
			} else {
				subSystemIpInformation.setNextElement();
			}
		}
		return subSystemIpInformation;
	}

	/**
	 * 
	 * @param ipAddressesToCheck Save the IPs to be checked in the SiteState DB
	 */ 
	private void setIpAddressesToSiteStateDB(List<String> ipAddressesToCheck, int opId){
		// Null entries are skipped, so only real addresses are tied to the operation id.
		for (String ipAddress : ipAddressesToCheck) {
			if(null!=ipAddress)
			SiteStateDB.getInstance().putOperationId(ipAddress, opId);
		}
	}

	/**
	 * Determine the type of the subsystem based on ipAddresses
	 * @param ipAddressesToCheck IP addresses of the devices in the subsystem
	 * @param errorMessage
	 * @param showWindow
	 * @return
	 */
	private boolean determineSubsystemType (
					List<String> ipAddressesToCheck,
					String errorMessage,
					boolean showWindow) {
		// Ends any earlier worker before a new one starts. This also sets taskIsDone, which
		// getDeviceType clears again.
		endSubsystemTypeWindow();
		
		Vector<Column> columns = new Vector<Column>();
		columns.add(Column.VALIDATION_DEVICE_CHECK);
		
		//Based on the subsystem type, determine which devices will be contacted
		DeviceCollection devices = storeToSiteControllers(
				getDeviceType(errorMessage, showWindow),
				ipAddressesToCheck);
		
		SwdlLogger.info(FILE,"RSBuilderManager: Starting subsystem detection process for " + devices.getSize() + " devices.");
		
		// The worker calls updateWorkerInfo and workerComplete on this object. A null worker
		// returns false, which createSubsystem turns into 3.
		siteControllerWorker = SubsystemValidationWorker.startWorker(devices.getdisplayName(), devices, columns.elements(), this);
		if (null == siteControllerWorker){
			endSubsystemTypeWindow();
			return false;
		}
		
		return true;
	}

	private DeviceType getDeviceType(String errorMessage, boolean showWindow) {
		DeviceType type = null;
		String messageString = "";
		// errorMessage (the ping results) is added to the progress text only for HPD sites.
		switch (currentSubsystemInfo.getSubsystemType()){
		case SIMULCAST:
			messageString = "Checking SIMULCAST subsystem:\n";
			type = new DeviceType(DeviceTypeConstantInformation.SITECONTROLLER);
			break;
		case IRSITE:
			messageString = "Checking IRSITE subsystem:\n";
			type = new DeviceType(DeviceTypeConstantInformation.ISC);	
			break;	
		case HPDSITE:
			messageString = "Checking HPD subsystem:\n" + errorMessage;
			type = new DeviceType(DeviceTypeConstantInformation.HPDSC);	
			break;
		default:
			break;
		}
		
		// Cleared because endSubsystemTypeWindow, called just before, set it to true.
		taskIsDone = false;
		
		// error/ progress msg string that appears in the msg bar when auto detect process times out
		if(showWindow)
			initializeSubsystemTypeWindow(messageString);
		
		return type;
	}

	private DeviceCollection storeToSiteControllers(
			DeviceType deviceType,
			List<String> ipAddresses) {
		DeviceCollection siteControllers = new DeviceCollection("DetermineSubsystemType", "DetermineSubsystemType");
		for (String ipAddress: ipAddresses) {
			// The contact id takes the form "<display name> at <ip>". updateWorkerInfo uses its
			// prefix to tell the device types apart.
			DeviceToContact device = new DeviceToContact(
					deviceType.getDisplayName(),
					deviceType,
					deviceType.getDisplayName() + " at " + ipAddress,
					ipAddress);
			siteControllers.storeDevice(device);
		}
		return siteControllers;
	}

	/**
	 * Update subsystem worker information 
	 * @param subSystemType
	 */
	private void updateSubSystemWorkerInfo(SubSystemType subSystemType){
		// Stops detection before building. If starting the build throws, the adapter disconnects,
		// the in-progress connection is removed and an error is shown.
		endSubsystemTypeWindow();
		siteControllerWorker.abortWorker();
		try {
			startSubsystemInstance(subSystemType);
		} catch (Exception e) {
			endSubsystemTypeWindow();
			MultisiteAdapter mm = MultisiteAdapterFactory.getMultiSiteAdapter(operId);
			mm.handleDisconnectAfterConnectionNotSuccessful();
			SiteStateDB.getInstance().removeConnectionInProgress(mm.getSWDLMode().getSystemIdentificator());
			String msgString ="ERROR: Problem starting the subsystem build instance! Report - " + e.getMessage();
			swdlMode.showError(msgString); 
		}
	}

	@Override
	public synchronized void updateWorkerInfo(String workerId, SubsystemValidationStatus status) {
		
		SwdlLogger.info(FILE,"RSBuilderManager: RSBuilder worker " + workerId + " reported in status for device " + status.getDeviceId() + "\n");

		String statusDeviceID = status.getDeviceId();
		Object statusValue = status.get(Column.VALIDATION_DEVICE_CHECK);
		updateSybsystemTypeWindow(statusDeviceID + " has returned status: " + statusValue + "\n");
		SwdlLogger.info(FILE,"statusDeviceID: " + statusDeviceID + ", statusValue: " + statusValue + ", HPDSuccessCount: " + hpdSuccessCount 
				+ ", SimulcastSuccessCount: " + simulcastSuccessCount + ", IRSuccessCount: " + irSuccessCount);

		// Only a "Contacted" status counts. For example, if the group needs 2 connections, the
		// second contacted HPD controller starts an HPDSITE build.
		if(statusValue != null && statusValue.toString().equals("Contacted"))
		{
			//determine the device type from the device id prefix
			if(statusDeviceID.startsWith(DeviceTypeConstantInformation.HPDSC.getDisplayName())) {
				hpdSuccessCount++;
				if (subSystemIpInformation.getNumberNeededConnections() == hpdSuccessCount){
					updateSubSystemWorkerInfo(SubSystemType.HPDSITE);
				}
			} else if (statusDeviceID.startsWith(DeviceTypeConstantInformation.SITECONTROLLER.getDisplayName())) {
				simulcastSuccessCount++;
				if (subSystemIpInformation.getNumberNeededConnections() == simulcastSuccessCount){
					updateSubSystemWorkerInfo(SubSystemType.SIMULCAST);
				}
			} else if (statusDeviceID.startsWith(DeviceTypeConstantInformation.ISC.getDisplayName())) {
				irSuccessCount++;
				if (subSystemIpInformation.getNumberNeededConnections() == irSuccessCount) {
					updateSubSystemWorkerInfo(SubSystemType.IRSITE);
				}
			}
		}	
	}
	@Override
	public synchronized void workerComplete(String agentName) {
		SwdlLogger.info(FILE,"RSBuilderManager: In workerComplete method for worker id: " + agentName);
		
		// Already finished (build started, cancelled or failed), so a late completion is ignored.
		if (taskIsDone)
			return;
		
		boolean endSubsystemTypeWindow = true;
		
		// Counts of 3 simulcast, 2 IR or 2 HPD controllers mean detection has succeeded, so only
		// the window is closed.
		if(simulcastSuccessCount == 3 || irSuccessCount == 2 || hpdSuccessCount == 2)
		{
			endSubsystemTypeWindow();
			return;
		}

		MultisiteAdapter mm = MultisiteAdapterFactory.getMultiSiteAdapter(operId);
		// The next group is tried only if groups remain and nothing answered. Otherwise this is a
		// final failure that shows an error and disconnects.
		if (!subSystemIpInformation.isEmpty() && isNoConnections()) {
			mm.removeAgents();
			tryConnectionWithNextGroup();
			// Kept open because tryConnectionWithNextGroup has already started a new worker.
			endSubsystemTypeWindow = false;
		} else {
			taskIsDone = true;
			mm.removeAgents();
			handleErrors();
			mm.handleDisconnect();
		}
		
		if (endSubsystemTypeWindow) {
			endSubsystemTypeWindow();
		}
		
	}

	private boolean isNoConnections() {
		return simulcastSuccessCount == 0 &&
				hpdSuccessCount == 0 &&
				irSuccessCount == 0 ;
	}

	private void handleErrors() {
		// Exactly one contacted controller of any type gives the "Only one" message. Every other
		// case gives the "No site controllers" message. Both carry the collected status lines.
		if(simulcastSuccessCount == 1 || irSuccessCount == 1 || hpdSuccessCount == 1)
		{
			String connectNotFoundMsg = "Only one site controller was found when determining the subsystem type!\n\n";
			connectNotFoundMsg += siteTypeConnectionProgressText;
			swdlMode.showError(connectNotFoundMsg);
		}
		else
		{
			try
			{
				String connectNotFoundMsg = "No site controllers were found when determining the subsystem type!\n\n";
				connectNotFoundMsg += siteTypeConnectionProgressText;
				swdlMode.showError(connectNotFoundMsg);
				
			}
			catch(Exception e)
			{
				SwdlLogger.warn(FILE,"RSBuilderManager: In workerComplete method, caught exception - " + e);
			}
		}
	}

	private void tryConnectionWithNextGroup() {
		// Moves to the next group first, then restarts detection with its addresses.
		subSystemIpInformation.setNextElement();
		determineSubsystemType(
				subSystemIpInformation.getNextIpAddresses(),
				subSystemIpInformation.getInformationText(),
				subSystemIpInformation.isEmpty());
	}

	/**
	 * Start the subsystem 
	 * @throws Exception  
	 */
	private void startSubsystemInstance(SubSystemType subSystemType) throws Exception  {
		SwdlLogger.info(FILE,"RSBuilderManager: StartSubsystemInstance");
		
		try {
			// An empty Optional becomes an RSBuilderException. It is rethrown as a plain
			// Exception, which updateSubSystemWorkerInfo catches.
			Optional<RSBuilder> rsBuilder = subSystemIpInformation.getRSBuilder(currentSubsystemInfo, mcaller, getOpID());
			
			if (! rsBuilder.isPresent()) {
				throw new RSBuilderException("No matching builder");
			}
			
			// For example, site id 12 gives "Site 12".
			String subsiteAlias = "Site " + currentSubsystemInfo.getSiteId();
			int requestId = rsBuilder.get().buildSubSystem(currentSubsystemInfo.getSiteId(), subsiteAlias, subSystemType, currentSubsystemInfo);
			// Kept so that getReqID returns the id of the builder's request.
			setReqID(requestId);
						
		} catch (RSBuilderException e) {
			throw new Exception(e.getMessage());
		}
	}
	
	public int getZoneID() {
        return currentSubsystemInfo.getZoneId();
	}
	
	public int getSiteID() {
        return currentSubsystemInfo.getSiteId();
	}
	
	@Override
	public SubsystemIdentifier getSSInfo(){
		return currentSubsystemInfo;
	}
	
	public int getReqID() {
		return reqId;
	}
	
	private void setReqID(int requestId) {
		this.reqId = requestId;
	}

	public Integer getOpID() {
		return operId;
	}
	
	private void setOpID(Integer opId) {
		this.operId = opId;
	}
	
	/**
	 * Used on success, failure and cancel alike, so the worker is aborted and isDone reports true
	 * in every case.
	 */
	private void endSubsystemTypeWindow()
	{
		taskIsDone = true;
		if(siteControllerWorker != null)
			siteControllerWorker.abortWorker();
	}

	//Append the provided text to the existing text
	private void updateSybsystemTypeWindow(String textToAdd)
	{
		// Grows for the life of this manager and is never cleared.
		siteTypeConnectionProgressText = siteTypeConnectionProgressText.concat(textToAdd);
	}
	
	private void initializeSubsystemTypeWindow(String text)
	{
	    if(text != null)
	    	siteTypeProgressText = text;
	    else
	    	siteTypeProgressText = "";
	
	    taskIsDone = false;
	    
	    // The progress monitor polls this object through the ProgressCbIF methods below.
	    ProgressMonitorConnect.invoke(this);
	}

	private String getSubsystemTypeWindowText() {
		String returnString;
		if(siteTypeProgressText != null)
			returnString = siteTypeProgressText;
		else
			returnString = "";
		
		return returnString;
	}

	@Override
	public JFrame getFrame() {
		return MultisiteManager.getMultisiteManager();
	}

	@Override
	public int getLengthOfTask() {
		// Adds up the timeout, doubling it for each retry. For example, a 3000 ms timeout with 2
		// retries gives 3 + 6 + 12 = 21. Integer division turns 1500 ms into 1 second.
		int numApiRequests = 1;
		int timeOutInMilliSeconds = PnmSnmp.getTimeOut();
		int numSnmpRetries = PnmSnmp.getRetries();
		
		//Convert inputs to seconds before formula below:
		int timeOutInSeconds = timeOutInMilliSeconds / 1000;
		
		//Calculate timeout
		int estimatedTimeouts = 0;
		
		//Get total retries for the task
		int totalRetries = 0;
		int numIterations = 1;
		for(int i = 0; i <= numSnmpRetries; i++){
			totalRetries += (numIterations * timeOutInSeconds);
			numIterations *= 2;
		}
		
		estimatedTimeouts += (numApiRequests * totalRetries);
		
		return estimatedTimeouts;
	}

	@Override
	public int getCurrent() {
		// A fixed 1, so progress does not move during detection.
		return 1;
	}

	@Override
	public void stop() {
		// Runs only while detection is still active. It ends the worker, removes agents, reports
		// the cancel and disconnects.
		if(!isDone()) {
			endSubsystemTypeWindow();
			
			MultisiteAdapter mm = MultisiteAdapterFactory.getMultiSiteAdapter(operId);
			mm.removeAgents();
			 
			swdlMode.showError("The connect attempt to the selected Site was canceled.");
			mm.handleDisconnect();
		}
	}

	@Override
	public void go() {
	}

	@Override
	public String getMessage() {
		return getSubsystemTypeWindowText();
	}

	@Override
	public boolean isDone() {
		return taskIsDone;
	}
}
