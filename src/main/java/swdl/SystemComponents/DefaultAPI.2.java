package swdl.SystemComponents;

import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;
import pnm.util.PnmTimer;
import pnm.util.PnmTimerIF;
import swdl.SiteStateDB.SiteStateDB;
import swdl.Swdl;
import swdl.Util.ApplParams;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlHeartBeatFactory;
import swdl.Util.SwdlHeartBeatTimer;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaMgrConstants;
import swdl.Util.nmaSwdlConstants;
import swdl.Util.nmaVerConstants;

/**
 * This class implements the ApiDeviceIF and handles the normal and error cases
 * in the API and has default implementation of the handling of the different APIs.
 */
public class DefaultAPI implements SwdlConstants, nmaMgrConstants, nmaVerConstants, nmaSwdlConstants,
                                      PnmTimerIF, ApiDeviceIF, PnmSnmpIF, WatchdogTmrIF
{    
    /**
     * Used as the source tag on every log line from this class.
     */
    private static String FILE = "DefaultAPI.java";
    
    /** Reference to PnmTimer */
    protected PnmTimer pnmTimer;
    
    /** Reference to Device Index */
    protected int agentIndex;
    
    /** Array of String, which has list of apiNames. */
    private String[] apiName; 
    
    /** Array of Integer, which has list of apiCodes. */
    private int[]    apiCode;
    
    /** Index of Current APIsName (apiName) */
    private int      apiIndex;
    
    /** Reference to comomAPIParams class */
    protected ApiParameters apiParams;
    
    /** Reference to api result notifiers*/
    protected ApiReport apiReport;
    
    /** Reference to the HeartBeat Timer */
    protected SwdlHeartBeatTimer heartBeatTimer;
    
    /**
    * To store the request id
    */
    protected int reqId;
    

   /**
    * This API is called to Reregister the agents and does not take the 
    * registration status or completion percentage into consideration.
    * The registration parameters are sent with an asynchronous set.
    */
    public void reRegistration()
    {
    	SwdlLogger.debug(FILE, "Entering reRegistration method");
    	
        // Check for identity of swdl manager ip and sign agents ip address.
        InetAddress localAddress = ApplParams.instance().getSwdlManagerIpAddress();

        String ipAddress;

        // When the manager address is not known, the device IP is used as the registered address
        // instead.
        if (localAddress != null)
        {
            ipAddress = localAddress.getHostAddress();

            SwdlLogger.info(FILE, "reRegistration, found Swdl Manager IP Address for reregister " + ipAddress);
        }
        else
        {
            SwdlLogger.warn(FILE, "reRegistration, failed to get LocalHost sign agents address of " + apiParams.getDeviceIp());

            ipAddress = apiParams.getDeviceIp();
        }
        
        
        // The SNMP version in use for the device decides the OIDs, values and syntax arrays, so
        // all three must be built for the same version.
        int   snmpverused = PnmSnmp.getSnmpVerToUse(apiParams.getDeviceIp());

        String[]  oids = prepareOIDForRegister(snmpverused, ipAddress); 
        String[]  values = prepareValuesForRegister(snmpverused, ipAddress);
        byte[] syntax = prepareSyntaxForRegister(snmpverused);
        
        String message = "reRegistration started for device IP address = " + apiParams.getDeviceIp() + 
        				 " and manager registration name of " + apiParams.getManagerName();
        SwdlLogger.info(FILE, message);

        // reqId is stored in the field, and -1 means the request was not sent. Completion is
        // reported later by the response or error handler.
        if( (reqId = PnmSnmp.snmpAsyncSet( apiParams.getDeviceIp(), oids, syntax, values, this)) == -1)
        {
            SwdlLogger.warn(FILE, "reRegistration, fail to send a set request for swdl_regis_params. Request Id = " + reqId);
        }
        else
        {
            // Every KPI line logs reqId minus one, both here and in the response handlers, so set
            // and response entries for one request carry the same number.
            SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId-1) + "|");
            
            SwdlLogger.info(FILE, "reRegistration, successfully sent a set request for swdl_regis_params. Request Id = " + reqId);
        }    	 
    }
    
    /**
    * This is a common error handler, which logs the failure
    * and sets the API State Related to the SwDl Task.
     */
    protected void registerAPIErrorHandler(int failCode, int reqId)
    {
        String message = "registerAPIErrorHandler, registerAPI failed for device IP address = " + apiParams.getDeviceIp() + 
                         " RequestId = " + reqId + " failCode = " + failCode;
        SwdlLogger.error(FILE, message);
        
        // update the report.
        apiReport.setApiStatus(2);
        apiReport.setMsg(" Executed.");

        apiParams.getIpDevice().apiStateChange(apiReport);       
    }

    /**
    * Handles the response to the registration set request and reports
    * the API as executed.
    */
    protected void registerAPIResponseHandler(String[] oids, String[] values, int reqId)
    {	
        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncResponseSet |ReqID=" + (reqId-1) + "|");

        String message = "registerAPIResponseHandler, method started for device IP address = " + apiParams.getDeviceIp() + 
                         " for req id = " + reqId;
        SwdlLogger.info(FILE, message);

        // update the report.
        apiReport.setApiStatus(2);
        apiReport.setMsg(" Executed.");

        // Notify the state change to api.
        apiParams.getIpDevice().apiStateChange(apiReport); 
    }
    
    /**
    * This API is called to deregister the agents and does not take the 
    * registration status or completion percentage into consideration.
    * A timer is started to wait for the deregistration trap.
    */
    public void deregisterAPI()
    {
        // Locks on the runtime class object, so deregistrations by all instances of the same class
        // run one at a time. Subclass instances lock their own class, and the other API methods
        // take no lock.
        synchronized(this.getClass())
        {
            // Set timer to send timeout for deregistration trap. 
                    
            SwdlTimerMsg sTmrMsg = new SwdlTimerMsg(8);

            // The timer message code 8 is the same code the trap handler expects as the current
            // API. The new timer replaces any earlier pnmTimer reference without stopping it.
            pnmTimer = new PnmTimer(ApplParams.instance().getDeregisterApiDelay(), this, sTmrMsg, "deregisterAPI");
            sTmrMsg.updateTimerInfo(pnmTimer);

            pnmTimer.start();
            
            SwdlLogger.info(FILE, "deregisterAPI, timer set for deregister trap.");
            
            // Check for identity of swdl manager ip and sign agents ip address.
            InetAddress localAddress  = ApplParams.instance().getSwdlManagerIpAddress();

            String ipAddress;

            if(localAddress != null )
            {
                ipAddress = localAddress.getHostAddress();

                SwdlLogger.info(FILE, "Found Swdl Manager IP Address for de-register " + ipAddress);
            }
            else
            {
                SwdlLogger.error(FILE, "deregisterAPI, failed to get LocalHost sign agents address of " + apiParams.getDeviceIp());

                ipAddress = apiParams.getDeviceIp();
            }
            
            String[]  oids;
            String[]  values;

            byte[] syntax;
            
            int snmpverused = PnmSnmp.getSnmpVerToUse(apiParams.getDeviceIp());

            // syntax 4 is a string, 2 an integer
            if(3 == snmpverused)
            {
                oids = new String[7];
                values = new String[7];
                syntax = new byte[7];

                syntax[0] = 4;
                syntax[1] = 4;
                syntax[2] = 2;
                syntax[3] = 2;
                syntax[4] = 2;
                syntax[5] = 2;
                syntax[6] = 2;

                // Each column OID ends in the same row index, built from the manager address and
                // device port, so all varbinds address one table row.
                oids[6] = ".1.3.6.1.4.1.161.3.5.2.4.1.8.4." + ipAddress + "." + apiParams.getDevicePort();
                values[6] = String.valueOf(snmpverused);
            }
            else
            {
                oids = new String[6];
                values = new String[6];

                syntax = new byte[6];

                syntax[0] = 4;
                syntax[1] = 4;
                syntax[2] = 2;
                syntax[3] = 2;
                syntax[4] = 2;
                syntax[5] = 2;
            }

            // OIDs for parameters of SNMP_REG_PARAM nmaSwdlTableEntry
            oids[0] = ".1.3.6.1.4.1.161.3.5.2.4.1.1.4." + ipAddress + "." + apiParams.getDevicePort(); // nmaSwdlMgrRegIPAddress
            oids[1] = ".1.3.6.1.4.1.161.3.5.2.4.1.6.4." + ipAddress + "." + apiParams.getDevicePort(); // nmaSwdlMgrName
            oids[2] = ".1.3.6.1.4.1.161.3.5.2.4.1.2.4." + ipAddress + "." + apiParams.getDevicePort(); // nmaSwdlMgrRegPortNumber
            oids[3] = ".1.3.6.1.4.1.161.3.5.2.4.1.3.4." + ipAddress + "." + apiParams.getDevicePort(); // nmaSwdlMgrRegServiceId
            oids[4] = ".1.3.6.1.4.1.161.3.5.2.4.1.4.4." + ipAddress + "." + apiParams.getDevicePort(); // nmaSwdlMgrRegServiceIdTimer
            oids[5] = ".1.3.6.1.4.1.161.3.5.2.4.1.5.4." + ipAddress + "." + apiParams.getDevicePort(); // nmaSwdlMgrRegStatus

            values[0] = Swdl.dis2IP(ipAddress); 
            values[1] = apiParams.getManagerName();
            values[2] = String.valueOf(apiParams.getDevicePort());
            values[3] = "2";
            values[4] = String.valueOf(apiParams.getRegistrationDuration());
            // 0x00014000 is 81920, so the status column is sent the decimal string "81920".
            values[5] = String.valueOf(Integer.parseInt("00014000", 16));
            
            String message = "deregisterAPI, method started for device IP address = " + apiParams.getDeviceIp();
            SwdlLogger.info(FILE, message);
            
            // The API string is set before the KPI lines below, because they read it.
            apiReport.setApiString("Deregister API for ");

            // Stop the heart beat timer of this device.
            if(null != heartBeatTimer)
            {
                SwdlLogger.info(FILE, "deregisterAPI, Stopping heartbeat " + heartBeatTimer.toString());
                // The heartbeat is stopped before the set is sent, so it stops even when the send
                // fails.
                int opId = SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp());
                SwdlHeartBeatFactory.stopHeartBeat(heartBeatTimer, opId);
            }
            else
            {
                String heartBeatMessage = "deregisterAPI, null heartbeat timer for IP address = " + apiParams.getDeviceIp();
                SwdlLogger.error(FILE, heartBeatMessage);
            }
            
            // reqId is kept in the field, and -1 means the request was not sent. On failure the
            // API completes at once. Otherwise it waits for the deregistration trap or the timer.
            if( (reqId = PnmSnmp.snmpAsyncSet( apiParams.getDeviceIp(), oids, syntax, values, this)) == -1)
            {
                SwdlLogger.error(FILE, "deregisterAPI, failed to send a set request on deregistration OIDs for " + apiParams.getDeviceIp() + " Request Id = " + reqId);
                
                apiReport.setApiStatus(2);
                apiReport.setMsg(" Executed.");
                //Set API State Related to the SWDL Task.
                apiParams.getIpDevice().apiStateChange(apiReport);
            }
            else
            {
                SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId-1) + "|");

                SwdlLogger.info(FILE, "deregisterAPI, Request Id = " + reqId);
            }
        }
    }
    
    /**
    * This is a common error handler, which logs the failure, deregisters
    * for traps and sets the API State Related to the SwDl Task.
    */
    protected void deregisterAPIErrorHandler(int failCode, int reqId)
    {
        String message = "deregisterAPIErrorHandler for device IP address = " + apiParams.getDeviceIp() + " failCode = " + failCode;
        SwdlLogger.error(FILE, message);
        
        try {
            // Trap registration for the device is dropped before reporting. An unresolvable device
            // IP is only logged, and the report is still sent.
            PnmSnmp.deregisterForTraps(this,InetAddress.getByName(apiParams.getDeviceIp()) );
        } catch(UnknownHostException e){
        SwdlLogger.error(FILE, "deregisterAPIErrorHandler, exception caught, exception = " + e + " for IP " + apiParams.getDeviceIp());
        } // end catch
        
        apiReport.setApiStatus(2);
        // Percentage is forced to 100 so the failed deregistration shows as complete.
        apiReport.setPercentage(100.0f);
        apiReport.setMsg(" Executed.");

        apiParams.getIpDevice().apiStateChange(apiReport); 
    }
    

    protected void deregisterAPIResponseHandler(String[] oids, String[] values, int requestId)
    {
        // Only logs. Deregistration completes through the trap handler or the timer, not through
        // this response.
        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncResponseSet |ReqID=" + (requestId-1) + "|");
        
    	String message = "deregisterAPIResponseHandler for device IP address = " + apiParams.getDeviceIp() + " for req id = " + requestId;
    	SwdlLogger.info(FILE, message);
    }
    
    /**
    * This common response method is called for deregistration trap.
    */
    protected void deregisterAPITrapHandler(SnmpPDU pdu)
    {
        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| ResponseTrap DEREGISTRATION TRAP |Type=" + pdu.getReqid() + "|");
        
    	// Both the address and the port must match before anything changes, because other
    	// managers' deregistrations also arrive as traps.
    	String message = "deregisterAPITrapHandler for device IP address = " + apiParams.getDeviceIp() + 
    	                " trap type = " + pdu.getSpecificType();
    	SwdlLogger.info(FILE, message);

        // Check if the Trap is for this manager's address and port.
        boolean addressVerify = false;                 
        boolean portVerify = false;

        
        // Check for identity of swdl manager ip and sign agents ip address.
        InetAddress localAddress  = ApplParams.instance().getSwdlManagerIpAddress();

        String ipAddress;

        if(localAddress != null )
        {
            ipAddress = localAddress.getHostAddress();

            SwdlLogger.info(FILE, "Found Swdl Manager IP Address for register: " + ipAddress + " Port: " + apiParams.getDevicePort());
        }
        else
        {
            SwdlLogger.error(FILE, "deregisterAPITrapHandler, failed to get LocalHost sign agents address of " + apiParams.getDeviceIp());

            // Unlike the set paths, there is no fallback to the device IP here, so the address
            // check compares against this value.
            ipAddress = "";
        }
        
        // A trap is acted on only when both the address and the port varbinds are present and
        // match. The first mismatch leaves the loop with a flag still false. Varbinds of other
        // columns are skipped.
        for(Enumeration enum2 = pdu.getVariableBindings().elements();enum2.hasMoreElements();)
        {
            SnmpVarBind varbind = (SnmpVarBind)enum2.nextElement();
            
            SwdlLogger.info(FILE, "deregisterAPITrapHandler, current oid string: " + varbind.getObjectID().toString() + " looking for " + ".1.3.6.1.4.1.161.3.5.2.4.1.1" + " and " + ".1.3.6.1.4.1.161.3.5.2.4.1.2");

            if(varbind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.2.4.1.1"))
            {
                String mgrRegIPAddress = Swdl.disOctIP(varbind.getVariable().toString());

                if(mgrRegIPAddress.equalsIgnoreCase(ipAddress))
                {
                    SwdlLogger.info(FILE, "Found matching MgrRegIPAddress: " + mgrRegIPAddress + " will continue process deregistration trap");

                    addressVerify = true;
                }
                else
                {
                    SwdlLogger.info(FILE, "This deregister trap is not for this swdl mgr:" + mgrRegIPAddress + " Ignore trap.");

                    // Ignore this trap, it is not for this manager.
                    break;
                }
            }
            else if(varbind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.2.4.1.2"))
            {
            	// The same manager may be registered on the device with a different port,
            	// so the port has to match as well.
            	if(((SnmpInt)varbind.getVariable()).intValue() == apiParams.getDevicePort())
            	{
                    // The port varbind must hold an SnmpInt, or the cast throws
                    // ClassCastException.
                    SwdlLogger.info(FILE, "Found matching MgrRegPortNumber: " + ((SnmpInt)varbind.getVariable()).intValue() + " will continue process deregistration trap");

                    portVerify = true;
            	}
            	else
            	{
                    SwdlLogger.info(FILE, "This deregister trap is not for this swdl mgr port:" + ((SnmpInt)varbind.getVariable()).intValue() + " Ignore trap.");

                    // Ignore this trap, it is not for this manager.
                    break;
            	}
            }
            else
            {
        	    continue;
            }
        }

        // If the Tap is for SwDl Manager Proceed
        if((addressVerify == false) || (portVerify == false))
        {
            // Discard this trap since, it is not for this manager.
            return;
        }

        // API code 8 is the deregister API
        if (apiCode[apiIndex] == 8)
        {
        	// This runs only when the current API code is 8, the deregister API.
        	SwdlLogger.info(FILE, "Handle trap as it is in Deregister API");
        	/*
        	* Here we are sure that we are in the current api.
        	*/
            if(pnmTimer != null)
            {
                // The timer is stopped first so its timeout cannot also report this API.
                pnmTimer.stop_thread();
            }
    
            try {
                 PnmSnmp.deregisterForTraps(this,InetAddress.getByName(apiParams.getDeviceIp()) );
            } catch(UnknownHostException e){
            SwdlLogger.error(FILE, "deregisterAPIErrorHandler, exception caught, exception = " + e + " for IP " + apiParams.getDeviceIp());
            } // end catch

            apiReport.setApiStatus(2);
            
            // Task status 5 is kept. Any other task status becomes 2.
            if (apiReport.getTaskStatus() != 5)
            {
                apiReport.setTaskStatus(2);
            }
            
            //Set API State Related to the SWDL Task.
            apiReport.setPercentage(100.0f);
            apiReport.setMsg(" Executed.");

            apiParams.getIpDevice().apiStateChange(apiReport);
       }
       else
       {
            // When the deregister API is not current, the trap is only logged and the report is
            // left unchanged.
            SwdlLogger.debug(FILE, "It is NOT in Deregister API so use polling");
            SwdlLogger.error(FILE, "deregisterAPITrapHandler, got de-register trap, but NOT in de-register API. Current API is " + apiName[apiIndex] + " for IP " + apiParams.getDeviceIp());
       }        
    }

    /**
     * This API is called to initiate the download process in target device
     * and starts a timer waiting for the start download trap.
     */
    public void startDownloadAPI()
    {
        // The maximum timeout goes in the same set as the start command, so both reach the agent
        // in one request.
        String swdlMaxStartTimeOut = String.valueOf(ApplParams.instance().getSwdlMaximumTimeout());

        // agentIndex selects the agent row whose command column receives value 1.
        String[] oids   = {".1.3.6.1.4.1.161.3.5.6.7.1.3." + agentIndex, // nmaSwdlAgentCmd 
                           ".1.3.6.1.4.1.161.3.5.6.11.0"};               // nmaSwdlMaximumTimeout 

        String[] values = {"1", swdlMaxStartTimeOut}; 

        // syntax 2 is an integer
        byte[] syntax     = {2, 2};

        String message =  " Start download API issued on device IP address = " + apiParams.getDeviceIp() + " at " + new Date(System.currentTimeMillis());
        SwdlLogger.info(FILE, message + " nmaSwdlAgentCmd : " + ".1.3.6.1.4.1.161.3.5.6.7.1.3" + " index " + agentIndex);

        apiReport.setApiString("Start Download API for ");

        if( (reqId = PnmSnmp.snmpAsyncSet( apiParams.getDeviceIp(), oids, syntax, values, this)) == -1)
        {
            SwdlLogger.error(FILE, "startDownloadAPI, failed to send a set request on nmaSwdlAgentCmd. Request id = " + reqId);
            
            // Sets both the task and the API to status 4, the failure status, so the whole task
            // fails when the send fails.
            apiReport.setTaskStatus(4);
            apiReport.setApiStatus(4);
            apiReport.setMsg(" Failed");

            apiParams.getIpDevice().apiStateChange(apiReport);
        }
        else
        {
            SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId-1) + "|");
            
            // The timer carries the status column with the expected value 2. The trap handler uses
            // the same column and value to judge success.
            String[]  oids1 = {".1.3.6.1.4.1.161.3.5.6.7.1.4." + agentIndex};
            Integer[]  values1 = {2};
            String[]     oid1 = null;
            byte[] syntax1 = {2};
            SwdlTimerMsg sTmrMsg = new SwdlTimerMsg(4, oids1, values1, oid1, syntax1);

            pnmTimer = new PnmTimer(ApplParams.instance().getStartDownloadApiDelay(), this, sTmrMsg, "startDownloadAPI");
            sTmrMsg.updateTimerInfo(pnmTimer);

            pnmTimer.start();
            
            SwdlLogger.info(FILE, "startDownloadAPI, timer set for startDownload trap. Request Id = " + reqId);
        }
    }

    // Response Handler for the start download set request
    protected void startDownloadAPIResponseHandler(String[] oids, String[] values, int reqId)
    {
    	SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + " | AsyncResponseSet |ReqID=" + (reqId-1) + "|");
    	String message = "startDownloadAPIResponseHandler, method started for device IP address = " + 
    	                 apiParams.getDeviceIp() + " for req id = " + reqId;
    	SwdlLogger.info(FILE, message);
    }

    /**
     * This startDownloadAPITrapHandler is called for the start download trap.
     * The trap contains the SNMP OID/values in tuple and from this the download status is read.
     * On success the API success is reported to the Manager and the Heartbeat for that Device
     * is started; otherwise the failure cause is read from the agent table and reported.
     */
    protected void startDownloadAPITrapHandler(SnmpPDU pdu)
    {
        String message = "startDownloadAPITrapHandler for device IP address = " + apiParams.getDeviceIp() + 
                         " trap type = " + pdu.getSpecificType();
        SwdlLogger.info(FILE, message);

        // we got the start download trap.
        if(pdu.getSpecificType() == 9)
        {
            SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| ResponseTrap START_DOWNLOAD_TRAP |Type=" + pdu.getReqid() + "|");
            
            clear_reqid();
            
            SnmpVarBind varbind;

            // Fetch the download completion status.
            for(Enumeration enum2 = pdu.getVariableBindings().elements();enum2.hasMoreElements();)
            {
                varbind = (SnmpVarBind)enum2.nextElement();

                SwdlLogger.info(FILE, "startDownloadAPITrapHandler, current oid string: " + varbind.getObjectID().toString() + " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.7.1.4");

                // Only the status column stops the timer. A type 9 trap without that varbind
                // leaves the timer running and the report unchanged.
                if(varbind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.4"))
                {
                    // stop the timer.
                    if(pnmTimer != null)
                    {
                        SwdlLogger.debug(FILE, "startDownloadAPITrapHandler, cancelling the timer.");
                        pnmTimer.stop_thread();
                    }
                    
                    // since we have got the trap for the download complete, start the 
                    // heartbeat timer.
                    if (((SnmpInt)varbind.getVariable()).intValue() == 2)
                    {
                        SwdlLogger.info(FILE, "startDownloadAPITrapHandler, startDownloadComplete trap received.");

                        // update the report.
                        apiReport.setApiStatus(2);
                        apiReport.setMsg(" Successful.");

                        // Heartbeat for a device will start only from here. After download complete.
                        int opId = SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp());
                        // The heartbeat exists only after a successful start. deregisterAPI stops
                        // it, and logs an error when this never ran.
                        heartBeatTimer = SwdlHeartBeatFactory.createHeartBeat(apiParams, this, opId);
                        SwdlLogger.debug(FILE, "Created HeartBeat Timer: " + heartBeatTimer.toString() + " for: " + apiParams.getDeviceIp());
                        
                        // Notify the state change to api.
                        apiParams.getIpDevice().apiStateChange(apiReport); 
                        
                        // The method returns on the first status varbind, so any later status
                        // varbinds are ignored.
                        return;
                    }
                    else
                    {
                    	// fetch cause from agent table.
                    	Enumeration reasonTxt = pdu.getVariableBindings().elements();

                        // The failure cause is read from column 5 of the agent table in the trap
                        // itself.
                        String cause = getCause(reasonTxt, ".1.3.6.1.4.1.161.3.5.6.7.1.5");

				SwdlLogger.error(FILE, "startDownloadAPITrapHandler, startDownloadFailed trap received for " + apiParams.getDeviceIp());
				SwdlLogger.error(FILE, "Cause from agent table is: " + cause);

                        // update the report.
                        apiReport.setTaskStatus(4);
                        apiReport.setApiStatus(4);
                        apiReport.setMsg(" Failed.");

                        GeneralApiFailure reason = new GeneralApiFailure();
                        reason.setReasonErrorText(cause);

                        apiReport.setReasonCode(reason);

                        // Notify the state change to api.
                        apiParams.getIpDevice().apiStateChange(apiReport); 
                        
                        return;
                    }
                }
            }
        }
        else
        {
            SwdlLogger.warn(FILE, "startDownloadAPITrapHandler, unexpected trap received, trap type = " + pdu.getSpecificType());
        }
    }

    /**
    * This is a common error handler, which logs the failure, sets the reason
    * and sets the API Error to API State Related to the SwDl Task.
    */
    protected void startDownloadAPIErrorHandler(int failCode, int reqId)
    {
        String message = "startDownloadAPIErrorHandler for device IP address = " + apiParams.getDeviceIp() + 
        				 " Request Id = " + reqId + " FailCode = " + failCode;
        SwdlLogger.error(FILE, message);
        
        // stop the timer.
        if(pnmTimer != null)
        {
            SwdlLogger.debug(FILE, "startDownloadAPIErrorHandler, cancelling the timer.");
            pnmTimer.stop_thread();
        }
        
        // update the report.
        apiReport.setTaskStatus(4);
        apiReport.setApiStatus(4);     
        
        // Fail code 5 is reported as the agent already being in a download session. Any other code
        // takes its reason from column 5 of this agent's row.
        if (failCode == 5)
        {
        	apiReport.setMsg("Failed. Agent already in Software Download Session.");
        	// Send the error.
            PreviousSwdlSession reason = new PreviousSwdlSession(-1, "Agent Already in SWDL Session");
            apiReport.setReasonCode(reason);
        }
        else
        {
        	setReasonCode(failCode, ".1.3.6.1.4.1.161.3.5.6.7.1.5." + this.agentIndex, "agent", null);
        	apiReport.setMsg("Failed.");
        }

        // Notify the state change to api.
        apiParams.getIpDevice().apiStateChange(apiReport);
    }

};
