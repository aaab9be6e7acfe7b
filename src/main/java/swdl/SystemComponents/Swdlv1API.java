/*
 * Runs three steps of a software download on one SNMP agent: a prepare step started by SNMP sets,
 * then trap handlers that turn the agent's reported state into success or failure on a shared
 * report. prepToInstallAPI writes the version index and the requested VLAN synchronously. It then
 * asynchronously sets a command on a download-table row keyed by a fresh index, and starts a
 * polling timer that waits for the prepare-complete state. Each handler checks the trap's specific
 * type, clears the pending request id and finds the state varbind by OID prefix. On a terminal
 * state it stops the shared timer, fills in apiReport and passes it to the device through
 * apiStateChange. The version, version-string and VLAN checks repeat across handlers with one
 * rule: a varbind that is present but does not match fails the step, while an absent one is not
 * checked.
 */
package swdl.SystemComponents;

import com.adventnet.snmp.snmp2.SnmpInt;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpString;
import com.adventnet.snmp.snmp2.SnmpVarBind;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;

import pnm.util.PnmSnmp;
import pnm.util.PnmTimer;

import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

/**
 * Uses state held by DefaultAPI: apiParams supplies the device address, expected version and VLAN,
 * while apiReport, pnmTimer, reqId and the indexes are shared between the prepare call and the
 * trap handlers that later receive PDUs for this object.
 */
public final class Swdlv1API extends DefaultAPI 
{
  /**
   * Tag passed as the first argument of every log call in this class.
   */
  protected static String FILE = "Swdlv1API.java";

  /**
   * Gets a string representation of  Swdlv1API object.
   **/
  @Override
  public String toString()
  {
    // Includes the device address, so log lines that append toString show which agent they
    // concern.
    return "Swdlv1API for Device IP Address:  " + apiParams.getDeviceIp();
  }

  /**
   * Constructor for Swdlv1API class.
   **/
  public Swdlv1API()
  {
    SwdlLogger.info(FILE,"Swdlv1API, constructor invoked");
    // Both indexes start at -1 and swdlIndex at null; prepToInstallAPI replaces swdlIndex but
    // sends verIndex as it stands, so -1 is written if nothing has set it by then.
    verIndex = -1;
    agentIndex = -1;
    swdlIndex= null;
    // One report per instance; every handler changes this same object and hands it to
    // apiStateChange, so fields set by one call are still present when a later call reports it.
    apiReport = new ApiReport();
  }

  /**
   * This method is a method implemented from the interface
   * defined in SNMP API. This is a common method for all
   * the API.
   **/
  @Override
  public void prepToInstallAPI ()
  {
    String msg=null;
    // Base OID of the download table; the prepare step appends column .2, .3 or .12 and the row
    // index, and the handlers read the .12 state and .13 cause columns under the same base.
    String swdlTableOid = "1.3.6.1.4.1.161.3.5.6.9.1";
    String vlOid = "1.3.6.1.4.1.161.3.5.6.3.0";
    
    // Masking to the low 30 bits keeps the row index positive and within a signed 32-bit integer.
    // Example: a time of 5368709125 ms (0x140000005) gives index 5.
    swdlIndex = String.valueOf((new Date()).getTime() & 0x3fffffff);
    // Pairs by position with values and oidstype: the version index goes into column .2 of the new
    // row and the requested VLAN into the scalar.
    String [] oids = {"."+ swdlTableOid + ".2." + swdlIndex,
		      "."+ vlOid}; 
    String [] values = {String.valueOf(verIndex),
			String.valueOf(apiParams.getNewVlan())}; 
    // One type code per OID in the same order; the three arrays must stay the same length.
    byte [] oidstype = {2, 2}; 
    msg = "Swdlv1API, prepToInstall API issued on device IP address = "
      + apiParams.getDeviceIp();
    SwdlLogger.info (FILE, msg + " nmaSwdlAgentCmd : "
		     + ".1.3.6.1.4.1.161.3.5.6.7.1.3" + " swdl index " + swdlIndex
		     + " version index " + verIndex + " request vlan index "
		     + String.valueOf(apiParams.getNewVlan()));

    // Set before any exit, so both failure reports and the KPI log lines carry the step name.
    apiReport.setApiString("Prepare To Install API for ");
    //Issue a synchronous set of the version index and the
    // requested vlan to the Agent.
    if ((reqId = PnmSnmp.snmpSet (apiParams.getDeviceIp(),
				   oids, oidstype, values)) != 0)
    {
      // Reached when the synchronous set returns anything other than 0; the step ends here without
      // sending the command or starting the timer.
      SwdlLogger.warn (FILE,
		       "Swdlv1API, prepToInstall API fail, " +
		       apiParams.getDeviceIp() + " " +
		       oids + " " + oidstype + " " + values +
		       " " + toString());
      // Task and API status 4 go with the " Failed" message in every failure path of this class;
      // apiStateChange then passes the report on to the device object.
      apiReport.setTaskStatus(4);
      apiReport.setApiStatus(4);
      apiReport.setMsg(" Failed");
      apiParams.getIpDevice().apiStateChange(apiReport);
      return;
    }
    // Reached only when the set returned 0, so that is the value logged here.
    SwdlLogger.info (FILE, 
		     "Swdlv1API, prepToInstallAPI, Snmpset Request Id = "+reqId);

    //Issue an asynchronous set on the swdl table to start
    // the prepare.
    String [] temp = {"."+ swdlTableOid + ".3."+ swdlIndex};
    // The command value goes to column .3 of the same row whose column .2 was just set, because
    // both OIDs use the same swdlIndex.
    String [] val = {"4"};
    byte [] type = {2};
    // Asynchronous, with this object passed in for the reply; only -1 counts as a send failure,
    // and any other value stays in reqId as the request id.
    if ((reqId = PnmSnmp.snmpAsyncSet (apiParams.getDeviceIp(), 
				       temp, type, val,this)) == -1)
    {
      SwdlLogger.warn (FILE,
		       "Swdlv1API, prepToInstallAPI, failed to send" +
		       " a set request on nmaSwdlAgentCmd. Request id = " +
		       reqId);
      // Same failure report as the synchronous path; no timer has been started yet, so none needs
      // stopping.
      apiReport.setTaskStatus(4);
      apiReport.setApiStatus(4);
      apiReport.setMsg(" Failed");
      apiParams.getIpDevice().apiStateChange(apiReport);
      return;
    }

    SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+ apiReport.getApiString()+ "| AsyncSet |ReqID="+(reqId-1)+"|");
    SwdlLogger.info (FILE, "Swdlv1API, prepToInstallAPI, File Set request id = "+reqId);

    //Since the file transfer is taking some time to complete,
    // start a timer to poll for the prepareComplete state.

    String [] tempo = {"." + swdlTableOid + ".12." + swdlIndex};
    // Value 5 in state column .12 is the one prepToInstallAPITrapHandler treats as
    // prepareComplete, so the timer polls for that state on the row just created.
    Integer[] vals = {new Integer(5)};
    // No string values are polled; the expected state is given only as an Integer.
    String [] valss = null;
    byte [] oidt = {2};

    // Number of intervals derived from the configured prepare delay, which is passed along with it
    // to PnmTimer.
    int counter = calculateNumberOfIntervals
      (ApplParams.instance().getPrepToInstallApiDelay());

    // Two messages with the same OID, expected value and type; the second differs only by the
    // trailing true flag and is passed to PnmTimer before the first.
    SwdlTimerMsg trapMsg=new SwdlTimerMsg(10, tempo,
					  vals, valss, oidt);
    SwdlTimerMsg trapPMsg = new SwdlTimerMsg(10, tempo,
					     vals, valss, oidt, true);
    pnmTimer = new PnmTimer (ApplParams.instance().getPrepToInstallApiDelay(), 
			     counter, this, trapPMsg, trapMsg,
			     "prepToInstallstep1");
    // The messages are built before the timer exists, so they get the timer reference afterwards,
    // and start comes last so they hold it before the timer runs.
    trapMsg.updateTimerInfo (pnmTimer);
    trapPMsg.updateTimerInfo (pnmTimer);
    // The handlers stop this timer with stop_thread when a terminal state arrives, checking it for
    // null first.
    pnmTimer.start();
    SwdlLogger.info (FILE, 
		     "Swdlv1API, prepToInstallAPI, timer set for " +
		     "prepareComplete trap.");
  }

  /**
   * This method is a method implemented from the interface
   * defined in SNMP API. This method is defined when a trap
   * on the prepToInstallAPI is received.
   * @param pdu This is the SNMP message which need to be
   * decoded to catch prepareComplete trap.
   **/
  @Override
  protected void prepToInstallAPITrapHandler (SnmpPDU pdu) 
  {
    String msg = ("Swdlv1API, prepToInstallAPITrapHandler for device IP " +
		  "address = " + apiParams.getDeviceIp() + 
		  " trap type = " + pdu.getSpecificType());
    SwdlLogger.info (FILE, msg);
    
    String oidValue ;
    SnmpVarBind varBind ;

    //Check the state if prepare trap, and if it is possible.
    if (pdu.getSpecificType() == 13)
    {
      // Specific type 13 is the one logged as PREPARE_TRAP; its state comes from column .12 of the
      // download table.
      SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+ apiReport.getApiString()+ "| ResponseTrap PREPARE_TRAP |Type="+pdu.getReqid()+"|");	
      // Cleared as soon as the trap type is accepted and before its content is read, so it happens
      // even when no state varbind is present.
      clear_reqid();
      // Only the first varbind whose OID starts with the state-column prefix is used, because
      // every case returns; a trap without one falls through and changes nothing.
      Enumeration list = pdu.getVariableBindings().elements();
      while (list.hasMoreElements()) 
      {
	varBind = (SnmpVarBind) list.nextElement();
	SwdlLogger.info 
	  (FILE, "Prepare Trap, Current oid string: "+ 
	   varBind.getObjectID().toString() + " comparing it with " +
	   ".1.3.6.1.4.1.161.3.5.6.9.1.12" );
	// The prefix match covers the column for every row, not only the one for swdlIndex.
	if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.12") )
	{
	  // The cast expects an integer value; any other variable type raises ClassCastException.
	  SnmpInt trap_state = (SnmpInt) varBind.getVariable(); 
	  switch (trap_state.intValue())
	  { 
	  // State 5 ends the step with success: the polling timer is stopped and status 2 is reported
	  // with " Successful."
	  case 5:
	    if (pnmTimer != null){
	      SwdlLogger.debug(FILE, "Swdlv1API, prepToInstallAPITrapHandler, cancelling the timer.");
	      pnmTimer.stop_thread();
	    }
	    SwdlLogger.info (FILE, 
			     "Swdlv1API, prepToInstallAPITrapHandler, " +
			     "prepareComplete Trap received.");
	    apiReport.setApiStatus(2);
	    apiReport.setMsg(" Successful.");
	    apiParams.getIpDevice().apiStateChange(apiReport);
	    return;
	  // State 7 ends the step with failure; getCause reads cause column .13 from the same
	  // varbinds, and that text goes into the report's reason code.
	  case 7:
	    if (pnmTimer != null){
	      SwdlLogger.debug(FILE, "Swdlv1API, prepToInstallAPITrapHandler, cancelling the timer.");
	      pnmTimer.stop_thread();
	    }
	    oidValue = ".1.3.6.1.4.1.161.3.5.6.9.1.13";
	    String err = getCause (pdu.getVariableBindings().elements(),
				   oidValue);
	    SwdlLogger.error (FILE, "Swdlv1API, prepToInstallTrapHandler, " +
			      "fail to set nmaSwdlVLanRequest for " +
			      apiParams.getDeviceIp());
	    SwdlLogger.error (FILE, "Cause from swdl table is: " + err);
	    GeneralApiFailure failureReason = new GeneralApiFailure();
	    failureReason.setReasonErrorText(err);
	    apiReport.setReasonCode(failureReason);
	    apiReport.setTaskStatus(4);
	    apiReport.setApiStatus(4);
	    apiReport.setMsg(" Failed.");
	    apiParams.getIpDevice().apiStateChange(apiReport);
	    return;
	  // Returns without stopping the timer, so polling goes on until a terminal state arrives.
	  case 6:
	    // Do nothing, this is the progress.
	    SwdlLogger.info(FILE, "Swdlv1API, prepToInstallTrapHandler, " +
			    "prepareInProgress trap received.");
	    return;
	  // Unknown states leave both the timer and the report untouched.
	  default:
	    SwdlLogger.warn (FILE, "Swdlv1API, prepToInstallTrapHandler, " +
			     "unknown state received. State:" 
			     + trap_state.intValue());
	    return;
	  }
	}
      }
    }
    // Check that this trap is vlan trap, regardless to whom the
    // api has started for.
    else if (pdu.getSpecificType() == 11)
    {
      // State is read from column .7.1.4 here rather than from the download table.
      SwdlLogger.info (FILE, "Swdlv1API, prepToInstallAPITrapHandler, " +
		       "optional vLan Trap received.");
      clear_reqid();
      Enumeration list = pdu.getVariableBindings().elements();
      while (list.hasMoreElements()) 
      {
	varBind = (SnmpVarBind) list.nextElement();
	SwdlLogger.info (FILE, "Vlan Trap, " + 
			 "current oid string: " + 
			 varBind.getObjectID().toString() + 
			 " comparing it with " + ".1.3.6.1.4.1.161.3.5.6.7.1.4");
	if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.4") )
	{
	  SnmpInt trap_state = (SnmpInt) varBind.getVariable(); 
	  switch (trap_state.intValue())
	  { 
	  // State 3 does not end the step: it only checks the actual VLAN scalar, logging a match and
	  // failing on a mismatch. Example: with expected VLAN 20 and agent value 30, the timer is
	  // stopped and failure is reported.
	  case 3:
	    SwdlLogger.info(FILE, "Swdlv1API, prepToInstallAPITrapHandler, vLanCompleted Trap received.");
	    boolean found = false;
	    // Rescans all varbinds from the start, because the VLAN scalar may come before or after
	    // the state varbind.
	    Enumeration listy = pdu.getVariableBindings().elements();
	    SnmpVarBind varBinds ;
	    while (listy.hasMoreElements()) 
	    {
	      varBinds = (SnmpVarBind) listy.nextElement();
	      SwdlLogger.info(FILE, "Vlan Trap, checking vlan, current oid string: " + 
			      varBinds.getObjectID().toString() + " comparing it with " +
			      ".1.3.6.1.4.1.161.3.5.6.4.0");
	      if (varBinds.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.4.0") ) 
	      {
		SwdlLogger.info(FILE, "Vlan value found in trap. Agent sends "
				+ ((SnmpInt)varBinds.getVariable()).intValue() +
				" Manager expects " + apiParams.getNewVlan() ) ;
		found = true;
		if ( ((SnmpInt)varBinds.getVariable()).intValue() !=
		     apiParams.getNewVlan() )
		{
		  if (pnmTimer != null){
		    SwdlLogger.debug(FILE, "Swdlv1API, prepToInstallAPITrapHandler, cancelling the timer.");
		    pnmTimer.stop_thread();
		  }
		  SwdlLogger.error (FILE, "Swdlv1API, prepToInstallAPITrapHandler, " +
				    "Agent on vlan " +
				    ((SnmpInt)varBinds.getVariable()).intValue() +
				    " should have gone to " + apiParams.getNewVlan()
				    + " for IP " + apiParams.getDeviceIp());
		  apiReport.setApiStatus(4);
		  apiReport.setTaskStatus(4);
		  apiReport.setMsg(" Failed.");
		  apiParams.getIpDevice().apiStateChange(apiReport);

		}
		else
		  SwdlLogger.info(FILE, "Swdlv1API, prepToInstallAPITrapHandler, " +
				  "vlans match new vlan is " + apiParams.getNewVlan()) ;
		// Stops at the first VLAN varbind, so a second one is never compared.
		break;
	      }
	    } // end of while

	    // A trap without the VLAN varbind is only logged; the timer keeps running and no report is
	    // made.
	    if (!found) 
	      SwdlLogger.warn(FILE, "Swdlv1API, prepToInstallAPITrapHandler, " +
			      "nmaSwdlVlanActual not in vLan Trap for IP "
			      + apiParams.getDeviceIp() + " Discard this trap!!");
	    return;
	  // State 4 is the VLAN failure; its cause comes from column .7.1.5 rather than the download
	  // table's .13.
	  case 4:
	    if (pnmTimer != null){
	      SwdlLogger.debug(FILE, "Swdlv1API, prepToInstallAPITrapHandler, cancelling the timer.");
	      pnmTimer.stop_thread();
	    }
	    oidValue = ".1.3.6.1.4.1.161.3.5.6.7.1.5";
	    String err = getCause (pdu.getVariableBindings().elements(),
				   oidValue);
	    SwdlLogger.error (FILE, "Swdlv1API, prepToInstallTrapHandler, " +
			      "vlanIt failed for " +
			      apiParams.getDeviceIp());
	    SwdlLogger.error (FILE, "Cause from swdl table is: " + err);
	    GeneralApiFailure failureReason = new GeneralApiFailure();
	    failureReason.setReasonErrorText(err);
	    apiReport.setReasonCode(failureReason);
	    apiReport.setTaskStatus(4);
	    apiReport.setApiStatus(4);
	    apiReport.setMsg(" Failed.");
	    apiParams.getIpDevice().apiStateChange(apiReport);
	    return;
	  default:
	    SwdlLogger.warn (FILE, "Swdlv1API, prepToInstallTrapHandler, " +
			     "unknown state in vlan trap received. State=" 
			     + trap_state.intValue());
	    return;
	  }
	}
      }
    }
    else
      SwdlLogger.warn (FILE, "Swdlv1API, prepToInstallTrapHandler, " +
		       "unexpected trap received, trap type = " + pdu.getSpecificType());

  }

  /**
   * Marks that the post prepare step has been reached.
   **/
  @Override
  protected void postPrepareComplete ()
  {
    // Only sets the inherited fromPostPrepare flag to true and has no other effect here.
    fromPostPrepare = true;
  }

  /**
   * This method is a method implemented from the interface
   * defined in SNMP API. This method is defined when a trap
   * on the vlanItAPI is received.
   * @param pdu This is the SNMP message which need to be
   * decoded to catch response for vlanItAPI.
   **/
  @Override
  protected void vlanItAPITrapHandler (SnmpPDU pdu) 
  {
    String msg = ("SwdlV1API, vlanItAPITrapHandler for device IP address = " +
		  apiParams.getDeviceIp() + " trap type = " + pdu.getSpecificType());
    SwdlLogger.info (FILE, msg);

    String oidValue ;
    SnmpVarBind varBind ;
    // Set by the first scan and required by the second, so a versioned trap carrying a different
    // agent index is ignored.
    boolean agentFound = false;

    // Type 12 is the versioned trap; it is acted on only when its agent index column .7.1.1 equals
    // this object's agentIndex.
    if (pdu.getSpecificType() == 12)
    {
      // Cleared before the agent check, so a versioned trap for another agent also clears it.
      clear_reqid();
      // Only handle the trap if it carries this api's agent index
      Enumeration list = pdu.getVariableBindings().elements();
      // Ends as soon as a matching agent index is seen; a varbind with that prefix but another
      // value does not end it. Example: agentIndex 3 and varbinds carrying 2 then 3 stop on the
      // second.
      while (list.hasMoreElements() && !agentFound) 
      {
	varBind = (SnmpVarBind) list.nextElement();
	SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, current oid string: " + 
			varBind.getObjectID().toString() + " comparing it with " +
			".1.3.6.1.4.1.161.3.5.6.7.1.1");
	if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.1") )
	{
	  SwdlLogger.info(FILE, "Agent index looking for is " + agentIndex +
			  " Agent index on trap is " +
			  ((SnmpInt)varBind.getVariable()).intValue());
	  if (agentIndex == ((SnmpInt)varBind.getVariable()).intValue())
	  {
	    agentFound = true;
	    SwdlLogger.info(FILE, "Agent index on trap matches, index = " + agentIndex);
	  }
	}
      }
      // Second pass from the start, since the state varbind may come before the agent index.
      list = pdu.getVariableBindings().elements();
      while (list.hasMoreElements()) 
      {
	varBind = (SnmpVarBind) list.nextElement();
	SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, current oid string: " + 
			varBind.getObjectID().toString() + " comparing it with " +
			".1.3.6.1.4.1.161.3.5.6.7.1.4" + " Found agentIndex is " + agentFound);
	// With agentFound false no varbind qualifies, so the trap ends without any report.
	if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.4") && agentFound)
	{
	  SnmpInt trap_state = (SnmpInt) varBind.getVariable(); 
	  switch (trap_state.intValue())
	  { 
	  // State 5 stops the timer and then checks the trap content against what was installed,
	  // unless the version index was never set.
	  case 5:
	    SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+ apiReport.getApiString()+ "| ResponseTrap VERSION_TRAP with AGENT_STATE_VERSIONED|Type="+pdu.getReqid()+"|");
	    if (pnmTimer != null){
	      SwdlLogger.debug(FILE, "SwdlV1API, vlanItAPITrapHandler, cancelling the timer.");
	      pnmTimer.stop_thread();
	    }
	    SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, versioned trap received.");
	    // -1 means the version index is unset; then nothing is checked, and the report is passed
	    // on with whatever status it already holds.
	    if (apiParams.getVerIndex() != -1)
	    {
	      // trapState starts true and any mismatch turns it false; the three flags only record
	      // which varbinds were present, and inside this block the verIndex flag shadows the field
	      // of that name.
	      boolean trapState = true;
	      boolean verIndex = false;
	      boolean verString = false;
	      boolean nmaSwdlVLan = false;
	      Enumeration listy = pdu.getVariableBindings().elements();
	      SnmpVarBind varBinds ;
	      while (listy.hasMoreElements()) 
	      {
		varBinds = (SnmpVarBind) listy.nextElement();
		SwdlLogger.info(FILE, "Version Trap, checking, current oid string: " + 
				varBinds.getObjectID().toString() + " comparing it with " + 
				".1.3.6.1.4.1.161.3.5.1.5.1.1" +
				" or " + ".1.3.6.1.4.1.161.3.5.1.5.1.3" +
				" or " + ".1.3.6.1.4.1.161.3.5.6.4.0");
		// Check nmaVerVersionIndex
		if (varBinds.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1")) 
		{
		  verIndex = true;
		  int NewVerIndex = ((SnmpInt)varBinds.getVariable()).intValue(); 
		  int actualVerIndex = apiParams.getVerIndex();
		  SwdlLogger.info(FILE, "Version Trap checking VerIndex, showing " +
				  NewVerIndex + " expecting " + actualVerIndex);
		  // isVerIndexOK decides the match; actualVerIndex is only used in the log text.
		  if (isVerIndexOK(NewVerIndex))
		    SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, " +
				    "versions match new version is " + apiParams.getVerIndex());
		  else
		  {
		    SwdlLogger.error(FILE, "SwdlV1API, vlanItAPITrapHandler, " +
				     "Agent running version " + NewVerIndex + " should be running " +
				     actualVerIndex + " for IP " + apiParams.getDeviceIp());
		    trapState = false;
		    // break leaves the varbind loop, not the switch, so the remaining varbinds are skipped
		    // and the failure report below is built.
		    break;
		  }
		}

		// Check nmaVerVersionString
		if (varBinds.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.3")) 
		{
		  verString = true;
		  // Compared exactly with equals against apiParams.getVersion(), so a difference in case
		  // or spacing fails; the log wraps both values in dashes to show their bounds.
		  String NewVerString = ((SnmpString)varBinds.getVariable()).toString(); 
		  String actualVerString = apiParams.getVersion();
		  SwdlLogger.info(FILE, "Version Trap checking VerVersionString, showing -" +
				  NewVerString + "- expecting -" + actualVerString + "-");
		  if (!NewVerString.equals(actualVerString))
		  {
		    SwdlLogger.error(FILE, "SwdlV1API, vlanItAPITrapHandler, " +
				     "Agent running version " + NewVerString + " should be running " +
				     actualVerString + " for IP " + apiParams.getDeviceIp());
		    trapState = false;
		    break;
		  }
		  SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, " +
				  "versions match is " + actualVerString);
		}

		// Check nmaSwdlVlanActual
		if (varBinds.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.4.0") ) 
		{
		  nmaSwdlVLan = true;
		  SwdlLogger.info(FILE, "Version Trap checking VlanActual, showing " +
				  ((SnmpInt)varBinds.getVariable()).intValue() +
				  " expecting " + apiParams.getNewVlan());
		  if ( ((SnmpInt)varBinds.getVariable()).intValue() !=
		       apiParams.getNewVlan() )
		  {
		    SwdlLogger.error (FILE, "SwdlV1API, vlanItAPITrapHandler, " +
				      "Agent on vlan "+((SnmpInt)varBinds.getVariable()).intValue()+
				      " should have gone to " + apiParams.getNewVlan()+
				      " for IP " + apiParams.getDeviceIp() );
		    trapState = false;
		    break;
		  }
		  SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, " +
				  "vlans match new vlan is  " + apiParams.getNewVlan());
		}
	      } // end of while

	      // Set up API state 
	      if (trapState == false)
	      {
		SwdlLogger.warn(FILE, "SwdlV1API, vlanItAPITrapHandler, " +
				"version trap fail checking. IP " + apiParams.getDeviceIp());
		// This failure sets status and message only, with no reason code; the timer was already
		// stopped when state 5 was read.
		apiReport.setApiStatus(4);
		apiReport.setTaskStatus(4);
		apiReport.setMsg(" Failed.");
	      }
	      else
	      {
		// Missing varbinds never fail the check. Example: a trap with only a matching version
		// index sets verIndex true and the other two false, so this logs a default trap and the
		// step still succeeds.
		if (verIndex && !verString && !nmaSwdlVLan)
		{ SwdlLogger.info(FILE, "Got a default api versioned trap");}
		SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, Everything in version " +
				"trap checked and seems work fine");
		// Success sets only the API status and message; the task status keeps its earlier value.
		apiReport.setApiStatus(2);
		apiReport.setMsg(" Successful.");
	      }
	    }
	    else
	      SwdlLogger.warn(FILE, "SwdlV1API, vlanItAPITrapHandler, VerIndex may not be " +
			      "initialized, VerIndex=" + apiParams.getVerIndex() +
			      "This device don't have its S/W upgraded personally so no need " +
			      "to check the content of the trap.");
	    // Reached for both outcomes and for an unset version index, so every state-5 trap for this
	    // agent produces a report.
	    apiParams.getIpDevice().apiStateChange(apiReport);
	    return;
	  default:
	    SwdlLogger.warn (FILE, "SwdlV1API, vlanItAPITrapHandler, " +
			     "unknown state in versioned trap received. State=" 
			     + trap_state.intValue());
	    return;
	  }
	}
      }
    }
    else if (pdu.getSpecificType() == 11)
    {
      SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, optional vlan trap received.");
      clear_reqid();
      // Starts at 1 so that, when getVarBind finds no state varbind, neither the 3 nor the 4
      // branch runs and the trap only clears the request id.
      int vlanState = 1;
      varBind = getVarBind(pdu.getVariableBindings().elements(),
			   ".1.3.6.1.4.1.161.3.5.6.7.1.4");
      if (varBind != null)
	vlanState = ((SnmpInt)varBind.getVariable()).intValue();
      if (vlanState == 3)
      {
	// Same actual-VLAN check as in the prepare handler: a match only logs and leaves the timer
	// running, and a mismatch fails the step.
	boolean found = false;
	Enumeration listy = pdu.getVariableBindings().elements();
	SnmpVarBind varBinds ;
	while (listy.hasMoreElements()) 
	{
	  varBinds = (SnmpVarBind) listy.nextElement();
	  SwdlLogger.info(FILE, "Optional Vlan Trap, checking vlaned state, current oid string: " + 
			  varBinds.getObjectID().toString() + " comparing it with " +
			  ".1.3.6.1.4.1.161.3.5.6.4.0");
	  if (varBinds.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.4.0") ) 
	  {
	    found = true;
	    SwdlLogger.info(FILE, "Vlan value found in trap. Agent sends "
			    + ((SnmpInt)varBinds.getVariable()).intValue() +
			    " Manager expects " + apiParams.getNewVlan() ) ;
	    if ( ((SnmpInt)varBinds.getVariable()).intValue() !=
		 apiParams.getNewVlan() )
	    {
	      if (pnmTimer != null){
		SwdlLogger.debug(FILE, "SwdlV1API, vlanItAPITrapHandler, cancelling the timer.");
		pnmTimer.stop_thread();
	      }
	      SwdlLogger.error (FILE, "SwdlV1API, vlanItAPITrapHandler, Agent on vlan "
				+((SnmpInt)varBinds.getVariable()).intValue()+
				" should have gone to " + apiParams.getNewVlan()+
				" for IP " + apiParams.getDeviceIp() );
	      apiReport.setApiStatus(4);
	      apiReport.setTaskStatus(4);
	      apiReport.setMsg(" Failed.");
	      apiParams.getIpDevice().apiStateChange(apiReport);
	    }
	    else
	      SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, " +
			      "vlans match new vlan is " + apiParams.getNewVlan());
	    break;
	  }
	} // end of while
	if (!found) SwdlLogger.warn(FILE, "SwdlV1API, vlanItAPITrapHandler, " +
				    "nmaSwdlVlanActual not in vLan Trap for IP " +
				    apiParams.getDeviceIp() + " Discard this trap!!");
      }
      // State 4 is the VLAN failure; its cause is read from column .7.1.5.
      if (vlanState == 4)
      {
	if (pnmTimer != null){
	  SwdlLogger.debug(FILE, "SwdlV1API, vlanItAPITrapHandler, cancelling the timer.");
	  pnmTimer.stop_thread();
	}
	String failMsg = "SwdlV1API, vlanItAPITrapHandler, vlan failed trap received";
	oidValue = ".1.3.6.1.4.1.161.3.5.6.7.1.5";
	String err = getCause (pdu.getVariableBindings().elements(),
			       oidValue);
	SwdlLogger.error (FILE, failMsg);
	SwdlLogger.error (FILE, "Cause from trap is: " + err);
	GeneralApiFailure failureReason = new GeneralApiFailure();
	failureReason.setReasonErrorText(err);
	apiReport.setReasonCode(failureReason);
	apiReport.setTaskStatus(4);
	apiReport.setApiStatus(4);
	apiReport.setMsg(" Failed.");
	apiParams.getIpDevice().apiStateChange(apiReport);
      }
    }
    else if (pdu.getSpecificType() != 13 && pdu.getSpecificType() != 14 &&
	     pdu.getSpecificType() != 15)
      SwdlLogger.warn (FILE, "SwdlV1API, vlanItAPITrapHandler, unexpected trap " +
		       "received, trap type = " + pdu.getSpecificType());
    else
    {
      // Reached only for types 13, 14 and 15, because the condition above sends every other type
      // to the warning.
      SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, optional trap received, " +
		      "trap type = " + pdu.getSpecificType());
      clear_reqid();
      // Defaults to 1, so a trap without the .12 state varbind neither fails nor checks anything.
      int swdlState = 1;
      varBind = getVarBind(pdu.getVariableBindings().elements(),
			   ".1.3.6.1.4.1.161.3.5.6.9.1.12");
      if (varBind != null)
	swdlState = ((SnmpInt)varBind.getVariable()).intValue();
      if (swdlState == 7 || swdlState == 10 || swdlState == 13)
      {
	if (pnmTimer != null){
	  SwdlLogger.debug(FILE, "SwdlV1API, vlanItAPITrapHandler, cancelling the timer.");
	  pnmTimer.stop_thread();
	}
	// Chooses only the log text for the failing state; all three states then take the same failure
	// path, with the cause from column .13.
	String failMsg = "";
	if (swdlState == 7)
	  failMsg = "SwdlV1API, vlanItAPITrapHandler, prepare incomplete trap received";
	else if (swdlState == 10)
	  failMsg = "SwdlV1API, vlanItAPITrapHandler, install incomplete trap received";
	else if (swdlState == 13)
	  failMsg = "SwdlV1API, vlanItAPITrapHandler, restart incomplete trap received";
	oidValue = ".1.3.6.1.4.1.161.3.5.6.9.1.13";
	String err = getCause (pdu.getVariableBindings().elements(),
			       oidValue);
	SwdlLogger.error (FILE, failMsg + ". Cause from trap is: " + err);
	GeneralApiFailure failureReason = new GeneralApiFailure();
	failureReason.setReasonErrorText(err);
	apiReport.setReasonCode(failureReason);
	apiReport.setTaskStatus(4);
	apiReport.setApiStatus(4);
	apiReport.setMsg(" Failed.");
	apiParams.getIpDevice().apiStateChange(apiReport);
      }
      else if (swdlState == 12)
      {
	// State 12 runs the same three checks as the versioned trap, but only a mismatch reports; a
	// passing trap leaves the status as it was.
	SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, Optional restart complete trap received");
	if (apiParams.getVerIndex() != -1)
	{
	  boolean trapState = true;
	  boolean verIndex = false;
	  boolean verString = false;
	  boolean nmaSwdlVLan = false;
	  Enumeration listy = pdu.getVariableBindings().elements();
	  SnmpVarBind varBinds ;
	  while (listy.hasMoreElements()) 
	  {
	    varBinds = (SnmpVarBind) listy.nextElement();
	    SwdlLogger.info(FILE, "Optional Restart trap, checking current oid string: " + 
			    varBinds.getObjectID().toString() + " comparing it with " + 
			    ".1.3.6.1.4.1.161.3.5.1.5.1.1" +
			    " or " + ".1.3.6.1.4.1.161.3.5.1.5.1.3" +
			    " or " + ".1.3.6.1.4.1.161.3.5.6.4.0");
	    // Check nmaVerVersionIndex
	    if (varBinds.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1")) 
	    {
	      verIndex = true;
	      int NewVerIndex = ((SnmpInt)varBinds.getVariable()).intValue(); 
	      int actualVerIndex = apiParams.getVerIndex();
	      if (!isVerIndexOK(NewVerIndex)) 
	      {
		trapState = false;
		SwdlLogger.error(FILE, "SwdlV1API, vlanItAPITrapHandler, Agent VerIndex " +
				 NewVerIndex + " should got " +
				 actualVerIndex + " for IP " + apiParams.getDeviceIp());
		break;
	      }
	      SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, " +
			      "versions match new version is " + actualVerIndex);
	    }

	    // Check nmaVerVersionString
	    if (varBinds.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.3")) 
	    {
	      verString = true;
	      String NewVerString = ((SnmpString)varBinds.getVariable()).toString(); 
	      String actualVerString = apiParams.getVersion();
	      if (!NewVerString.equals(actualVerString))
	      {
		SwdlLogger.error(FILE, "SwdlV1API, vlanItAPITrapHandler, nmaVerVersionString " +
				 "doesn't matched. Agent VersionString: " + NewVerString +
				 " but expected: " + actualVerString + " for IP " +
				 apiParams.getDeviceIp());
		trapState = false;
		break;
	      }
	      SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, version is " +
			      actualVerString);
	    }

	    // Check nmaSwdlVlanActual
	    if (varBinds.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.4.0") ) 
	    {
	      nmaSwdlVLan = true;
	      if ( ((SnmpInt)varBinds.getVariable()).intValue() !=
		   apiParams.getNewVlan() )
	      {
		SwdlLogger.error (FILE, "SwdlV1API, vlanItAPITrapHandler, nmaSwdlVLanActual " +
				  "doesn't matched. Agent on vlan " +
				  ((SnmpInt)varBinds.getVariable()).intValue() +
				  " but expected: " + apiParams.getNewVlan() +
				  " for IP " + apiParams.getDeviceIp());
		trapState = false;
		break;
	      }
	      SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, " +
			      "vlans match new vlan is " + apiParams.getNewVlan());
	    }
	  } // end of while

	  // Set up API state 
	  if (trapState == false)
	  {
	    // Unlike the versioned path, the timer is stopped here only when a check fails.
	    SwdlLogger.error(FILE, "SwdlV1API, vlanItAPITrapHandler, " +
			     "restart trap fail checking in " +
			     apiParams.getDeviceIp() );
	    if (pnmTimer != null){
	      SwdlLogger.debug(FILE, "SwdlV1API, vlanItAPITrapHandler, cancelling the timer.");
	      pnmTimer.stop_thread();
	    }
	    apiReport.setApiStatus(4);
	    apiReport.setTaskStatus(4);
	    apiReport.setMsg(" Failed.");
	    apiParams.getIpDevice().apiStateChange(apiReport);
	  }
	  else if (!verIndex && !verString && !nmaSwdlVLan)
	    SwdlLogger.info(FILE, "Got a default api restartComplete trap");
	  else if (verIndex && verString && nmaSwdlVLan)
	    SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, Everything checked in " +
			    "optional restartComplete trap and seems work fine");
	  else
	    SwdlLogger.warn(FILE, "One of the varbind is missing. This is an optional " +
			    "trap so discard trap");
	}
	else
	  SwdlLogger.info(FILE, "SwdlV1API, vlanItAPITrapHandler, VerIndex may not be " +
			  "initialized. No need to check, VerIndex=" + apiParams.getVerIndex());
      }
    }
  }

  /**
   * This method is a method implemented from the interface
   * defined in SNMP API. This method is defined when a trap
   * on the goAPI is received.
   * @param pdu This is the SNMP message which need to be
   * decoded to catch response for goAPI.
   **/
  @Override
  protected void goAPITrapHandler (SnmpPDU pdu) 
  {
    String msg = ("SwdlV1API, goAPITrapHandler for device IP address = " +
		  apiParams.getDeviceIp() + " trap type = " + pdu.getSpecificType());
    SwdlLogger.info (FILE, msg);

    String oidValue ;
    SnmpVarBind varBind ;
    
    if (pdu.getSpecificType() == 15)
    {
      // Type 15 is logged as RESTART_TRAP; state column .12 decides the outcome.
      SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+ apiReport.getApiString()+ "| ResponseTrap RESTART_TRAP |Type="+pdu.getReqid()+"|");
      SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, checking restart trap");
      
      clear_reqid();
      Enumeration list = pdu.getVariableBindings().elements();
      while (list.hasMoreElements()) 
      {
	varBind = (SnmpVarBind) list.nextElement();
	SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, current oid string: " + 
			varBind.getObjectID().toString() + " comparing it with " +
			".1.3.6.1.4.1.161.3.5.6.9.1.12");
	if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.9.1.12") )
	{
	  SnmpInt trap_state = (SnmpInt) varBind.getVariable(); 
	  switch (trap_state.intValue())
	  { 
	  // State 11 means the restart is still running, so the timer keeps going.
	  case 11:
	    SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, restartInProgress trap received.");
	    return; // Just waiting
	  // The timer is stopped before anything else, so deregistration and the content checks below
	  // run after polling has ended.
	  case 12:
	    if (pnmTimer != null){
	      SwdlLogger.debug(FILE, "SwdlV1API, goAPITrapHandler, cancelling the timer.");
	      pnmTimer.stop_thread();
	    }
	    SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, restartComplete trap received.");


	    //If the finish step is not to be performed, keep the
	    // heartbeat timer as an unfinished one and de-register
	    // from traps.
	    if (apiParams.getPerformFinish() == false)
	    {
	      // Every unfinished heartbeat timer is kept until a finish-only task stops them.
	      unfinishedHBTimers.add(heartBeatTimer);
	      // With performFinish false, the heartbeat timer is added to unfinishedHBTimers and this
	      // object stops receiving traps for the device, before the trap content is checked.
	      SwdlLogger.info (FILE, "SwdlV1API, goAPITrapHandler, " +
			       "Setting up unfinished HeartBeat Timer. unfinished heartbeats are "
			       + unfinishedHBTimers + " heartbeat timer is " +
			       heartBeatTimer.toString());
	      try 
	      {
		SwdlLogger.info (FILE, "SwdlV1API, goAPITrapHandler, de-registering for traps.");
		// getByName may throw UnknownHostException for an address it cannot resolve; that is only
		// logged, and the checks and report below still run.
		PnmSnmp.deregisterForTraps(this, InetAddress.getByName (apiParams.getDeviceIp()));
	      }
	      catch (UnknownHostException exc)
	      {
		SwdlLogger.error (FILE, "SwdlV1API, goAPITrapHandler, exception on " +
				  "deregisterForTraps caught, exception = " + exc);
	      }
	    }
	    // Check the version and the vlan
	    boolean trapState = true;
	    // Same three checks as in vlanItAPITrapHandler but without the unset-version guard, so
	    // isVerIndexOK is always consulted when the index varbind is present.
	    boolean verIndex = false;
	    boolean verString = false;
	    boolean nmaSwdlVLan = false;
	    Enumeration listy = pdu.getVariableBindings().elements();
	    SnmpVarBind varBinds ;
	    while (listy.hasMoreElements()) 
	    {
	      varBinds = (SnmpVarBind) listy.nextElement();
	      SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, checking, current oid string: " + 
			      varBinds.getObjectID().toString() + " comparing it with " + 
			      ".1.3.6.1.4.1.161.3.5.1.5.1.1" +
			      " or " + ".1.3.6.1.4.1.161.3.5.1.5.1.3" +
			      " or " + ".1.3.6.1.4.1.161.3.5.6.4.0");
	      // Check nmaVerVersionIndex
	      if (varBinds.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1")) 
	      {
		verIndex = true;
		int NewVerIndex = ((SnmpInt)varBinds.getVariable()).intValue(); 
		int actualVerIndex = apiParams.getVerIndex();
		if (!isVerIndexOK(NewVerIndex)) 
		{
		  SwdlLogger.error(FILE, "SwdlV1API, goAPITrapHandler, Agent VerIndex " +
				   NewVerIndex + " should got "+ 
				   actualVerIndex + " for IP "+apiParams.getDeviceIp());
		  trapState = false;
		  break;
		}
		SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, " +
				"versions match new version is " + actualVerIndex);
	      }

	      // Check nmaVerVersionString
	      if (varBinds.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.3")) 
	      {
		verString = true;
		String NewVerString = ((SnmpString)varBinds.getVariable()).toString(); 
		String actualVerString = apiParams.getVersion();
		if (!NewVerString.equals(actualVerString))
		{
		  SwdlLogger.error(FILE, "SwdlV1API, goAPITrapHandler, " +
				   "Agent VersionString " + NewVerString + " should got "+ 
				   actualVerString + " for IP " + apiParams.getDeviceIp());
		  trapState = false;
		  break;
		}
		SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, version is "+ 
				actualVerString);
	      }

	      // Check nmaSwdlVlanActual
	      if (varBinds.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.4.0") ) 
	      {
		nmaSwdlVLan = true;
		if ( ((SnmpInt)varBinds.getVariable()).intValue() !=
		     apiParams.getNewVlan() )
		{
		  SwdlLogger.error (FILE, "SwdlV1API, goAPITrapHandler, " +
				    "Agent on vlan "+((SnmpInt)varBinds.getVariable()).intValue()+
				    " should have gone to " + apiParams.getNewVlan()+
				    " for IP " + apiParams.getDeviceIp() );
		  trapState = false;
		  break;
		}
		SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, " +
				"vlans match new vlan is "+ 
				apiParams.getNewVlan()) ;
	      }
	    } // end of while

	    // Set up API state 
	    if (trapState == false){
	      SwdlLogger.error(FILE, "SwdlV1API, goAPITrapHandler, " +
			       "restart trap fail checking in " +
			       apiParams.getDeviceIp() );
	      if (pnmTimer != null){
		SwdlLogger.debug(FILE, "SwdlV1API, goAPITrapHandler, cancelling the timer.");
		pnmTimer.stop_thread();
	      }
	      apiReport.setApiStatus(4);
	      apiReport.setTaskStatus(4);
	      apiReport.setMsg(" Failed.");
	      apiParams.getIpDevice().apiStateChange(apiReport);
	    }
	    else{
	      if (!verIndex && !verString && !nmaSwdlVLan)
	      { SwdlLogger.info(FILE, "Got a default api restartComplete trap");}
	      SwdlLogger.info(FILE, "goAPITrapHandler, RestartComplete trap checked " +
			      "and seems work fine");
	      // Success sets status 2 and " Successful." and leaves the task status unchanged.
	      apiReport.setApiStatus(2);
	      apiReport.setMsg(" Successful.");
	      apiParams.getIpDevice().apiStateChange(apiReport);
	    }
	    return;
	  // State 13 is the restart failure; its cause from column .13 goes into the reason code.
	  case 13:
	    if (pnmTimer != null){
	      SwdlLogger.debug(FILE, "SwdlV1API, goAPITrapHandler, cancelling the timer.");
	      pnmTimer.stop_thread();
	    }
	    oidValue = ".1.3.6.1.4.1.161.3.5.6.9.1.13";
	    String err = getCause (pdu.getVariableBindings().elements(),
				   oidValue);
	    SwdlLogger.error (FILE, "SwdlV1API, goAPITrapHandler, " +
			      "restart incomplete trap received for " +
			      apiParams.getDeviceIp());
	    SwdlLogger.error (FILE, "Cause from swdl table is: " + err);
	    GeneralApiFailure failureReason = new GeneralApiFailure();
	    failureReason.setReasonErrorText(err);
	    apiReport.setReasonCode(failureReason);
	    apiReport.setTaskStatus(4);
	    apiReport.setApiStatus(4);
	    apiReport.setMsg(" Failed.");
	    apiParams.getIpDevice().apiStateChange(apiReport);
	    return;
	  default:
	    SwdlLogger.warn (FILE, "SwdlV1API, goAPITrapHandler, " +
			     "unknown state received. State:" 
			     + trap_state.intValue());
	    return;
	  }
	}
      }
    }
    else if (pdu.getSpecificType() == 11)
    {
      // Type 11 in this step follows the same VLAN handling as in prepToInstallAPITrapHandler.
      SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+ apiReport.getApiString()+ "| ResponseTrap VLAN_TRAP |Type="+pdu.getReqid()+"|");
      SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, optional vlan trap received");
      clear_reqid();
      Enumeration list = pdu.getVariableBindings().elements();
      while (list.hasMoreElements()) 
      {
	varBind = (SnmpVarBind) list.nextElement();
	SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, current oid string: " + 
			varBind.getObjectID().toString() + 
			" comparing it with " + ".1.3.6.1.4.1.161.3.5.6.7.1.4");
	if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.7.1.4") )
	{
	  SnmpInt trap_state = (SnmpInt) varBind.getVariable(); 
	  switch (trap_state.intValue())
	  { 
	  case 3:
	    SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, vLanCompleted trap received.");
	    boolean found = false;
	    Enumeration listy = pdu.getVariableBindings().elements();
	    SnmpVarBind varBinds ;
	    while (listy.hasMoreElements()) 
	    {
	      varBinds = (SnmpVarBind) listy.nextElement();
	      SwdlLogger.info(FILE, "Optional Vlan Trap, checking vlan, current oid string: " + 
			      varBinds.getObjectID().toString() + 
			      " comparing it with " +
			      ".1.3.6.1.4.1.161.3.5.6.4.0");
	      if (varBinds.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.4.0") ) 
	      {
		found = true;
		if ( ((SnmpInt)varBinds.getVariable()).intValue() !=
		     apiParams.getNewVlan() )
		{
		  if (pnmTimer != null){
		    SwdlLogger.debug(FILE, "SwdlV1API, goAPITrapHandler, cancelling the timer.");
		    pnmTimer.stop_thread();
		  }
		  SwdlLogger.error (FILE, "SwdlV1API, goAPITrapHandler, Agent on vlan "
				    +((SnmpInt)varBinds.getVariable()).intValue()+
				    " should have gone to " + apiParams.getNewVlan()+
				    " for IP " + apiParams.getDeviceIp() );
		  apiReport.setApiStatus(4);
		  apiReport.setTaskStatus(4);
		  apiReport.setMsg(" Failed.");
		  apiParams.getIpDevice().apiStateChange(apiReport);
		}
		else
		  SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, " +
				  "vlans match new vlan is " +
				  apiParams.getNewVlan());
		break;
	      }
	    } // end of while
	    if (!found) SwdlLogger.warn(FILE, "SwdlV1API, goAPITrapHandler, " +
					"nmaSwdlVlanActual not in vLan Trap for IP "+
					apiParams.getDeviceIp() + " Discard this trap!!!");
	    return;
	  case 4:
	    if (pnmTimer != null){
	      SwdlLogger.debug(FILE, "SwdlV1API, goAPITrapHandler, cancelling the timer.");
	      pnmTimer.stop_thread();
	    }
	    oidValue = ".1.3.6.1.4.1.161.3.5.6.7.1.5";
	    String err = getCause (pdu.getVariableBindings().elements(),
				   oidValue);
	    SwdlLogger.error (FILE, "SwdlV1API, goAPITrapHandler, vlan " +
			      "incomplete trap received for " +
			      apiParams.getDeviceIp());
	    SwdlLogger.error (FILE, "Cause from swdl table is: " + err);
	    // The cause is logged but not attached as a reason code in this path, so the report
	    // carries only status and message.
	    apiReport.setApiStatus(4);
	    apiReport.setTaskStatus(4);
	    apiReport.setMsg(" Failed.");
	    apiParams.getIpDevice().apiStateChange(apiReport);
	    return;
	  default:
	    SwdlLogger.warn (FILE, "SwdlV1API, goAPITrapHandler, " +
			     "unknown state in vlan trap received. State=" 
			     + trap_state.intValue());
	    return;
	  }
	}
      }
    }
    else if (pdu.getSpecificType() == 12)
    {
      // Type 12 is optional here: a mismatch fails the step, while a passing trap only logs and
      // leaves the report and the timer untouched.
      SwdlLogger.debug(FILE, "KPI: |"+apiParams.getDeviceIp()+"|"+ apiReport.getApiString()+ "| ResponseTrap VERSION_TRAP |Type="+pdu.getReqid()+"|");
      SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, " +
		      "optional versioned trap received.");
      clear_reqid();
      // No agent-index filter and no unset-version guard apply here, unlike the versioned branch
      // of vlanItAPITrapHandler.
      boolean trapState = true;
      boolean verIndex=false;
      boolean verString=false;
      boolean nmaSwdlVLan=false;
      Enumeration list = pdu.getVariableBindings().elements();
      while (list.hasMoreElements()) 
      {
	varBind = (SnmpVarBind) list.nextElement();
	SwdlLogger.info(FILE, "Version Trap, checking current oid string: " + 
			varBind.getObjectID().toString() + " comparing it with " + 
			".1.3.6.1.4.1.161.3.5.1.5.1.1" + 
			" or " + ".1.3.6.1.4.1.161.3.5.1.5.1.3" + 
			" or " + ".1.3.6.1.4.1.161.3.5.6.4.0");
	// Check nmaVerVersionIndex
	if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.1")) 
	{
	  verIndex=true;
	  SwdlLogger.info(FILE, "Version Trap, showing " +
			  ((SnmpInt)varBind.getVariable()).intValue() +
			  " expecting " + apiParams.getVerIndex());
	  int NewVerIndex = ((SnmpInt)varBind.getVariable()).intValue(); 
	  int actualVerIndex = apiParams.getVerIndex();
	  if (!isVerIndexOK(NewVerIndex))
	  {
	    SwdlLogger.error(FILE, "SwdlV1API, goAPITrapHandler, " +
			     "Agent running version " + NewVerIndex + " should be running "+ 
			     actualVerIndex + " for IP "+apiParams.getDeviceIp());
	    trapState = false;
	    // break ends the scan at the first mismatch, so later varbinds are never compared.
	    break;
	  }
	  SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, " +
			  "versions match new version index is "+
			  actualVerIndex);
	}

	// Check nmaVerVersionString
	if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.1.5.1.3")) 
	{
	  verString = true;
	  String NewVerString = ((SnmpString)varBind.getVariable()).toString(); 
	  String actualVerString = apiParams.getVersion();
	  if (!NewVerString.equals(actualVerString))
	  {
	    SwdlLogger.error(FILE, "SwdlV1API, goAPITrapHandler, " +
			     "Agent VersionString " + NewVerString + " should got "+ 
			     actualVerString + " for IP "+ apiParams.getDeviceIp());
	    trapState = false;
	    break;
	  }
	  SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, version is "+
			  actualVerString);
	}

	// Check nmaSwdlVlanActual
	if (varBind.getObjectID().toString().startsWith(".1.3.6.1.4.1.161.3.5.6.4.0") ) 
	{
	  nmaSwdlVLan=true;
	  if ( ((SnmpInt)varBind.getVariable()).intValue() != apiParams.getNewVlan() )
	  {
	    SwdlLogger.error (FILE, "SwdlV1API, goAPITrapHandler, Agent on vlan "
			      +((SnmpInt)varBind.getVariable()).intValue()+
			      " should have gone to " + apiParams.getNewVlan()+" for IP " + apiParams.getDeviceIp() );
	    trapState=false;
	    break;
	  }
	  SwdlLogger.info(FILE, "SwdlV1API, goAPITrapHandler, vlans match new vlan is "+apiParams.getNewVlan()) ;
	}
      } // end of while

      // Set up API state 
      if (trapState == false)
      {
	SwdlLogger.error(FILE, "SwdlV1API, goAPITrapHandler, MIB checking failed on "+	apiParams.getDeviceIp() );
	if (pnmTimer != null){
	  SwdlLogger.debug(FILE, "SwdlV1API, goAPITrapHandler, cancelling the timer.");
	  pnmTimer.stop_thread();
	}
	apiReport.setApiStatus(4);
	apiReport.setTaskStatus(4);
	apiReport.setMsg(" Failed.");
	apiParams.getIpDevice().apiStateChange(apiReport);
      }
      else{
	if (verIndex && !verString && !nmaSwdlVLan)
	{ SwdlLogger.info(FILE, "Got a default api versioned trap");}
	SwdlLogger.info(FILE, "goAPITrapHandler, Versioned trap checked " +
			"and seems work fine");
      }
    }
    else
      SwdlLogger.warn (FILE, "SwdlV1API, goAPITrapHandler, unexpected trap " +
		       "received, trap type = " + pdu.getSpecificType());
  }
  
}
