package swdl.SystemComponents;
import com.adventnet.snmp.snmp2.SnmpPDU;
import com.adventnet.snmp.snmp2.SnmpVarBind;
import java.util.Enumeration;
import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;
import pnm.util.PnmTimer;
import pnm.util.PnmTimerIF;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SiteStateDB.SiteStateDB;
import swdl.Swdl;
import swdl.Util.ApplParams;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaMgrConstants;
import swdl.Util.nmaSwdlConstants;
import swdl.Util.nmaVerConstants;

/**
 * Drives one device through a sequence of API steps. apiName and apiCode are parallel arrays
 * indexed by apiIndex, and an index at or past their end means no step is current.
 */
public class DefaultAPI implements SwdlConstants,
                                   nmaMgrConstants,
                                   nmaVerConstants,
                                   nmaSwdlConstants,
                                   PnmTimerIF,
                                   ApiDeviceIF,
                                   PnmSnmpIF,
                                   WatchdogTmrIF
{

  protected PnmTimer pnmTimer;
  protected int agentIndex;
  protected String swdlIndex;

  private String[] apiName;
  private int[] apiCode;
  private int apiIndex;
  protected ApiParameters apiParams;
  protected ApiReport   apiReport;
  protected boolean fromPostPrepare = false;

  protected int reqId;

  private static String FILE = "DefaultAPI.java";

  /**
   *  The implementation of the <code>receiveTrap</code>-method in the
   *  ApiDeviceIF interface.
   *
   *  @param  pdu <code>SnmpPDU</code> as defined in the <code>ApiDeviceIF</code>
   *           interface.
   */
  public void receiveTrap(SnmpPDU pdu)
  {

    SwdlLogger.info(FILE, "receiveTrap, method started on device IP address = "
                                 + apiParams.getDeviceIp()
                                 + " Trap Type = "
                                 + pdu.getSpecificType()
                                 + " taskStatus is "
                                 + apiReport.getTaskStatus());
    // Traps that arrive after the last step, or before any step is set, are only logged.
    if (apiIndex < apiCode.length){
	  SwdlLogger.info(FILE, "receiveTrap(): lock(expected trap code): "
		  + pdu.getSpecificType()
		  + "; Current API: name: "
		  + apiName[apiIndex] 
		  + ", code[index]: "
		  + apiCode[apiIndex]
		  + "["+apiIndex+"]; Current: " 
		  + Thread.currentThread().toString());
	  // The trap's specific type is passed to apiReport.lock. When the lock is refused, the trap
	  // is dropped and unlock is not called.
	  boolean bLock = apiReport.lock(pdu.getSpecificType(), true);
	  SwdlLogger.info(FILE, "receiveTrap(): " + pdu.toString() + " bLock=" + bLock);
	  if (!bLock){
		  return;
	  }

		// Trap type 7 goes to the deregister handler whatever step is current.
		if (pdu.getSpecificType() == 7)
		{
			deregisterAPITrapHandler(pdu);
		} else
		{
			switch (apiCode[apiIndex])
			{
				// These steps are driven only by request results and so have no trap handler. Code
				// 8 is not listed here and falls through to the default error log.
				case 0:
				case 1:
				case 3:
				case 5:
					SwdlLogger.warn(FILE, "receiveTrap, the current api does not have a trap handler, current api = " + apiName[apiIndex]);
					break;

				case 4:
					startDownloadAPITrapHandler(pdu);
					break;

				case 6:
					transferAPITrapHandler(pdu);
					break;

				case 7:
					finishAPITrapHandler(pdu);
					break;

				case 9:
					goAPITrapHandler(pdu);
					break;

				case 10:
					prepToInstallAPITrapHandler(pdu);
					break;

				case 11:
					installAPITrapHandler(pdu);
					break;

				case 12:
					vlanItAPITrapHandler(pdu);
					break;

				default:
					SwdlLogger.error(FILE, "receiveTrap, unknown trap handler. API code: " + apiCode[apiIndex] + " Trap Type = " + pdu.getSpecificType());
					break;
			} 
		} 
      // Runs only on the path where the lock was granted.
      apiReport.unlock();
    }
    else{
      SwdlLogger.error(FILE, "receiveTrap, the apiIndex is " + apiIndex + " but apiCode length is " + apiCode.length + " Trap Type = " + pdu.getSpecificType()+" Task Type is "+apiReport.getTaskType());
    }
  }

  /**
   *  The implementation of the <code>requestFail</code>-method in the
   *  ApiDeviceIF interface.
   *
   *  @param  failCode <code>int</code> as defined in the
   *          <code>ApiDeviceIF</code> interface.
   *
   *  @param  requestId <code>int</code> as defined in the
   *          <code>ApiDeviceIF</code> interface.
   */
  public void requestFail(int failCode, int requestId)
  {

    SwdlLogger.error(FILE, "requestFail, request failure message distributor for device IP address = "
                                  + apiParams.getDeviceIp()
                                  + " Request Id = " + requestId
                                  + " Fail Code = " + failCode);
    // A failure reported after the last step, or before any step is set, is only logged.
    if (apiIndex < apiCode.length){
	// Only the response to the request last recorded in reqId is handled. Any other id is a late
	// or foreign reply and is dropped.
	if(reqId !=requestId){
	    SwdlLogger.warn(FILE, "requestComplete, id=" + requestId + ". This response is not meant for current API index="+apiIndex+" Doesn't match the expected id(" + reqId +"). Ignore it.");
	    return;
	}
	clear_reqid();
	
      SwdlLogger.error(FILE, "requestFail, Current API is " + apiName[apiIndex] + ", API code " +apiCode[apiIndex]);
      switch (apiCode[apiIndex])
      {
        case 0:
          initAgentIndexErrorHandler(failCode, requestId);
          break;
        case 1:
          initVerIndexErrorHandler(failCode, requestId);
          break;
        case 3:
          registerAPIErrorHandler(failCode, requestId);
          break;
        case 4:
          startDownloadAPIErrorHandler(failCode, requestId);
          break;
        case 5:
          deleteVersionAPIErrorHandler(failCode, requestId);
          break;
        case 6:
          transferAPIErrorHandler(failCode, requestId);
          break;
        case 7:
          finishAPIErrorHandler(failCode, requestId);
          break;
        case 8:
          deregisterAPIErrorHandler(failCode, requestId);
          break;
        case 9:
          goAPIErrorHandler(failCode, requestId);
          break;
        case 10:
          prepToInstallAPIErrorHandler(failCode, requestId);
          break;
        case 11:
          installAPIErrorHandler(failCode, requestId);
          break;
        case 12:
          vlanItAPIErrorHandler(failCode, requestId);
          break;
	    // Code 13 has no error handler; its failures are only logged.
	    case 13:
	      SwdlLogger.warn(FILE, "Receive requestFail during processing");
	      break;
        default:
          SwdlLogger.error(FILE, "requestFail, unknown request fail handler. API code: " + apiCode[apiIndex]);
          break;
      } //end switch

    }
    else{
      SwdlLogger.error(FILE, "requestFail, unknown API state, apiIndex is "+apiIndex+ " apiCode.length is "+apiCode.length);
    }
  }

  /**
   * Called when the prepare step is complete: cancels the prepareComplete
   * timer, sends the new VLAN request to the agent and starts the timer
   * that waits for the vLANComplete trap.
   */

  protected void postPrepareComplete()
  {
    // The timer that was waiting for prepareComplete is stopped before the next request, so it
    // cannot fire during the new wait.
    if (pnmTimer != null)
    {
      SwdlLogger.debug(FILE, "postPrepareComplete, cancelling the prepareComplete trap timer for prepToInstall API");
      pnmTimer.stop_thread();
    } 
    String[] oids = {".1.3.6.1.4.1.161.3.5.6.3.0"};
    String[] values = {String.valueOf(apiParams.getNewVlan())};
    // Type 2 is the SNMP INTEGER tag, matching the numeric VLAN value.
    byte[] types = {2};

    int setResult;
    if ((setResult = PnmSnmp.snmpSet(apiParams.getDeviceIp(), oids, types,
                                     values))
        != 0)
    {
      SwdlLogger.error(FILE, "postPrepareComplete, fail to set nmaSwdlVLanRequest for " +
                                    apiParams.getDeviceIp()+
                                    " SNMP failCode = " +
                                    setResult);

      // The failure text is read from this device's row, keyed by swdlIndex.
      setReasonCode(setResult, ".1.3.6.1.4.1.161.3.5.6.9.1.13." + swdlIndex,
                  "swdl",
                    "SNMP Set operation failed.");

      // Status 4 is set on both the task and the API before the device is told of the change.
      apiReport.setTaskStatus(4);
      apiReport.setApiStatus(4);
      apiReport.setMsg(" Failed.");
      apiParams.getIpDevice().apiStateChange(apiReport);
    } 
    else
    {
      SwdlLogger.info(FILE, "postPrepareComplete, SwdlVlanRequest succesfully sent");
      String[] oids_2 = {".1.3.6.1.4.1.161.3.5.6.7.1.4." + agentIndex, ".1.3.6.1.4.1.161.3.5.6.4.0"};
      Integer[] ivalues = {3, apiParams.getNewVlan()};   //ivalues should be of wrapper object type 
      String[] svalues = null;
      byte[] types_2 = {2, 2};
      // The number of intervals the timer runs is derived from the same delay the timer is given.
      int trap_no = calculateNumberOfIntervals(ApplParams.instance().getPrepToInstallApiDelay());
      // Two messages share the same OIDs and values; the second one differs only by the trailing
      // true flag.
      SwdlTimerMsg timer = new SwdlTimerMsg(10, oids_2,
                                            ivalues, svalues, types_2);
      SwdlTimerMsg timerMsg = new SwdlTimerMsg(10,
                                               oids_2, ivalues, svalues, types_2,
                                               true);
      pnmTimer = new PnmTimer(ApplParams.instance().getPrepToInstallApiDelay(),
                              trap_no, this, timerMsg, timer, "prepToInstallstep2");
      // The timer can only be built after both messages, so each message is given the timer
      // afterwards.
      timer.updateTimerInfo(pnmTimer);
      timerMsg.updateTimerInfo(pnmTimer);
      pnmTimer.start();

      // Set only after the new timer has started, and only on the success path.
      fromPostPrepare = true;

      SwdlLogger.debug(FILE, "postPrepareComplete, timer set for vLANComplete trap.");
      SwdlLogger.info(FILE, "postPrepareComplete, prepareComplete received. Setting new vlan to " + apiParams.getNewVlan());
      // returns and wait for trap
    }
  }

  /**
   * Gets the cause of failure by doing an SNMP get of the given OID on the
   * host, converts it with oct2Dis and returns it.
   */

  protected String getCause(String hostId, String oid)
  {
    String cause = "";
    Object[] oid_array = {oid};
    Object[] result = new Object[oid_array.length];

    SwdlLogger.debug(FILE, "getCause to HostId " + hostId);

    //Only a non-empty string value is taken as the cause
    if ((PnmSnmp.snmpGet(hostId, oid_array, result)) == 0
        && ((String) result[0]).length() != 0)
    {
      cause = (String) result[0];
    } 

    try
    {
      cause = Swdl.oct2Dis(cause);
    }
    catch (NumberFormatException nfe)
    {
      SwdlLogger.warn(FILE, "Agent sent a text string already " + cause + " "+
                      nfe.getMessage());
    }
    catch (Exception e)
    {
      SwdlLogger.warn(FILE, "Agent sent some weird string that cannot be converted. String is "+
                      cause + " " +
                      e.getMessage());

    }

    return cause;
  } 

  /**
   * Gets the cause from the input Varbind depending upon the sub parts of the
   * string that it looks for. Then, the string is converted to match
   * the format used by the GUI.
   */

  protected String getCause(Enumeration e, String matchString)
  {
    String cause = "";
    Enumeration varbindList = e;

    while (varbindList.hasMoreElements())
    {
      SnmpVarBind pdu_varbind = (SnmpVarBind) varbindList.nextElement();
      String varbind_string = pdu_varbind.getObjectID().toString();

      // This is a prefix match, and the last matching varbind wins. The enumeration is used up by
      // this loop.
      if (varbind_string.startsWith(matchString))
      {
        cause = pdu_varbind.getVariable().toString();
      } 
    } 

    //
    // At this point, cause field has a swdlReason obtained from a trap. Convert
    // to human readable and then show it.
    //

    try
    {
      cause = Swdl.oct2Dis(cause);
    }
    catch (NumberFormatException nfe)
    {
      SwdlLogger.warn(FILE, "Agent sent a text string already " + cause + " "+
                      nfe.getMessage());
    }
    catch (Exception ee)
    {
      SwdlLogger.warn(FILE, "Agent sent some weird string that cannot be converted. String is " +
                      cause + " " +
                      ee.getMessage());

    }

    SwdlLogger.info(FILE, "getCause from varbind, Cause is " + cause);

    return cause;
  } 

  protected void clear_reqid()
  {
    SwdlLogger.info(FILE, "Clear req id");

  }

  /**
   * Method invoked by the Timer class for Watchdog timer.
   * When the watchdog timer expires the agent did not answer,
   * so this API is failed.
   */
  public void WatchdogTmrExpired(int timeoutMillis)
  {
    // Integer division drops the fraction. For example, 2500 ms is logged as 2 sec.
    SwdlLogger.error(FILE, "WatchdogExpired ("+ timeoutMillis/1000 +
                   " sec), the api failed. api = "
                   + apiName[apiIndex] + " for IP "
                   + apiParams.getDeviceIp());

    apiReport.setTaskStatus(4);
    apiReport.setApiStatus(4);
    apiReport.setMsg(" Failed. Lost connection to the SWDL agent.");
    apiParams.getIpDevice().apiStateChange(apiReport);
  }

  /**
   * Set the reason code and reason code text to the apiReport object.
   * @param snmpFailCode SNMP fail code of the failed operation
   * @param tableRowId OID to read the cause from
   * @param errorType name of the table, used for logging
   * @param cause optional text put before the cause
   */
  private void setReasonCode(int snmpFailCode, String tableRowId, String errorType, String cause)
  {
    // With a null cause, the text starts with just " Cause: ".
    String failCause = " Cause: ";
    if (null != cause)
    {
      failCause += cause + " ";
    }

    // 100 is the SNMP timeout fail code
    if (snmpFailCode != 100)
    {
      failCause += getCause(apiParams.getDeviceIp(), tableRowId);
    }
    else
    {
      failCause += " SNMP timeout.";
    }

    SwdlLogger.error(FILE, "Cause from " + errorType + " table is: " + failCause);
    GeneralApiFailure reasonCode = new GeneralApiFailure();
    reasonCode.setReasonErrorText(failCause);
    apiReport.setReasonCode(reasonCode);
  }

   /**
	* Returns the SwApplication info of the single/console mode.
	*/
   public SWApplicationInfo getSwApplicationInfo()
   {
	 // Returns null for any other subsystem type, or when the adapter reports neither of the two
	 // types.
	 SWApplicationInfo swAppInfo = null;

	 if (SubSystemType.SS_SWDLSITE == apiParams.getIpDevice().getSubSystem().getSsType()
		 || SubSystemType.CONSOLE == apiParams.getIpDevice().getSubSystem().getSsType())
	 {
	   // The operation id recorded for this device's IP selects the multisite adapter.
	   int ssidx = SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp()).intValue();
	   MultisiteAdapter MSA = MultisiteAdapterFactory.getMultiSiteAdapter(ssidx);

	   if (MSA.getSubSystemType() == SubSystemType.CONSOLE)
	   {
		 swAppInfo = MSA.getConsoleMode().getSwApplicationInfo();
	   }
	   else if (MSA.getSubSystemType() == SubSystemType.SS_SWDLSITE)
	   {
		 swAppInfo = MSA.getSingleMode().getSwApplicationInfo();
	   }
	 }

	 return swAppInfo;
   }
}
