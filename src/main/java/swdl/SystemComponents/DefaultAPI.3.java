package swdl.SystemComponents;

import java.util.Date;

import pnm.srvmgr.ServerManager;
import pnm.srvmgr.ServiceIsNotRunningException;
import pnm.srvmgr.TransferService;
import pnm.usrmgr.GeneralHashException;
import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;
import pnm.util.PnmTimerIF;
import swdl.Swdl;
import swdl.Util.BankSelection;
import swdl.Util.OIDStorage;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.nmaMgrConstants;
import swdl.Util.nmaSwdlConstants;
import swdl.Util.nmaVerConstants;

/**
 * Device API steps: version delete and transfer, the SNMP parameter setup for file transfers,
 * and the SFTP credential setup.
 */
public class DefaultAPI implements SwdlConstants, nmaMgrConstants, nmaVerConstants, nmaSwdlConstants, PnmTimerIF,
    ApiDeviceIF, PnmSnmpIF, WatchdogTmrIF {
  protected ApiParameters apiParams;
  protected ApiReport apiReport;
  protected int verIndex;
  // Kept as a string because it is appended to the OIDs of the snmp requests.
  protected String swdlIndex;
  protected int reqId;
  private static String FILE = "DefaultAPI.java";

  // ----------------------------------------------------------------------------

  /**
   * Asks the agent for the number of version entries; the response handler then sets the
   * admin status of the chosen version entry to invalid (2).
   */
  public void deleteVersionAPI() {
    final String methodName = "deleteVersionAPI, ";
    // Get the number of version entries
    final String nmaVerNumOfEntries[] = { ".1.3.6.1.4.1.161.3.5.1.3.0" };
    String message = methodName + "method started for device IP address = " + apiParams.getDeviceIp();
    SwdlLogger.info(FILE, message);

    apiReport.setApiString("Delete Version API for ");

    // -1 means the request could not be sent. The API fails at once with task and api status 4,
    // and the device is informed. Otherwise the result arrives later in the response handler.
    if ((reqId = PnmSnmp.snmpAsyncGet(apiParams.getDeviceIp(), nmaVerNumOfEntries, (byte) -96, this)) == -1) {
      SwdlLogger.error(FILE, methodName + "failed to send a get request on " + "nmaVerNumOfEntries" + " for "
          + apiParams.getDeviceIp() + " Request Id = " + reqId);
      apiReport.setTaskStatus(4);
      apiReport.setApiStatus(4);
      apiReport.setMsg(" Failed.");
      apiParams.getIpDevice().apiStateChange(apiReport);
    } else {
      // Both this line and the response handler log reqId - 1, so the send and the response KPI
      // lines carry the same id.
      SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString()
          + "| AsyncGet |ReqID=" + (reqId - 1) + "|");
      SwdlLogger.info(FILE, methodName + "Request Id = " + reqId + " Successfully sent a get request on "
          + "nmaVerNumOfEntries" + ".");
    }
  }

  protected void deleteVersionAPIResponseHandler(String oid[], String countRes[], int reqID) {
    final String METHOD = "deleteVersionAPIResponseHandler, ";
    SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString()
            + "| AsyncResponseGet |ReqID=" + (reqID - 1) + "|");
    String message = " deleteVersionAPIResponseHandler for " + "IP address = " + apiParams.getDeviceIp()
        + " Looking for version entry with Object Oid of " + apiParams.getDeviceTypeOid() + " and FileSetType of "
        + apiParams.getFileSetType() + " for req id = " + reqID;

    SwdlLogger.info(FILE, message);

    BankSelection bankSelectionMode;
    // The bank selection mode is only read for site subsystems; elsewhere the choice is always
    // automatic.
    if (SubSystemType.SS_SWDLSITE == apiParams.getIpDevice().getSubSystem().getSsType()) {
      bankSelectionMode = getSwApplicationInfo().getBankSelectionMode();
    } else {
      // Automatic selection outside site subsystems
      bankSelectionMode = BankSelection.AUTOMATIC;
    }

    // In a conversion, no table walk and no set request happen. The report below is still sent,
    // with verIndex set to Integer.MAX_VALUE.
    if ((SubSystemType.SS_SWDLSITE == apiParams.getIpDevice().getSubSystem().getSsType())
        && (4 == getSwApplicationInfo().getOpType())) {
      // Conversion: no version entry is deleted, the agent chooses where to put the new version.
      verIndex = Integer.MAX_VALUE;
      SwdlLogger.info(FILE, "Convertion: sending " + "INVALID_INDEX on transfer."
          + " Let agent figure out where to put new version.");
    } else {
      // Walk the version table to find which index to use in the transfer operation.
      // Preference: the same version as the one being transferred, then the first invalid entry,
      // the oldest present entry, the first transfered entry and, as a last resort, the in use entry.
      final String verTable[] = { ".1.3.6.1.4.1.161.3.5.1.5.1.1", ".1.3.6.1.4.1.161.3.5.1.5.1.2",
          ".1.3.6.1.4.1.161.3.5.1.5.1.3", ".1.3.6.1.4.1.161.3.5.1.5.1.4", ".1.3.6.1.4.1.161.3.5.1.5.1.5",
          ".1.3.6.1.4.1.161.3.5.1.5.1.6", ".1.3.6.1.4.1.161.3.5.1.5.1.7", ".1.3.6.1.4.1.161.3.5.1.5.1.8",
          ".1.3.6.1.4.1.161.3.5.1.5.1.9", ".1.3.6.1.4.1.161.3.5.1.5.1.10", ".1.3.6.1.4.1.161.3.5.1.5.1.11",
          ".1.3.6.1.4.1.161.3.5.1.5.1.12", ".1.3.6.1.4.1.161.3.5.1.5.1.13", ".1.3.6.1.4.1.161.3.5.1.5.1.14",
          ".1.3.6.1.4.1.161.3.5.1.5.1.15", ".1.3.6.1.4.1.161.3.5.1.5.1.16", ".1.3.6.1.4.1.161.3.5.1.5.1.17",
          ".1.3.6.1.4.1.161.3.5.1.5.1.18", ".1.3.6.1.4.1.161.3.5.1.5.1.19", ".1.3.6.1.4.1.161.3.5.1.5.1.20",
          ".1.3.6.1.4.1.161.3.5.1.5.1.21", ".1.3.6.1.4.1.161.3.5.1.5.1.22", ".1.3.6.1.4.1.161.3.5.1.5.1.23" };

      final String verTableRes[] = new String[23]; // new for snmpGetNext
      final Object[] verTableRetVal = new Object[23]; // new for snmpGetNext
      // Time stamp of the oldest present entry found so far.
      int presentTime = (int) (new Date().getTime() / 1000L);
      int indexForPresentVer = -1;
      int indexForInUseVer = -1;
      int indexForTransferedVer = -1;
      int indexForInValidVer = -1;
      int indexForSameVer = -1;
      int indexForBank1Ver = -1;
      int indexForBank2Ver = -1;
      verIndex = -1;
      // On null results, the method returns before the location is set or any report reaches the
      // device.
      if (null == countRes) {
        SwdlLogger.warn(FILE, "Null results for IP address = " + apiParams.getDeviceIp() + " for req id = " + reqID);
        return;
      }
      // The loop runs once per entry reported by the agent, with one snmpGetNext each. countRes[0]
      // must parse as an integer. With a count of 0, no entry is examined and the agent gets to
      // choose the index.
      for (int l = 0; l < new Integer(countRes[0]).intValue(); l++) {
        // A non-zero result ends the walk early. The choice below then uses only the entries read
        // so far.
        if (PnmSnmp.snmpGetNext(apiParams.getDeviceIp(), verTable, verTableRes, verTableRetVal) != 0) {
          SwdlLogger
              .error(FILE, METHOD + "unable to send snmpGetNext request for nmaVerTable for " + apiParams.getDeviceIp());
          break;
        }
        SwdlLogger.debug(FILE, METHOD + "looping to find same version or either first invalid, last present, "
                             + "transfered or in use entry in verTable. Index " + l
                             + " Number of entries: " + new Integer(countRes[0]));
        SwdlLogger.debug(FILE, "Oid " + verTableRetVal[3]  + " FileSetType " + verTableRetVal[22] );
        // Only entries of this device type and fileset type, not on the test bank (1) and with status 6
        if (OIDStorage.compareOIDs(apiParams.getDeviceTypeOid(), verTableRetVal[3].toString(), 10)
            && ((Integer) verTableRetVal[22]).intValue() == apiParams.getFileSetType()
            && ((Integer) verTableRetVal[5]).intValue() != 1
            && ((Integer) verTableRetVal[6]).intValue() == 6) {
          SwdlLogger.info(FILE,METHOD + "version is " + Swdl.oct2Dis((String)verTableRetVal[2]) + "apiParams version is " + apiParams.getVersion());
          if (((Integer) verTableRetVal[5]).intValue() == 2) {
            SwdlLogger.debug(FILE, METHOD + "bank1 version entry found.");
            if (indexForBank1Ver == -1) {
              indexForBank1Ver = (Integer) verTableRetVal[0];
            }
          } else if (((Integer) verTableRetVal[5]).intValue() == 3) {
            SwdlLogger.debug(FILE, METHOD + "bank2 version entry found.");
            if (indexForBank2Ver == -1) {
              indexForBank2Ver = (Integer) verTableRetVal[0];
            }
          }

          if (Swdl.oct2Dis((String) verTableRetVal[2]).equals(apiParams.getVersion())) {
            SwdlLogger.warn(FILE, METHOD + "Same Version entry found.");
            if (indexForSameVer == -1) {
              // do this only for the first version
              indexForSameVer = (Integer) verTableRetVal[0];
            }
          }

          if (((Integer) verTableRetVal[12]).intValue() == 1) {
            SwdlLogger.debug(FILE, METHOD + "OP_STATUS_INVALID entry found.");
            if (indexForInValidVer == -1) {
              // do this only in first version found
              indexForInValidVer = (Integer) verTableRetVal[0];
            }
          } else if (((Integer) verTableRetVal[12]).intValue() == 2) {
            SwdlLogger.debug(FILE, METHOD + "OP_STATUS_PRESENT entry found.");
            // Find the OLDEST present entry
            if ((indexForPresentVer == -1) || (presentTime > ((Integer) verTableRetVal[21]).intValue())) {
              indexForPresentVer = (Integer) verTableRetVal[0];
              presentTime = (Integer) verTableRetVal[21];
            }
          } else if (((Integer) verTableRetVal[12]).intValue() == 4) {
            SwdlLogger.debug(FILE, METHOD + "VER_OP_STATUS_TRANSFERED entry found.");
            if (indexForTransferedVer == -1) {
              // Do this only for the first transferring version
              indexForTransferedVer = (Integer) verTableRetVal[0];
            }
          } else if (((Integer) verTableRetVal[12]).intValue() == 3) {
            SwdlLogger.debug(FILE, METHOD + "OP_STATUS_INUSE entry found.");
            // Do this every time when we see an inuse state so the last one is kept
            indexForInUseVer = (Integer) verTableRetVal[0];
          }
        }
        // Continue the walk from the OIDs just returned
        System.arraycopy(verTableRes, 0, verTable, 0, verTableRes.length);
      }
      SwdlLogger.info(FILE, "Calculating index for bank selection mode: " + bankSelectionMode);

      // A fixed bank mode uses the first matching entry found on that bank.
      if (BankSelection.BANK_1 == bankSelectionMode) {
        verIndex = indexForBank1Ver;
        SwdlLogger.info(FILE, "Trying to use the bank1 version entry (bank1 selection mode)");
      } else if (BankSelection.BANK_2 == bankSelectionMode) {
        verIndex = indexForBank2Ver;
        SwdlLogger.info(FILE, "Trying to use the bank2 version entry (bank2 selection mode)");
      }

      // This block is reached in automatic mode, and also when the chosen bank has no matching
      // entry (its index is still -1). The checks run in a fixed order: same version, first
      // invalid, oldest present, first transfered, last in use. Each check fills verIndex only if
      // it is still -1, so an earlier hit is never overwritten.
      if ((BankSelection.AUTOMATIC == bankSelectionMode) || (verIndex == -1)) {
        if (indexForSameVer != -1) {
          verIndex = indexForSameVer;
          SwdlLogger.info(FILE, "Trying to use the same name version entry");
        }

        if ((verIndex == -1) && (indexForInValidVer != -1)) {
          verIndex = indexForInValidVer;
          SwdlLogger.info(FILE, "Trying to use the invalid index version entry");
        }

        if (verIndex == -1) {
          verIndex = indexForPresentVer;
          SwdlLogger.info(FILE, "Trying to use the oldest present version entry");
        }

        if (verIndex == -1) {
          verIndex = indexForTransferedVer;
          SwdlLogger.info(FILE, "Trying to use the transfered version entry");
        }

        if (verIndex == -1) {
          verIndex = indexForInUseVer;
          SwdlLogger.info(FILE, "Trying to use the inUse version entry");
        }
      }

      // Integer.MAX_VALUE is the "agent chooses" value. It is carried in verIndex into
      // setGeneralFtpParameters, where it is sent as the version index of the transfer.
      if (verIndex == -1) {
        // No entry found, the agent chooses the index
        verIndex = Integer.MAX_VALUE;
        SwdlLogger.warn(FILE, "Did not find an " + "index to delete, sending INDEX_NOT_INITIALIZED on transfer."
            + " Let agent figure out where to put new version.");
      } else {
        // A version entry was found, set its admin status to invalid
        final String verTableSet[] = { ".1.3.6.1.4.1.161.3.5.1.5.1.14." + verIndex, };
        final byte[] verTypeSet = { 2, };
        final String[] verValSet = { "2", };
        int failCode;

        // On success, only the api status changes; the task status is left as it was.
        if ((failCode = PnmSnmp.snmpSet(apiParams.getDeviceIp(), verTableSet, verTypeSet, verValSet)) == 0) {
          SwdlLogger.info(FILE, METHOD + "DELETE VERSION API was " + "successful.");
          apiReport.setApiStatus(2);
          apiReport.setMsg(" Successful.");
        } else {
          SwdlLogger.error(FILE, METHOD + "unable to send a set request " + "on " + "nmaVerAdminStatus" + " for "
              + apiParams.getDeviceIp() + " SNMP failCode = " + failCode);
          setReasonCode( failCode, ".1.3.6.1.4.1.161.3.5.1.5.1.16." +  verIndex, "version", "SNMP Set operation failed.");
          apiReport.setTaskStatus(4);
          apiReport.setApiStatus(4);
          apiReport.setMsg(" Failed.");
        }
      }
    }
    // The operation type is only known for site subsystems
    int opType = 1;
    if (SubSystemType.SS_SWDLSITE == apiParams.getIpDevice().getSubSystem().getSsType()) {
      opType = getSwApplicationInfo().getOpType();
    }
    SwdlLogger.info(FILE, "Chosen version index: " + verIndex + " for bank selection: " + bankSelectionMode
                    + " and operation type: " + opType + "[IP:" + apiParams.getDeviceIp() + "]");

    // The location is reported in every path that reaches here: a found index, Integer.MAX_VALUE,
    // or the index whose set request failed.
    apiReport.setSWLocation(verIndex);
    apiParams.getIpDevice().apiStateChange(apiReport);

  }

  /**
   * The reason code is built from the current verIndex. The API is failed with task and api status
   * 4.
   */
  protected void deleteVersionAPIErrorHandler(int failCode, int reqID) {
    String message = "deleteVersionAPIErrorHandler for " + "device IP address = " + apiParams.getDeviceIp()
        + " failCode = " + failCode;
    SwdlLogger.error(FILE, message);
    setReasonCode(failCode, ".1.3.6.1.4.1.161.3.5.1.5.1.16." +  verIndex, "version", null);
    apiReport.setTaskStatus(4);
    apiReport.setApiStatus(4);
    apiReport.setMsg(" Failed.");
    apiParams.getIpDevice().apiStateChange(apiReport);
  }

  /**
   * This mirrors deleteVersionAPI: it sends an asynchronous get for the number of swdl entries and
   * fails at once if the request cannot be sent.
   */
  public void transferAPI() {
    final String METHOD = "transferAPI, ";
    final String oids[] = { ".1.3.6.1.4.1.161.3.5.6.8.0" };
    String message = "transferAPI started for device IP address = " + apiParams.getDeviceIp();
    SwdlLogger.info(FILE, message);

    apiReport.setApiString("Transfer API for ");

    if ((reqId = PnmSnmp.snmpAsyncGet(apiParams.getDeviceIp(), oids, (byte) -96, this)) == -1) {
      SwdlLogger.error(FILE, METHOD + "failed to send the get request on " + "nmaSwdlNumOfEntries" + " for "
          + apiParams.getDeviceIp() + " Request Id = " + reqId);
      apiReport.setTaskStatus(4);
      apiReport.setApiStatus(4);
      apiReport.setMsg(" Failed.");
      apiParams.getIpDevice().apiStateChange(apiReport);
    } else {
      SwdlLogger.debug(FILE, "KPI: |" + apiParams.getDeviceIp() + "|" + apiReport.getApiString()
          + "| AsyncGet |ReqID=" + (reqId - 1) + "|");
      SwdlLogger.info(FILE, METHOD + "Request Id = " + reqId + " Successfully sent a get request on "
          + "nmaSwdlNumOfEntries" + ".");
    }
  }

  /**
   * A null apiString keeps the api string already in the report.
   */
  private void triggerApiStateChange(int failCode, String apiString, String msg) {
    setReasonCode( failCode, ".1.3.6.1.4.1.161.3.5.6.9.1.13." +  swdlIndex, "swdl", "SNMP Set operation failed.");
    apiReport.setTaskStatus(4);
    apiReport.setApiStatus(4);
    if (apiString != null) {
      apiReport.setApiString(apiString);
    }
    apiReport.setMsg(msg);
    apiParams.getIpDevice().apiStateChange(apiReport);
  }

  /**
   * oids, values and types must stay aligned by position. Types are 4 for the string values and 2
   * for the numeric ones. verIndex must already be set by the delete version step, since it is
   * sent as the last value. The time stamp is in seconds, cast to int.
   */
  private int setGeneralFtpParameters() {
    Date date = new Date();
    final String oids[] = { ".1.3.6.1.4.1.161.3.5.6.9.1.5." + swdlIndex, ".1.3.6.1.4.1.161.3.5.6.9.1.6." + swdlIndex,
        ".1.3.6.1.4.1.161.3.5.6.9.1.7." + swdlIndex, ".1.3.6.1.4.1.161.3.5.6.9.1.8." + swdlIndex,
        ".1.3.6.1.4.1.161.3.5.6.9.1.10." + swdlIndex, ".1.3.6.1.4.1.161.3.5.6.9.1.14." + swdlIndex,
        ".1.3.6.1.4.1.161.3.5.6.9.1.15." + swdlIndex, ".1.3.6.1.4.1.161.3.5.6.9.1.2." + swdlIndex };
    final String values[] = { Swdl.dis2IP(apiParams.getDepotIp()), String.valueOf(apiParams.getDepotPort()),
        apiParams.getDepotPath(), String.valueOf(apiParams.getFilesetIndex()),
        String.valueOf(apiParams.getXferTotalUnit()), "1", String.valueOf((int) (date.getTime() / 1000L)),
        String.valueOf(verIndex)};
    // The xferTotalUnit value is set here but is not shown in the log lines below.
    final byte[] types = { 4, 2, 4, 2, 2, 2, 2, 2 };
    SwdlLogger.info(FILE, "Transferring started for ip: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.5" + "." + swdlIndex + " port: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.6" + "." + swdlIndex + " path: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.7" + "." + swdlIndex + " filesetIndex: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.8" + "." + swdlIndex + " direction: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.14" + "." + swdlIndex + " date: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.15" + "." + swdlIndex + " verIndex: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.2" + "." + swdlIndex + " swdlIndex: " + swdlIndex);
    SwdlLogger.info(FILE, "With values of ip: "
                    + apiParams.getDepotIp() + " port: "
                    + apiParams.getDepotPort() + " path: "
                    + apiParams.getDepotPath() + " filesetIndex: "
                    + apiParams.getFilesetIndex() + " direction: "
                    + "1" + " verIndex: "
                    + verIndex);
    return PnmSnmp.snmpSet(apiParams.getDeviceIp(), oids, types, values);
  }

  private int setFtpSlkRelatedParameters() {
    final String oids[] = { ".1.3.6.1.4.1.161.3.5.6.9.1.18." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.9.1.19." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.9.1.20." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.9.1.21." + swdlIndex };
    // The SLK transfer reuses the main depot path, with the SLK depot's own address and port.
    final String values[] = { Swdl.dis2IP(apiParams.getSlkdepotIP()),
                              String.valueOf(apiParams.getSlkdepotPort()),
                              apiParams.getDepotPath(),
                              String.valueOf(apiParams.get_OpType()) };
    final byte[] types = { 4,
                           2,
                           4,
                           2};
    SwdlLogger.info(FILE, "Transferring SLK started for ip: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.18" + "." + swdlIndex + " port: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.19" + "." + swdlIndex + " path: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.20" + "." + swdlIndex + " slk_op_type: "
                    + ".1.3.6.1.4.1.161.3.5.6.9.1.21" + "." + swdlIndex);
    SwdlLogger.info(FILE, "With values of ip: "
                    + apiParams.getSlkdepotIP() + " port: "
                    + apiParams.getSlkdepotPort() + " path: "
                    + apiParams.getDepotPath() + " slk_op_type: "
                    + apiParams.get_OpType());
    return PnmSnmp.snmpSet(apiParams.getDeviceIp(), oids, types, values);
  }

  public int setSftpParameters() {
    final String[] oids = { ".1.3.6.1.4.1.161.3.5.6.18.1.2." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.18.1.3." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.18.1.4." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.18.1.5." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.18.1.6." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.18.1.7." + swdlIndex,
                            ".1.3.6.1.4.1.161.3.5.6.18.1.8." + swdlIndex };

    // The secure flags mark positions 3 and 6, the two password values, and must move with them if
    // the arrays change.
    boolean[] secure = {false, false, false, true, false, false, true};
    final String algoType = "1";
    String fingerprint = null;

    try {
      fingerprint = ServerManager.fingerprintToString(
              ServerManager.getInstance().getServerFingerprint(TransferService.TransferMode.SECURE));
    } catch (ServiceIsNotRunningException e) {
      // server is not running, so there is no fingerprint
      SwdlLogger.error(FILE, "Server is not running, thus fingerprint cannot be generated.");
    } catch (GeneralHashException e) {
      // there was an hashing error when generating fingerprint
      SwdlLogger.error(FILE, "General hash error occured, fingerprint cannot be generated.");
    }

    // fingerprint stays null when the server is not running or hashing fails, and the set request
    // is still sent with that null value.
    final Object[] values = { algoType,
                              fingerprint,
                              apiParams.getSftpUserName(),
                              apiParams.getSftpPassword(),
                              fingerprint,
                              apiParams.getSftpUserName(),
                              apiParams.getSftpPassword() };

    byte[] types = { 2,
                     4,
                     4,
                     4,
                     4,
                     4,
                     4 };
    SwdlLogger.info(FILE, "Setting nmaSwdlXferCredTable, " +
                          "nmaSwdlXferCredAlgoType: " + algoType +
                          ", user: " + apiParams.getSftpUserName() +
                          ", slkUser: " + apiParams.getSftpUserName());
    int snmpSet = PnmSnmp.snmpSet(apiParams.getDeviceIp(), oids, types, values, secure);
    // The password is cleared whatever the set result is. A later call therefore sends a null
    // password unless it is set again.
    apiParams.setSftpPassword(null);
    return snmpSet;
  }

}
