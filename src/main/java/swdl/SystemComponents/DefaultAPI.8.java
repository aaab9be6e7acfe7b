package swdl.SystemComponents;
import com.adventnet.snmp.snmp2.SnmpPDU;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;
import pnm.util.PnmTimer;
import pnm.util.PnmTimerIF;
import swdl.Swdl;
import swdl.SystemComponents.device.DeviceType;
import swdl.Util.ApplParams;
import swdl.Util.OIDStorage;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaMgrConstants;
import swdl.Util.nmaSwdlConstants;
import swdl.Util.nmaVerConstants;

/**
 * Runs a sequence of API steps against one device. apiCode lists the step ids and apiIndex points
 * at the current one. Requests are sent asynchronously, and their responses and traps are routed
 * to the handler for that step.
 */
public class DefaultAPI 
	implements SwdlConstants,
		nmaMgrConstants,
		nmaVerConstants,
		nmaSwdlConstants,
		PnmTimerIF,
		ApiDeviceIF,
		PnmSnmpIF,
		WatchdogTmrIF {

	protected PnmTimer pnmTimer ;

	protected int agentIndex ;
	protected int verIndex ;
	private int verCurIndex ; //current index
	protected String swdlIndex ;
	
	private int[] apiCode ;		// a list of ID of all APIs to be called
	private int apiIndex ;

	protected ApiParameters apiParams ;
	protected ApiReport apiReport ; // record the state of this particular API

	protected int reqId ;

	private static String FILE = "DefaultAPI.java" ;


	/*
	 * API Specified Processors
	 */
	/**
	 * This method is used by apiResponseDistributor to handle error during
	 * finish API execution.
	 */
	protected void finishAPIErrorHandler (int failCode, int reqid) {
		SwdlLogger.error(FILE, "finishAPIErrorHandler for device IP address = " + apiParams.getDeviceIp() + " Fail Code = " + failCode ) ;

		// Stops the timer, if one was started, before the failure is reported, so the timer and
		// this handler do not both report.
		if (null != pnmTimer) {
			SwdlLogger.debug(FILE, "finishAPIErrorHandler, cancelling the timer.");
			pnmTimer.stop_thread();
		}

		// get reason code. mib-id, type: String, len: 255,
	    setReasonCode(failCode, ".1.3.6.1.4.1.161.3.5.6.7.1.5."+swdlIndex, "agent", null);
	    
	    apiReport.setTaskStatus(4);
		apiReport.setApiStatus(4);
		apiReport.setMsg( " Failed." ) ;
	    apiParams.getIpDevice().apiStateChange( apiReport ) ;
		
	} // finishAPIErrorHandler

	/**
	 * This method is used by apiResponseDistributor to handle trap during
	 * finish API execution.
	 */
	protected void finishAPITrapHandler (SnmpPDU pdu) {
		SwdlLogger.info(FILE, "finishAPITrapHandler for device IP address = " + apiParams.getDeviceIp()  + " trap type = " + pdu.getSpecificType() ) ;

		// Only specific type 16 completes the finish step. Any other trap is logged, the timer is
		// left running and no state change is sent.
		if (pdu.getSpecificType() == 16) {
			SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+apiReport.getApiString()+"| ResponseTrap FINISH_COMPLETE_TRAP |Type="+pdu.getReqid()+"|");
			SwdlLogger.info(FILE, "finishAPITrapHandler, finish complete trap received." ) ;
			clear_reqid();
			if (null != pnmTimer) {
				SwdlLogger.debug(FILE, "finishAPITrapHandler, cancelling the timer.");
				pnmTimer.stop_thread();
			}
			// A task status already set to something other than 0 is kept. The API status is
			// always set to success.
			if (apiReport.getTaskStatus() == 0) 
				apiReport.setTaskStatus(2) ;
			apiReport.setApiStatus(2);
			apiReport.setMsg(" Successful.");
			apiParams.getIpDevice().apiStateChange(apiReport);
		} else {
			// It should not be any other trap. Log this fact.
			SwdlLogger.error(FILE, "finishAPITrapHandler, unexpected trap received, trap type = " + pdu.getSpecificType() ) ;
		}
	} // finishAPITrapHandler

	/**
	 * Send the first Get request.  Get the correct device agent index.
	 */
	public void initAgentIndex () {
		// create put pdu strings, sending request to device
		String [] oids = new String[1] ;
		oids[0] = ".1.3.6.1.4.1.161.3.5.6.6.0" ;

		SwdlLogger.info(FILE, "initAgentIndex, method started on device IP address = " + apiParams.getDeviceIp()) ;

		/* initialize API log */
		apiReport.setApiString("Initialize Agent Index for ") ;


		// The request id is kept in reqId. Outside simulator mode, requestComplete dispatches only
		// a response carrying this id. A value of -1 means the send failed, and failure is
		// reported at once.
		reqId = PnmSnmp.snmpAsyncGet(apiParams.getDeviceIp(), oids, (byte) -96, this) ;

		// log the accomplishment ;
		if (reqId == -1) {
			SwdlLogger.error(FILE, "initAgentIndex, failed to send get nmaSwdlAgentNumOfEntries" +  
					" request for " + apiParams.getDeviceIp() + " Request Id = " + reqId) ;
			apiReport.setTaskStatus(4);
		    apiReport.setApiStatus(4);
			apiReport.setMsg(" Failed." );
		    apiParams.getIpDevice().apiStateChange( apiReport) ;
		} else {
			SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+apiReport.getApiString()+"| AsyncGet |ReqID="+(reqId-1)+"|");
			SwdlLogger.info(FILE, "initAgentIndex, Request Id = " + reqId );
		}
	}

	/**
	 * This method is used by apiResponseDistributor to handle error during
	 * initAgentIndex API execution.
	 */
	protected void initAgentIndexErrorHandler (int failCode, int reqId) {
		SwdlLogger.error(FILE, "initAgentIndexErrorHandler for device IP address = " + apiParams.getDeviceIp() + " Fail Code = " + failCode ) ;
	    apiReport.setTaskStatus(4);
		apiReport.setApiStatus(4);
		apiReport.setMsg( " Failed." ) ;
	    apiParams.getIpDevice().apiStateChange( apiReport) ;
	} // initAgentIndexErrorHandler

	protected int findingSwdlAgentType(String deviceType) 
	{
		// Agent Index table will have two entries for each device type in this case:
		// One entry is Local Agent, and the other entry is for Proxied Agent.
		// 
		String  dev = apiParams.getIpDevice().getDeviceType().getDeviceTypeString() ;
		// For a SWDL site subsystem the agent type depends on the application op type: 2 gives 2,
		// anything else gives 1. Otherwise it is 1 when the device's own type string equals the
		// given type, and 2 when it does not.
		if (SubSystemType.SS_SWDLSITE == apiParams.getIpDevice().getSubSystem().getSsType())
		{
			// Proxy AGENT type is 2 and local agent type is 1.
			// 
			return (2 == getSwApplicationInfo().getOpType())?
				2: 1;
		}
		else return dev.equalsIgnoreCase(deviceType)? 1: 2;
	}

	// Sometimes the Ver Index is not exactly match what information the 
	// version table has. Especially when user select Convert operation in 
	// offline mode.
	protected boolean isVerIndexOK(int userSelectedIndex) 
	{
		int verIndex_DB = apiParams.getVerIndex();
		boolean ret = verIndex_DB == userSelectedIndex;
		SwdlLogger.info(FILE, " isVerIndexOK: origIndex=" + verIndex_DB + " newIndex=" + userSelectedIndex);


		if (!ret && SubSystemType.SS_SWDLSITE == apiParams.getIpDevice().getSubSystem().getSsType() && 
			4 == getSwApplicationInfo().getOpType())
		{
			
			DeviceType userSwAppType = getSwApplicationInfo().getSWAppType();
			// The selected index is cut to its thousands by integer division, e.g. 5123 becomes 5.
			int newIndex = userSelectedIndex/1000;
			DeviceType targetDeviceType = DeviceType.getInstanceByOid(apiParams.getDeviceTypeOid());
			SwdlLogger.info(FILE, " isVerIndexOK: User selected CONVERT operation in Offline mode " +
					"Convert from " + userSwAppType.getDeviceTypeString() + 
					" to " + targetDeviceType.getDeviceTypeString());
			
			
			int convertIndexMask = UpgradeConvertModel.getConvertIndexMask(
					userSwAppType, targetDeviceType);
			
			// Passes only when every bit of the cut index lies inside the mask. For example, 5
			// with mask 7 gives 5 and passes, while 5 with mask 6 gives 4 and fails. The mask is
			// only consulted when the indices differ, the subsystem is a SWDL site and the op type
			// is 4.
			ret = (newIndex&convertIndexMask) == newIndex;
		}
		SwdlLogger.info(FILE, " isVerIndexOK: return " + ret);

		return ret ;
	}
	/**
	 * This method is used by apiResponseDistributor to handle response during
	 * initAgentIndex API execution.
	 */
	protected void initAgentIndexResponseHandler (String [] attrName, String [] result, int reqid) {

		// With proxy/local agent support a seventh column is read, holding the agent type.
		final boolean supportProxyLocalAgent =
			IPDevice.supportProxyLocalAgent(apiParams.getDeviceIp());

		SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+apiReport.getApiString()+"| AsyncResponseGet |ReqID="+(reqId-1)+"|");
		String [] oids = null;
		if (!supportProxyLocalAgent)
		{
			oids= new String [] {".1.3.6.1.4.1.161.3.5.6.7.1.1",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.2",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.3",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.4",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.5",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.6"};

		}
		else
		{
			oids= new String [] {".1.3.6.1.4.1.161.3.5.6.7.1.1",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.2",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.3",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.4",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.5",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.6",
						  ".1.3.6.1.4.1.161.3.5.6.7.1.7"};

		}
			
		
		int oids_length = oids.length;
		String [] returningOids = new String [oids_length] ;
		Object [] returningValue = new Object [oids_length] ;
		
		int numberOfResults = 0 ;
		try {
			// result[0] holds the entry count. A non-numeric value leaves it at 0.
			numberOfResults = Integer.valueOf(result[0]).intValue() ;
		} catch (NumberFormatException ex) {
			SwdlLogger.error(FILE, "numberOfResults:" + ex.getMessage());
		} finally {
			SwdlLogger.info(FILE, "Number of SwdlAgentTable is equal " + numberOfResults);
		}
		
		String  deviceType = apiParams.getDeviceType() ;
		String deviceIp = apiParams.getDeviceIp() ;
		boolean agentTypeMatch = false ;
		SwdlLogger.info(FILE, "initAgentIndexResponseHandler, "
				+ "continuing the preparation for device IP address = " + deviceIp + " for req id = " + reqid) ;

		// The walk is capped at the entry count from the first response. If that count failed to
		// parse it is 0, the loop is skipped, and the API is reported failed. A GetNext that fails
		// does not advance the OIDs, so that pass still counts toward the cap.
		for( int i = 1 ; i <= numberOfResults; i++ ) {
			int communicationSetting = PnmSnmp.snmpGetNext (deviceIp, oids, returningOids, returningValue);
			if (communicationSetting == 0) {
				// Values come back in request order: [0] is column 1 and is taken as the agent
				// index, [1] is the device type as an octet string, and the last element is column
				// 7. Column 7 is read as the agent type only when proxy/local agents are
				// supported.
				String deviceTypeValue = Swdl.oct2Dis(returningValue[1].toString());
				Integer proxyRemoteAgent = 
					supportProxyLocalAgent? (Integer) returningValue[oids_length-1]:
						null;
				SwdlLogger.info(FILE, "["+i+"]: DeviceType: "+deviceTypeValue  + " Looking for: " + deviceType + 
						" Swdl Agent Type: "+ (null!=proxyRemoteAgent?proxyRemoteAgent.toString():"null"));
				
				if (deviceTypeValue.equalsIgnoreCase(deviceType)) {

					// Without the agent type column, a device type match alone is enough.
					if (null == proxyRemoteAgent)
					{
						agentTypeMatch = true;
					}
					else agentTypeMatch = 
						proxyRemoteAgent .intValue() == findingSwdlAgentType(deviceTypeValue);

					
					if (agentTypeMatch)
					{
						agentIndex = (Integer) returningValue[0] ;	
						SwdlLogger.info(FILE, "Found index:" + agentIndex);
						break;
					}
				}
				// Copying the returned OIDs back into the request makes the next GetNext read the
				// following table row. Without it every pass would reread the first row. On a
				// match the loop breaks before this copy.
				System.arraycopy(returningOids, 0, oids, 0, oids_length);
			}
		}
		if (!agentTypeMatch) {
			SwdlLogger.error(FILE, "initAgentIndexResponseHandler, "
					+ "unable to find the agent index corresponding to the device type."
					+ " Device Type Looking For: " 
					+ deviceType + " and IP " + deviceIp ) ;
			apiReport.setTaskStatus(4);
			apiReport.setApiStatus(4);
			apiReport.setMsg( " Failed." ) ;
			apiParams.getIpDevice().apiStateChange( apiReport ) ;
		} else {
			// Traps are registered only after a successful lookup. An unresolvable address is
			// logged, but success is still reported.
			try {
				// register for receiving traps at this device
				PnmSnmp.registerForTraps(this, InetAddress.getByName(deviceIp));
			} catch (UnknownHostException ex) {
				SwdlLogger.error(FILE, "initAgenIndexResponseHandler, exception caught, exception = " + ex.getMessage() ) ;
			}
			apiReport.setApiStatus(2) ;
			apiReport.setMsg( " Successful." ) ;
			apiParams.getIpDevice().apiStateChange( apiReport) ;
		}
	} // initAgentIndexResponseHandler

	/**
	 * Send the first Get request.  Gets the correct Version Table Index.
	 */
	public void initVerIndex () {
		// create put pdu strings, sending request to device
		String [] oids = new String[6] ;
		// All six columns read the same row. The response handler reads result by position, so
		// this order must match: [3] table index, [4] type, [5] op status.
		oids[0] = ".1.3.6.1.4.1.161.3.5.1.5.1.3."  + apiParams.getVerIndex();  //version
		oids[1] = ".1.3.6.1.4.1.161.3.5.1.5.1.4."  + apiParams.getVerIndex();  //object id
		oids[2] = ".1.3.6.1.4.1.161.3.5.1.5.1.23." + apiParams.getVerIndex();  //fileset type
		oids[3] = ".1.3.6.1.4.1.161.3.5.1.5.1.17." + apiParams.getVerIndex();  //table index
		oids[4] = ".1.3.6.1.4.1.161.3.5.1.5.1.7."  + apiParams.getVerIndex();  //nmaVerType
		oids[5] = ".1.3.6.1.4.1.161.3.5.1.5.1.13." + apiParams.getVerIndex();  //nmaVerOpStatus

		SwdlLogger.info(FILE, "initVerIndex, method started on device IP address = " + 
				apiParams.getDeviceIp() + " using verIndex of " + apiParams.getVerIndex()) ;

		/* initialize API log */
		apiReport.setApiString("Initialize Version Table Index for ") ;

		reqId = PnmSnmp.snmpAsyncGet(apiParams.getDeviceIp(), oids, (byte) -96, this) ;

		// log the accomplishment ;
		if (reqId == -1) {
			SwdlLogger.error(FILE, "initVerIndex, failed to send get request for " + apiParams.getDeviceIp() + " Request Id = " + reqId) ;
			apiReport.setTaskStatus(4);
		    apiReport.setApiStatus(4);
			apiReport.setMsg(" Failed." );
		    apiParams.getIpDevice().apiStateChange( apiReport) ;
		} else {
			SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+apiReport.getApiString()+"| AsyncGet |ReqID="+(reqId-1)+"|");
			SwdlLogger.info(FILE, "initVerIndex, Request Id = " + reqId );
		}
	}

	/**
	 * This method is used by apiResponseDistributor to handle error during
	 * initVerIndex API execution.
	 */
	protected void initVerIndexErrorHandler (int failCode, int reqId) {
		SwdlLogger.error(FILE, "initVerIndex for device IP address = " + apiParams.getDeviceIp() + " Fail Code = " + failCode ) ;
	    apiReport.setTaskStatus(4);
		apiReport.setApiStatus(4);
		apiReport.setMsg( " Failed." ) ;
	    apiParams.getIpDevice().apiStateChange( apiReport) ;
	} // initVerIndexErrorHandler

	/**
	 * This method is used by apiResponseDistributor to handle response during
	 * initVerIndex API execution.
	 */
	protected void initVerIndexResponseHandler (String [] attrName, String [] result, int reqid) {
		boolean verIndexOK = false ;
		SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+apiReport.getApiString()+"| AsyncResponseGet |ReqID="+(reqid-1)+"|");
		SwdlLogger.info(FILE, "initVerIndexResponseHandler, continuing install preparation for device IP address = " 
				+ apiParams.getDeviceIp() + " comparing verIndex attributes with what ought to be installed for req id = " + reqid) ;

		//Check all attributes
		SwdlLogger.info(FILE, "Version: " + result[0] + " Looking for: " + apiParams.getVersion() + " OBJECT ID: "
		   		+ result[1] + " Looking for: " + apiParams.getDeviceTypeOid() + " FileSetType: " + result[2] + " Looking for: "
		   		+ apiParams.getFileSetType() + " nmaVerType: " + result[4] + " nmaVerOpStatus: " + result[5]) ;

		// With no type value the handler returns without reporting any status to the device.
		if (null == result[4]) return ; // entry was deleted
		Integer nmaVerType = new Integer(result[4]);
		Integer nmaVerOpStatus = new Integer(result[5]);

		//Convert Hex into String to compare
		if ( (result[0].equalsIgnoreCase(apiParams.getVersion())
			|| (ApplParams.instance().getSimulatorMode()>0
				&& result[0].equalsIgnoreCase(stringToHex(apiParams.getVersion() )) ) ) &&
		   OIDStorage.compareOIDs( apiParams.getDeviceTypeOid(), result[1], 10) && 
		   result[2].equalsIgnoreCase(String.valueOf(apiParams.getFileSetType())) && 
		   nmaVerType.intValue() == 6 &&
		   nmaVerOpStatus.intValue() != 1) {
			
			verIndexOK = true ;
			verIndex = apiParams.getVerIndex() ;
			verCurIndex = new Integer(result[3]);
			SwdlLogger.info(FILE, "Found match for VerIndex" + apiParams.getVerIndex() ) ;
		}

		// if verIndex is incorrect, report the error
		if (!verIndexOK) {
			SwdlLogger.error(FILE, "initVerIndexResponseHandler, entry pointed to by verIndex " 
					+ apiParams.getVerIndex()  + " does not match version and fileset information") ;
			if (!result[0].equalsIgnoreCase(apiParams.getVersion()))
				SwdlLogger.error(FILE, "initVerIndexResponseHandler, Versions don't match Version: " + result[0] + 
										" Looking for: " + apiParams.getVersion()) ;
			if (!OIDStorage.compareOIDs( apiParams.getDeviceTypeOid(), result[1], 10)) {
				SwdlLogger.error(FILE, "initVerIndexResponseHandler, Device types don't match  OBJECT ID: " + result[1]
				    		+ " Looking for: " + apiParams.getDeviceTypeOid()) ;
			}
			if (!result[2].equalsIgnoreCase(String.valueOf(apiParams.getFileSetType())))
				SwdlLogger.error(FILE, "initVerIndexResponseHandler, Device types don't match  FileSetType: " + result[2]
				        		+ " Looking for: " + apiParams.getFileSetType()) ;
			if (nmaVerType.intValue() != 6)
				SwdlLogger.error(FILE, "initVerIndexResponseHandler, Entry is not a fileset  nmaVerType: " + result[4]) ;
			if (nmaVerOpStatus.intValue() == 1)
				SwdlLogger.error(FILE, "initVerIndexResponseHandler, Entry is INVALID  nmaOpStatus: " + result[5]) ;
			apiReport.setTaskStatus(4);
			apiReport.setApiStatus(4);
			apiReport.setMsg( " Failed." ) ;
			apiParams.getIpDevice().apiStateChange( apiReport ) ;

		} else {
			try {
				// register for receiving traps at this device
				PnmSnmp.registerForTraps(this, InetAddress.getByName(apiParams.getDeviceIp()));
			} catch (UnknownHostException ex) {
				SwdlLogger.error(FILE, "initVerIndexResponseHandler, exception caught, exception = " + ex.getMessage() ) ;
			}
			apiReport.setApiStatus(2) ;
			apiReport.setMsg( " Successful." ) ;
			apiParams.getIpDevice().apiStateChange( apiReport) ;
		}
	} // initVerIndexResponseHandler

	/**
	 * Turns each character into its lowercase hex code, without padding, separated by single
	 * spaces. For example, "1.0" gives "31 2e 30". An empty string gives an empty result.
	 */
	private static String stringToHex(String pbase) {
		StringBuffer buffer = new StringBuffer();
		int intValue = 0;
		int length = pbase.length();
	    for(int x = 0; x < length; ++x) {
	       intValue = pbase.charAt(x);
	       buffer.append(Integer.toHexString(intValue));
	       if (x < length-1)
	    	   buffer.append(" ");
	    }
	    return buffer.toString();
	}

	/**
	 * Delegate the device response to the corresponding response handler.
	 */
	@Override
	public void requestComplete (String [] attrName, String [] result, int reqid) {
		SwdlLogger.info(FILE, "requestComplete, get response distributor for device IP address = " 
				+ apiParams.getDeviceIp() + " RequestID = " + reqid + " attrName=" + Arrays.toString(attrName) +
				" result=" + Arrays.toString(result));

		// Guards the apiCode lookup below once the sequence has run past its last API.
		if (apiIndex >= apiCode.length) {
			SwdlLogger.error(FILE, "requestComplete, unknown API state, apiIndex is " +
					apiIndex + " apiCode.length is " + apiCode.length);
			return ;
		}

		// In simulator mode ids are not compared, and any response goes to the handler for the
		// current API.
		if (ApplParams.instance().getSimulatorMode()<=0 && reqId != reqid) {
			SwdlLogger.warn(FILE, "requestComplete, id=" + reqid + 
					". This response is not meant for current API index=" +
					apiIndex + " Doesn't match the expected id("+reqId+"). Ignore it.");
			return ;
		}

		// Runs after the id check, which reads reqId, and before the handler is dispatched.
		clear_reqid() ;

		// The API code at apiIndex selects the handler. Code 13 only logs. Codes 2 and anything
		// not listed fall to the error branch.
		switch (apiCode[apiIndex]) { 

		case 0:
			this.initAgentIndexResponseHandler(attrName, result, reqid);
			break ;
		case 1:
			this.initVerIndexResponseHandler(attrName, result, reqid);
			break ;
		case 3:
			this.registerAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 8:
			this.deregisterAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 4:
			this.startDownloadAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 5:
			this.deleteVersionAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 6:
			this.transferAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 7:
			this.finishAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 9:
			this.goAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 10:
			this.prepToInstallAPIResponseHandler(attrName, result, reqid) ;
			break ;
	    case 11:
	    	this.installAPIResponseHandler(attrName, result, reqid) ;
	    	break ;
		case 12:
			this.vlanItAPIResponseHandler(attrName, result, reqid) ;
			break ;
		case 13:
			SwdlLogger.warn(FILE, "Receive requestComplete during processing");
			break;
		default:
			SwdlLogger.error(FILE, "requestComplete, unknown response handler.  "
					+ "API code: " + apiCode[apiIndex]) ;
		} // switch
	}

	/**
	 * Acts only when the restart status at row swdlIndex reads 12. It then walks columns 4 and 17
	 * of the version table until a row's object id matches the device type OID. The matching index
	 * is written into finishOids in place, and verIndex is updated too.
	 */
	public void findVerIndex(String deviceIp, String[] finishOids) {
		SwdlLogger.info(FILE, "findVerIndex for ip: "+deviceIp);
		
		int nextRc = 0;
		// MAX_VALUE marks "not found", so a row whose index is MAX_VALUE is skipped on purpose.
		int returnVerIndex = Integer.MAX_VALUE;
		
		String [] oidsTableLookup = new String [] {
				  ".1.3.6.1.4.1.161.3.5.1.5.1.4",
				  ".1.3.6.1.4.1.161.3.5.1.5.1.17"};
		String [] returningOidsTable = new String [oidsTableLookup.length] ;
		Object [] returningValueTable = new Object [oidsTableLookup.length] ;
		
		String [] oids = null;
		String versionDBOID = ".1.3.6.1.4.1.161.3.5.6.9.1.12."+swdlIndex;
		oids= new String [] {versionDBOID};		
		Object[] restartStatus = new Object[oids.length];
		
		if((0 == (PnmSnmp.snmpGet(deviceIp, oids, restartStatus))) && 
				(12 == Integer.parseInt(restartStatus[0].toString())))
		{
			SwdlLogger.info(FILE, "findVerIndex - restart complete");
			// Stops at the first match or at the first GetNext that does not return 0, such as at
			// the end of the table.
			while(returnVerIndex == Integer.MAX_VALUE && nextRc==0)
			{
				nextRc = PnmSnmp.snmpGetNext(deviceIp, oidsTableLookup, returningOidsTable, returningValueTable);
				if(nextRc == 0)
				{
					String versionOID = returningValueTable[0].toString();
					int currentVersion = Integer.parseInt(returningValueTable[1].toString());
					SwdlLogger.info(FILE, "findVerIndex - CurrentVersion: "+currentVersion+" ,versionOID: "+versionOID+" ,DeviceTypeOID: "+apiParams.getDeviceTypeOid());
				
					if(currentVersion != Integer.MAX_VALUE
							&& OIDStorage.compareOIDs( apiParams.getDeviceTypeOid(), versionOID, 10) )
					{
						//matched version
						SwdlLogger.info(FILE, "findVerIndex - new VersionIndex found: "+currentVersion);
						returnVerIndex = currentVersion;
					}
					System.arraycopy(returningOidsTable, 0, oidsTableLookup, 0, oidsTableLookup.length);
				}
			}
			SwdlLogger.info(FILE, "findVerIndex return: "+returnVerIndex);
			
			if(returnVerIndex!=Integer.MAX_VALUE)
			{
				//Override all verIndex to the new one
				for(int i=0; i<finishOids.length; i++)
				{
					if(finishOids[i].startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1"))
					{
						finishOids[i] = ".1.3.6.1.4.1.161.3.5.1.5.1.1."+returnVerIndex;
						verIndex = returnVerIndex;
						SwdlLogger.info(FILE, "findVerIndex - oid updated: "+finishOids[i]);
					}
				}
			}
		}
	}
}
