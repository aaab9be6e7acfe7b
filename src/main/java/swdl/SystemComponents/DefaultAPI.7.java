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
import swdl.Swdl;
import swdl.Util.ApplParams;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlHeartBeatTimer;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaMgrConstants;
import swdl.Util.nmaSwdlConstants;
import swdl.Util.nmaVerConstants;

/**
 * Drives the go and finish steps of a software download on one device. It sends SNMP sets, starts
 * a PnmTimer that polls for the expected values, and reports each outcome by passing apiReport to
 * apiStateChange. Failures set both task and API status to 4, and success sets API status to 2.
 */
public class DefaultAPI implements SwdlConstants, nmaMgrConstants, nmaVerConstants, nmaSwdlConstants, PnmTimerIF, ApiDeviceIF, PnmSnmpIF, WatchdogTmrIF {

    //declaring variables
    protected PnmTimer pnmTimer;

    protected int agentIndex;
    protected int verIndex;
    protected String swdlIndex;

    protected ApiParameters apiParams;

    protected ApiReport apiReport;

    protected SwdlHeartBeatTimer heartBeatTimer;


    protected int reqId;
    private static String FILE = "DefaultAPI.java";

    /**
     * Shared by every instance. The first parked heartbeat timer goes here and every later one
     * overwrites unfinishedHBTimer2, so at most two are held and a third replaces the second.
     */
    protected static SwdlHeartBeatTimer unfinishedHBTimer = null;
    protected static SwdlHeartBeatTimer unfinishedHBTimer2 = null;

    /**
     * <p>
     * 	invokes goAPI.
     * </p>
     * <p>
     * 	calls the nmaSwdlFilesetCmd set request and a timer is set for restartComplete trap.
     * </p>
     */
    public void goAPI(){

        // The OID, value and type arrays align by position, and type 2 is the ASN.1 INTEGER tag.
        // The row is chosen by swdlIndex.
        String[] OIDs = {".1.3.6.1.4.1.161.3.5.6.9.1.3." + swdlIndex};
        String[] values = {"6"};
        byte[] types = {2};


        SwdlLogger.info(FILE, "goAPI, method started" + " on device IP address = " + apiParams.getDeviceIp() + " using Swdl Index: " + swdlIndex);

        apiReport.setApiString("Go API for ");

        //asynchronous SNMP set
        if((reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(), OIDs, types, values, this))==-1){
            SwdlLogger.error(FILE, "goAPI, set request for nmaSwdlFilesetCmd failed for " + apiParams.getDeviceIp() + " Request Id = " + reqId);
            apiReport.setTaskStatus(4);//operation failed completely

            apiReport.setApiStatus(4);
            apiReport.setMsg(" Failed.");
            apiParams.getIpDevice().apiStateChange(apiReport);

        }
        else{
            // start - to calculate kpi
            SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId-1) + "|");
            // end - to calculate kpi

            SwdlLogger.info(FILE, "goAPI, Snmp file set cmd Request Id = " + reqId);

            //-- timer for getting restartComplete trap
            String[] pollOIDs = {".1.3.6.1.4.1.161.3.5.6.9.1.12." + swdlIndex,
                    ".1.3.6.1.4.1.161.3.5.1.5.1.1." + apiParams.getVerIndex(),
                    ".1.3.6.1.4.1.161.3.5.6.4.0"};

            // restartComplete, expected version index and new vlan
            Integer[] startValues = {12, Integer.valueOf(apiParams.getVerIndex()), apiParams.getNewVlan()};

            String[] endOIDs = null;
            byte[] valueTypes = {2, 2, 2};
            // The interval count is derived from the same delay that is passed to the timer.
            int numIntervals = calculateNumberOfIntervals(ApplParams.instance().getGoApiDelay());

            // Both messages carry the same OIDs and start values and differ only by the trailing
            // true flag. Each receives the timer through updateTimerInfo after the timer is built
            // from them but before start().
            SwdlTimerMsg pollMsg = new SwdlTimerMsg(9, pollOIDs, startValues, endOIDs, valueTypes);
            SwdlTimerMsg pollerMsg = new SwdlTimerMsg(9, pollOIDs, startValues, endOIDs, valueTypes, true);
            pnmTimer = new PnmTimer(ApplParams.instance().getGoApiDelay(), numIntervals, this, pollerMsg, pollMsg, "goAPI");
            pollMsg.updateTimerInfo(pnmTimer);
            pollerMsg.updateTimerInfo(pnmTimer);
            pnmTimer.start();
            SwdlLogger.info(FILE, "goAPI, timer set for restartComplete trap. pollOid: " + pollOIDs + " startValue: " + startValues);
        }

    }

    /**
     * <p>
     * 	logs the response to the goAPI set request
     * </p>
     */
    protected void goAPIResponseHandler(String oids[],String values[] ,int requestId){

        // requestId-1 matches the number logged by the KPI line at send time, so the set and
        // response lines pair up.
        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncResponseSet |ReqID=" + (requestId-1) + "|");
        String tempStr = "goAPIResponseHandler, for device IP address = " + apiParams.getDeviceIp() + " Requst Id = " + requestId;
        SwdlLogger.info(FILE, tempStr);
    }

    /**
     * <p>
     * 	handles errors  that are caught through goAPI responses
     * </p>
     * <p>
     * 	stops timer, sets the reason code and reports to user with failure
     * </p>
     */
    protected void goAPIErrorHandler(int fCode,  int requestId){

        String tempStr = "goAPIErrorHandler for device IP address = " + apiParams.getDeviceIp() + " Fail Code = " + fCode;
        SwdlLogger.error(FILE, tempStr);

        // pnmTimer is set only after a send succeeds and is not reset here. It may therefore be
        // null or still refer to the timer of an earlier go or finish step.
        if(pnmTimer!=null){
            SwdlLogger.debug(FILE, "goAPIErrorHandler, cancelling the timer.");

            pnmTimer.stop_thread();
        }

        // The reason is read from column 13 of the same swdl row the set was sent to.
        setReasonCode(fCode, ".1.3.6.1.4.1.161.3.5.6.9.1.13." + swdlIndex, "swdl", null);
        apiReport.setTaskStatus(4);//operation failed completely
        apiReport.setApiStatus(4);// Go API set request is failed
        apiReport.setMsg(" Failed.");

        apiParams.getIpDevice().apiStateChange(apiReport);
    }

    /**
     * <p>
     * 	handles the operation status, vlan status and versioned traps for the goAPI operation
     * </p>
     * <p>
     * 	on restartComplete or restartIncomplete the timer is cancelled and the result is reported.
     * </p>
     */
    protected void goAPITrapHandler(SnmpPDU pdu){
        String tempStr;
        String reasonCode = null;
        tempStr = "goAPITrapHandler for device IP address = " + apiParams.getDeviceIp() + " trap type = " + pdu.getSpecificType();
        SwdlLogger.info(FILE, tempStr);

        // process operation status trap
        if(pdu.getSpecificType()==15){
            // Every recognised trap type calls clear_reqid before its varbinds are read.
            clear_reqid();
            Enumeration e = pdu.getVariableBindings().elements();

            while(e.hasMoreElements()) {
                SnmpVarBind varBind = (SnmpVarBind)e.nextElement();
                SwdlLogger.debug(FILE, "goAPITrapHandler, current oid string: " + varBind.getObjectID().toString() + " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.9.1.12");

                if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.12")) {

                    // The value must be an SnmpInt, or the cast throws ClassCastException out of
                    // the trap handler.
                    switch(((SnmpInt)varBind.getVariable()).intValue()) {
                        case 11: // restartInProgress
                            SwdlLogger.info(FILE, "goAPITrapHandler, restartInProgress trap received.");
                            break;
                        case 12: // restartComplete
                            if(pnmTimer!=null){
                                SwdlLogger.debug(FILE, "goAPITrapHandler, cancelling the timer.");
                                pnmTimer.stop_thread();
                            }
                            SwdlLogger.info(FILE, "goAPITrapHandler, restartComplete trap received.");

                            // When finish is not to be performed, the heartbeat timer is parked in
                            // a static slot and trap registration for the device is dropped. Both
                            // happen before success is reported, so no later trap for this device
                            // reaches this object.
                            if (!apiParams.getPerformFinish()) {
                                if (unfinishedHBTimer == null) {
                                    unfinishedHBTimer = heartBeatTimer;
                                }
                                else {
                                    unfinishedHBTimer2 = heartBeatTimer;
                                }

                                SwdlLogger.info(FILE, "goAPITrapHandler, Setting up unfinished HeartBeat Timer." +
                                            " unfinished heartbeat is " + unfinishedHBTimer.toString() +
                                            " heartbeat timer is " + heartBeatTimer.toString());

                                try {
                                    SwdlLogger.info(FILE, "goAPITrapHandler, de-registering for traps.");
                                    PnmSnmp.deregisterForTraps(this, InetAddress.getByName(apiParams.getDeviceIp()));
                                }
                                catch (UnknownHostException e2) {
                                    SwdlLogger.error(FILE, "goAPITrapHandler, exception on deregisterForTraps caught," +
                                            " exception = " + e2.getMessage());
                                }

                            }

                            // Success changes only the API status and leaves the task status as it
                            // was, while every failure path sets both to 4.
                            apiReport.setApiStatus(2);// operation successful
                            apiReport.setMsg(" Successful.");

                            apiParams.getIpDevice().apiStateChange(apiReport);
                            break;
                        case 13: // restartIncomplete
                            if(pnmTimer!=null){
                                SwdlLogger.debug(FILE, "goAPITrapHandler, cancelling the timer.");

                                pnmTimer.stop_thread();

                            }

                            // The cause is taken from the varbind under column 13 carried in this
                            // trap.
                            reasonCode = getCause(pdu.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.9.1.13");

                            SwdlLogger.error(FILE, "goAPITrapHandler, restart incomplete trap received" +
                                    " for " + apiParams.getDeviceIp() );

                            SwdlLogger.error(FILE, "Cause from swdl table is: " + reasonCode);

                            GeneralApiFailure apiFailure = new GeneralApiFailure();
                            apiFailure.setReasonErrorText(reasonCode);
                            apiReport.setReasonCode(apiFailure);

                            apiReport.setTaskStatus(4);//operation failed completely
                            apiReport.setApiStatus(4);
                            apiReport.setMsg(" Failed.");

                            apiParams.getIpDevice().apiStateChange(apiReport);
                            break;
                        default:
                            SwdlLogger.error(FILE, "goAPITrapHandler, unknown trap received.");
                            break;
                    }//end of switch
                    // Only the first varbind under the status column is examined, and the rest of
                    // the PDU is ignored.
                    break; //Break of the previous while
                } // End of If . .
            }//end of while
        }
        // process vlan status trap
        else if(pdu.getSpecificType()==11){

            clear_reqid();
            Enumeration e = pdu.getVariableBindings().elements();

            while(e.hasMoreElements()) {
                SnmpVarBind varBind = (SnmpVarBind)e.nextElement();
                SwdlLogger.debug(FILE, "goAPITrapHandler, current oid string: " + varBind.getObjectID().toString() + " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.7.1.4");
                if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.12")) {
                    switch(((SnmpInt)varBind.getVariable()).intValue()) {
                        case 3: // vlan complete
                            SwdlLogger.info(FILE, "goAPITrapHandler, vLanCompleted trap received.");
                            SnmpVarBind varBind2;
                            boolean found = false;
                            Enumeration e2 = pdu.getVariableBindings().elements();
                            while(e2.hasMoreElements()) {
                                varBind2 = (SnmpVarBind)e2.nextElement();
                                SwdlLogger.debug(FILE, "Optional Vlan Trap, checking vlan, current oid string: " + varBind2.getObjectID().toString() + " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.4.0");
                                if (varBind2.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.4.0")) {
                                    found = true;
                                    // A matching vlan is only logged. Success is reported later by
                                    // the restartComplete status trap, so the timer keeps running.
                                    if (((SnmpInt)varBind2.getVariable()).intValue() != apiParams.getNewVlan()) {
                                        if(pnmTimer!=null){
                                            SwdlLogger.debug(FILE, "goAPITrapHandler, cancelling the timer.");
                                            pnmTimer.stop_thread();
                                        }
                                        SwdlLogger.error(FILE, "goAPITrapHandler, Agent on vlan " + ((SnmpInt)varBind2.getVariable()).intValue()
                                                + " should have gone to " + apiParams.getNewVlan() + " for IP " + apiParams.getDeviceIp());

                                        apiReport.setApiStatus(4);
                                        apiReport.setTaskStatus(4);//operation failed completely
                                        apiReport.setMsg(" Failed.");

                                        apiParams.getIpDevice().apiStateChange(apiReport);
                                    }
                                    else {
                                        SwdlLogger.info(FILE, "goAPITrapHandler, vlans match new vlan is " + apiParams.getNewVlan());
                                    }
                                    break;
                                }
                            }//--while(e2.hasMoreElements()){
                            // The discarded trap changes no state and leaves the timer running.
                            if (!found) {
                                SwdlLogger.warn(FILE, "goAPITrapHandler, No nmaSwdlVLanActual on vlan trap" +
                                        " for " + apiParams.getDeviceIp() + " Discard this trap!!");
                            }
                            break;
                        case 4: // vlan incomplete

                            reasonCode = getCause(pdu.getVariableBindings().elements(), ".1.3.6.1.4.1.161.3.5.6.7.1.5");

                            SwdlLogger.error(FILE, "goAPITrapHandler, vlan incomplete trap received" + " for " + apiParams.getDeviceIp());
                            SwdlLogger.error(FILE, "Cause from swdl table is: " + reasonCode);

                            apiReport.setApiStatus(4);
                            apiReport.setTaskStatus(4);//operation failed completely
                            apiReport.setMsg(" Failed.");
                            apiParams.getIpDevice().apiStateChange(apiReport);
                            break;
                        default:
                            SwdlLogger.error(FILE, "goAPITrapHandler, unknown trap received.");
                            break;
                    } // --end of switch
                    break; //Break the previous while loop
                }
            }//--end of while
        }//--end of if vlanstatus
        // process versioned trap
        else if(pdu.getSpecificType()==12){

            SwdlLogger.info(FILE, "goAPITrapHandler, versioned trap received.");

            clear_reqid();
            boolean found = false;
            Enumeration e = pdu.getVariableBindings().elements();
            while(e.hasMoreElements()) {
                SnmpVarBind varBind = (SnmpVarBind)e.nextElement();
                SwdlLogger.debug(FILE, "Version Trap, checking version, current oid string: " + varBind.getObjectID().toString() + " comparing it with " + ".1.3.6.1.4.1.161.3.5.1.5.1.1");
                if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1")) {
                    SwdlLogger.debug(FILE, "Version Trap, showing " + ((SnmpInt)varBind.getVariable()).intValue() + " expecting "  + apiParams.getVerIndex());
                    found = true;
                    int expected = apiParams.getVerIndex();
                    int act = ((SnmpInt)varBind.getVariable()).intValue();
                    // isVerIndexOK decides the match, and expected is only used in the log
                    // message.
                    if (isVerIndexOK(act)) {
                        SwdlLogger.info(FILE, "goAPITrapHandler, versions match" + " new version index is " + apiParams.getVerIndex());
                    }
                    else {
                        // --not correct software version
                        SwdlLogger.info(FILE, "goAPITrapHandler, Agent running version " + act
                                + " should be running " + expected + " for IP " + apiParams.getDeviceIp());
                        apiReport.setApiStatus(4);
                        apiReport.setTaskStatus(4);//operation failed completely
                        apiReport.setMsg(" Failed.");
                        apiParams.getIpDevice().apiStateChange(apiReport);
                    } //--else{
                    break;
                }//--if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1")) {
            }//--while(e.hasMoreElements()){

            // A versioned trap without the version column counts as a failure, whereas a vlan trap
            // without the vlan column is only discarded.
            if (!found) {
                SwdlLogger.error(FILE, "goAPITrapHandler, version index not found" + " on version trap for " + apiParams.getDeviceIp());
                apiReport.setApiStatus(4);
                apiReport.setTaskStatus(4);//operation failed completely
                apiReport.setMsg(" Failed.");
                apiParams.getIpDevice().apiStateChange(apiReport);
            }//--if(!found){
        }
        else{
            SwdlLogger.error(FILE, "goAPITrapHandler, unexpected trap received," + " trap type = " + pdu.getSpecificType());
        }
    }

    /**
     * <p>
     * 	invokes finishAPI.
     * </p>
     * <p>
     * 	calls the nmaSwdlAgentCmd set request with value cleanUp. and sets timer for finishComplete trap.
     * </p>
     */
    public void finishAPI(){

        // start - new thread for finishAPI()
        Thread finishAPI = new Thread(() -> {

            String tempStr;

            tempStr = "finishAPI, method started on device IP address = " + apiParams.getDeviceIp() + " at " + new Date(System.currentTimeMillis());
            SwdlLogger.info(FILE, tempStr);

            apiReport.setApiString("Finish API for ");

            int  status = finishAPISetNmaSwdlAgentCmd();

            if (status == -1) {
                SwdlLogger.error(FILE, "finishAPI, failed to send a set nmaSwdlAgentCmd"  +" request for " + apiParams.getDeviceIp() + " Request Id = " + reqId);
                apiReport.setTaskStatus(4);//operation failed
                apiReport.setApiStatus(4);//Finish API set request is failed
                apiReport.setMsg(" Failed.");
                apiParams.getIpDevice().apiStateChange(apiReport);
            }
            else{
                SwdlLogger.info(FILE, "finishAPI, Snmp agent cmd finished. Request Id = " + reqId);

                //-- setup a timer to check for finish complete trap
                String[] pollOIDs = {".1.3.6.1.4.1.161.3.5.6.7.1.4." + agentIndex};
                // Polls the agent state column of row agentIndex with 6 as the start value. Unlike
                // goAPI, this timer takes no interval count and a single message.
                Integer[] startValues = {6};
                String[] endOIDs = null;
                byte[] types = {2};

                SwdlTimerMsg pollMsg;

                pollMsg = new SwdlTimerMsg(7, pollOIDs, startValues, endOIDs, types);
                //Finish API delay for all devices
                pnmTimer = new PnmTimer(ApplParams.instance().getFinishApiDelay(),this,pollMsg,"finishAPI");
                pollMsg.updateTimerInfo(pnmTimer);
                pnmTimer.start();
                SwdlLogger.debug(FILE, "finishAPI, timer set for finishComplete trap.");
            }

        });

        // name the thread
        finishAPI.setName("finishAPI-" + finishAPI.getName());

        // The thread name becomes "finishAPI-" followed by the JVM default name, for example
        // "finishAPI-Thread-7".
        finishAPI.start();
    }

    /**
     * <p>
     * 	sets the value to clean up for nmaSwdlAgentCmd
     * </p>
     * @return 0 if the set request was sent, -1 if both tries failed
     */
    private int finishAPISetNmaSwdlAgentCmd(){
        SwdlLogger.info(FILE, "finishAPISetNmaSwdlAgentCmd for " + apiParams.getDeviceIp() +
                ". Request Id = " + reqId);
        // Returns 0 if either the first or the retried set is sent, otherwise -1.
        int status = 0;
        //clean up device-tell device to finish api
        String OIDs[] = {".1.3.6.1.4.1.161.3.5.6.7.1.3." + agentIndex};
        String[] values = {"2"};
        byte[] types = {2};
        // reqId keeps the result of the last attempt, so it is -1 after both tries fail.
        if((reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(),OIDs,types,values,this))==-1){
            SwdlLogger.warn(FILE, "finishAPISetNmaSwdlAgentCmd, first try to set nmaSwdlAgentCmd failed." +
                        " Trying again after 5 sec");

            // try again
            try {
                Thread.sleep(5000);
            }
            catch (InterruptedException e1) {
                // Sleep clears the interrupt status when it throws, and the retry then goes ahead
                // without waiting out the rest of the 5 s.
                SwdlLogger.error(FILE, "InterruptedException while waiting in finishAPISetNmaSwdlAgentCmd()" +
                            e1.getMessage());
            }

            // rediscover the engine ID before retrying
            PnmSnmp.discoverSnmpEngineID(apiParams.getIpDevice().getIpAddressNoDNS());

            if((reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(),OIDs,types,values,this))==-1){
                SwdlLogger.error(FILE, "finishAPISetNmaSwdlAgentCmd, second try to set nmaSwdlAgentCmd failed.");
                status = -1;
            }
            else {
                // start - to calculate kpi
                SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId-1) + "|");
                // end - to calculate kpi
                SwdlLogger.info(FILE, "finishAPISetNmaSwdlAgentCmd, second try to set nmaSwdlAgentCmd succeeded.");
            }

        }
        else {
            // start - to calculate kpi
            SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncSet |ReqID=" + (reqId-1) + "|");
            // end - to calculate kpi
        }

        return status;
    }

    /**
     * <p>
     * 	looks up the state of the given device type in the agent table and compares it with the expected value
     * </p>
     * @return 0 if the state was found and matches the expected value, otherwise non-zero
     */
    private int checkAgentState(String devType, String[] oids, Object[] values, Object[] expectedValues) {
        // Only a lookup in the agent state column is handled, and any other oids[0] returns 1. All
        // three arrays need at least one non-null element. values[0] is reused: it first receives
        // the row count and then the state of the matching row. A failed count fetch returns its
        // fail code.
        int i;
        int status = 1;

        SwdlLogger.info(FILE, "checkAgentState, start for: " + devType);
        //deviceType must be specified
        if (oids[0] != null && values[0] != null && expectedValues[0] != null) {
            if (oids[0].startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.4")) {
                //get the number of rows in the table
                String[] oids2 = {".1.3.6.1.4.1.161.3.5.6.6.0"};
                SwdlLogger.debug(FILE, "checkAgentState, get number of entries in AgentTable");
                status = PnmSnmp.snmpGet(apiParams.getDeviceIp(), oids2, values);

                if (status != 0) {
                    SwdlLogger.warn(FILE, "checkAgentState, Snmp get of number of entries failed. Fail Code = " + status);
                }
                else {
                    // snmpGet must have stored an Integer in values[0]; any other type throws
                    // ClassCastException here.
                    int numRows = ((Integer)values[0]).intValue();
                    SwdlLogger.debug(FILE, "checkAgentState, swdlAgentNumOfEntries: " + numRows);

                    //get each device type in the table
                    String[] gOids = {".1.3.6.1.4.1.161.3.5.6.7.1.1", ".1.3.6.1.4.1.161.3.5.6.7.1.2", ".1.3.6.1.4.1.161.3.5.6.7.1.3", ".1.3.6.1.4.1.161.3.5.6.7.1.4"};
                    String[] nextOids = new String[gOids.length];
                    Object[] nextValues = new Object[gOids.length];

                    //get the state of the device type during finish cmd
                    status = 1;
                    for(i=1;(i<=numRows) && (status == 1);i++){
                        // Each getNext reads one row across the four columns, and the returned
                        // OIDs become the next request. A failed call leaves gOids unchanged, so
                        // the next pass repeats it. The walk stops after numRows passes or at the
                        // first matching type, and a count of 0 skips it.
                        if(0 == PnmSnmp.snmpGetNext(apiParams.getDeviceIp(), gOids, nextOids, nextValues)){
                            String type = Swdl.oct2Dis(nextValues[1].toString());
                            SwdlLogger.debug(FILE, "checkAgentState, device type: " + type + ", looking for: " + devType + ", state: " + nextValues[3]);
                            if(type.equals(devType))
                            {
                                SwdlLogger.info(FILE, "checkAgentState, found device type: " + type + ", state: " + nextValues[3]);
                                //found the device type -> check its state
                                values[0] = nextValues[3];
                                status = 0;
                            }
                            //copy nextOids to the oids to continue the loop
                            System.arraycopy(nextOids,0,gOids,0,gOids.length);
                        }
                    }//end of for(i=1;i<=numRows;i++){

                    SwdlLogger.info(FILE, "checkAgentState, checking the value. expected value: " + expectedValues[0] + " fetched value: " + values[0]);

                    if (!values[0].equals(expectedValues[0])) {
                        status = 1;
                    }
                }
            }//--if(oids[0].startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.4")) {
        }//--if(oids[0] != null && values[0] != null){

        return status;
    }

    /**
     * <p>
     * 	response handler for finishAPI. as of now it does nothing but logs info.
     * </p>
     */
    protected void finishAPIResponseHandler(String oids[],String values[] ,int requestId){
        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString() + "| AsyncResponseSet |ReqID=" + (requestId-1) + "|");
        String tempStr = "finishAPIResponseHandler for device IP address = " + apiParams.getDeviceIp() + " Requst Id = " + requestId;
        SwdlLogger.info(FILE, tempStr);
    }
}
