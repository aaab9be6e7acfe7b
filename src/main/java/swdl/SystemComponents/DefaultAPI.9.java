package swdl.SystemComponents;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;
import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;
import pnm.util.PnmTimer;
import pnm.util.PnmTimerIF;

import swdl.Gui.Multisite.ILogService;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SiteStateDB.SiteStateDB;
import swdl.Util.ApplParams;
import swdl.Util.OIDStorage;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlHeartBeatFactory;
import swdl.Util.SwdlHeartBeatTimer;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaMgrConstants;
import swdl.Util.nmaSwdlConstants;
import swdl.Util.nmaVerConstants;

/**
 * This class runs a sequence of APIs held in parallel arrays: apiName, apiCode, and apiIndex
 * marking the current one. Time-outs for that sequence are handled here by polling the agent over
 * SNMP.
 */
public class DefaultAPI implements SwdlConstants, nmaMgrConstants, nmaVerConstants, nmaSwdlConstants, PnmTimerIF,
                                           ApiDeviceIF, PnmSnmpIF, WatchdogTmrIF
{
   /////////////////////////////////////////////////////////////////////////////
   //                                  Data
   /////////////////////////////////////////////////////////////////////////////

   //  ver number. relates to the subscript of the sw appl
   protected int verIndex;

   /** array of api names for the various action required for the API */
   private String apiName[];

   /** array of api codes for the various action required for the API */
   private int apiCode[];

   /** index of the current API */
   private int apiIndex;

   /** ApiParameters instance */
   protected ApiParameters apiParams;

   /** ApiReport instance */
   protected ApiReport apiReport;

   /** SWDLHeartBeatTimer instance */
   protected SwdlHeartBeatTimer heartBeatTimer;

   /** boolean flag which indicates whether or not we are coming from PostPrepareComplete() */
   protected boolean fromPostPrepare = false;

   /////////////////////////////////////////////////////////////////////////////
   //                              Constants
   /////////////////////////////////////////////////////////////////////////////

   /** file name used in log messages */
   private static String FILE = "DefaultAPI.java";

   /** unfinished heartbeat timer */
   protected static SwdlHeartBeatTimer unfinishedHBTimer;

   /** second unfinished heartbeat timer */
   protected static SwdlHeartBeatTimer unfinishedHBTimer2;


   /////////////////////////////////////////////////////////////////////////////
   //                               Methods
   /////////////////////////////////////////////////////////////////////////////

   /**
    * time-out handler
    * @param msg SWDLTimerMsg
    */
   @Override
   public void timeElapsed(Object msg)
   {
      // This field handle is reset for each slot that needs a reflective update, so a lookup never
      // reuses the previous slot's field.
      Field varFld = null;

      // obtain a handle on the timer for this thread
      PnmTimer timer = ((SwdlTimerMsg) msg).getTimer();

      // check which timer expired
      if (((SwdlTimerMsg) msg).getIntervalTimer())
      {
         SwdlLogger.warn(FILE, "timeElapsed, Interval timer has expired for apiCode " + ((SwdlTimerMsg) msg).getApi());
      }
      else
      {
         SwdlLogger.warn(FILE, "timeElapsed, Full timer has expired for apiCode " + ((SwdlTimerMsg) msg).getApi() + " API for IP " + apiParams.getDeviceIp());
      }

      // print a message
      String msgLine = "timeElapsed, Time-out handler for device IP address = " + apiParams.getDeviceIp() +
                       " trap API code: " + ((SwdlTimerMsg) msg).getApi();
      SwdlLogger.info(FILE, msgLine);

      // only handle the time-out while an API is still pending

      if (apiIndex < apiCode.length)
      {
         // This branch runs only while apiIndex is inside apiCode. apiName is indexed the same
         // way, so it must be at least as long as apiCode.
         SwdlLogger.info(FILE, "Current API: " + apiName[apiIndex] + " Current IP: " +
                         apiParams.getDeviceIp());
         // API is Deregister
         if ((((SwdlTimerMsg) msg).getApi() == 8))
         {
            // deregister for traps and consider the API done
            try
            {
               PnmSnmp.deregisterForTraps(this, InetAddress.getByName(apiParams.getDeviceIp()));
            }
            catch (UnknownHostException e)
            {
               SwdlLogger.error(FILE, "timeElapsed, exception on deregisterForTraps caught, exception = " +
                                e + " for IP " + apiParams.getDeviceIp());
            }

            SwdlLogger.info(FILE,
                            "In timeElapsed, DeRegister API assumed successful for IP " +
                                   apiParams.getDeviceIp());

            apiReport.setApiStatus(2);
            apiReport.setMsg(" Executed.");

            apiReport.setPercentage(100.0F);

            apiParams.getIpDevice().apiStateChange(apiReport);
         }

         // check that timeout belongs to the current API only.
         else if (apiCode[apiIndex] == ((SwdlTimerMsg) msg).getApi())
         {
            int snmpReturn;
            // value, vars and oid are indexed with the same i. fetched is sized from oid, so value
            // and vars must not be longer than oid.
            Object[] value = ((SwdlTimerMsg) msg).getValue();
            String[] oid = ((SwdlTimerMsg) msg).getOid();
            Object[] fetched = new Object[((SwdlTimerMsg) msg).getOid().length];
            String[] vars = ((SwdlTimerMsg) msg).getVars();

            // There are three outcomes: success; definite failure with a reason; or neither, which
            // only a full timer reports as a time-out.
            boolean apiSuccessful = false;
            boolean apiFailed = false;
            GeneralApiFailure reason = new GeneralApiFailure();

            // check for errors (if all values are correct, the current API was successful

            // we need to see the current state when time-out occurs

            int pollCount = 0;
            // The label exists so that a definite failure deep inside the value loop can end all
            // polling at once. A plain break there would only leave the for loop, and polling
            // would carry on.
            pollLoop:
            while (pollCount < ApplParams.instance().getPollingCountMax())
            {
               // check whether the agent was upgraded
               if (((((SwdlTimerMsg) msg).getApi() == 9) ||
                         (((SwdlTimerMsg) msg).getApi() == 12)))
               {
                  // For APIs 9 and 12, every poll rechecks whether the agent was upgraded. On an
                  // SWDL site with operation type 4, verIndex is recomputed before the values are
                  // fetched.
                  if (PnmSnmp.checkUpgradedVersion(apiParams.getDeviceIp()))
                     reRegistration();
                  if ((SubSystemType.SS_SWDLSITE == apiParams.getIpDevice()
                        .getSubSystem().getSsType())
                        && (4 == getSwApplicationInfo()
                              .getOpType()))
                  {
                     findVerIndex(apiParams.getDeviceIp(), oid);

                  }
               }
               //get value for all oid
               snmpReturn = PnmSnmp.snmpGet(apiParams.getDeviceIp(), oid, fetched);

               // A failed snmpGet ends polling before the lock is taken, leaving apiSuccessful
               // false. A full timer then reports a time-out failure, while an interval timer
               // reports nothing. Code 16 is also shown in the GUI when a multisite adapter exists
               // for the operation.
               if (snmpReturn != 0)
               {
                  //error with an explanation
                  if (snmpReturn == 16)
                  {
                     // Send Auth Failure message to GUI
                     MultisiteAdapter msa = MultisiteAdapterFactory.
                          getMultiSiteAdapter(SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp()));
                     if (msa != null)
                     {
                        msa.logMessage(ILogService.LogLevel.ERROR,
                                       "Authorization Failed for " + apiParams.getDeviceIp() +
                                       "\nSee \"Resolution for Authentication Failures\" section in Online Help.");
                     }
                  }

                  SwdlLogger.error(FILE, "timeElapsed, failed to poll, oid = " + oid[0] + " for IP " +
                                   apiParams.getDeviceIp());
                  break;
               }

               int apiCodeMsg = ((SwdlTimerMsg) msg).getApi();

               SwdlLogger.info(FILE,
                               "timeElapsed(): lock(expected api code): " + apiCodeMsg + "; Current API: name: " +
                               apiName[apiIndex] + ", code[index]: " +
                               apiCode[apiIndex] + "[" + apiIndex + "]; Current: " +
                               Thread.currentThread().toString());

               // The lock is taken per poll, keyed by the API code of this time-out. If it is
               // refused, the method returns at once. It never reaches the unlock() at the end,
               // and it reports nothing for this time-out.
               boolean bLock = apiReport.lock(apiCodeMsg);
               SwdlLogger.info(FILE,
                               "timeElapsed(): bLock: " + bLock +
                               ", Current: " + Thread.currentThread().toString());
               if (!bLock)
               {
                  return;
               }

               // An inactive timer thread means a trap arrived while polling. The thread stops
               // without reporting, because apiSuccessful and apiFailed are both false.
               if (timer.getThreadActive())
               {
                  SwdlLogger.info(FILE,
                                  "timeElapsed, snmpGet sent successfully value.length is " + value.length +
                                  " for api code: " + ((SwdlTimerMsg) msg).getApi() + " for IP " +
                                  apiParams.getDeviceIp()
                                  + ", apiIndex: " + apiIndex + ", thread: " +
                                  Thread.currentThread().toString());
                  //check if received values equal to the expected values
                  apiSuccessful = true;

                  //loop for ".length" of elements of msg.getValue() or .getOid()

                  for (int i = 0; i < value.length; i++)
                  {
                     // A null expected value means nothing is checked at this slot. The fetched
                     // value is instead copied into the field named by vars[i], found on this
                     // object's runtime class or its superclasses. Such slots never make the API
                     // fail. Any cast, parse or access problem is only logged.
                     if (value[i] == null) // indicates value is not known at start
                     {
                        // access the variable
                        Class c = this.getClass();
                        SwdlLogger.info(FILE,
                                        "Field to find =" + vars[i] + "Class is =" +
                                        c.getName());

                        // loop through until the field is found
                        varFld = null;
                        // The log after getSuperclass() names the class that will be searched
                        // next.
                        do
                        {
                           try
                           {
                              // get the field
                              varFld = c.getDeclaredField(vars[i]);
                           }
                           catch (NoSuchFieldException e)
                           {
                              // get super class of the class so we can look up that way
                              c = c.getSuperclass();
                              SwdlLogger.error(FILE,
                                               "Field to not found try super class =" +
                                               c.getName());
                           }
                        }
                        while ((c != null) && (varFld == null));

                        // type name of the field
                        String name = varFld.getType().toString();

                        try
                        {
                           // The field type is matched by its Class.toString() text. Primitives
                           // give "int", "long" and so on, and String gives "class
                           // java.lang.String". Fetched values are expected boxed for int,
                           // boolean, double and float. They are parsed from a String for byte,
                           // long and short. For char, the first character of toString() is used.
                           if (name.compareTo("int") == 0)
                                 varFld.setInt(this, (Integer) fetched[i]);

                           else if (name.compareTo("boolean") == 0)
                                 varFld.setBoolean(this, (Boolean) fetched[i]);

                           else if (name.compareTo("byte") == 0)
                                 varFld.setByte(this, Byte.parseByte((String) fetched[i]));

                           else if (name.compareTo("char") == 0)
                                 varFld.setChar(this, fetched[i].toString().charAt(0));

                           else if (name.compareTo("double") == 0)
                                 varFld.setDouble(this, (Double) fetched[i]);

                           else if (name.compareTo("float") == 0)
                           {
                              varFld.setFloat(this, (Float) fetched[i]);
                           }

                           else if (name.compareTo("long") == 0)
                                 varFld.setLong(this, Long.parseLong((String) fetched[i]));

                           else if (name.compareTo("short") == 0)
                                 varFld.setShort(this, Short.parseShort((String) fetched[i]));

                           else if (name.compareTo("class java.lang.String") == 0)
                           {
                              varFld.set(this, fetched[i]);
                           }

                           else
                           {
                              SwdlLogger.error(FILE,
                                               "Unable to detect data type of variable: " +
                                               vars[i] + " for IP " + apiParams.getDeviceIp());
                           }
                        }
                        catch (Exception e)
                        {
                           String errString = "Unable to update variable " + vars[i] +
                                              " with information received from the agent, for IP " +
                                              apiParams.getDeviceIp();
                           SwdlLogger.error(FILE, errString);
                        }
                     }
                     else // value is known, check for case where the fetched value does not match expected value
                     {
                        SwdlLogger.info(FILE,
                                        "timeElapsed, checking the value. message oid: " + oid[i] +
                                        " expected value: " + value[i] + " fetched value: " + fetched[i] +
                                        " for api code: " + ((SwdlTimerMsg) msg).getApi() + " for IP " +
                                        apiParams.getDeviceIp());
                        //check if value errored
                        if (null == fetched[i])
                        {
                           SwdlLogger.warn(FILE, "Null return value for IP " + apiParams.getDeviceIp());
                        }
                        else if (((Integer) fetched[i]).intValue() != ((Integer) value[i]).intValue())
                        {
                           // exempt the verIndex poll if the version index is acceptable
                           if (!(OIDStorage.compareOIDs(
                                    ".1.3.6.1.4.1.161.3.5.1.5.1.1", oid[i]) &&
                                 isVerIndexOK(((Integer) fetched[i]).intValue())))
                           {
                              // Get agent state and check if it is correct;
                              // a correct agent state accepts the mismatch
                              if ((((SwdlTimerMsg) msg).getApi() != 7) ||
                                    (checkAgentState(apiParams.getDeviceType(), oid, fetched, value) != 0))
                              {
                                 // For API 10, when called from postPrepareComplete() on the full
                                 // timer, a mismatch at slot i does not fail the API by itself.
                                 // The non-null slots after i decide it. The first later mismatch
                                 // clears apiSuccessful; a match sets it again. If no later slots
                                 // exist, the API counts as successful. Example: with three slots,
                                 // a mismatch at slot 0 and matches at slots 1 and 2 give success.
                                 if (apiCode[apiIndex] == 10 &&
                                       fromPostPrepare &&
                                       !((SwdlTimerMsg) msg).getIntervalTimer())
                                 {
                                    SwdlLogger.warn(FILE,
                                                    "timeElapsed, prepToInstall agent state not valid, " + "checking vlan, for IP " +
                                                    apiParams.getDeviceIp());

                                    // loop through oid values and see if the values
                                    // match expected values. if so, API is successful

                                    if (value.length > (i + 1))
                                    {
                                       i = (i + 1);
                                       while (i < value.length)
                                       {
                                          // make sure value has been specified.
                                          if (value[i] != null)
                                          {
                                             // compare value; any mismatch fails the API
                                             if (((Integer) fetched[i]).intValue() !=
                                                   ((Integer) value[i]).intValue())
                                             {
                                                SwdlLogger.info(FILE,
                                                                "timeElapsed, vlan fetched value does not match with expected value. message oid: " +
                                                                oid[i] + " expected value: " +
                                                                value[i] + " fetched value: " +
                                                                fetched[i] + " for IP " +
                                                                apiParams.getDeviceIp());

                                                // break out of loop, fetched value
                                                // do not match expected values, and
                                                // set apiSuccessful to "false"
                                                apiSuccessful = false;
                                                break;
                                             }
                                             else
                                             {
                                                SwdlLogger.info(FILE,
                                                                "timeElapsed, vlan fetched value does " +
                                                                "match with expected value. message oid: " +
                                                                oid[i] + " expected value: " + value[i] +
                                                                " fetched value: " + fetched[i] +
                                                                " api is considered successful for IP " +
                                                                apiParams.getDeviceIp());

                                                apiSuccessful = true;
                                             }
                                          }
                                          i++;
                                       }
                                    }
                                    // This leaves the value loop. The inner loop has already moved
                                    // i, so the for loop's own increment no longer matters. The
                                    // mismatch at the original slot is never reported as a failure
                                    // here.
                                    break;
                                 }

                                 SwdlLogger.info(FILE,
                                                 "timeElapsed, fetched value does not match with " +
                                                 "expected value. message oid: " + oid[i] +
                                                 " expected value: " + value[i] + " fetched value: " +
                                                 fetched[i] + " for IP " + apiParams.getDeviceIp());

                                 apiSuccessful = false;

                                 // get instance index so we can get the correct cause
                                 String instIndex = oid[i].substring(oid[i].lastIndexOf("."));
                                 SwdlLogger.info(FILE, "instance index " + instIndex);

                                 // check if transfer incomplete
                                 if (apiCode[apiIndex] == 6 &&
                                       ((Integer) fetched[i]).intValue() == 4)
                                 {
                                    // get cause from swdl table and put it into failure
                                    String cause = getCause(apiParams.getDeviceIp(), ".1.3.6.1.4.1.161.3.5.6.9.1.13" +
                                                            instIndex);

                                    SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);

                                    reason.setReasonErrorText(cause);

                                    SwdlLogger.error(FILE,
                                                     "timeElapsed, fetched value got " +
                                                     "transfer incomplete.  Interval polling stopped " +
                                                     "and TRANSFER_API failed.");

                                    apiSuccessful = false;
                                    apiFailed = true;
                                    break pollLoop;
                                 }
                                 // check if prepare incomplete or vlan failed
                                 else if ((apiCode[apiIndex] == 10) &&
                                       (((Integer) fetched[i]).intValue() == 7 || ((Integer) fetched[i]).intValue() == 4))
                                 {
                                    // get cause from swdl table and put it into failure
                                    String cause = getCause(apiParams.getDeviceIp(), ".1.3.6.1.4.1.161.3.5.6.9.1.13" +
                                                            instIndex);

                                    SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);

                                    reason.setReasonErrorText(cause);

                                    String errString = new String();
                                    if (((Integer) fetched[i]).intValue() == 7)
                                       errString = "prepare incomplete";
                                    else
                                       errString = "vlan failed";

                                    SwdlLogger.error(FILE,
                                                     "timeElapsed, fetched value got " +
                                                     errString +
                                                     " Interval polling stopped " +
                                                     "and PREP_TO_INSTALL_API failed.");

                                    apiSuccessful = false;
                                    apiFailed = true;
                                    break pollLoop;
                                 }

                                 // check if install incomplete
                                 else if (apiCode[apiIndex] == 11 && ((Integer) fetched[i]).intValue() == 10)
                                 {
                                    // get cause from swdl table and put it into failure
                                    String cause = getCause(apiParams.getDeviceIp(), ".1.3.6.1.4.1.161.3.5.6.9.1.13" +
                                                            instIndex);
                                    SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);

                                    reason.setReasonErrorText(cause);
                                    String errString = "install incomplete";

                                    SwdlLogger.error(FILE,
                                                     "timeElapsed, fetched value got " +
                                                     errString +
                                                     ". Interval polling stopped " +
                                                     "and INSTALL_API failed.");

                                    apiSuccessful = false;
                                    apiFailed = true;
                                    break pollLoop;
                                 }

                                 // check if restart incomplete
                                 if (apiCode[apiIndex] == 9 &&
                                       ((Integer) fetched[i]).intValue() == 13)
                                 {
                                    // get cause from swdl table and put it into failure
                                    String cause = getCause(apiParams.getDeviceIp(), ".1.3.6.1.4.1.161.3.5.6.9.1.13" +
                                                            instIndex);
                                    SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);

                                    reason.setReasonErrorText(cause);
                                    String errString = "restart incomplete";

                                    SwdlLogger.error(FILE,
                                                     "timeElapsed, fetched value got " +
                                                     errString +
                                                     ". Interval polling stopped " +
                                                     "and GO_API failed.");

                                    apiSuccessful = false;
                                    apiFailed = true;
                                    break pollLoop;
                                 }
                                 else if (apiCode[apiIndex] == 12)
                                 {
                                    if (((Integer) fetched[i]).intValue() == 4)
                                    {
                                       // get cause from swdl table and put it into failure
                                       String cause = getCause(apiParams.getDeviceIp(), ".1.3.6.1.4.1.161.3.5.6.7.1.5" +
                                                               instIndex);
                                       SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);

                                       reason.setReasonErrorText(cause);

                                       SwdlLogger.error(FILE,
                                                        "timeElapsed, fetched value got vlan " +
                                                        "failed. Interval polling stopped and " +
                                                        "VLAN_IT_API failed.");

                                       apiSuccessful = false;
                                       apiFailed = true;
                                       break pollLoop;
                                    }
                                    else if (((Integer) fetched[i]).intValue() == 7)
                                    {
                                       // check if vlan incomplete
                                       // get cause from swdl table and put it into failure
                                       String cause = getCause(apiParams.getDeviceIp(), ".1.3.6.1.4.1.161.3.5.6.7.1.5" +
                                                               instIndex);
                                       SwdlLogger.error(FILE, "Cause from swdl table is: " + cause);

                                       reason.setReasonErrorText(cause);

                                       SwdlLogger.error(FILE,
                                                        "timeElapsed, fetched value got vLanItIncomplete. " +
                                                        "Interval polling stopped " +
                                                        "and VLAN_IT_API failed.");

                                       apiSuccessful = false;
                                       apiFailed = true;
                                       break pollLoop;
                                    }
                                 }
                                 // After the first unforgiven mismatch, the remaining slots are
                                 // not checked in this pass.
                                 break;
                              }
                           }
                        }
                     }
                  } // End of loop to check received values

                  // not successful yet: wait and poll again
                  if (apiSuccessful == false && !((SwdlTimerMsg) msg).getIntervalTimer())
                  {
                     // Releasing the lock before sleeping lets other handlers take it between
                     // polls. The next pass locks again before it checks any values. Only this
                     // branch increments pollCount, so a full timer polls at most
                     // getPollingCountMax() times.
                     apiReport.unlock();
                     try
                     {
                        Thread.sleep(ApplParams.instance().getPollingInterval());
                        SwdlLogger.warn(FILE,
                                        "timeElapsed, api still not successful, " + "sleep for Polling interval time and poll again in api code: " +
                                        ((SwdlTimerMsg) msg).getApi());
                     }
                     catch (Exception e)
                     {
                        SwdlLogger.error(FILE, "timeElapsed, exception caught, exception = " + e + " for IP " + apiParams.getDeviceIp());
                     }

                     pollCount++;

                  }
                  else
                  {
                     SwdlLogger.info(FILE, "Break out pollCounting");
                     break;
                  }
               }
               else
               {
                  SwdlLogger.warn(FILE,
                                  "timeElapsed, trap received while SNMPget was executing, " +
                                  "stopping thread for IP=" + apiParams.getDeviceIp() +
                                  " for API Code= " + ((SwdlTimerMsg) msg).getApi() +
                                  ", apiIndex: " + apiIndex);
                  apiSuccessful = false;
                  break;
               }
            } // end of pollingCountMax loop

            if (apiSuccessful)
            {
               // A successful API 7 moves a task status of 0 to 2. Other task statuses are left as
               // they are.
               if ((apiReport.getTaskStatus() == 0)
                     && (apiCode[apiIndex] == 7))
               {
                  apiReport.setTaskStatus(2);
               }
               // create a heartbeat timer
               if (apiCode[apiIndex] == 4)
               {

                  // get operation id
                  int opId = SiteStateDB.getInstance().getOperationId(apiParams.getDeviceIp());

                  // The heartbeat timer created on API 4 stays in the instance field. It is the
                  // timer that a later API 9 success stores as unfinished.
                  heartBeatTimer = SwdlHeartBeatFactory.createHeartBeat(apiParams, this, opId);
                  SwdlLogger.info(FILE,
                                  "Creating HeartBeat Timer for IP " +
                                  apiParams.getDeviceIp() +
                                  " heartbeat timer is " +
                                  heartBeatTimer.toString());

               }

               // build up the unfinished heartbeat timer
               if (apiCode[apiIndex] == 9 && !apiParams.getPerformFinish())
               {
                  // These static slots are shared by all instances. The first API 9 success
                  // without performFinish fills the first slot. Later successes overwrite only the
                  // second slot.
                  if (unfinishedHBTimer == null)
                        unfinishedHBTimer = heartBeatTimer;
                  else
                        unfinishedHBTimer2 = heartBeatTimer;

                  SwdlLogger.info(FILE,
                                  "timeElapsed, Setting up unfinished HeartBeat Timer for IP " +
                                  apiParams.getDeviceIp() +
                                  " unfinished heartbeat is " +
                                  unfinishedHBTimer.toString() +
                                  " heartbeat timer is " +
                                  heartBeatTimer.toString());

                  // de-register for traps

                  try
                  {
                     SwdlLogger.info(FILE, "timeElapsed, de-registering for traps, for IP " +
                                     apiParams.getDeviceIp());
                     PnmSnmp.deregisterForTraps(this, InetAddress.getByName(apiParams.getDeviceIp()));
                  }
                  catch (UnknownHostException e)
                  {
                     SwdlLogger.error(FILE,
                                      "timeElapsed, exception on deregisterForTraps caught, exception = " +
                                      e + " for IP " + apiParams.getDeviceIp());
                  }
               }

               // The first success of API 10 hands off to postPrepareComplete() and reports
               // nothing here. It is reported from this branch only when fromPostPrepare is set.
               if (apiCode[apiIndex] == 10 && !fromPostPrepare)
               {
                  // release the lock before postPrepareComplete()
                  apiReport.unlock();
                  // The unlock() at the end of this method still runs after this call returns.
                  postPrepareComplete();
               }
               else
               {
                  apiReport.setApiStatus(2);
                  apiReport.setMsg(" Successful.");
                  // The reported software location is verIndex, which may have changed during
                  // polling.
                  apiReport.setSWLocation(verIndex);

                  SwdlLogger.info(FILE,
                                  "timeElapsed, the api was completed successfully. api = " +
                                  apiName[apiIndex] + "[" + apiIndex + "] for IP " + apiParams.getDeviceIp() +
                                  ", thread: " +
                                  Thread.currentThread().toString());
                  apiParams.getIpDevice().apiStateChange(apiReport);
               }
            }
            else if (apiFailed)
            {
               // A failure is reported only while the timer thread is still active. Both the task
               // status and the API status become 4, and the recorded cause is attached.
               if (timer.getThreadActive())
               {
                  // failed due to generic failure like transfer incomplete
                  // notify appropriate device adapter to update the status of the API and gui

                  SwdlLogger.error(FILE,
                                   "timeElapsed, the api failed. api = " + apiName[apiIndex] + " for IP " + apiParams.getDeviceIp());
                  apiReport.setReasonCode(reason);
                  // set task status to failed
                  apiReport.setTaskStatus(4);

                  apiReport.setApiStatus(4);
                  apiReport.setMsg(" Failed.");
                  apiParams.getIpDevice().apiStateChange(apiReport);
               }

            }
            else if (!apiFailed && !((SwdlTimerMsg) msg).getIntervalTimer())
            {
               if (timer.getThreadActive())
               {
                  // failed due to timeout
                  SwdlLogger.error(FILE,
                                   "timeElapsed, the api failed. api = " + apiName[apiIndex] + " for IP " + apiParams.getDeviceIp());
                  // set task status to failed
                  apiReport.setTaskStatus(4);

                  apiReport.setApiStatus(4);
                  apiReport.setMsg(" Failed.");
                  apiParams.getIpDevice().apiStateChange(apiReport);
               }
            }

         }

         else // cancelled expired time-out or message, msg is of no interest any more
         {
            // This time-out belongs to an API other than the current one. Outside simulator mode,
            // the message's API code is used as an index into apiName, so it must be a valid index
            // there.
            if (ApplParams.instance().getSimulatorMode() <= 0)
            {
               SwdlLogger
               .warn(
                     FILE,
                     "timeElapsed, irrelevant time-out called. Current api = "
                     + apiName[apiIndex] + " apiCode = "
                     + apiCode[apiIndex] + " But timeout for "
                     + apiName[((SwdlTimerMsg) msg).getApi()]
                                               + " msg apiCode = "
                                               + ((SwdlTimerMsg) msg).getApi()
                                               + " for IP " + apiParams.getDeviceIp());
            }
            else
            {

               SwdlLogger.warn(FILE,
                               "timeElapsed, irrelevant time-out called. Current api = " +
                                      apiName[apiIndex] + " apiCode = " + apiCode[apiIndex] +
                                      " msg apiCode = " + ((SwdlTimerMsg) msg).getApi() + " for IP " + apiParams.getDeviceIp());
            }
         }
      }
      else
      // irrelevant time-out
      {
         // No API is pending once apiIndex has passed the end of apiCode. As above, the
         // non-simulator log indexes apiName by the message's API code.
         if (ApplParams.instance().getSimulatorMode() > 0)
         {
            SwdlLogger.warn(FILE, "timeElapsed, irrelevant time-out called. Msg API: " +
                            ((SwdlTimerMsg) msg).getApi() + " apiIndex: " +
                            apiIndex + " for IP " + apiParams.getDeviceIp());
         }
         else
         {

            SwdlLogger.warn(FILE, "timeElapsed, irrelevant time-out called. Msg API: " +
                            ((SwdlTimerMsg) msg).getApi() + " " + apiName[((SwdlTimerMsg) msg).getApi()]
                                   + " apiIndex: " + apiIndex + " for IP " + apiParams.getDeviceIp());
         }
      }

      // This runs on every path except the refused-lock return. That includes paths that never
      // called lock(), such as a failed snmpGet or an apiIndex past the end. It also includes
      // paths that already released the lock at 540 or before postPrepareComplete(). unlock() must
      // therefore accept being called without a held lock.
      apiReport.unlock();

      SwdlLogger.info(FILE, "timeElapsed, end of timeout function");
   }

} // DefaultAPI
