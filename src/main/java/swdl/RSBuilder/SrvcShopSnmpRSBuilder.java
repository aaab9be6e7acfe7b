/*
 * Builds a subsystem that holds one device at one IP, using SNMP. buildSingleSystem sends an
 * asynchronous GET and registers the request with a SubsystemAttr. The reply arrives in
 * requestComplete, which walks an agent table with GETNEXT to check that some entry's device type
 * matches devType. It then builds a LAN and calls buildADevice, which is not defined in this
 * class. Every outcome is reported through buildRequestComplete under the id first returned by
 * buildSingleSystem, including failures from requestFail. The protected and public build helpers
 * return 1 for success and 0 for failure.
 */
package swdl.RSBuilder;

import java.util.Enumeration;

import pnm.util.PnmSnmp;

import swdl.Bridge.request.RequestStatus;
import swdl.SiteStateDB.SiteStateDB;
import swdl.Swdl;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaSwdlConstants;

public abstract class SrvcShopSnmpRSBuilder extends RSBuilder<SrvcShopSnmpRSBuilder> implements
		SwdlConstants, nmaSwdlConstants, SingleDeviceBuilderIF {

	private DeviceTypeConstantInformation devType;
    /**
     * Every final status is reported under this id, while the reqID passed to the callbacks only
     * identifies the pending request.
     */
    private int originalRequestId;
    private int deviceId;
    private final String FILENAME =  this.getClass().getSimpleName();

	public SrvcShopSnmpRSBuilder(String ipAddress, int deviceId, DeviceTypeConstantInformation devType, RSBuilderCallbackIF mCaller) {
		super(mCaller, 0);
        this.setIpAddr(ipAddress);
		this.devType = devType;
		this.deviceId = deviceId;
	}
	@Override
	public int buildSingleSystem() throws RSBuilderException {
		
		int reqID;
        String ip = getIpAddr();
        SwdlLogger.info(FILENAME, "In method buildSubSystem of SrvcShopSnmpRSBuilder ready to call getByName for " + ip);

        // A null IP fails before any SNMP request is sent.
        if(ip == null) {
            SwdlLogger.warn(FILENAME, "Null IP Address");
            throw new RSBuilderException(
            		"Single Device Mode Subsystem build failed: " +
                    "Null IP Address for device!");
        }
        
        String[] oid = new String[]{".1.3.6.1.4.1.161.3.5.6.6.0"};
        // This object is passed as the handler, so the reply comes back to requestComplete or
        // requestFail.
        reqID = PnmSnmp.snmpAsyncGet(ip, oid, (byte) -96, this);
        
        //KPI metric logging
        if(reqID != -1){
        	String eventDescription = "ReqID=" + (reqID - 1) + "|";
        	SwdlLogger.debug(FILENAME, "KPI:|" + ip + "|Handle Event|" + "AsyncGet" + " |" + eventDescription);
        	originalRequestId = reqID;
        	SubsystemAttr attr = new SubsystemAttr();
        	attr.ssId = 0;
        	
        	attr.ssAlias = ip;
        	attr.ssType = SubSystemType.SS_SWDLSITE;

        	addRequest(reqID, attr);
        }
        else 
        	throw new RSBuilderException(
                    "Single Device Mode Subsystem build failed: " +
                    "snmp async request returned a failure status!");

		return reqID;
	}

	@Override
	public void requestComplete(String names[],String values[], int reqID) {
		RSBuilder<SrvcShopSnmpRSBuilder>.SubsystemAttr attr;
		String ipAddress = getIpAddr();
		SwdlLogger.info(FILENAME, "In method SrvcShopSnmpRSBuilder - requestComplete with request id of " + reqID);
        
		//KPI metric logging
        String eventDescription = "ReqID=" + (reqID - 1) + "|";
        SwdlLogger.debug(FILENAME, "KPI:|" + ipAddress + "|Handle Event|" + "AsyncResponseGet" + " |" + eventDescription);
        
		String startMsg =
		        "Start requestComplete: " +
                "ipAddr = " + ipAddress;
        SwdlLogger.info(FILENAME, startMsg);
        
        //validate hardware device type
        if(false == isAnyDeviceTypeMatched(ipAddress, values)){
        	removeRequest(reqID);
        	buildRequestComplete(originalRequestId, RequestStatus.FAILED);
    		return;
        }
        
		// The returned attribute's alias is the IP set in buildSingleSystem.
		attr = removeRequest(reqID);
		
		//Build a 1 lan for this site controller
		buildLanForSingleDevice(0, attr.ssAlias);
		
		int nReturn = buildADevice(attr); // Handles all different SS types   
        // Only a return of 1 counts as success; any other value reports FAILED.
        if(1 == nReturn) 
    	    buildRequestComplete(originalRequestId, RequestStatus.SUCCESSFUL); 
		else
		    buildRequestComplete(originalRequestId, RequestStatus.FAILED);
	}

	/**
	 * validate the sub system type based on devType 
	 * @param ip
	 * @param vals
	 * @return boolean flag
	 */
	private boolean isAnyDeviceTypeMatched(String ip, String[] vals) {
		String nextoids[] = new String[]{".1.3.6.1.4.1.161.3.5.6.7.1.1", ".1.3.6.1.4.1.161.3.5.6.7.1.2", ".1.3.6.1.4.1.161.3.5.6.7.1.3", ".1.3.6.1.4.1.161.3.5.6.7.1.4", ".1.3.6.1.4.1.161.3.5.6.7.1.5"};
		
		//snmpGetNext returns the following OIDs in resultoids; they are copied back into nextoids for the next entry
		
        int arrayLength = nextoids.length;
        String resultoids[] = new String[arrayLength];
		Object values[] = new Object[arrayLength];
    	int snmpRC;
	    
	    //Find the number of entries in the SwdlAgentTable from the response value
        int numTableEntries = Integer.parseInt(vals[0]);
        SwdlLogger.info(FILENAME, "Number of entries in the SwdlAgentTable is " + numTableEntries);
        
        for(int entry = 1; entry <= numTableEntries; entry++){
        	
        	SwdlLogger.info(FILENAME, "Processing SwdlAgentTable entry # " + entry);

        	// One GETNEXT per table entry fetches the five columns. values[1] holds the device
        	// type, which is compared upper-cased with devType's string.
        	snmpRC = PnmSnmp.snmpGetNext(ip,nextoids,resultoids,values);

        	// A nonzero result skips the shift, so the next entry requests the same OIDs again.
        	if(snmpRC == 0){
        		
                String searchDeviceType = devType.getDeviceTypeString();
    			String foundDeviceType = Swdl.oct2Dis(values[1].toString());
                SwdlLogger.info(FILENAME, 
            			"DeviceType: " + foundDeviceType + " Looking for: " + searchDeviceType);
            	
            	if ( foundDeviceType.toUpperCase().equals(searchDeviceType) == true)
    				return true;

                //Shift the next OIDs
                System.arraycopy(resultoids, 0, nextoids, 0, arrayLength);
        	}
        } 
        return false;
	}

	@Override
	public void requestFail(int code, int reqId) {
		SwdlLogger.error(FILENAME, 
				"In method requestFail of SrvcShopSnmpRSBuilder with failId of " + 
				code + " and requestId of " + reqId);
		// The pending request is dropped, and the failure is reported under the original id.
		removeRequest(reqId);
		buildRequestComplete(originalRequestId, RequestStatus.FAILED);
	}
	
	protected int buildASiteController() {
		int SUCCESS = 1;
		int FAIL = 0;
		int nReturn = FAIL;
		try {
            // Uses device id 1, not the deviceId field.
            buildSingleDevice(1, devType, this.getIpAddr());

            //set Flag to success if we get here
            nReturn = SUCCESS;

        } catch (RSBuilderException e) {
            String errMsg = "Failed to build Single Device Mode site controller";
            SwdlLogger.error(FILENAME,errMsg );
        }
		return nReturn;
	}
	
	protected int buildSingleDeviceWithLan(SubsystemAttr attr) {
		
		int SUCCESS = 1;
		int FAIL = 0;
		int nReturn = FAIL;
		 
		DeviceTypeConstantInformation deviceTypeInfo = getDevType();
		String deviceTypeDisplayName = deviceTypeInfo.getDisplayName();
		
 		SwdlLogger.info(FILENAME, "Building a Single Device Mode " + deviceTypeDisplayName + " for zone " + attr.getZoneId() + " site " + attr.getSsId());
 		
		// Builds the device once for each LAN of the stored single device, using the same
		// arguments each time. The first failure returns 0.
		Enumeration enumLans = SiteStateDB.getInstance().getSingleDevice(getIpAddr()).getSubsystem().getAllLans();
		while(enumLans.hasMoreElements()){
			
			try {
	            buildSingleDevice(getDeviceId(), getDevType(), this.getIpAddr());
	        } catch (RSBuilderException e) {
	            String errMsg = "Failed to build a Single Device Mode " + deviceTypeDisplayName + " with id " + getDeviceId();
	            SwdlLogger.error(FILENAME,errMsg );
				return nReturn;
	        }
			
			enumLans.nextElement();
		} 
		
		nReturn = SUCCESS;
		return nReturn;
	}
	
	public int buildSingleDevice(SubsystemAttr attr) {
		int SUCCESS = 1;
		int FAIL = 0;
		int nReturn = FAIL;
		 
		DeviceTypeConstantInformation deviceTypeInfo = getDevType();
		String deviceTypeDisplayName = deviceTypeInfo.getDisplayName();
		
 		SwdlLogger.info(FILENAME, "Building a Single Device Mode " + deviceTypeDisplayName + " for zone " + attr.getZoneId() + " site " + attr.getSsId());
 		
 		try {
            // attr is used only in the log line; the build uses this builder's own id, type and
            // IP.
            buildSingleDevice(getDeviceId(), getDevType(), this.getIpAddr());
        } catch (RSBuilderException e) {
            String errMsg = "Failed to build a Single Device Mode " + deviceTypeDisplayName + " with id " + getDeviceId();
            SwdlLogger.error(FILENAME,errMsg );
			return nReturn;
        }
			
		nReturn = SUCCESS;
		return nReturn;
	}
	
	public DeviceTypeConstantInformation getDevType() {
		return devType;
	}
	
	public int getDeviceId() {
		return deviceId;
	}
	
	@Override
	public boolean recognizeSysDecription(DeviceTypeConstantInformation deviceType) {
        // Not implemented for this Single Device build methods 
        return false;
    }

	@Override
	protected void initializeIpAddresses(SubsystemIdentifier ssInfo) {
        // Not implemented for this Single Device build methods
	}

	@Override
	protected void initializeAgentOID() {
		// Not implemented for this Single Device build methods
	}

}
