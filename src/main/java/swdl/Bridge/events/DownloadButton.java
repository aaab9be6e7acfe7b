/*
 * Handles a download request for one operation id. It first pings the manager's own configured
 * address, and if that fails it shows an error (or exits in console mode) and disconnects the
 * operation's adapter. Otherwise it takes the operation's MultisiteAdapter and DownloadInfo and,
 * for non-install operations, starts the FTP or SFTP server unless transfers in that mode are
 * already active. It then checks DNS for subsystem operations, removes requested LANs, validates
 * each SWComponent and passes everything to CreateOpController. Any failure inside
 * handleDownloadButton ends in one cleanup block that may stop the transfer server, exits in
 * console mode and disconnects.
 */
package swdl.Bridge.events;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JOptionPane;

import pnm.srvmgr.ServerManager;
import pnm.srvmgr.TransferService;
import pnm.util.PnmEvent;

import swdl.Bridge.CreateOpController;
import swdl.Bridge.DownloadInfo;
import swdl.Bridge.SwdlBridge;
import swdl.ConsoleSwdl;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SWDLResourceBundle;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SwdlApplication;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.ApplParams;
import swdl.Util.BankSelection;
import swdl.Util.OperationType;
import swdl.Util.SwdlLogger;

/**
 * Handle event of operation creation because Download button was pressed in the UI.
 */
public class DownloadButton extends PnmEvent {

    /**
     * Passed to InetAddress.isReachable, so an address that does not answer blocks the handling
     * thread for up to six seconds before it is reported unreachable.
     */
    private static final int REACHABLE_TIMEOUT = 6000;  // ms

    /**
     * Source tag given to every SwdlLogger call in this class.
     */
    private static final String FILE = "DownloadButton";
    private static final ResourceBundle RESOURCE_BUNDLE = SWDLResourceBundle.getResourceBundle();
    /**
     * Resource keys for the server start failure dialog; the secure transfer mode selects the SFTP
     * text and any other mode selects the FTP text.
     */
    private static final String FTP_FAIL_MSG = "DOWNLOAD.FTP_FAIL";
    private static final String SFTP_FAIL_MSG = "DOWNLOAD.SFTP_FAIL";
    /**
     * Bridge singleton, used here only to record the last operation id.
     */
    private final SwdlBridge swdlBridge = SwdlBridge.instance();
    
    /**
     * Default constructor
     */
    public DownloadButton() {
    }

    /**
     * Constructor with parameters
     * @param eventName Name of event
     * @param attributeValues Array of objects
     */
    public DownloadButton(String eventName, Object[] attributeValues) {
        // handleEvent expects the Integer operation id at index 0 of attributeValues.
        super(eventName, attributeValues);
    }
    
    /**
     * Handle event.
     */
    public void handleEvent() {
        //KPI logging
        SwdlLogger.debug(FILE, "KPI:||Handle Event|||");

        // Stays false unless isReachable returns true, so a null address and either caught
        // exception both count as unreachable.
        boolean isLocalhostReachable = false;
        InetAddress currAddr = ApplParams.instance().getSwdlManagerIpAddress();
        if (currAddr != null) {
            try {
                if (currAddr.isReachable(REACHABLE_TIMEOUT)) {
                    isLocalhostReachable = true;
                    SwdlLogger.info(FILE, "Local host is reachable.");
                } else {
                    SwdlLogger.error(FILE, "Local host address is not reachable!");
                }
            } catch (UnknownHostException uhe) {
                SwdlLogger.error(FILE, "receiveEvent Download button: " +
                                       "Exception during checking if localAddress is reachable: " + uhe.getMessage());
            } catch (IOException e) {
                SwdlLogger.error(FILE, "receiveEvent Download button: " +
                                       "Exception during checking if localAddress is reachable: " + e.getMessage());
            }
        } else {
            SwdlLogger.error(FILE, "Failed to get LocalHost address.");
        }

        // Precondition: the first attribute must be an Integer; an empty array or another type
        // throws here, before any dialog is shown.
        Integer opId = (Integer) getAttributeValues()[0];

        if (!isLocalhostReachable) {
            // Exit code 7 marks an unreachable local address in console mode.
            if (ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
                SwdlApplication.getInstance().getExitManager().exit(7);
            }
            JOptionPane.showMessageDialog(null,
                                          "Local host ip address is not reachable!\n" +
                                          "Please check network connections or \n" +
                                          "choose a different network interface from Network Manager.",
                                          "SWDL Manager Error",
                                          JOptionPane.ERROR_MESSAGE);

            // Abandons the operation so its adapter returns to a disconnected state.
            MultisiteAdapterFactory.getMultiSiteAdapter(opId).handleDisconnect();
        } else {
            SwdlLogger.info(FILE, "Retrieving a Download Window for download with opId = " + opId);
            // Auto-unboxing of opId; a null first attribute throws NullPointerException here.
            handleDownloadButton(opId);
        }
    }

   /**
     * Method will be invoked when Download button pressed from UI.
     * @param opId Operation Id
     */
    public void handleDownloadButton(int opId) {
        // Recorded before any step that can fail, so the id is stored even when creation is
        // abandoned.
        swdlBridge.setLastOpId(opId);
        boolean isOperationCreated = false;
        SwdlLogger.info(FILE, "In handleDownloadInfo with opId = " + opId);
        DownloadInfo downloadInfo = new DownloadInfo();

        // get the Multisite Adapter for the given opId
        MultisiteAdapter msAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(opId);

        // Single-site and console adapters handle one component, so size stays 1; other types use
        // the adapter's download count, e.g. a count of 3 sizes all five arrays below to 3.
        int size = 1;
        if (msAdapter.getSubSystemType() == SubSystemType.SS_SWDLSITE) {
            // Console adapters skip trap port initialisation; both other branches perform it.
            msAdapter.initTrapPort();
        } else if (msAdapter.getSubSystemType() == SubSystemType.CONSOLE) {
            //do nothing
        } else {
            msAdapter.initTrapPort();
            size = msAdapter.getDownloadCount();
        }

        // Parallel per-component arrays, indexed by component position and filled from
        // DownloadInfo once all pre-checks pass.
        List deviceTypesList = new ArrayList(size);
        String[] versionOfFilesets = new String[size];
        int[] versionIndices = new int[size];
        int[] filesetTypes = new int[size];
        int[] locationIds = new int[size];
        downloadInfo = msAdapter.getDownloadInfo();
        // Becomes true when a transfer server is available for this operation, either started here
        // or already serving active transfers in the same mode.
        boolean isStartTransferModeNeeded = false;

        // Install operations need no transfer server, so this whole start-up step is skipped for
        // them.
        if (OperationType.INSTALL != downloadInfo.getDownloadType()) {
            boolean isTransferRunning = false;

            SiteStateDB dbObj = SiteStateDB.getInstance();
            // The lock covers both setting the modes and the active-transfer query, so no other
            // lock holder changes transfer state between them; finally releases it even if either
            // call throws.
            dbObj.lock.lock();
            try {
                if ((msAdapter.getSubSystemType() != SubSystemType.SS_SWDLSITE) &&
                    (msAdapter.getSubSystemType() != SubSystemType.CONSOLE)) {
                    // Transfer modes are recorded per zone, site and subsite only for multi-site
                    // subsystem types.
                    dbObj.setTransferModes(downloadInfo.getZoneId(), downloadInfo.getSiteId(), downloadInfo.getSubSiteId());
                }
                // If transfers in this mode are already active, the running server is reused
                // instead of started again.
                isTransferRunning = dbObj.areActiveTransfers(downloadInfo.getTransferMode());
            } finally {
                dbObj.lock.unlock();
            }

            if (!isTransferRunning) {
                SwdlLogger.info(FILE, "doTransfer: Starting ftp service, transfer mode: " + downloadInfo.getTransferMode());
                if (ServerManager.getInstance().startServer(downloadInfo.getTransferMode())) {
                    isStartTransferModeNeeded = true;
                } else {
                    SwdlLogger.error(FILE, "doTransfer: Ftp service failed, transfer mode: " + downloadInfo.getTransferMode());

                    if (ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
                        // Exit code 11 marks a failed transfer server start in console mode.
                        SwdlApplication.getInstance().getExitManager().exit(11);
                    }

                    String errMsg;
                    if (TransferService.TransferMode.SECURE == downloadInfo.getTransferMode()) {
                        errMsg = RESOURCE_BUNDLE.getString(SFTP_FAIL_MSG);
                    } else {
                        errMsg = RESOURCE_BUNDLE.getString(FTP_FAIL_MSG);
                    }

                    JOptionPane.showMessageDialog(null,
                                                  errMsg,
                                                  "SWDL Manager Error",
                                                  JOptionPane.ERROR_MESSAGE);
                    // isStartTransferModeNeeded stays false, so operation creation is skipped and
                    // the cleanup block at the end of the method also runs.
                    msAdapter.handleDisconnect();
                }
            } else {
                isStartTransferModeNeeded = true;
            }
        }

        // Continues when a server is ready or the operation is an install, which needed none.
        if (isStartTransferModeNeeded || (OperationType.INSTALL == downloadInfo.getDownloadType())) {
            // 2 = subsystem operation, 1 = single device operation
            int iOpType = 2;
            boolean skipOperation = false;
            // Only the ServiceShopWindow subsystem type runs as a single device operation, which
            // skips the DNS check.
            if (downloadInfo.getSSType().equals("ServiceShopWindow")){
                iOpType = 1;
                SwdlLogger.info(FILE, "Starting a Single Device Mode Swdl Operation.");
            } else {
                // perform an IP check for DNS servers
                SwdlLogger.info(FILE, "Doing an IP check for a Subsystem Operation");
                int status;
                // Status 0 resets the operation and skips creation; 2 only logs availability; any
                // other value continues without logging.
                if ((status = EventManager.isDNSAvailable(downloadInfo)) == 0) {
                    msAdapter.resetOperation();
                    skipOperation = true;
                } else if (status == 2) {
                    SwdlLogger.info(FILE, "DNS is available!");
                }
            }

            if (!skipOperation) {
                SwdlLogger.debug(FILE, "handleDownloadButton(): iOpType: " + iOpType);

                // Holds Integer LAN ids to delete from the site's subsystem before the operation
                // is created.
                Vector removedSubsites = downloadInfo.getRemovedSubsites();

                // If the removedSubsites Vector has any data, this is a
                // request to delete some lans. Let's do that and update
                // the subsystem to reflect the change.
                if (removedSubsites != null && removedSubsites.size() > 0){
                    SwdlLogger.info(FILE, "SwdlBridge: handleDownloadButton removing " + removedSubsites.size() + " ASTRO-TAC subsites.");

                    SiteStateDB siteDB = SiteStateDB.getInstance();
                    SubSystem subSystem = siteDB.getSite(downloadInfo.getZoneId(),
                                                         downloadInfo.getSiteId(),
                                                         downloadInfo.getSubSiteId()).getSubSystem();

                    if (subSystem != null){
                        // For each removed id every LAN is scanned and each match is removed with
                        // its channel devices, e.g. ids [4] against LANs 3 and 4 removes only LAN
                        // 4.
                        Enumeration e = removedSubsites.elements();
                        while(e.hasMoreElements()){
                            Integer lanIdObj = (Integer)e.nextElement();
                            Enumeration lansEnum = subSystem.getAllLans();
                            while (lansEnum.hasMoreElements()) {
                                Lan currentLAN = (Lan)lansEnum.nextElement();
                                int lanId = currentLAN.getLanId();

                                if (lanId == lanIdObj.intValue()) {
                                    SwdlLogger.info(FILE, "SwdlBridge: handleDownloadButton removing lan " +
                                             currentLAN.getInstanceId() + " with lanID " + lanId);
                                    subSystem.removeLanWithChannelDevices(currentLAN);
                                }
                            }
                        }
                    } else {
                        SwdlLogger.warn(FILE, "Exiting handleDownloadButton because " +
                                              "the Subsystem could not be retrieved to remove ASTRO-TAC subsites.");
                        // Skipping leaves isOperationCreated false, so the failure cleanup runs.
                        skipOperation = true;
                    }
                }

                if (!skipOperation) {
                    // Copies each component's device type, version string, version index, fileset
                    // type and location id into the parallel arrays.
                    for (int i = 0; i < downloadInfo.getCount(); i++) {
                        deviceTypesList.add(i, downloadInfo.getDeviceType(i));
                        versionOfFilesets[i] = downloadInfo.getVersionOfFileset(i);
                        versionIndices[i] = downloadInfo.getVersionIndex(i);
                        filesetTypes[i] = downloadInfo.getFilesetType(i);
                        locationIds[i] = downloadInfo.getLocationId(i);
                        SwdlLogger.debug(FILE, "Creating SWComponent: device type = " + deviceTypesList.get(i));
                    }

                    // The first invalid component stops the loop, leaving later entries of
                    // swComponents null, and prevents createOperation.
                    boolean isValid = true;
                    SWComponent[] swComponents = new SWComponent[versionOfFilesets.length];

                    for (int i = 0; i < versionOfFilesets.length; i++) {
                        SwdlLogger.info(FILE, "Passed in-> VOF " + versionOfFilesets[i] +
                                              " deviceType " + deviceTypesList.get(i));
                        SWComponent swComponent = downloadInfo.getSWComponent(i);
                        OperationType nOperation = downloadInfo.getDownloadType();
                        // The same bank selection applies to every component; only SS_SWDLSITE
                        // adapters store it on their single-mode application info.
                        BankSelection bankSelectionMode = downloadInfo.getBankSelectionMode();

                        SwdlLogger.info(FILE, "Setting bank selection mode: " + bankSelectionMode);
                        if (msAdapter.getSubSystemType() == SubSystemType.SS_SWDLSITE) {
                            msAdapter.getSingleMode().getSwApplicationInfo().setBankSelectionMode(bankSelectionMode);
                        }

                        // A missing component fails a non-install operation, while an install
                        // builds one from the parallel arrays at the same index.
                        if (swComponent == null) {
                            if (OperationType.INSTALL != nOperation) {
                                SwdlLogger.error(FILE, "No Such Fileset: " + versionOfFilesets[i]);
                                Object[] values = new Object[3];
                                values[0] = opId;
                                values[1] = 0;
                                values[2] = 2;

                                isValid = false;
                            } else {
                                swComponent = new SWComponent();
                                swComponent.setNmaVersionString(versionOfFilesets[i]);
                                // Requires each device type entry to be a
                                // DeviceTypeConstantInformation; its OID becomes the version table
                                // OID.
                                swComponent.setNmaVerTableOID(((DeviceTypeConstantInformation) deviceTypesList.get(i)).getOid());
                                swComponent.setNmaVerIndex(versionIndices[i]);
                                swComponent.setFileSetType(filesetTypes[i]);
                                swComponent.setLocationID(locationIds[i]);
                            }
                        } else if (OperationType.INSTALL != nOperation) {
                            try {
                                // An exception from validate or verifyChecksums is caught below
                                // and marks the component invalid; a false checksum result also
                                // shows an error, exits with code 9 in console mode and resets the
                                // operation.
                                swComponent.validate();

                                if (!swComponent.verifyChecksums()) {
                                    isValid = false;
                                    String str = RESOURCE_BUNDLE.getString("CHECKSUM.Error") + ". " +
                                                 RESOURCE_BUNDLE.getString("CHECKSUM.Transfer.Error");
                                    msAdapter.getSWDLMode().showError(str);

                                    if (ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
                                        SwdlApplication.getInstance().getExitManager().exit(9);
                                    }
                                    msAdapter.resetOperation();
                                }
                            } catch (Exception ex) {
                                isValid = false;
                                SwdlLogger.error(FILE, "handleDownloadButton(): " + ex.getMessage());
                            }
                        }
                        if (!isValid) {
                            break;
                        }
                        // Reached only for valid components, so every stored component carries the
                        // operation type.
                        swComponent.setOpType(iOpType);
                        swComponents[i] = swComponent;
                    }

                    if (isValid) {
                        // The address is passed only on the single-site and console path; other
                        // types identify the target by zone, site and subsite.
                        String pAddress = downloadInfo.getIPAddr();
                        SwdlLogger.info(FILE, "Calling CreateOpController createOperation with opId = " + opId);
                        int status = -1;
                        // TODO: change if statement to polymorphism.
                        if ((msAdapter.getSubSystemType() == SubSystemType.SS_SWDLSITE) ||
                            (msAdapter.getSubSystemType() == SubSystemType.CONSOLE)) {
                            status = CreateOpController.instance().createOperation(downloadInfo.getSSType(),
                                                                                   opId,
                                                                                   pAddress,
                                                                                   deviceTypesList,
                                                                                   swComponents,
                                                                                   downloadInfo.getDownloadType(),
                                                                                   downloadInfo.getTransferMode());
                        } else {
                            status = CreateOpController.instance().createOperation(downloadInfo.getSSType(),
                                                                                   opId,
                                                                                   downloadInfo.getZoneId(),
                                                                                   downloadInfo.getSiteId(),
                                                                                   downloadInfo.getSubSiteId(),
                                                                                   deviceTypesList,
                                                                                   swComponents,
                                                                                   downloadInfo.getDownloadType(),
                                                                                   downloadInfo.getTransferMode());
                        }

                        // 0 means failure
                        if (status != 0) {
                            // Any nonzero status counts as success; only 0 triggers the creation
                            // failure handler.
                            isOperationCreated = true;
                        } else {
                            SwdlLogger.warn(FILE, "CreateOpController returned a FAILURE status. " +
                                                  "Operation is terminated.");
                            msAdapter.handleOperationCreationFailure();
                        }
                    }
                }
            }
        }

        // Common cleanup for every path where no operation was created, including server start
        // failure, DNS status 0, a missing subsystem, invalid components and a zero status.
        if (!isOperationCreated) {
            SiteStateDB dbObj = SiteStateDB.getInstance();
            boolean isTrasferRunning = dbObj.areActiveTransfers(downloadInfo.getTransferMode());

            if (!isTrasferRunning) {
                SwdlLogger.error(FILE, "handleOperationStatus(): Transfer operation initialization failed. " +
                                       "Stopping transfer service. Transfer mode: " + downloadInfo.getTransferMode());
                // The server is stopped only when no active transfers use this mode, so transfers
                // of other operations are not cut off.
                ServerManager.getInstance().stopServer(downloadInfo.getTransferMode());
            }

            if (ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
                // Exit code 5 marks a general operation initialisation failure in console mode.
                SwdlApplication.getInstance().getExitManager().exit(5);
            }
            msAdapter.getSWDLMode().showError("Operation initialization failed. Check if fileset is not corrupted.");
            // Disconnect is the last step, after the error has been shown.
            msAdapter.handleDisconnect();
        }
    }
}
