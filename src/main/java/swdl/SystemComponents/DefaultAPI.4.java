package swdl.SystemComponents;

import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.util.Date;
import java.util.Enumeration;
import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;
import pnm.util.PnmTimer;
import pnm.util.PnmTimerIF;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.Util.ApplParams;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaMgrConstants;
import swdl.Util.nmaSwdlConstants;
import swdl.Util.nmaVerConstants;

/**
 *
 * Description: Default device API on the nms side; issues the SNMP requests
 * of the software download steps and handles their responses and traps.
 *
 */

public class DefaultAPI implements SwdlConstants, nmaMgrConstants, nmaVerConstants, nmaSwdlConstants, PnmTimerIF, ApiDeviceIF, PnmSnmpIF, WatchdogTmrIF
{
    protected PnmTimer pnmTimer; // an instance of PnmTimer.class
    protected int verIndex;
    protected String  swdlIndex;
    protected ApiParameters apiParams;
    protected ApiReport apiReport;
    // SNMP request id of the last async request
    protected int reqId;
    private int trapCounter=0;

    private static String FILE="DefaultAPI.java";

    protected void transferAPIResponseHandler(String[] oidArray, String[] valueArray, int requestId) {

        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|"
        + apiReport.getApiString() + "| AsyncResponseGet |ReqID="
        + (requestId-1) + "|");

        String msg = " transferAPIResponseHandler started on device IP"
            + " address = " + apiParams.getDeviceIp() + " for req id = "
            + requestId;

        SwdlLogger.info(FILE, msg);

        // The mask keeps the low 30 bits of the clock, so the index is always between 0 and
        // 1073741823 and fits a positive SNMP integer. For example, 1700000000000 & 0x3fffffff
        // gives 336379904. It repeats about every 12.4 days. The fileset command OID and the timer
        // OIDs below use this value, so it must be set before them.
        swdlIndex = String.valueOf(
            (new Date().getTime() & 0x3fffffff));
        //setting all the general FTP parameters required for Transfer
        int failCode = setGeneralFtpParameters();

        if (failCode != 0){

            SwdlLogger.error(FILE, "Fail to send a set request to start Transfer "+
                "API for " + apiParams.getDeviceIp() +
                " SNMP failCode = " + failCode);

                triggerApiStateChange(failCode, "Transfer API ", "Failed.");

        }else{

            // The field is replaced by a new timer further down, so the old one is stopped first.
            // Otherwise it would keep running with no reference left to stop it.
            if (pnmTimer != null) {
                SwdlLogger.debug(FILE, "transferAPIResponseHandler, " +
                    "cancelling the timer.");
                pnmTimer.stop_thread();
            }

            //Set the SLK related values
            if (apiParams.getSupportSLK()== true) {

                failCode = setFtpSlkRelatedParameters();

                 if (failCode != 0){

                 SwdlLogger.error(FILE, "transferAPIResponseHandler, " +
                     "fail to set SLK info. for " + apiParams.getSlkdepotIP() +
                     " SNMP failCode = " + failCode);
                     triggerApiStateChange(failCode, null, " Failed.");
                 return;

                }
            }//supportslk = true


            // Transfer protocol 3 is the SFTP path. It needs the credential table set, and it also
            // picks the secure delay for the timer below.
            if (apiParams.getTransferProtocol() == 3){
               failCode = setSftpParameters();

                 if (failCode != 0){

                 SwdlLogger.error(FILE, "transferAPIResponseHandler, " +
                     "fail to set nmaSwdlXferCredTable for " + apiParams.getDeviceIp() +
                     " SNMP failCode = " + failCode);

                 triggerApiStateChange(failCode, null, " Failed.");
                 return;

                }


            }
            // The fileset command is "2" by default. It becomes "3" only when the operation is
            // cancelled and the device supports cancel.
            String cmd = "2";
            MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp()));
            if (adapter.isOperationCancelled()  && IPDevice.supportCancel(apiParams.getDeviceIp())){
                // cancelled operation on a device that supports cancel
                cmd = "3";
            }
            SwdlLogger.info(FILE,"nmaSwdlFilesetCmd will be set to "+ cmd + ", ip: "+apiParams.getDeviceIp());
            String[] oids = new String[1];
            oids[0] = ".1.3.6.1.4.1.161.3.5.6.9.1.3." + swdlIndex;

            String[] values = new String[1];
            values[0] = cmd;

            byte[] types = new byte[1];
            // Type 2 is the ASN.1 INTEGER tag.
            types[0] = 2;

            SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|"
            + apiReport.getApiString() + "| SyncSet |OID:" + oids[0] + "|");

            failCode = PnmSnmp.snmpSet(apiParams.getDeviceIp(), oids, types, values);

            if (failCode != 0) {

                SwdlLogger.error(FILE, "transferAPIResponseHandler, " +
                    "fail to set nmaSwdlFilesetCmd for "
                    + apiParams.getDeviceIp()
                    + " SNMP failCode = " + failCode);

                triggerApiStateChange(failCode, null, " Failed.");
                // Means that the set operation of the nmaSwdlFilesetCmd
                // failed, notify the SwdlMgr of the API State Change.

            } else { // set successfull

               // wait for the transferComplete trap
                String[] oidsT = new String[2];
                // The timer watches the state column for value 3, the same value handled as
                // transferCompleted in transferAPITrapHandler. The second OID has no expected
                // value and carries the variable name "verIndex".
                oidsT[0] = ".1.3.6.1.4.1.161.3.5.6.9.1.12." + swdlIndex;
                oidsT[1] = ".1.3.6.1.4.1.161.3.5.6.9.1.2." + swdlIndex;

                Integer[] valuesT = new Integer[2];
                valuesT[0] = Integer.valueOf(3);
                valuesT[1] = null;

                String[] variableTT = {null,"verIndex" };

                byte[] typesT = new byte[2];
                typesT[0] = 2;
                typesT[1] = 2;

                // The time budget depends on the protocol. The interval count is always derived
                // from the chosen duration.
                int duration = 0;
                int numberOfIntervals=0;
                if ( apiParams.getTransferProtocol() == 3){
                   duration = ApplParams.instance().getSecureTransferApiDelay();
                   numberOfIntervals = calculateNumberOfIntervals(duration);
                }
                else
                {
                   duration = ApplParams.instance().getTransferApiDelay();
                   numberOfIntervals = calculateNumberOfIntervals(duration);
                }
                // Both messages share the same OID, value and type arrays. Only the trailing true
                // flag tells the timeout message apart from the retry message.
                SwdlTimerMsg retryTimerMessage = new SwdlTimerMsg(
                    6, oidsT, valuesT, variableTT,
                    typesT);
                SwdlTimerMsg timeoutTimerMessage = new SwdlTimerMsg(
                    6, oidsT, valuesT, variableTT,
                    typesT, true);

                pnmTimer = new PnmTimer(duration, numberOfIntervals,
                    this, timeoutTimerMessage, retryTimerMessage, "transferAPI");
                // The messages are passed to the timer's constructor, so they can learn the timer
                // only after it exists. This order must be kept.
                retryTimerMessage.updateTimerInfo(pnmTimer);
                timeoutTimerMessage.updateTimerInfo(pnmTimer);
                pnmTimer.start();

                SwdlLogger.info(FILE, "transferAPI, timer set for transferComplete trap.");
            }


        }

    }


   /*
    *  Called by the SNMPListener method when asynchrounous
    *  get fails for this class.
    */

     protected void transferAPIErrorHandler(int failCode, int requestId) {

        String msg = "transferAPI failed for device IP address = "
            + apiParams.getDeviceIp() + " failCode = " + failCode;

        SwdlLogger.error(FILE, msg);

        // Stopping the timer here keeps a later timeout from reporting the same failure a second
        // time.
        if (pnmTimer != null) {
            SwdlLogger.debug(FILE,
                "transferAPIErrorHandler, cancelling the timer.");
            pnmTimer.stop_thread();
        }

        // Use swdl - cause table
        setReasonCode(failCode, ".1.3.6.1.4.1.161.3.5.6.9.1.13." + swdlIndex, "swdl", null );

        // Status 4 goes with the " Failed." message, the same pairing the trap handler uses.
        apiReport.setTaskStatus(4);
        apiReport.setApiStatus(4);
        apiReport.setMsg(" Failed.");
        apiParams.getIpDevice().apiStateChange(apiReport);
    }

    /*
     *  Called by the SNMPListener class when a trap has
     *  been received for this class.
     */

    protected void transferAPITrapHandler(SnmpPDU pduRcvd) {

        String msg = "transferAPITrapHandler for device IP address = "
            + apiParams.getDeviceIp() + " trap type = " + pduRcvd.getSpecificType();
        SwdlLogger.info(FILE, msg);

        // Only trap type 10 is handled. Other traps are ignored and the timer keeps running.
        if (pduRcvd.getSpecificType() != 10) {
            SwdlLogger.warn(FILE, "transferAPITrapHandler, unexpected trap " +
                "received, trap type = " + pduRcvd.getSpecificType());
            return;
        }

        SnmpVarBind varBind;

         clear_reqid();

        Enumeration e = pduRcvd.getVariableBindings().elements();
        while (e.hasMoreElements()) {
            varBind = (SnmpVarBind) e.nextElement();
            SwdlLogger.info(FILE, "transferAPITrapHandler, looking up oid " +
                "string: " + varBind.getObjectID().toString());

            // This is a prefix match, so a state varbind with any row index is accepted, not only
            // the current swdlIndex.
            if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.12")) {

                // got swdlState variable

                SwdlLogger.info(FILE, "transferAPITrapHandler, got nmaSwdlState:"
                    + ((SnmpInt) varBind.getVariable()).intValue());

                // Every branch of this switch returns, so only the first state varbind in the trap
                // is acted on. Varbinds before it are only logged.
                switch (((SnmpInt) varBind.getVariable()).intValue()) {
                    default:

                        SwdlLogger.warn(FILE, "transferAPITrapHandler, unknown "
                            + "trap received.");
                        return;

                    case 2: //transferInprogress

                        SwdlLogger.info(FILE, "transferAPITrapHandler, transferInProgress "
                            + "trap received.");
                        // report the percent complete
                        // first find total and completed units
                        int totalUnitsAv=0;
                        // The Av flags make sure only the first total and the first completed
                        // varbind are used.
                        int completedUnitsAv=0;
                        int totalUnits= 0;
                        int completedUnits= 0;
                        String note = "";
                        int dlFlag=-1;
                        SwdlLogger.debug(FILE, "Get the transfer percentage.");
                        Enumeration en = pduRcvd.getVariableBindings().elements();
                        while (en.hasMoreElements()) {
                            varBind = (SnmpVarBind) en.nextElement();

                            if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.10")
                                && (totalUnitsAv==0))   {
                                totalUnitsAv=1;
                                totalUnits = ((SnmpInt) varBind.getVariable()).intValue();
                                 SwdlLogger.debug(FILE, "Transfer in progress Trap, Total Units " + totalUnits);


                            } else if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.11")  &&   (completedUnitsAv==0))  {
                                completedUnitsAv=1;
                                completedUnits = ((SnmpInt) varBind.getVariable()).intValue();
                                SwdlLogger.debug(FILE, "Transfer in progress Trap, Completed Units " + completedUnits);

                            } else if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.13")) {
                               note = varBind.getVariable().toTagString();
                               SwdlLogger.debug(FILE, "Progress note: " + note);
                            } else if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.24")) {
                               dlFlag =  ((SnmpInt) varBind.getVariable()).intValue();
                                SwdlLogger.info(FILE, "SwdlMgr Transfer Flag: " + dlFlag);
                                // Flag value 1 on a sequential transfer starts the next sequential
                                // transfer. SWDLSite adapters start it site-wide with a null
                                // instance. Console adapters start nothing. Any other type starts
                                // it only on the LAN of this device, and only if that LAN's latest
                                // transfer is in progress.
                                if (SiteStateDB.getInstance().isSequentialTransfer() && 1 == dlFlag ){
                                     int operationId = SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp());
                                     MultisiteAdapter adapter = MultisiteAdapterFactory.getMultiSiteAdapter(operationId);
                                     if ( SubSystemType.SS_SWDLSITE == adapter.getSubSystemType()){
                                         //use site technology if it is SWDLSite technology. Otherwise, use lan.
                                         SiteStateMgrFactory.getSiteStateMgr(operationId)
                                             .startAnotherSequentialTransfer(null);
                                     }
                                     else if ( SubSystemType.CONSOLE != adapter.getSubSystemType()){
                                         swdl.SiteStateDB.Lan lan = SiteStateDB.getInstance().getLanConnectedByIp(apiParams.getDeviceIp());
                                         if ( lan.isLatestSwCompTransferInProgress()) {
                                             SiteStateMgrFactory.getSiteStateMgr(operationId)
                                                 .startAnotherSequentialTransfer(lan.getInstanceId());
                                         }
                                     }
                                }
                            }
                        }
                        // Both counts must be present and the total nonzero, which avoids a
                        // division by zero.
                        if (totalUnitsAv!=0 && completedUnitsAv!=0&&totalUnits!=0){  //report percentage
                             // For example, 45/200 = 0.225, times 100 is 22.5, which rounds to
                             // 23.0. Likewise 199/200 rounds to 100 and is then capped to 98.
                             Float percentageCompletion = (float)(Math.round((((float)completedUnits)/totalUnits)*100));

                        // Show a percentage no higher than 98%
                            if (percentageCompletion >= 98) {
                                percentageCompletion = 98.0f;
                            }
                            // The flag text is added only when column .24 was present in the trap.
                            String swMgrFlag = dlFlag==-1?"":" SwdlMgr Transfer Flag: " + (dlFlag==1);

                        SwdlLogger.debug(FILE, "Report transferred percentage, "
                                        + completedUnits + "/" + totalUnits + "="+ percentageCompletion +"%" + swMgrFlag);
                        SwdlLogger.info(FILE, "transferAPITrapHandler, transfer " +
                            "inprogress trap received.");

                            apiReport.setPercentage(percentageCompletion);
                            apiReport.setApiStatus(0);
                                apiReport.setMsg( note +" Report transferred percentage, "
                                        + completedUnits + "/" + totalUnits + "="
                                        + percentageCompletion + "%." + swMgrFlag);

                        // the first progress trap is reported separately
                        if (trapCounter==0)
                            apiParams.getIpDevice().apiUpdateFirstProgress(apiReport);
                         else
                            apiParams.getIpDevice().apiUpdateProgress(apiReport);
                        }
                        else {
                             SwdlLogger.warn(FILE, "Unable to compute transfer percentage, completed units="
                              + completedUnits + " total units=" + totalUnits );
                        }
                      // This runs for every progress trap, whether or not a percentage was
                      // reported.
                      trapCounter++;
                        // Cant stop the timer here, the timer will be stopped after the receipt
                        // of transfer complete trap.
                        return;
                    case 3: //transferCompleted
                        SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp()
                        + "|" + apiReport.getApiString()
                        + "| ResponseTrap SWDL_STATE_TRANSFER_COMPLETE |Type="
                        + pduRcvd.getReqid() + "|");

                        SwdlLogger.info(FILE, "transferAPITrapHandler, transferComplete "
                            + "trap received.");

                        // no more reason to check timer
                        if (pnmTimer != null) {
                            SwdlLogger.debug(FILE,
                                "transferAPITrapHandler, cancelling the timer.");
                            pnmTimer.stop_thread();
                        }

                        boolean foundVerIdx = false;
                        SwdlLogger.debug(FILE, "Looking for new VerIndex (nmaVerIndex) value from agent");
                        String note1 = "";
                        Enumeration variables = pduRcvd.getVariableBindings().elements();
                        while (variables.hasMoreElements()){
                            varBind = (SnmpVarBind) variables.nextElement();
                            // The version index from the agent replaces the field.
                            // prepToInstallAPI sends that field as the version index. If the trap
                            // lacks it, the previous value stays.
                            if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1")) {
                                verIndex = ((SnmpInt) varBind.getVariable()).intValue();
                                SwdlLogger.info(FILE, "Value of verIndex from agent is " + verIndex);
                                apiReport.setSWLocation(verIndex);
                                foundVerIdx=true;
                            } else if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.10")){
                                SwdlLogger.debug(FILE, "Transfer Complete Trap, Total Units " + ((SnmpInt) varBind.getVariable()).intValue());
                                // note1 is overwritten by each matching varbind, so only the last
                                // of total, completed or note reaches the report.
                                note1 = " Total Units "+ ((SnmpInt) varBind.getVariable()).intValue();
                            } else if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.11")){
                                SwdlLogger.debug(FILE, "Transfer Complete Trap, Completed Units " + ((SnmpInt) varBind.getVariable()).intValue());
                                note1 = " Completed Units "+ ((SnmpInt) varBind.getVariable()).intValue();
                            } else if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.13")){
                                          note1 = varBind.getVariable().toString();
                                          SwdlLogger.debug(FILE, "Progress note: " + note1);
                            }

                        }
                        if (foundVerIdx==false)
                        {
                            SwdlLogger.info(FILE, "Trap didn't contain verIndex.");
                        }


                        // Completion is also reported as 98, so this class never reports a
                        // percentage above 98.
                        Float percentage = 98.0f;

                        // A progress update goes out before the state change, both with status 2.
                        // The state change adds " Successful." to the message.
                        apiReport.setPercentage(percentage);
                        apiReport.setApiStatus(2);
                        apiReport.setMsg(note1);
                        apiParams.getIpDevice().apiUpdateProgress(apiReport);

                        apiReport.setApiStatus(2);
                        apiReport.setMsg(" Successful."+note1);
                        apiParams.getIpDevice().apiStateChange(apiReport);
                        return;

                    case 4: //transferIncomplete
                        if (pnmTimer != null) {
                            pnmTimer.stop_thread();
                        }
                        String causeCap = "";
                        // Use swdl - cause/ progress note table
                        causeCap = getCause(pduRcvd.getVariableBindings().elements(),
                            ".1.3.6.1.4.1.161.3.5.6.9.1.13");

                        SwdlLogger.error(FILE, "transferAPITrapHandler, transfer " +
                            "incomplete trap received for " + apiParams.getDeviceIp());

                        SwdlLogger.error(FILE, "Cause from swdl table is: " +  causeCap);

                        GeneralApiFailure reason = new GeneralApiFailure();

                        reason.setReasonErrorText(causeCap);

                        // Only this exact, case-sensitive cause text counts as a cancel and gets
                        // status 5. Any other cause is reported as failed with status 4.
                        if (causeCap.equals("User-initiated cancel")) {
                            SwdlLogger.info(FILE, "Transfer " +
                              "trap with 'Cancel Command Issued' received, "+
                               "IP: " + apiParams.getDeviceIp());
                            apiReport.setTaskStatus(5);
                            apiReport.setApiStatus(5);
                            apiReport.setMsg(" Canceled.");



                        } else {
                            apiReport.setTaskStatus(4);
                            apiReport.setApiStatus(4);
                            apiReport.setMsg(" Failed.");
                        }


                         apiReport.setReasonCode(reason);
                         apiParams.getIpDevice().apiStateChange(apiReport);

                        return;
                 }//switch

            }
        }
    }


/**
 * This method issues a prepare to install API to the device.
 */

    public void prepToInstallAPI() {

        // Each prepare step gets a fresh row index, different from the one used by the transfer.
        swdlIndex = String.valueOf(
            (new Date().getTime() & 0x3fffffff));
        String[] oids = new String[1];
        oids[0] = ".1.3.6.1.4.1.161.3.5.6.9.1.2." + swdlIndex;
        String[] values = new String[1];
        // verIndex holds the value taken from the transferComplete trap, if the trap carried one.
        values[0] = String.valueOf(verIndex);

        byte[] types = new byte[1];
        types[0] = 2;


        String msg = " prepToInstall API issued on device IP address = " +
            apiParams.getDeviceIp();
        SwdlLogger.info(FILE, msg + " nmaSwdlAgentCmd : " + ".1.3.6.1.4.1.161.3.5.6.7.1.3"
            + " swdl index "+ swdlIndex + " version index " + verIndex);


        apiReport.setApiString("Prepare To Install API for ");

        // A request id of -1 means the set could not be sent. In that case the failure is reported
        // and no timer starts.
        if ((reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(), oids, types, values, this))
            == -1) {
            SwdlLogger.error(FILE, "prepToInstall API fail, "
                + apiParams.getDeviceIp() + " " + oids + " " + types + " "
                + values + " " + this + ". Request Id = " + reqId);
            apiReport.setTaskStatus(4);
            apiReport.setApiStatus(4);
            apiReport.setMsg(" Failed");
            apiParams.getIpDevice().apiStateChange(apiReport);
        } else {
               SwdlLogger.debug(FILE, "prepToInstallAPI, Snmp async set " +
                "SwdlVerIndex Request Id = " + reqId);

            String[] oidsT = new String[1];
            oidsT[0] = ".1.3.6.1.4.1.161.3.5.6.9.1.3." + swdlIndex;

            String[] valuesT = new String[1];
            String val = "4";
            valuesT[0] = val;

            byte[] typesT = new byte[1];
            typesT[0] = 2;

            // The command "4" is sent right after the version index set is queued, without waiting
            // for its response. Both sets address the same row. reqId keeps only the id of this
            // second request.
            if ((reqId = PnmSnmp.snmpAsyncSet(apiParams.getDeviceIp(), oidsT,
               typesT, valuesT, this)) != -1 ) {

               SwdlLogger.info(FILE, "prepToInstallAPI, Async file set cmd " +
                 "Request Id = " + reqId);
            oidsT = new String[1];
            oidsT[0] = ".1.3.6.1.4.1.161.3.5.6.9.1.12." + swdlIndex;

            // The timer waits for state value 5 on the state column of this row.
            Integer[] stateValues = new Integer[1];
            stateValues[0] = Integer.valueOf(5);

             typesT = new byte[1];
            typesT[0] = 2;

            // The same delay gives both the timer's duration and its interval count.
            int numberOfIntervals = calculateNumberOfIntervals(ApplParams.instance().getPrepToInstallApiDelay());

            SwdlTimerMsg retryTimerMessage = new SwdlTimerMsg(10, oidsT, stateValues, null,
                typesT);
            SwdlTimerMsg timeoutTimerMessage = new SwdlTimerMsg(10, oidsT, stateValues, null,
                typesT ,true);

            pnmTimer = new PnmTimer(ApplParams.instance().getPrepToInstallApiDelay(), numberOfIntervals,
                    this, timeoutTimerMessage, retryTimerMessage, "prepToInstallstep1");
            retryTimerMessage.updateTimerInfo(pnmTimer);
            timeoutTimerMessage.updateTimerInfo(pnmTimer);
            pnmTimer.start();

            SwdlLogger.debug(FILE, "prepToInstallAPI, timer set for prepareComplete trap.");

            } else {
            SwdlLogger.error(FILE, "prepToInstallAPI, failed to send a set " +
                "request on nmaSwdlAgentCmd. Request Id = " + reqId);
               apiReport.setTaskStatus(4);
               apiReport.setApiStatus(4);
               apiReport.setMsg(" Failed");
               apiParams.getIpDevice().apiStateChange(apiReport);
            }




          }//else


    }


       /**
        * This handler only logs. The outcome is decided by the timer started in prepToInstallAPI
        * and by later traps.
        */
       protected void  prepToInstallAPIResponseHandler(String[] args2, String[] values, int reqId) {

       SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp()
        + "|" + apiReport.getApiString()
        + "| AsyncResponceGet |ReqID="
        + (reqId-1) + "|");

        String msg = "prepToInstallAPIResponseHandler, method started for device IP"
            + " address = " + apiParams.getDeviceIp() + " for req id = "
            + reqId;

        SwdlLogger.info(FILE, msg);


    }



   /*
    *  Called by the SNMPListener method when asynchrounous
    *  set fails for this class.
    */

     protected void prepToInstallAPIErrorHandler(int failCode, int requestId) {
        String msg = "prepToInstallAPIErrorHandler for device IP address = "
            + apiParams.getDeviceIp() + " Request Id = " + requestId + " FailCode = "
            + failCode;

        SwdlLogger.error(FILE, msg);

        // Stopping the timer keeps a later timeout from reporting this failure again.
        if (pnmTimer != null) {
            SwdlLogger.debug(FILE,
                "prepToInstallAPIErrorHandler, cancelling the timer.");
            pnmTimer.stop_thread();
        }
        // Use swdl table
        setReasonCode(failCode, ".1.3.6.1.4.1.161.3.5.6.9.1.13." + swdlIndex,
            "swdl", null);

     apiReport.setTaskStatus(4);
     apiReport.setApiStatus(4);
     apiReport.setMsg(" Failed.");
     apiParams.getIpDevice().apiStateChange(apiReport);

    }


}
