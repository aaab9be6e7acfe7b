/*
 * Turns download, install and change-VLAN requests into Operation objects, each holding one Job
 * and its transactions, and registers them with OperationsManager. The outcome of each request is
 * reported as a CreateOperationStatus event. The site-based createOperation builds at once from a
 * SiteStateDB site. The IP-based createOperation starts an asynchronous subsystem build and parks
 * its OperationData in pendingBuildRequests under the returned request id; buildRequestComplete
 * later takes it out and, on success, builds against the single device found by IP. Session flags
 * are checked before building, with dialogs owned by defaultFrame, and cancel availability is
 * pushed to the operation's MultisiteAdapter after every build attempt.
 */
package swdl.Bridge;

import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import pnm.srvmgr.TransferService;
import pnm.ui.UIConstants;
import pnm.ui.UIDialog;
import pnm.util.PnmEvent;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.CreateOperationStatus;
import swdl.Bridge.events.OperationStatusEvent;
import swdl.Bridge.request.RequestStatus;
import swdl.Gui.MainDownloadWindow;
import swdl.Gui.Multisite.ILogService;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.ProgressUpdateGuiPacket;
import swdl.Operations.Job;
import swdl.Operations.Operation;
import swdl.Operations.OperationsManager;
import swdl.RSBuilder.RSBuilderCallbackIF;
import swdl.RSBuilder.RSBuilderException;
import swdl.RSBuilder.SingleDeviceBuilderIF;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Transactions.DoChangeVlan;
import swdl.Transactions.DoInstall;
import swdl.Transactions.DoTransfer;
import swdl.Util.OperationType;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/*************************************************************************************************

 Class Name: CreateOpController

 Class Description: Builds download, install and change VLAN operations and hands them to the
 operations manager.

 *************************************************************************************************/

public class CreateOpController implements SwdlConstants, RSBuilderCallbackIF {

  /**
   * Holds one request's parameters from createOperation until buildOperation runs, either straight
   * away or after a builder callback. numberOfReadySites counts successful callbacks and is
   * compared with numberOfSitesInOperation to decide when to build.
   */
  private class OperationData {
    public String ipAddress;
    public int operationId;
    public OperationType operationType;
    public int numberOfSitesInOperation;
    public int numberOfReadySites;
    public String ssType;
    public int[] zoneIdList;
    public int[] siteIdList;

    public List<DeviceTypeConstantInformation> devTypes;
    public SWComponent[] versionOfFilesets;
    public TransferService.TransferMode transferMode;
  }

  /**
   * Source tag passed to every SwdlLogger call in this class.
   */
  private static final String FILE = "CreateOpController.java";
  private static CreateOpController instance = null;
  /**
   * Maps a builder request id to the data of the request waiting on it. Every access also locks
   * the table itself, on top of the synchronized methods.
   */
  private final Hashtable<Integer, OperationData> pendingBuildRequests;
  /**
   * Owner frame for the dialogs shown by doInSessionChecks; the constructor gives it the download
   * logo as its icon.
   */
  private final JFrame defaultFrame = new JFrame();

  private CreateOpController() {
    pendingBuildRequests = new Hashtable<>();

    // Set chooser windows icon
    ImageIcon swdlLogo = new ImageIcon(UIConstants.IMAGES_DIR + "sw_download_256.png");
    defaultFrame.setIconImage(swdlLogo.getImage());
  }

  /**
   * Creates the controller on the first call and returns that same object on every later call.
   */
  public static CreateOpController instance() {
    if (instance == null) {
      instance = new CreateOpController();
    }
    return instance;
  }

  /**
   * Only starts the subsystem build; the Operation is built later in buildRequestComplete. Returns
   * 1 once the build request has been stored, or 0 after sending an error event.
   */
  public synchronized int createOperation(final String aSsType,
                                          final int aOperationId,
                                          final String aIpAddress,
                                          final List<DeviceTypeConstantInformation> aDevType,
                                          final SWComponent[] aVersionOfFilesets,
                                          final OperationType aOpType,
                                          final TransferService.TransferMode transferMode) {

    // Only the first device type is logged, and an empty list logs an empty string.
    SwdlLogger.info(FILE,
        "Inside createOperation for a Single Device Mode Swdl operation with - IP = " + aIpAddress
            + " device type " + (aDevType.stream().findFirst()
            .map(DeviceTypeConstantInformation::getDeviceTypeString).orElse("")) + " and opId = "
            + aOperationId);

    OperationData requestData = new OperationData();
    requestData.transferMode = transferMode;
    requestData.operationId = aOperationId;
    requestData.operationType = aOpType;
    requestData.ssType = aSsType;

    // Each device type needs exactly one fileset. For example, two device types with one fileset
    // send reason 1 and return 0 before anything is stored or built.
    if (aDevType.size() != aVersionOfFilesets.length) {
      PnmEventDistributor.generateEvent(this.createErrorEvent(aOperationId, 1),
          SiteStateMgrFactory.getSiteStateMgr(aOperationId));
      return 0;
    }

    requestData.versionOfFilesets = aVersionOfFilesets;
    requestData.devTypes = aDevType;

    // A single site is expected, so the first SUCCESSFUL callback reaches the count and triggers
    // the build.
    requestData.numberOfSitesInOperation = 1;
    requestData.numberOfReadySites = 0;

    requestData.ipAddress = aIpAddress;

    // The builder comes from the first device type, or from NO_DEVICE when the list is empty. This
    // object is passed in as its callback, so results arrive in buildRequestComplete.
    SingleDeviceBuilderIF builder = aDevType.stream().findFirst()
        .orElse(DeviceTypeConstantInformation.NO_DEVICE).getSingleDeviceBuilder(
            aIpAddress, this);
    try {
      SwdlLogger.info(FILE,
          "Building an Single Device Mode Swdl Subsystem with IP Address " + aIpAddress
              + " and for device type " + (aDevType.stream().findFirst()
              .map(DeviceTypeConstantInformation::getDeviceTypeString).orElse("")) + " . \n");
      // The build is started and its data stored under the same table lock that
      // buildRequestComplete takes to remove it. A callback on another thread therefore finds the
      // entry.
      synchronized (this.pendingBuildRequests) {
        int requestId = builder.buildSingleSystem();
        SwdlLogger.info(FILE,
            "Building an Single Device Mode Swdl Subsystem started with requestId " + requestId);
        this.pendingBuildRequests.put(requestId, requestData);
        System.out.print("Request ID " + requestId + " put into the hashtable\n");
      }
    } catch (RSBuilderException e) {
      // A failed build start sends reason 5 and returns 0 with nothing stored.
      SwdlLogger.error(FILE, e.toString());
      PnmEventDistributor.generateEvent(
          this.createErrorEvent(requestData.operationId, 5),
          SiteStateMgrFactory.getSiteStateMgr(requestData.operationId));

      return 0;
    }
    // Cancel availability is set as soon as the request is stored, before the build result is
    // known.
    MultisiteAdapterFactory.getMultiSiteAdapter(
            requestData.operationId)
        .setCancelOperationAvailable(isCancelOperationAvailable(requestData));
    return 1;
  }

  /**
   * Looks up the site by zone, site and subsite, then builds the Operation synchronously. It
   * returns 1 whenever the size check passes, and later build failures are reported only through
   * events.
   */
  public synchronized int createOperation(final String aSsType,
                                          final int aOperationId,
                                          final int aZoneId,
                                          final int aSiteId,
                                          final int aSubsiteId,
                                          final List<DeviceTypeConstantInformation> aDevTypes,
                                          final SWComponent[] aVersionOfFilesets,
                                          final OperationType aOpType,
                                          final TransferService.TransferMode transferMode) {

    int subsiteNumber = aSubsiteId;
    // The site may be null; buildOperation turns that into reason 8.
    Site siteToBuild = SiteStateDB.getInstance().getSite(aZoneId, aSiteId, subsiteNumber);
    SwdlLogger.info(FILE, "Inside createOperation with - Op Id " + aOperationId + "ZoneId " + aZoneId
        + "SiteId " + aSiteId);

    OperationData requestData = new OperationData();
    requestData.transferMode = transferMode;

    requestData.operationId = aOperationId;
    requestData.operationType = aOpType;
    requestData.ssType = aSsType;

    // Same one-to-one rule as the IP variant: a mismatch sends reason 1 and returns 0 without
    // building.
    if (aDevTypes.size() != aVersionOfFilesets.length) {
      PnmEventDistributor.generateEvent(this.createErrorEvent(aOperationId, 1),
          SiteStateMgrFactory.getSiteStateMgr(aOperationId));
      return 0;
    }

    requestData.versionOfFilesets = aVersionOfFilesets;
    requestData.devTypes = aDevTypes;

    // build
    buildOperation(requestData, siteToBuild);

    return 1;
  }

  /**
   * Builds a CHANGE_VLAN Operation whose single Job carries one DoChangeVlan for the given
   * devices, registers it, and sends a success event carrying a progress packet. Returns 1 on
   * success and 0 on failure.
   */
  public int createChangeVlanOperation(final int aOpId,
                                       final String aSSType,
                                       final int aZoneId,
                                       final int aSiteId,
                                       final int aSubsiteId,
                                       final Device[] aDevices) {

    // The subsystem type only picks the log text here; the site lookup below uses zone, site and
    // subsite in both cases.
    if (aSSType.equals("ServiceShopWindow")) {
      SwdlLogger.info(FILE,
          "Inside createChangeVlanOperation for a Single Device Mode Swdl operation with opId = "
              + aOpId);
    }
    else {
      SwdlLogger.info(FILE, "Inside createChangeVlanOperation with - Op Id " + aOpId + "ZoneId "
          + aZoneId + "SiteId " + aSiteId);
    }
    Operation operation = new Operation(aOpId, OperationType.CHANGE_VLAN);

    // The following is responsible for finding and returning the subsystem specified by
    // ZoneID/SiteID/etc.
    final Site siteToBuild = SiteStateDB.getInstance().getSite(aZoneId, aSiteId, aSubsiteId);

    // Validate that we found the subsystem and do the needful if not
    if (siteToBuild == null) {
      // Unlike the other error paths, this one sends its event to SwdlBridge rather than to the
      // operation's site state manager.
      PnmEventDistributor.generateEvent(this.createErrorEvent(aOpId, 7),
          SwdlBridge.instance());

      return 0;
    }

    // Get the subsystem
    final SubSystem ssystem = siteToBuild.getSubSystem();
    // The Job is added as the Operation's target before the transaction is attached to it.
    final Job newJob = new Job(operation, siteToBuild);
    final Vector<Job> jobsToAdd = new Vector<>();
    jobsToAdd.addElement(newJob);
    operation.addTargets(jobsToAdd);

    newJob.addTransaction(new DoChangeVlan(aOpId, newJob, aDevices));

    // If OperationsManager refuses the Operation, reason 7 goes to SwdlBridge and 0 is returned.
    if (!OperationsManager.instance().addOperation(operation)) {
      PnmEventDistributor.generateEvent(this.createErrorEvent(aOpId, 7),
          SwdlBridge.instance());

      return 0;
    }

    SwdlLogger.info(FILE,
        "createChangeVlanOperation, Subsystem has been confirmed and operation will now continue");

    ProgressUpdateGuiPacket prog = null;

    // The packet carries the operation id, the subsystem, the devices and the fixed value 18.
    prog = new ProgressUpdateGuiPacket(SiteStateMgrFactory.getSiteStateMgr(aOpId), new Object[] {aOpId},
        aOpId, 18, ssystem, null, aDevices);

    SwdlLogger.info(FILE,
        "createChangeVlanOperation, Progress Update window built and contacting bridge class");

    // Success events put 1 in the second slot and the progress packet in the third. Error events
    // from createErrorEvent put 0 there, followed by the reason.
    PnmEventDistributor.generateEvent(new CreateOperationStatus("CreateOperationStatus",
        new Object[] {aOpId, 1, prog}), SiteStateMgrFactory.getSiteStateMgr(aOpId));

    return 1;
  }

  /*************************************************************************************************
   * helper function to create an error status CreateOperation event.
   *
   * @param aOperationId the operation id of the operation.
   * @param aReason      the error code.
   * @return the event having the error code in question.
   */
  private PnmEvent createErrorEvent(final int aOperationId, final int aReason) {
    // Logs the failure and builds an event whose payload is {operationId, 0, reason}. The caller
    // chooses where to send it.
    SwdlLogger.error(FILE,
        "Error creating operation :" + aOperationId + " and Error Code :" + aReason);
    // Create and send error message to bridge
    return new CreateOperationStatus("CreateOperationStatus",
        new Object[] {aOperationId, 0, aReason});
  }

  /*************************************************************************************************
   * @param aData OperationData
   */
  private void buildOperation(OperationData aData, Site siteToBuild) {
    // Runs its steps in a fixed order: check the site, check session flags, attach transactions by
    // operation type, register, then send success. Once OK turns false, every later step is
    // skipped, so at most one error event is sent. The adapter update at the end runs either way.
    SwdlLogger.info(FILE, "Inside buildOperation with opId :" + aData.operationId);
    boolean OK = true;

    // Create an operation to start with
    final Operation operation = new Operation(aData.operationId, aData.operationType);
    Vector<Job> jobsToAdd;
    Job newJob;

    // A missing site or subsystem fails with reason 8. zoneIdList and siteIdList are null-checked because,
    // when unset, the log shows empty text instead.
    if (siteToBuild == null || siteToBuild.getSubSystem() == null) {
      SwdlLogger.error(FILE,
          "COC_BO1: No such SubSystem :" + (aData.zoneIdList == null ? "" : aData.zoneIdList[0])
              + " " + (aData.siteIdList == null ? "" : aData.siteIdList[0]));
      // Create and send error message to bridge
      PnmEventDistributor.generateEvent(
          this.createErrorEvent(aData.operationId, 8),
          SiteStateMgrFactory.getSiteStateMgr(aData.operationId));

      OK = false;
    }
    else {
      // The transfer mode is written to the subsystem before the session check, so it stays set
      // even if a later step fails.
      siteToBuild.getSubSystem().setTransferMode(aData.transferMode);
    }

    // If its an single device Mode Swdl operation don't perform any checks
    if (OK) {
      // Any subsystem type other than exactly "ServiceShopWindow" goes through the session check.
      if (aData.ssType.compareTo(
          "ServiceShopWindow") != 0) {
        // doInSessionChecks can show blocking dialogs and may ask the user to override flags
        // before returning.
        if (this.doInSessionChecks(siteToBuild.getSubSystem()) == 0) {
          SwdlLogger.warn(FILE,
              "COC_BO2: Subsystem insession flags set has failed, operation will not continue");
          // Create and send error message to bridge
          PnmEventDistributor.generateEvent(
              this.createErrorEvent(aData.operationId, 12),
              SiteStateMgrFactory.getSiteStateMgr(aData.operationId));

          OK = false;
        }
      }
      else {
        SwdlLogger.info(FILE,
            "Skipping in session check for an Single Device Mode Swdl operation");
      }
    }

    if (OK) {
      SwdlLogger.info(FILE, "Attempt to build Operation-Job-Tr");

      // Each Operation gets exactly one Job, targeting the looked-up site.
      newJob = new Job(operation, siteToBuild);
      jobsToAdd = new Vector<>();
      jobsToAdd.addElement(newJob);
      operation.addTargets(jobsToAdd);

      // TRANSFER_INSTALL adds the transfer transaction first and the install second. Any type
      // without a case, such as CHANGE_VLAN, sends reason 6.
      switch (aData.operationType) {
      case TRANSFER:
        newJob.addTransaction(
            new DoTransfer(aData.operationId,
                newJob,
                aData.versionOfFilesets));
        break;
      case INSTALL:
        newJob.addTransaction(
            new DoInstall(aData.operationId,
                newJob,
                aData.versionOfFilesets));
        break;

      case TRANSFER_INSTALL:
        DoTransfer doTransfer = new DoTransfer(aData.operationId,
            newJob, aData.versionOfFilesets);
        DoInstall doInstall = new DoInstall(aData.operationId,
            newJob, aData.versionOfFilesets);
        newJob.addTransaction(doTransfer);
        newJob.addTransaction(doInstall);
        break;

      default:
        // Create and send error message to bridge
        PnmEventDistributor.generateEvent(
            this.createErrorEvent(aData.operationId, 6),
            SiteStateMgrFactory.getSiteStateMgr(aData.operationId));

        OK = false;
      }
    }

    // Add the Op to the Ops Mgr
    if (OK && !OperationsManager.instance().addOperation(operation)) {
      // Create and send error message to bridge
      PnmEventDistributor.generateEvent(
          this.createErrorEvent(aData.operationId, 7),
          SiteStateMgrFactory.getSiteStateMgr(aData.operationId));

      // A refused registration sends reason 7, so no success event follows.
      OK = false;
    }

    if (OK) {
      SwdlLogger.info(FILE,
          " Subsystem has been confirmed and operation will now continue");
      Object[] o = new Object[] {aData.operationId};
      // Send CreateOperation Status Event
      PnmEventDistributor.generateEvent(new CreateOperationStatus("CreateOperationStatus",
          new Object[] {aData.operationId, 1, null}),
          SiteStateMgrFactory.getSiteStateMgr(aData.operationId));
    }

    // Runs whether or not the build succeeded, so the adapter's cancel availability always matches
    // this request's type.
    MultisiteAdapter multi = MultisiteAdapterFactory
        .getMultiSiteAdapter(aData.operationId);
    multi.setCancelOperationAvailable(isCancelOperationAvailable(aData));
    // Only a failed build clears the adapter's operation.
    if (!OK) {
      /*
       Reset the adapter's operation when the build failed.
       */
      multi.resetOperation();
    }
  }

  /*************************************************************************************************
   * @param aData OperationData
   */
  private void buildOperation(OperationData aData, swdl.SiteStateDB.Device deviceToBuild) {
    // Follows the same step order and reason codes as the site variant, but targets a device
    // looked up by IP. It is reached only from a SUCCESSFUL build callback.
    SwdlLogger.info(FILE, "Inside buildOperation with opId :" + aData.operationId);
    boolean OK = true;

    // Create an operation to start with
    final Operation operation = new Operation(aData.operationId, aData.operationType);
    Vector<Job> jobsToAdd;
    Job newJob;

    // A device without a subsystem sends reason 8. The zone and site lists are null-checked only
    // so the log text stays readable.
    if (deviceToBuild.getSubsystem() == null) {
      SwdlLogger.error(FILE,
          "COC_BO1: No such SubSystem :" + (aData.zoneIdList == null ? "" : aData.zoneIdList[0])
              + " " + (aData.siteIdList == null ? "" : aData.siteIdList[0]));
      // Create and send error message to bridge
      PnmEventDistributor.generateEvent(
          this.createErrorEvent(aData.operationId, 8),
          SiteStateMgrFactory.getSiteStateMgr(aData.operationId));

      OK = false;
    }
    else {
      // Set before the session check, as in the site variant.
      deviceToBuild.getSubsystem().setTransferMode(aData.transferMode);
    }

    // If its an single device Mode Swdl operation don't perform any checks
    if (OK) {
      // Any subsystem type other than exactly "ServiceShopWindow" runs the session check.
      if (aData.ssType.compareTo(
          "ServiceShopWindow") != 0) {
        if (this.doInSessionChecks(deviceToBuild.getSubsystem()) == 0) {
          SwdlLogger.warn(FILE,
              "COC_BO2: Subsystem insession flags set has failed, operation will not continue");
          // Create and send error message to bridge
          PnmEventDistributor.generateEvent(
              this.createErrorEvent(aData.operationId, 12),
              SiteStateMgrFactory.getSiteStateMgr(aData.operationId));

          OK = false;
        }
      }
      else {
        SwdlLogger.info(FILE,
            "Skipping in session check for an Single Device Mode Swdl operation");
      }
    }

    if (OK) {
      SwdlLogger.info(FILE, "Attempt to build Operation-Job-Tr");

      // The single Job targets the device rather than a site.
      newJob = new Job(operation, deviceToBuild);
      jobsToAdd = new Vector<>();
      jobsToAdd.addElement(newJob);
      operation.addTargets(jobsToAdd);

      // Transactions are chosen exactly as in the site variant; unmatched types send reason 6.
      switch (aData.operationType) {
      case TRANSFER:
        newJob.addTransaction(
            new DoTransfer(aData.operationId,
                newJob,
                aData.versionOfFilesets));
        break;
      case INSTALL:
        newJob.addTransaction(
            new DoInstall(aData.operationId,
                newJob,
                aData.versionOfFilesets));
        break;

      case TRANSFER_INSTALL:
        DoTransfer doTransfer = new DoTransfer(aData.operationId,
            newJob, aData.versionOfFilesets);
        DoInstall doInstall = new DoInstall(aData.operationId,
            newJob, aData.versionOfFilesets);
        newJob.addTransaction(doTransfer);
        newJob.addTransaction(doInstall);
        break;

      default:
        // Create and send error message to bridge
        PnmEventDistributor.generateEvent(
            this.createErrorEvent(aData.operationId, 6),
            SiteStateMgrFactory.getSiteStateMgr(aData.operationId));

        OK = false;
      }
    }

    // Add the Op to the Ops Mgr
    if (OK && !OperationsManager.instance().addOperation(operation)) {
      // Create and send error message to bridge
      PnmEventDistributor.generateEvent(
          this.createErrorEvent(aData.operationId, 7),
          SiteStateMgrFactory.getSiteStateMgr(aData.operationId));

      OK = false;
    }

    if (OK) {
      SwdlLogger.info(FILE,
          " Subsystem has been confirmed and operation will now continue");
      Object[] o = new Object[] {aData.operationId};
      // Send CreateOperation Status Event
      PnmEventDistributor.generateEvent(new CreateOperationStatus("CreateOperationStatus",
          new Object[] {aData.operationId, 1, null}),
          SiteStateMgrFactory.getSiteStateMgr(aData.operationId));
    }

    // Runs on both success and failure, as in the site variant.
    MultisiteAdapter multi = MultisiteAdapterFactory
        .getMultiSiteAdapter(aData.operationId);
    multi.setCancelOperationAvailable(isCancelOperationAvailable(aData));
  }

  /**
   * For example, TRANSFER_INSTALL gives true whatever the subsystem type. TRANSFER gives false on
   * SS_SWDLSITE or CONSOLE and true on any other type. INSTALL and CHANGE_VLAN always give false.
   */
  private boolean isCancelOperationAvailable(final OperationData operationData) {
    boolean results;
    MultisiteAdapter multi = MultisiteAdapterFactory
        .getMultiSiteAdapter(operationData.operationId);

    /*
     * TRANSFER_INSTALL operations can always be cancelled. TRANSFER operations can be cancelled
     * only outside single device mode and console mode.
     */
    if (OperationType.TRANSFER_INSTALL.equals(operationData.operationType)) {
      results = true;
    }
    else if (multi.getSubSystemType() == SubSystemType.SS_SWDLSITE ||
        multi.getSubSystemType() == SubSystemType.CONSOLE) {
      results = false;
    }
    else if (OperationType.TRANSFER.equals(operationData.operationType)) {
      results = true;
    }
    else {
      results = false;
    }

    return results;
  }

  public void cancelInstall(int opId, int zone, int site, int subsite) {

    // Status 5 is sent whenever the operation exists, even when it is not TRANSFER_INSTALL and
    // nothing is removed. Status 6 is sent when the operation id is unknown.
    int statusCode = 5;

    SwdlLogger.info(FILE,
        "Inside cancelInstall with - Op Id " + opId + " Zone Id " + zone + " Site Id " + site);

    Operation operation = OperationsManager.instance().findOperation(opId);
    if (operation != null) {
      if (operation.getOpType() == OperationType.TRANSFER_INSTALL) {

        SwdlLogger.info(FILE, "Looking for DoInstall transaction to cancel");
        MultisiteAdapter multi = MultisiteAdapterFactory.getMultiSiteAdapter(opId);

        // A single-device adapter finds the Job through the device stored under its IP. Otherwise
        // the Job is found through the site given by zone, site and subsite.
        if (multi.getSubSystemType() == SubSystemType.SS_SWDLSITE) {
          swdl.SiteStateDB.Device device = SiteStateDB.getInstance()
              .getSingleDevice(multi.getSingleMode().getIpAddress());
          Job job = operation.findJob(device.getSubsystem());
          // Removes the transaction that findTransType(2) returns from the Job, then asks the
          // device's operations structure to cancel the install.
          job.removeTransaction(job.findTransType(2));
          device.getOperationsStructure().cancelInstallOperation();
        }
        else {
          Site siteToBuild = SiteStateDB.getInstance().getSite(zone, site, subsite);
          Job job = operation.findJob(siteToBuild.getSubSystem());
          // Same removal as the device branch, applied to the site's Job and then its operations
          // structure.
          job.removeTransaction(job.findTransType(2));
          siteToBuild.getOperationsStructure().cancelInstallOperation();
        }
        multi.logMessage(ILogService.LogLevel.NORMAL, "Install operation cancelled");

      }
    }
    else {
      SwdlLogger.error(FILE, "Could not find Operation with Id " + opId);
      statusCode = 6;
    }

    // Send the cancel status event.
    PnmEventDistributor.generateEvent(new OperationStatusEvent(opId, statusCode),
        SiteStateMgrFactory.getSiteStateMgr(opId));
  }

  /**
   * Shows a blocking error dialog only for TRANSFER_INSTALL operations. Zone and site are used
   * only in the log line, and an unknown id is only logged.
   */
  public void processIncompleteTransfer(int opId, MainDownloadWindow windowToBeCentered, int zone,
                                        int site) {

    SwdlLogger.warn(FILE, "Processing Transfer Failure Change for Operation " + opId + " Zone Id "
        + zone + " Site Id " + site);
    Operation operation = OperationsManager.instance().findOperation(opId);
    if (operation != null) {
      if (operation.getOpType() == OperationType.TRANSFER_INSTALL) {
        UIDialog.showErrorDialog(windowToBeCentered,
            "Not all Transfers completed successfully!"
                + "\nCheck logs to determine cause of failure."
                + "\nIf you want to continue with installation, select " +
                "INSTALL_ONLY operation type.",
            true);
      }
    }
    else {
      SwdlLogger.error(FILE, "Could not find Operation with Id " + opId);
    }
  }

  /*************************************************************************************************
   * This method sets the InSession Flags on the subsystem targeted for this operation. This method
   * also displays messages for the user based on the result.
   *
   * @param aSubSysInSession SubSystem This is the SubSystem data object for the given site of the
   *                         targeted operation.
   * @return int 1 on success, 0 on failure.
   */

  private int doInSessionChecks(SubSystem aSubSysInSession) {
    // Returns 1 when the flags are set, or when the user agrees to override them and the reset
    // succeeds; otherwise it returns 0. Each failure except an unknown first status also shows an
    // error dialog.
    StatusInfo isStatus;
    boolean confirmRetryForInSession = false;

    // This might be returning a null back. We have to check this.
    isStatus = aSubSysInSession.setSession();

    // A null status counts as failure without showing any status text.
    if (isStatus == null) {
      SwdlLogger.warn(FILE,
          "COC_DI1: In session check FAILED: Reason - StatusInfo sent back is null");

      UIDialog.showErrorDialog(defaultFrame,
          "Operation setup failed: Reason - Insession flag setting error!",
          true);

      return 0;
    }

    // 0 and 3 count as success and -1 as failure with a dialog. 4 asks the user whether to
    // override, and any other value fails with a log entry only.
    switch (isStatus.getStatus()) {
    case 0:
    case 3:
      SwdlLogger.info(FILE, "In session check Succeeded: Status - "
          + isStatus.getStatusString(isStatus.getStatus()));
      return 1;
    case -1:
      SwdlLogger.warn(FILE, "COC_DI2: In session check FAILED: Reason - "
          + isStatus.getStatusString(isStatus.getStatus()));

      UIDialog.showErrorDialog(defaultFrame,
          "Operation setup failed: Reason - "
              + isStatus.getStatusString(isStatus.getStatus()),
          true);

      return 0;
    case 4:
      SwdlLogger.warn(FILE, "COC_DI3: In session check Failed: Status - "
          + isStatus.getStatusString(isStatus.getStatus()));
      confirmRetryForInSession =
          UIDialog.showConfirmDialog(defaultFrame,
              "Warning! Unable to set the Session flags for a device in the selected" +
                  " SubSystem.\n\n"
                  + "Probable cause: This device is already in a download session" +
                  " or the Session flags\n"
                  + "were not successfully cleared during the last session." +
                  "\nIf the device is not currently in an active session," +
                  " you can try to override the flags.\n"
                  + "Interrupting a current download session could have unpredictable" +
                  " results.\n\n"
                  + "Would you like to try to override the flags?");
      if (!confirmRetryForInSession) {
        return 0;
      }

      // Only reached after the user confirms the override. Every branch of the inner switch
      // returns, so control never falls into the outer default.
      isStatus = aSubSysInSession.resetSession();
      switch (isStatus.getStatus()) {
      case 0:
        SwdlLogger.info(FILE, "COC_DI5: In session reset Successful: "
            + "Reason - " + isStatus.getStatusString(isStatus.getStatus()));
        return 1;
      // Both -2 and -1 mean the reset failed, and the reason text is shown to the user.
      case -2:
      case -1:
        SwdlLogger.warn(FILE,
            "COC_DI4: In session reset FAILED: Reason - "
                + isStatus.getStatusString(isStatus.getStatus()));
        UIDialog.showErrorDialog(defaultFrame,
            "Session flag override failed: Reason - "
                + isStatus.getStatusString(isStatus.getStatus()),
            true);
        return 0;
      default:
        SwdlLogger.warn(FILE,
            "COC_DI6: StatusInfo has returned an Unknown status of "
                + isStatus.getStatus() + " While trying to reset the Insession" +
                " flags");
        UIDialog.showErrorDialog(defaultFrame,
            "Session flag override failed for an unknown reason.",
            true);
        return 0;
      }
    default:
      SwdlLogger.warn(FILE,
          "COC_DI7: StatusInfo has returned an Unknown status of "
              + isStatus.getStatus());
      return 0;
    }
  }

  /**
   * Indicates that the processing of a build request is complete.
   *
   * @param requestId    - id of the build request
   * @param requestState - state of the build request
   */
  @Override
  public synchronized void buildRequestComplete(int requestId, RequestStatus requestState) {
    // The entry is always removed first and put back only when more callbacks are still expected,
    // so each request id is handled at most once per stored entry.
    SwdlLogger.info(FILE, "Inside buildRequestComplete, request id:" + requestId);
    OperationData pendingOp;

    synchronized (pendingBuildRequests) {
      pendingOp = pendingBuildRequests.remove(requestId);
    }
    if (pendingOp != null) {
      switch (requestState) {
      case SUCCESSFUL:
        SwdlLogger.info(FILE,
            "Successful subsystem build for requestId = " + requestId + " and opId " +
                pendingOp.operationId);
        // With numberOfSitesInOperation at 1 from the IP createOperation, the first SUCCESSFUL
        // callback makes the count 1 == 1 and builds at once.
        pendingOp.numberOfReadySites++;
        if (pendingOp.numberOfReadySites == pendingOp.numberOfSitesInOperation) {
          // The target device is found again by the IP stored at request time.
          buildOperation(pendingOp,
              SiteStateDB.getInstance().getSingleDevice(pendingOp.ipAddress));
        }
        else {
          // Some ss reqs. still pending
          synchronized (pendingBuildRequests) {
            pendingBuildRequests.put(requestId, pendingOp);
          }
        }
        break;
      // Sends reason 11; the entry is not put back, so the request ends here.
      case UNCONFIGURED:
        // Create and send error message to bridge
        PnmEventDistributor.generateEvent(
            this.createErrorEvent(pendingOp.operationId, 11),
            SiteStateMgrFactory.getSiteStateMgr(pendingOp.operationId));
        SwdlLogger.warn(FILE,
            "Unconfigured Channels and/or Subsites detected in  subsystem "
                + (pendingOp.siteIdList == null ? "" : pendingOp.siteIdList[0]) +
                " build for opId " + pendingOp.operationId);
        break;
      // Sends reason 15 and then falls into FAILED, which adds reason 5, so an aborted build
      // produces two error events.
      case ABORTED:
        // Create and send error message to bridge
        PnmEventDistributor.generateEvent(
            this.createErrorEvent(pendingOp.operationId, 15),
            SiteStateMgrFactory.getSiteStateMgr(pendingOp.operationId));
        // fall through to also report the build failure
      case FAILED:
        // Create and send error message to bridge
        PnmEventDistributor.generateEvent(
            this.createErrorEvent(pendingOp.operationId, 5),
            SiteStateMgrFactory.getSiteStateMgr(pendingOp.operationId));

        break;
      // Any other state puts the entry back, so a later callback with the same id can still be
      // matched.
      default:
        SwdlLogger.warn(FILE, "Pending or unknown request message from RSBuilder");
        // Some ss reqs. still pending
        synchronized (pendingBuildRequests) {
          pendingBuildRequests.put(requestId, pendingOp);
        }
      }
    }
    else {
      // Unknown ids, or ids already handled, are only logged; no event is sent.
      SwdlLogger.error(FILE, "Invalid request Id " + requestId + " received from " +
          "RSBuilder");
    }

  }

  /**
   * Ignores the result object and delegates to the two-argument callback.
   */
  @Override
  public void buildRequestComplete(int requestId, RequestStatus status, Object result) {
    buildRequestComplete(requestId, status);
  }
}
