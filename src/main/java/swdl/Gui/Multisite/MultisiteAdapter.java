/*
 * Acts as the per-connection controller that carries one site, one single device or one console
 * through connect, validation, operation start, progress and completion, and disconnect. The
 * constructor picks a mode object by subsystem type, and the typed getters cast that one object,
 * so each branch must call only the getter that matches the current type. Shared state lives in
 * singletons: SiteStateDB holds sites, devices, logs, queues and locks; MultisiteManager holds tab
 * and menu state; SummaryAdapter receives summary events. The adapter is keyed by operationId,
 * which is replaced on every operation start and disconnect, and the factories are re-keyed each
 * time. Discriminator events reach it through statusCb, and progress events through
 * progressUpdate.
 */
package swdl.Gui.Multisite;

import java.awt.Container;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import pnm.srvmgr.TransferService.TransferMode;
import pnm.util.PnmActiveObject;
import pnm.util.PnmSnmp;

import swdl.Bridge.DownloadInfo;
import swdl.Bridge.events.ProgressUpdate;
import swdl.ConsoleSwdl;
import swdl.Discriminator.DiscrStatusCbIF;
import swdl.Discriminator.SWDLEvent;
import swdl.Gui.FileManager.FileManagerWindow;
import swdl.Gui.FileManager.ImportComponentDialog;
import swdl.Gui.Summary.ConnectionCompletedEvent;
import swdl.Gui.Summary.DisconnectEvent;
import swdl.Gui.Summary.OperationCompletedEvent;
import swdl.Gui.Summary.OperationStartedEvent;
import swdl.Gui.Summary.SummaryAdapter;
import swdl.Gui.Summary.UpdateProgressInfoEvent;
import swdl.Gui.Summary.UpdateProgressValueEvent;
import swdl.Gui.Summary.UpdateStartOperationButtonState;
import swdl.Operations.OperationsManager;
import swdl.RSBuilder.SubsystemIdentifier;
import swdl.SWRepository.SWComponent;
import swdl.SiteStateDB.Channel;
import swdl.SiteStateDB.LogsContainer;
import swdl.SiteStateDB.OperationStatus;
import swdl.SiteStateDB.OperationStatus.State;
import swdl.SiteStateDB.OperationsStructure;
import swdl.SiteStateDB.Site;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SiteStateDB.SoftwareComponent;
import swdl.SiteStateDB.SoftwareComponentsInDepot;
import swdl.SiteStateMgr.SiteStateMgr;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.SubsystemValidation.SubValWorkerObserver;
import swdl.SubsystemValidation.column.Column;
import swdl.SwdlApplication;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.DeviceException;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.NmaVerEntry;
import swdl.SystemComponents.SWApplicationInfo;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.TreeTableGUI.ButtonsState;
import swdl.TreeTableGUI.ObjectNode;
import swdl.TreeTableGUI.OperationNode;
import swdl.TreeTableGUI.TransferOperationModel;
import swdl.TreeTableGUI.ValidateDataController;
import swdl.TreeTableGUI.ValidateDataControllerFactory;
import swdl.TreeTableGUI.ValidateDataIF;
import swdl.TreeTableGUI.Version;
import swdl.Util.AppLock;
import swdl.Util.ApplParams;
import swdl.Util.BankSelection;
import swdl.Util.OperationType;
import swdl.Util.OptionType;
import swdl.Util.PortManager;
import swdl.Util.SWDLLog;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.SwdlPendingTimer;

/**
 * Implements DiscrStatusCbIF so that statusCb and name() are called by the discriminator; most
 * events are acted on only when their operation id equals this adapter's current operationId.
 */
public class MultisiteAdapter implements DiscrStatusCbIF {

    /**
     * Serves both as the log tag for every SwdlLogger call here and as the value returned by
     * name().
     */
    private static final String FILE                         = "MultisiteAdapter.java";
    /**
     * Together with the next two constants, forms the text that displayOperationSummary builds,
     * for example "Operation completed. Selected option: X, Executed operations:...".
     */
    private static final String EXECUTED_OPERATIONS_STRING   = "Executed operations:";
    private static final String SELECTED_OPTION_STRING       = "Selected option: ";
    private static final String OPERATION_COMPLETED_STRING   = "Operation completed. ";

    /**
     * Set once in the constructor; getSiteMode, getSingleMode, getConsoleMode and getGuiMode cast
     * this same object, so calling the wrong one for the current type throws ClassCastException.
     */
    private SWDLMode multisite;
    /**
     * Obtained from ValidateDataControllerFactory in the connect thread and cleared by
     * initAdapter; statusCb and handleRemoveAstroTacSubsites use it after connect.
     */
    private ValidateDataController treeController = null;
    /**
     * Lazily built cache for getDownloadInfo; startOperation sets it to null so that the next read
     * rebuilds it from the current selections.
     */
    private DownloadInfo downloadInfo = null;
    /**
     * Set by the "VPL" branch of statusCb; getVersionsForInstall reads it for site types, and
     * while it is null the install list for a site is empty.
     */
    private ValidateDataIF validateData = null;
    /**
     * Time of the last validation data; checkStaleInstallVersionInfo measures its age, and while
     * it is null no staleness warning is shown.
     */
    private Date dateValidateComplete = null;

    /**
     * Set true only after the user confirms a cancel; startOperation and initAdapter reset it to
     * false.
     */
    private boolean cancelOperation = false;

    /**
     * Current key of this adapter in the factories, tab vector and SiteStateDB; startOperation and
     * generateAndSetNewOperationID replace it with a fresh id from OperationsManager.
     */
    private Integer operationId;
    /**
     * Set from outside through setOperationType and kept apart from the mode's operation type;
     * handleSSBuildFailure, finishOperations and isOtherTransferJustStarted read this field.
     */
    private OperationType currentOperationType;

    /**
     * Derived in statusCb from the suffix of the validation transfer-mode string; MISMATCH removes
     * the transfer types from getAvailableOperationTypes, and getDownloadInfo copies it into a new
     * DownloadInfo.
     */
    private TransferMode transferModeId;

    /**
     * Last aggregate status returned by OperationsStructure.updateProgressBar; other adapters read
     * it through getProgressState, and displayOperationSummary uses it to report a cancelled
     * operation that had reached 100.
     */
    private OperationStatus operationProgressState;

    /**
     * Remembers whether the last list refresh was for INSTALL, so lists are rebuilt only when the
     * operation type crosses between INSTALL and the other types.
     */
    private boolean lastOperationTypeWasInstallOnly = false;
    /**
     * Static, so all adapters share one dialog; getImportVersion and the related getters need it
     * to have been set for any non-console type.
     */
    private static ImportComponentDialog importComponentDialog;

    /**
     * This variable determines the Operation Start
     */
    private long startFirstInterval = 0;

    /**
     * Start of the second phase of an operation, set by startSecondInterval; zero means
     * single-phase, and handleOperationCompleted then reports one duration instead of two.
     */
    private long startSecondInterval = 0;

    /**
     * This variable gives the Operation stop time
     */
    private long stopTime = 0;
    /**
     * Taken from the site node in the "Site Node Complete" event; when true,
     * getAvailableOperationTypes returns an empty list.
     */
    private boolean isCriticalVlanSPlit = false;

    /**
     * Threads started during connect, so that handleConnectCancel can stop them; guarded by
     * synchronizing on the list in addConnectThread and clearConnectThreads.
     */
    private List<Thread> connectThreads = new ArrayList<Thread>();

    public static ImportComponentDialog getImportComponentDialog() {
        return importComponentDialog;
    }

    public static void setImportComponentDialog(ImportComponentDialog dialog) {
        importComponentDialog = dialog;
    }

    /**
     * Package-private; SS_SWDLSITE gets SingleSWDL, CONSOLE gets ConsoleSWDLMode, and every other
     * type, SIMULCAST, IRSITE, HPDSITE and CONVSITE included, gets SiteSWDL.
     */
    MultisiteAdapter(Integer operationId, SubSystemType type) {
        if (SubSystemType.SS_SWDLSITE == type) {
            multisite = new SingleSWDL(operationId);
        } else if (SubSystemType.CONSOLE == type) {
            multisite = new ConsoleSWDLMode();
        } else {
            multisite = new SiteSWDL(operationId);
        }
        this.operationId = operationId;
    }

    public TransferMode getTransferMode() {
        return transferModeId;
    }

    public void setTransferMode(TransferMode modeId) {
        transferModeId = modeId;
    }

    public SubSystemType getSubSystemType() {
        SWDLMode swdl = getSWDLMode();
        return swdl.getAstroSiteType();
    }

    public ValidateDataController getTreeController() {
        return treeController;
    }

    public SWDLMode getSWDLMode() {
        return multisite;
    }

    public void setSWDLMode(SWDLMode multisite) {
        this.multisite = multisite;
    }

    public SiteSWDL getSiteMode() {
        return (SiteSWDL) getSWDLMode();
    }

    public SingleSWDL getSingleMode() {
        return (SingleSWDL) getSWDLMode();
    }

    public ConsoleSWDLMode getConsoleMode() {
        return (ConsoleSWDLMode) getSWDLMode();
    }

    public GuiSWDLMode getGuiMode() {
        return (GuiSWDLMode) getSWDLMode();
    }

    public Map<String, ILogService.LogLevel> getLogs() {
        return getLogsContainer().getlogs();
    }

    /**
     * Runs the start on a new thread so the caller is not blocked; only SS_SWDLSITE uses
     * StartSingleOperation, so a console type takes the StartSiteOperation branch.
     */
    public void silentOperationStart() {
        Thread thr = new Thread(() -> {
            OperationType operationType = getSWDLMode().getOperationType();
            if (SubSystemType.SS_SWDLSITE == getSubSystemType()) {
                StartSingleOperation startOp = new StartSingleOperation(operationType);
                handleStartOperation(startOp);
            } else {
                StartSiteOperation startOp = new StartSiteOperation(operationType);
                handleStartOperation(startOp);
            }
        });
        // Prefixes the JVM-assigned name, for example "Thread-7" becomes
        // "silentOperationStart-Thread-7".
        thr.setName("silentOperationStart-" + thr.getName());
        thr.start();
    }

    /**
     * Returns null, not an empty vector, when the site is missing or has no removed subsites;
     * otherwise a new Vector holding the site's list.
     */
    private Vector<Integer> getRemovedSubsites() {
        Vector<Integer> removedSubsites = null;
        final Site site = SiteStateDB.getInstance().getSite(getSiteMode().getZoneId(), getSiteMode().getSiteId(),
                getSiteMode().getSubsiteId());
        if (null != site && !site.getRemovedSubsitesList().isEmpty()) {
            removedSubsites = new Vector<Integer>(site.getRemovedSubsitesList());
        }
        return removedSubsites;
    }

    public DownloadInfo getDownloadInfo() {
        // Built only once per operation; later calls return the cached object until startOperation
        // clears it.
        if (null == downloadInfo) {
            downloadInfo = new DownloadInfo();

            // AUTOMATIC is the default; the single-device and console branches overwrite it with
            // the mode's own bank selection.
            downloadInfo.setBankSelectionMode(BankSelection.AUTOMATIC);
            downloadInfo.setTransferMode(transferModeId);

            if (SubSystemType.SS_SWDLSITE == getSubSystemType()) {
                // Simplex single device
                downloadInfo.setSSType("ServiceShopWindow");
                downloadInfo.setIPAddr(getSingleMode().getIpAddress());
                downloadInfo.setCount(1);
                downloadInfo.setBankSelectionMode(getSingleMode().getBankSelectionMode());
            } else if (SubSystemType.CONSOLE == getSubSystemType()) {
                // Console Alias Track
                downloadInfo.setSSType("ServiceShopWindow");
                downloadInfo.setIPAddr(getConsoleMode().getIpAddress());
                downloadInfo.setCount(1);
                downloadInfo.setBankSelectionMode(getConsoleMode().getBankSelectionMode());
            } else {
                // Every other astro site equipment, not Simplex single device
                final SubsystemIdentifier ssi = this.createSubsystemIdentifier();
                downloadInfo.setZoneId(ssi.getZoneId());
                downloadInfo.setSiteId(ssi.getSiteId());
                downloadInfo.setSubSiteId(ssi.getSubsiteId());

                downloadInfo.setSSType(getSSType());
                downloadInfo.setCount(getSiteMode().getNumberOfSelectedSoftwareComponents());

                // removed subsites information
                downloadInfo.setRemovedSubsites(getRemovedSubsites());
            }

            OperationType operationType = getSWDLMode().getOperationType();
            downloadInfo.setDownloadType(operationType);

            // Walks the four component slots, numbered 1 to 4 for the mode, while idx counts only
            // selected slots so the DownloadInfo arrays stay dense: if slots 1 and 3 are selected,
            // slot 1 fills index 0 and slot 3 fills index 1.
            int idx = 0;
            for (int i = 0; i < 4; i++) {
                if (getSWDLMode().isSoftwareComponentSelected(i + 1)) {
                    // getDeviceType(<component number>) : only operational device in ASTROSITE
                    DeviceTypeConstantInformation deviceTypeInfo = getDeviceType(i + 1);
                    SwdlLogger.info(getClass().getSimpleName(), "device type " + deviceTypeInfo + " for idx " + (i + 1));
                    downloadInfo.setDeviceType(idx, deviceTypeInfo);

                    String componentIndexStr = getSWDLMode().getSelectedSoftwareComponentIndex(i + 1);
                    SWComponent component = null;
                    // An empty index string skips the lookup, but idx still advances below, so
                    // that download index keeps only its device type.
                    if (!"".equals(componentIndexStr)) {
                        if ((OperationType.TRANSFER == operationType) || (OperationType.TRANSFER_INSTALL == operationType)) {
                            // Lookup is skipped only when the depot holds nothing for this device
                            // type and the slot also shows the placeholder text.
                            if ((SoftwareComponentsInDepot.getInstance().getSoftwareComponents(deviceTypeInfo).size() > 0)
                                    || (false == componentIndexStr.equals("No Software Component available"))) {

                                try {
                                    // Looked up among the slot's device type: other types may have the same version.
                                    component = findSWComponentByVersion(SoftwareComponentsInDepot.getInstance().getSoftwareComponents(deviceTypeInfo)
                                            .stream().map(SoftwareComponent::getSwComponent).collect(Collectors.toList()), componentIndexStr);
                                    // When clone throws, the exception is logged and component
                                    // keeps the reference found in the depot list, because the
                                    // assignment never happens.
                                    if (null != component) {
                                        component = component.clone();
                                    }
                                } catch (CloneNotSupportedException e) {
                                    SwdlLogger.error(getClass().getSimpleName(), "Cannot clone SWComponent");
                                }
                            }
                        } else if (OperationType.INSTALL == operationType) {
                            // INSTALL entries come from getVersionsForInstall, that is from the
                            // device over SNMP for single device and console, or from validation
                            // data for sites.
                            component = findSWComponentByVersion(getVersionsForInstall(deviceTypeInfo), componentIndexStr);
                        }

                        // Fileset fields are filled only when a component matched; the operation
                        // types other than TRANSFER, TRANSFER_INSTALL and INSTALL never set a
                        // component here.
                        if (null != component) {
                            downloadInfo.setFilesetType(idx, component.getFileSetType());
                            downloadInfo.setLocationId(idx, component.getLocationID());
                            downloadInfo.setSWComponent(idx, component);
                            downloadInfo.setVersionOfFileset(idx, component.getNmaVersionString());
                            downloadInfo.setVersionIndex(idx, component.getNmaVerIndex());
                        }
                    }
                    idx++;
                }
            }
        }
        return downloadInfo;
    }

    /**
     * Maps only SIMULCAST, IRSITE and HPDSITE to a window name; any other type, CONVSITE included,
     * gives null and a warning.
     */
    private String getSSType() {
        String result = null;
        SubSystemType type = getSWDLMode().getAstroSiteType();
        if (type.equals(SubSystemType.SIMULCAST)) {
            result = "MultisiteSiteWindow";
        } else if (type.equals(SubSystemType.IRSITE)) {
            result = "ASTRO 25 Repeater Site Window";
        } else if (type.equals(SubSystemType.HPDSITE)) {
            result = "HPD Site Window";
        }

        if (null == result) {
            SwdlLogger.warn(FILE, "Cannot find Subsystem Type, siteType: " + type);
        }
        return result;
    }

    /**
     * Matches on the first whitespace-separated token of the list text, for example "V2.1 extra"
     * is matched as "V2.1"; returns the first component in list order whose NMA version string
     * equals it, or null when none does.
     */
    public static SWComponent findSWComponentByVersion(List<SWComponent> components, String componentIndexStr) {
        // take the first token (version) of componentIndexStr
        String version = componentIndexStr.split("\\s+")[0];
        for (SWComponent component : components) {
            if (version.equals(component.getNmaVersionString())) {
                return component;
            }
        }
        return null;
    }

    public int getMultipleChannelsInstall() {
        return getSiteMode().getMultipleChannelsInstall();
    }

    public boolean isOperationCancelled() {
        return cancelOperation;
    }

    public void setRDMIsAvailable(boolean status) {
        getSiteMode().setIsRDMAvailable(status);
    }

    /**
     * Maps a 1-based slot number to a device type for the current subsystem: SIMULCAST uses slots
     * 1 to 4, IRSITE and HPDSITE slots 1 and 2, and any other slot logs an error and leaves
     * NO_DEVICE.
     */
    public DeviceTypeConstantInformation getDeviceType(int component) {
        DeviceTypeConstantInformation deviceType = DeviceTypeConstantInformation.NO_DEVICE;
        SubSystemType subSystemType = getSWDLMode().getAstroSiteType();
        switch (subSystemType) {
            case SIMULCAST:
                switch (component) {
                    case 1:
                        deviceType = DeviceTypeConstantInformation.SITECONTROLLER;
                        break;
                    case 2:
                        deviceType = DeviceTypeConstantInformation.COMPARATOR;
                        break;
                    case 3:
                        deviceType = DeviceTypeConstantInformation.LSS;
                        break;
                    case 4:
                        deviceType = DeviceTypeConstantInformation.RDM;
                        break;
                    default:
                        SwdlLogger.error(FILE, "Invalid component index for SIMULCAST: " + component);
                        break;
                }
                break;

            case IRSITE:
                switch (component) {
                    case 1:
                        deviceType = DeviceTypeConstantInformation.ISC;
                        break;
                    case 2:
                        deviceType = DeviceTypeConstantInformation.ISR;
                        break;
                    default:
                        SwdlLogger.error(FILE, "Invalid component index for IRSITE: " + component);
                        break;
                }
                break;

            case HPDSITE:
                switch (component) {
                    case 1:
                        deviceType = DeviceTypeConstantInformation.HPDSC;
                        break;
                    case 2:
                        deviceType = DeviceTypeConstantInformation.HPDBR;
                        break;
                    default:
                        SwdlLogger.error(FILE, "Invalid component index for HPDSITE: " + component);
                        break;
                }
                break;

            // Single Device
            case SS_SWDLSITE:
                // The single-device case ignores the slot number, which is why
                // refreshSoftwareComponentLists passes 0; without an application type it stays
                // NO_DEVICE.
                if (null == getSingleMode().getApplicationType()) {
                    deviceType = DeviceTypeConstantInformation.NO_DEVICE;
                } else {
                    SwdlLogger
                            .debug(getClass().getSimpleName(), "before getInstanceByDisplayName for " + getSingleMode().getApplicationType());
                    deviceType = DeviceTypeConstantInformation.getInstanceByDisplayName(getSingleMode().getApplicationType());
                    SwdlLogger
                            .debug(getClass().getSimpleName(), "after getInstanceByDisplayName for " + getSingleMode().getApplicationType());
                }
                break;

            // Console (Alias Track)
            case CONSOLE:
                // The console type takes the device type from ConsoleSwdl and likewise ignores the
                // slot number.
                deviceType = ConsoleSwdl.getInstance().getDeviceTypeOfFileset();
                break;

            default:
                SwdlLogger.warn(FILE, "Unsupported SubSystemType: " + getSWDLMode().getAstroSiteType());
                break;
        }
        return deviceType;
    }

    /**
     * Looks the panel up by name through the GUI mode; only SS_SWDLSITE uses the single-device
     * panel, so console and all site types ask for "panel_mainsite".
     */
    public Object getMainPanel() {
        Object component;
        SubSystemType subSystemType = getSWDLMode().getAstroSiteType();
        if (SubSystemType.SS_SWDLSITE == subSystemType) {
            component = getGuiMode().getObjectByName("panel_mainsingledevice");
        } else {
            component = getGuiMode().getObjectByName("panel_mainsite");
        }
        return component;
    }

    private void setTreeTable(Object treeTable) {
        getSiteMode().setTree(treeTable);
    }

    /**
     * Removes the LAN of each subsite that the tree controller reports as invalid; the tree update
     * at the end runs even when the site or the list was null.
     */
    public void handleRemoveAstroTacSubsites() {
        Vector<Integer> invalidSubsites = getTreeController().getInvalidSubsites();
        final Site site = SiteStateDB.getInstance().getSite(getSiteMode().getZoneId(), getSiteMode().getSiteId(),
                getSiteMode().getSubsiteId());
        if ((null != site) && (null != invalidSubsites)) {
            for (Integer subsite : invalidSubsites) {
                site.removeLan(subsite);
            }
        } else {
            SwdlLogger.error(FILE, "Site or List of invalid subsites is null.");
        }
        getTreeController().updateRemovedSubsitesNodes(invalidSubsites);
    }

    /**
     * Completes a site connection after validation: the mode is notified and connecting stops for
     * every type, but the summary, menu and thread cleanup below run only for site types, since
     * single devices do this in handleConnectionCompleted.
     */
    public void handleValidationCompleted() {
        getSiteMode().handleValidationCompleted();
        MultisiteManager.getMultisiteManager().stopConnecting(operationId);
        if ((SubSystemType.CONSOLE != getSubSystemType()) && (SubSystemType.SS_SWDLSITE != getSubSystemType())) {
            SiteStateDB.getInstance().removeConnectionInProgress(getSWDLMode().getSystemIdentificator());
            // Expert mode 0 is normal mode; there IP resolution menu items are disabled while any
            // site is connected and re-enabled by handleDisconnect once none is.
            if (ApplParams.instance().getExpertMode() == 0) {
                MultisiteManager.getMultisiteManager().setIPResolutionMenuItemsEnabled(false);
            }
            // Elapsed seconds are derived in integer division, for example stopTime minus start of
            // 4500 ms is reported as "4".
            SummaryAdapter.getInstance().handleEvent(
                    new ConnectionCompletedEvent(getSWDLMode().getSystemIdentificator(), operationId + "", (stopTime - startFirstInterval)
                            / 1000 + "", "Success", this.getGuiMode().getObjectByName("btnStartOperation")));
            SummaryAdapter.getInstance().handleEvent(
                    new UpdateStartOperationButtonState(getSWDLMode().getSystemIdentificator(), Boolean.FALSE));

            clearConnectThreads();
        }
    }

    public void handleCancelOperation() {
        // A queued, that is suspended, operation is cancelled at once without a prompt by taking
        // it out of the queue and disconnecting; a running one needs the user's confirmation
        // first.
        if (SiteStateDB.getInstance().isOperationIdInQueue(operationId)) {
            SiteStateDB.getInstance().removeOperationIdFromQueue(operationId + "");
            handleDisconnect();
            SwdlLogger.info(FILE, "[GUI] " + getSWDLMode().getSystemIdentificator() + " Suspended Operation Cancel started by the user! Operation id: "
                    + operationId);
        } else {
            if (getGuiMode().showConfirmation("Warning!!! Operation will be cancelled.\nAre you sure you want to cancel?")) {
                // The flag is set before the GUI and SNMP cancel steps, so isOperationCancelled
                // already returns true while they run.
                cancelOperation = true;
                getGuiMode().handleCancelOperation();
                sendCancelRequest();
                SwdlLogger.info(FILE, "[GUI] " + getSWDLMode().getSystemIdentificator() + " Operation Cancel confirmed by the user! Operation id: "
                        + operationId);
            } else {
                SwdlLogger.info(FILE, "[GUI] " + getSWDLMode().getSystemIdentificator() + " Operation Cancel skipped by the user! Operation id: "
                        + operationId);
            }
        }
    }

    /**
     * Sends a cancel set to the proxy of each LAN that supports cancel; a failing set is only
     * logged, with no retry, and the loop goes on to the next proxy.
     */
    private void sendCancelRequest() {
        for (String ip : getProxyIpAddresses()) {
            if (IPDevice.supportCancel(ip)) {
                // command row index derived from the current time
                final String filesetCmdOID = ".1.3.6.1.4.1.161.3.5.6.9.1.3." + (String.valueOf((new Date()).getTime() & 0x3fffffffL));
                String oids[] = { filesetCmdOID };
                String values[] = { "3" }; // cancel
                int snmpErrStatus = PnmSnmp.snmpSet(ip, oids, new byte[] { 2 }, values);
                if (snmpErrStatus != 0) {
                    SwdlLogger.error(FILE, "sendCancelRequest, fail to set nmaSwdlFilesetCmd for " + ip + " SNMP failCode = " + snmpErrStatus);
                }
            }
        }
    }

    /**
     * Returns an empty list for single device and console, so sendCancelRequest sends nothing for
     * those types; for sites it collects the no-DNS address of each LAN proxy.
     */
    private List<String> getProxyIpAddresses() {
        List<String> result = new ArrayList<String>();
        if ((SubSystemType.SS_SWDLSITE != getSubSystemType()) && (SubSystemType.CONSOLE != getSubSystemType())) {
            final Site site = SiteStateDB.getInstance().getSite(getSiteMode().getZoneId(), getSiteMode().getSiteId(), getSiteMode().getSubsiteId());
            Enumeration lans = site.getSubSystem().getAllLans();
            while (lans.hasMoreElements()) {
                Device proxy = ((Lan) lans.nextElement()).getProxy();
                if (null != proxy) {
                    result.add(((IPDevice) proxy).getIpAddressNoDNS());
                }
            }
        }
        return result;
    }

    /**
     * Marks the tab as connecting and lets the mode react on the calling thread, then does the
     * slow work on a background thread that is registered so handleConnectCancel can stop it.
     */
    public void handleConnect() {
        SwdlLogger.info(FILE, "Sending button event for CONNECT");

        MultisiteManager.getMultisiteManager().startConnecting(operationId);

        getSWDLMode().handleConnect();

        Thread thr = new Thread(() -> {
            // The used-tab count is read before the limit check so the new tab is compared against
            // the number already in use.
            int nTab = SiteStateDB.getInstance().getUsedTabNumber();

            SwdlLogger.debug(FILE, "started connecting thread, operation id: " + operationId);

            if (getSWDLMode().canConnect()) {
                SwdlLogger.debug(FILE, "canConnect = true, operation id: " + operationId);
                // Duration of a connection operation
                startFirstInterval = (new Date()).getTime();
                createLogContainer();
                logMessage(ILogService.LogLevel.NORMAL, "Waiting for connection to complete.");
                // Maps the system key to this operation id so the adapter can be found by site or
                // device key.
                MultisiteAdapterFactory.SystemKeyToOperationId.put(multisite.getSystemIdentificator(), operationId);

                treeController = ValidateDataControllerFactory.getValidateDataController(operationId);

                // Maximum number of connections is 10
                if (SwdlConstants.MAX_CONNECTED_TABS <= nTab) {
                    SwdlLogger.warn(FILE, "SWDL does not support more than 10 connection!");
                    JOptionPane.showMessageDialog(MultisiteManager.getMultisiteManager(), "SWDL does not support more than 10 connections!",
                            "Warning", JOptionPane.WARNING_MESSAGE);

                    // For the tab to be closed, we need to act as if we are
                    // disconnecting:
                    handleDisconnect();
                } else {
                    // Add site connection in progress
                    SubSystemType subSystemType = getSubSystemType();
                    // Sites register by zone, site and subsite, single devices by IP address; the
                    // console type registers no connection in progress.
                    if ((SubSystemType.SS_SWDLSITE != subSystemType) && (SubSystemType.CONSOLE != subSystemType)) {
                        // Only need to add if not alias console or simplex.
                        int zoneNumber = getSiteMode().getZoneId();
                        int siteNumber = getSiteMode().getSiteId();
                        int subsiteNumber = getSiteMode().getSubsiteId();
                        SiteStateDB.getInstance().addSiteConnectionInProgress(zoneNumber, siteNumber, subsiteNumber, operationId);
                    } else if (SubSystemType.SS_SWDLSITE == subSystemType) {
                        SiteStateDB.getInstance().addSingleDeviceConnectionInProgress(getSingleMode().getIpAddress(), operationId);
                    }
                    // initSystem starts the actual connection with the current operation id;
                    // completion arrives later through handleConnectionCompleted and
                    // handleValidationCompleted.
                    getSWDLMode().initSystem(operationId);
                }
            } else {
                SwdlLogger.debug(FILE, "cannot connect, operation id: " + operationId);

                MultisiteManager.getMultisiteManager().stopConnecting(operationId);
                // Full failed-connect cleanup runs only when the target is not already connected;
                // when the site or device is already connected elsewhere, only the GUI resets so
                // the existing connection's state stays. A console type always takes the GUI-only
                // branch.
                if ((((SubSystemType.SS_SWDLSITE != getSubSystemType()) && (SubSystemType.CONSOLE != getSubSystemType())
                        && !SiteStateDB.getInstance().isSiteConnected(getSiteMode().getZoneId(), getSiteMode().getSiteId(),
                                getSiteMode().getSubsiteId())) ||
                (SubSystemType.SS_SWDLSITE == getSubSystemType())
                        && !SiteStateDB.getInstance().isSingleDeviceConnected(getSingleMode().getIpAddress()))) {
                    handleDisconnectAfterConnectionNotSuccessful();
                } else {
                    // site already connected or device agent is started
                    getGuiMode().handleDisconnect();
                }
            }
        });
        thr.setName("handleConnect");
        thr.start();
        addConnectThread(thr);
    }

    /**
     * Replaces the operation id after a disconnect: the tab vector and adapter factory are
     * re-keyed, the per-connection fields are reset, and the DisconnectEvent is sent while
     * operationId still holds the old id; only then is the new id stored and passed to the GUI.
     */
    private void generateAndSetNewOperationID() {
        Integer newOperationId = null;
        try {
            newOperationId = OperationsManager.instance().getNextOpId();
        } catch (Exception ex) {
            SwdlLogger.panic(10, this.getClass().getCanonicalName(), "Error: Unable to get new operation id " + ex);
        }

        MultisiteManager.getMultisiteManager().updateOperationIdOnTabVector(operationId, newOperationId);
        MultisiteAdapterFactory.changeMultiSiteAdapterOperationId(operationId, newOperationId);
        // re-initialize the whole MultisiteAdapter. Only OperationId and SiteStateDB object will be kept.
        initAdapter();

        // Inform summary display that agent has been removed
        SummaryAdapter.getInstance().handleEvent(
                new DisconnectEvent(getSWDLMode().getSystemIdentificator(), operationId + ""));
        operationId = newOperationId;
        getGuiMode().setOperationId(operationId);
    }

    /**
     * Resets per-connection state only; multisite, operationId and connectThreads are left as they
     * are.
     */
    private void initAdapter() {
        treeController = null;
        downloadInfo = null;
        validateData = null;
        dateValidateComplete = null;
        cancelOperation = false;
        currentOperationType = null;
        transferModeId = null;
        operationProgressState = null;
        lastOperationTypeWasInstallOnly = false;
        startFirstInterval = 0;
        startSecondInterval = 0;
        stopTime = 0;
        isCriticalVlanSPlit = false;
    }

    /**
     * Need to differentiate between disconnect for successfully connection and disconnect due to not successful
     * connection. This method is called when disconnect button is pressed, or tab (site) is closed (Alias track/Simplex)
     * or application is closed/crashed.
     */
    public void handleDisconnect() {
        // Cleanup order matters: SNMP objects and agents are removed using the old operation id,
        // and the new id is generated last, so all lookups by id still find this connection.
        SwdlLogger.info(FILE, "Sending button event for DISCONNECT");

        MultisiteManager.getMultisiteManager().stopConnecting(operationId);

        // Runs before removeCurrentSiteStateDbObject, which calls getGuiMode().handleDisconnect,
        // so the isConnected test in removeSnmpObjects sees the state from before the disconnect.
        removeSnmpObjects();
        removeCurrentSiteStateDbObject();
        removeAgents();
        generateAndSetNewOperationID();
        // If in normal mode and no more sites are connected, enable the IP resolution menu items.
        if ((ApplParams.instance().getExpertMode() == 0) && !SiteStateDB.getInstance().isAnySiteConnected()) {
            MultisiteManager.getMultisiteManager().setIPResolutionMenuItemsEnabled(true);
        }
    }

    /**
     * Unlike handleDisconnect, this path removes no site or device from SiteStateDB and clears the
     * connect thread list; it resets the GUI first, then SNMP objects and agents, then takes a new
     * id.
     */
    public void handleDisconnectAfterConnectionNotSuccessful() {
        SwdlLogger.info(FILE, "Handling disconnect actions after connection not successful");
        MultisiteManager.getMultisiteManager().stopConnecting(operationId);
        getGuiMode().handleDisconnect();
        removeSnmpObjects();
        removeAgents();
        generateAndSetNewOperationID();
        clearConnectThreads();
    }

    /**
     * For a connected adapter, removes the SNMP version mapping and USM entries of every IP
     * recorded for this operation id; the attribute map for the id is cleared in every case, which
     * also covers an incomplete connect.
     */
    public void removeSnmpObjects() {
        SwdlLogger.debug(FILE, "Removing SNMP objects for operation #" + operationId);
        // if the adapter was successfully connected then remove all related objects from
        // OperationSnmpAttributes map
        if (getGuiMode().isConnected()) {
            for (String ip : SiteStateDB.getInstance().getIpsForOperationId(operationId)) {
                PnmSnmp.removeSnmpVerMapping(ip);
                PnmSnmp.removeUSMEntries(ip, PnmSnmp.getRemotePort());
            }
        }

        // clear the rest of the SNMP map (it is related to incomplete connect)
        PnmSnmp.removeAllSnmpAttributes(operationId);
    }

    // removes all agents that are related to the current connect
    public void removeAgents() {
        // Passes null timers for each IP of this operation to the pending-timer instance.
        SwdlLogger.debug(FILE, "Removing Agents for operation #" + operationId);
        for (String ip : SiteStateDB.getInstance().getIpsForOperationId(operationId)) {
            SwdlPendingTimer.instance().updateTimers(ip, null);
        }
    }

    /**
     * Any exception while opening the file manager window is logged and not rethrown.
     */
    void runFileManager() {
        try {
            new FileManagerWindow().setVisible(true);
        }
        catch (Exception ex) {
            SWDLLog.logError("SwdlMenu: Got a exception when starting the FileManager window " + ex);
        }
    }

    public void handleStartOperation(StartOperation startOp) {
        startOperation(startOp);
    }

    /**
     * Prepares the adapter for a new operation: resets timing and cancel flag, swaps to a fresh
     * operation id across all registries, sets per-type parameters, notifies the summary view,
     * takes the application lock and finally starts the operation.
     */
    private void startOperation(StartOperation startOp) {
        startFirstInterval = (new Date()).getTime();
        cancelOperation = false;

        Integer newOperationId = null;
        this.downloadInfo = null;
        try {
            newOperationId = OperationsManager.instance().getNextOpId();

        } catch (Exception ex) {
            SwdlLogger.panic(10, this.getClass().getCanonicalName(), "Error: Unable to get new operation id " + ex);
        }

        // Cancel is disabled under the old id, before the tab vector is re-keyed to the new one.
        MultisiteManager.getMultisiteManager().setCancelOperationAvailable(operationId, false);
        MultisiteManager.getMultisiteManager().updateOperationIdOnTabVector(operationId, newOperationId);
        MultisiteAdapterFactory.changeMultiSiteAdapterOperationId(operationId, newOperationId);
        // Unlike generateAndSetNewOperationID, the validate-data controller is re-keyed too, since
        // the connection and its validation data stay in use.
        ValidateDataControllerFactory.changeValidateDataControllerOperationId(operationId, newOperationId);
        operationId = newOperationId;
        MultisiteAdapterFactory.SystemKeyToOperationId.put(getSWDLMode().getSystemIdentificator(), operationId);
        getGuiMode().setOperationId(operationId);
        // Marks the start of the operation in the logs container.
        getLogsContainer().startOperation();

        // disable all the buttons
        getGuiMode().handleStartOperation();

        if (SubSystemType.CONSOLE == getSubSystemType()) {
            // Console (Alias Track)
            final int opType = 1; // download (fileset)
            SWApplicationInfo info = getConsoleMode().getSwApplicationInfo();
            info.setOpType(opType);
            info.setBankSelectionMode(getConsoleMode().getBankSelectionMode());
            String ip = getConsoleMode().getIpAddress();
            // Records the new operation id against the device IP so later lookups by id find this
            // console.
            SiteStateDB.getInstance().updateOperationId(ip, operationId);
        } else if (SubSystemType.SS_SWDLSITE == getSubSystemType()) {
            // Simplex single device
            final SingleDeviceModePanel source = (SingleDeviceModePanel) getGuiMode().getOperationPanel();
            // The single-device option type and bank selection are read from the panel the user is
            // looking at, not from stored mode state.
            final int opType = source.getOptionType();
            SWApplicationInfo info = getSingleMode().getSwApplicationInfo();
            info.setOpType(opType);
            info.setBankSelectionMode(source.getBankSelectionMode());
            String ip = getSingleMode().getIpAddress();
            SiteStateDB.getInstance().updateOperationId(ip, operationId);
        } else {
            // Every other astro site equipment, not Simplex single device
            SiteStateDB.getInstance().updateOperationId(getSiteMode().getZoneId(), getSiteMode().getSiteId(), getSiteMode().getSubsiteId(),
                    operationId);
        }

        SummaryAdapter.getInstance().handleEvent(
                new UpdateStartOperationButtonState(getSWDLMode().getSystemIdentificator(), new Boolean(false)));
        SummaryAdapter.getInstance().handleEvent(
                new OperationStartedEvent(getSWDLMode().getSystemIdentificator()));

        // reset progress bar for particular site, only when operation is started
        SummaryAdapter.getInstance().handleEvent(
                new UpdateProgressValueEvent(getSWDLMode().getSystemIdentificator(), new OperationStatus()));

        // Get the lock only when performing the 'Start Operation'!!!
        if (!SiteStateDB.getInstance().isAnyOperationInProgress()) {
            AppLock.getOperationInstance().tryLock();
        }
        // Disable the network interface menu item while an operation is in progress
        if (ApplParams.instance().getExpertMode() == 0) {
            MultisiteManager.getMultisiteManager().setNetworkInterfaceMenuItemEnabled(false);
        }
        // Sequential/simultaneous transfer menu items stay disabled until handleOperationCompleted
        // sees no operation left in progress.
        MultisiteManager.getMultisiteManager().setTransferSequentialSimultaneousMenuItemsEnabled(false);
        // Called last, so every registry, GUI state and summary entry already carries the new
        // operation id.
        startOp.startOperation(operationId);
    }

    public void setOperationType(OperationType id) {
        currentOperationType = id;
    }

    public OperationType getOperationType() {
        return currentOperationType;
    }

    /**
     * The console type has no cancel control in the GUI mode, so the call is skipped for it.
     */
    public void setCancelOperationAvailable(boolean available) {
        if (SubSystemType.CONSOLE != getSubSystemType()) {
            getGuiMode().setCancelOperationAvailable(available);
        }
    }

    public void resetOperation() {
        getGuiMode().resetOperation();
    }

    /**
     * Records the connect end time; for single devices it also finishes the summary bookkeeping
     * here, while site types do that later in handleValidationCompleted.
     */
    public void handleConnectionCompleted() {
        stopTime = (new Date()).getTime();

        logMessage(ILogService.LogLevel.NORMAL, "Connection completed.");

        if (SubSystemType.SS_SWDLSITE == getSubSystemType()) {
            SiteStateDB.getInstance().removeConnectionInProgress(getSWDLMode().getSystemIdentificator());

            SummaryAdapter.getInstance().handleEvent(
                    new ConnectionCompletedEvent(getSWDLMode().getSystemIdentificator(), operationId + "", (stopTime - startFirstInterval)
                            / 1000 + "", "Success", this.getGuiMode().getObjectByName("btnStartOperation")));
            SummaryAdapter.getInstance().handleEvent(
                    new UpdateStartOperationButtonState(getSWDLMode().getSystemIdentificator(), Boolean.FALSE));

            clearConnectThreads();
        }
        getSWDLMode().handleConnectionCompleted();
    }

    /**
     * Builds the summary and site texts, writes channel installation logs, waits for the tab
     * progress bar and console report, re-enables the GUI, releases shared locks and menus when no
     * other operation runs, and finally posts the completion event with the durations.
     */
    public void handleOperationCompleted(OperationType type, State state) {
        stopTime = (new Date()).getTime();

        // Display operation summary
        String operationSummary = displayOperationSummary(type, state);

        // Show site summary information
        String importantInfo = getSiteInfoSummary();

        // generate channel installation log messages
        generateOperationCompletedLogs();

        if (SubSystemType.CONSOLE != getSubSystemType()) {
            // Wait until the current tab progress bar is updated before actually enabling the Start Operation button
            if (State.UNDEFINED != MultisiteManager.getMultisiteManager().getOperationStatus(operationId).getState()) {
                SwdlLogger.info(FILE, "Waiting for tab progress bar to be updated before operation completed");
                while (100 != MultisiteManager.getMultisiteManager().getOperationStatus(operationId).getValue()) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        SwdlLogger.error(FILE,
                                "MultisiteAdapter waiting for tab progress bar to be updated before enabling Start Operation button , exception caught: "
                                        + e);
                    }
                }
                SwdlLogger.info(FILE, "Tab progress bar was updated to 100%");
            }
        }

        // Returns at once for every type except CONSOLE.
        waitForConsoleReport();

        // Enable all the buttons depending on the connection status
        getSWDLMode().handleOperationCompleted(type, state);

        // Now show the time taken in success dialog
        List<Long> timeTaken = new ArrayList<Long>();
        // With a second phase the durations are two values in seconds, for example start 0, second
        // phase 60000 ms and stop 150000 ms give [60, 90]; otherwise one value from start to stop.
        if (startSecondInterval > 0) {
            timeTaken.add((startSecondInterval - startFirstInterval) / 1000);
            timeTaken.add((stopTime - startSecondInterval) / 1000);
        } else {
            timeTaken.add((stopTime - startFirstInterval) / 1000);
        }

        // Release the lock after the operation (but only the last one)
        if (!SiteStateDB.getInstance().isAnyOperationInProgress()) {
            AppLock.getOperationInstance().releaseLock();
        }

        // If all operations are done then enable the network interface menus if not in debug mode.
        if (ApplParams.instance().getExpertMode() == 0
                && !SiteStateDB.getInstance().isAnyOperationInProgress()) {
            MultisiteManager.getMultisiteManager().setNetworkInterfaceMenuItemEnabled(true);
        }
        // If all operations are done then enable the transfer sequential/simultaneous menus.
        if (!SiteStateDB.getInstance().isAnyOperationInProgress()) {
            MultisiteManager.getMultisiteManager().setTransferSequentialSimultaneousMenuItemsEnabled(true);
        }

        SummaryAdapter.getInstance().handleEvent(
                new OperationCompletedEvent(getSWDLMode().getSystemIdentificator(), "Operation finished", operationId + "", importantInfo
                        + operationSummary, timeTaken));
    }

    /**
     * For the console type only, polls ConsoleSwdl once per second up to 30 times, so it waits at
     * most about 30 seconds and then continues whether or not the report is ready.
     */
    private void waitForConsoleReport() {
        SwdlLogger.debug(FILE, "waitForConsoleReport entry");

        if (SubSystemType.CONSOLE != this.getSubSystemType()) {
            return;
        }
        // Wait for the final report for up to 30 seconds
        final int maxRetrys = 30;

        for (int i = 0; i < maxRetrys; ++i) {
            SwdlLogger.debug(FILE, "waitForConsoleReport, waiting for report");
            if (ConsoleSwdl.getInstance().isReportReady()) {
                SwdlLogger.info(FILE, "waitForConsoleReport, report is ready");
                break;
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                SwdlLogger.error(FILE, "waitForConsoleReport, InterruptedException caught: " + e);
            }
        }
        SwdlLogger.debug(FILE, "waitForConsoleReport exit");
    }

    /**
     * Marks the start of the second phase, which splits the reported time in
     * handleOperationCompleted into two values.
     */
    public void startSecondInterval() {
        // Time starts again for Transfer or Install
        startSecondInterval = (new Date()).getTime();
    }

    /**
     * Handles a failure while gathering subsystem data: logs it, lets a queued transfer elsewhere
     * proceed, removes agents, shows the error, exits in console command mode, disconnects and
     * drops the connection-in-progress entry.
     */
    public void handleSSBuildFailure(String errorMsg) {
        SwdlLogger.error(FILE, "handleSSBuildFailure, " + errorMsg);
        logMessage(ILogService.LogLevel.ERROR, errorMsg);

        // When gathering device information fails, let another site or device
        // start its transfer.
        if (!ConsoleSwdl.getInstance().isConsoleSwdlMode() && null != this.getOperationType()
                && (this.getOperationType().equals(OperationType.TRANSFER) || this.getOperationType().equals(OperationType.TRANSFER_INSTALL))) {
            SiteStateMgr siteStateMgr = SiteStateMgrFactory.getSiteStateMgr(operationId);
            siteStateMgr.startTransferForAnotherSiteOrDevice();
        }

        // remove agents of the current connect and operation
        removeAgents();
        getSWDLMode().showError(errorMsg);

        if (ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
            // When this method is used in command mode, exit the application.
            SwdlApplication.getInstance().getExitManager().exit(10);
        }
        handleDisconnect();

        // Keyed by system identificator, which handleDisconnect does not change, so the entry is
        // still found after the operation id was replaced.
        SiteStateDB.getInstance().removeConnectionInProgress(getSWDLMode().getSystemIdentificator());
    }

    public void newOperation(PnmActiveObject listener, Object[] attributes) {

    }

    @Override
    public String name() {
        return FILE;
    }

    /**
     * Builds the identifier from the site mode's zone, site and subsite and tags it with the
     * subsystem type; the type test compares toString values.
     */
    public SubsystemIdentifier createSubsystemIdentifier() {
        Integer zoneId = getSiteMode().getZoneId();
        Integer siteId = getSiteMode().getSiteId();
        Integer subSiteId = getSiteMode().getSubsiteId();

        SubsystemIdentifier ssid = new SubsystemIdentifier(zoneId, siteId, subSiteId);

        SubSystemType type = getSWDLMode().getAstroSiteType();
        ssid.setSubsystemType(type);

        // If this is not a Hpd subsystem then set subsiteId to -1, so that
        // if a subsite has a same value as a site, it will not be treated as
        // a hpd subsystem
        if (!type.toString().equals(SubSystemType.HPDSITE.toString())) {
            ssid.setSubsite(-1);
        }
        return ssid;
    }

    public int getDownloadCount() {
        return getSiteMode().getNumberOfSelectedSoftwareComponents();
    }

    /**
     * A SocketException while getting the trap port is logged as a warning and the method returns
     * normally, so the adapter works without traps.
     */
    public void initTrapPort() {
        PortManager portManager = new PortManager();
        try {
            portManager.retTrapPort();
        } catch (SocketException e) {
            SwdlLogger
                    .warn(
                            FILE,
                            "The Software Download Manager is not able to receive SNMP Traps. "
                                    + "SocketException: " + e.getMessage());
        }

    }

    @Override
    public void statusCb(SWDLEvent evt, Object evtData) {
        // check the operation id
        if ((null != evt.getAdditionalMsg()) && (evt.getAdditionalMsg().equals("VPL"))
                && (null != evt.getOperationId()) && (evt.getOperationId().equals(operationId))) {

            Object obj = evt.getStatus();
            if (obj == null) {
                SwdlLogger.info(FILE, "statusCb(): null object.");
                return;
            } else if (!(obj instanceof ValidateDataIF)) {
                SwdlLogger.info(FILE, "statusCb(): Not ValidateDataIF object.");
                return;
            }
            validateData = (ValidateDataIF) obj;
            // Timestamp of the validation data, used later to warn when install version
            // information is too old.
            dateValidateComplete = new Date();

        } else if (evt.getId().equals("FileManager")) {
            refreshSoftwareComponentLists();
        } else if (evt.getId().equals("SelectionUpdate")) {
            // not used
        } else if (evt.getId().equals("buttonDisplayUpdate") && null != evt.getOperationId()
                && evt.getOperationId().equals(operationId)) {

            ButtonsState obj = (ButtonsState) evt.getStatus();
            // A buttonDisplayUpdate with null status means the tree table is ready: it is handed
            // to the site mode and given the site view popup menu of the main panel.
            if (obj == null) {
                SwdlLogger.info(FILE, "statusCb(): Received Event: The Tree table is ready for display");
                setTreeTable(treeController.getTreeTable());
                treeController.getTreeTable().setComponentPopupMenu(((MultisitePanel) getMainPanel()).getSiteViewPopupMenu());
            } else {
                if (obj.getStartOperation() != null) {
                    // With a "Mismatch" message, start stays disabled for TRANSFER and
                    // TRANSFER_INSTALL and follows the event for the other operation types.
                    if ((evt.getAdditionalMsg() != null) && evt.getAdditionalMsg().equals("Mismatch")) {
                        if ((getSWDLMode().getOperationType() != OperationType.TRANSFER)
                                && (getSWDLMode().getOperationType() != OperationType.TRANSFER_INSTALL)) {
                            getGuiMode().getOperationPanel().setStartOperationState(obj.getStartOperation());
                        } else {
                            getGuiMode().getOperationPanel().setStartOperationState(false);
                        }
                    } else {
                        getGuiMode().getOperationPanel().setStartOperationState(obj.getStartOperation());
                    }
                }
                if ((obj.getDisplayMessage() != null) && (obj.getDisplayMessage().length() > 0)) {
                    // Each line of the display message is logged separately: lines containing
                    // "WARNING" as WARN, all others as ERROR.
                    String[] messages = obj.getDisplayMessage().split("\\n");
                    for (String message : messages) {
                        if (message.contains("WARNING")) {
                            logMessage(ILogService.LogLevel.WARN, message);
                        } else {
                            logMessage(ILogService.LogLevel.ERROR, message);
                        }
                    }
                }
                if ((obj.getOptionButton() == null) || !obj.getOptionButton().equals("")) {
                }
                if ((obj.getOptionCheckbox() == null) || !obj.getOptionCheckbox().equals("")) {
                }

                if (obj.getInvalidSubsites() != null) {
                }
            }
        } else if (evt.getId().equals("ValidateEvent") && evt.getAdditionalMsg().equals("Site Node Complete") && (null != evt.getOperationId())
                && evt.getOperationId().equals(operationId)) {
            String strTransferMode = null;
            // The site node supplies the transfer-mode text, the critical VLAN split flag and the
            // VLAN split state stored in SiteStateDB.
            ObjectNode oNode = (ObjectNode) evt.getStatus();
            if (oNode != null) {
                strTransferMode = (String) oNode.getValue(Column.VALIDATION_TRANSFER_MODE);
            }

            if (oNode != null) {
                isCriticalVlanSPlit = oNode.isCriticalVlanSplit();
                SiteStateDB.getInstance().setSplitVlan(getSWDLMode().getSystemIdentificator(), oNode.isVlanSplit());
            }

            if (strTransferMode != null) {
                // The mode is chosen by suffix, for example text ending in "Secure" gives SECURE;
                // text with none of the three suffixes gives NONE.
                transferModeId = TransferMode.NONE;
                if (strTransferMode.endsWith("Clear")) {
                    transferModeId = TransferMode.CLEAR;
                } else if (strTransferMode.endsWith("Secure")) {
                    transferModeId = TransferMode.SECURE;
                } else if (strTransferMode.endsWith("Mismatch")) {
                    transferModeId = TransferMode.MISMATCH;
                }

                // get the transfer mode and show it.
                getGuiMode().getOperationPanel().handleRefreshTransferMode(transferModeId);
            } else {
                SwdlLogger.warn(FILE, "statusCb(): Received Event: Transfer mode is null");
            }
            // For site types, completion of the site node also marks the site mode connected and
            // enables the component checkboxes.
            if ((SubSystemType.SS_SWDLSITE != getSubSystemType()) && (SubSystemType.CONSOLE != getSubSystemType())) {
                getSiteMode().setIsConnected(true);
                getSiteMode().enableCheckSoftwareComponents();
            }
        }
    }

    void changeOperationSetupPanel(SubSystemType swdlType) {
        getSiteMode().handleChangeOperationSetupPanel(swdlType);
    }

    /**
     * Rebuilds the selection lists of every slot for the current subsystem type; synchronizing on
     * the class object serialises these refreshes across all adapters.
     */
    public void refreshSoftwareComponentLists() {
        synchronized (this.getClass()) {
            SubSystemType systemType = getSWDLMode().getAstroSiteType();
            OperationType operationType = getSWDLMode().getOperationType();

            // For site types doing INSTALL, the user is first warned when the validation data has
            // become stale.
            if ((OperationType.INSTALL == operationType) && (systemType != SubSystemType.SS_SWDLSITE)) {
                checkStaleInstallVersionInfo();
            }

            DeviceTypeConstantInformation deviceType;

            switch (systemType) {
                case SIMULCAST:
                    deviceType = DeviceTypeConstantInformation.SITECONTROLLER;
                    populateSoftwareComponentList(operationType, 1, deviceType);
                    deviceType = DeviceTypeConstantInformation.COMPARATOR;
                    populateSoftwareComponentList(operationType, 2, deviceType);
                    deviceType = DeviceTypeConstantInformation.LSS;
                    populateSoftwareComponentList(operationType, 3, deviceType);
                    // Slot 4 is filled only when an RDM is available at the site.
                    if (getSiteMode().isRDMAvailable()) {
                        deviceType = DeviceTypeConstantInformation.RDM;
                        populateSoftwareComponentList(operationType, 4, deviceType);
                    }
                    break;

                case IRSITE:
                    deviceType = DeviceTypeConstantInformation.ISC;
                    populateSoftwareComponentList(operationType, 1, deviceType);
                    deviceType = DeviceTypeConstantInformation.ISR;
                    populateSoftwareComponentList(operationType, 2, deviceType);
                    break;

                case SS_SWDLSITE:
                    // The single device uses slot 0 and getDeviceType(0), which ignores the number
                    // for this type; the console type falls to the default branch and gets no
                    // refresh.
                    populateSoftwareComponentListSingleDevice(operationType, getDeviceType(0));
                    SwdlLogger.debug(this.getClass().getSimpleName(), "software component list populated for device type " + getDeviceType(0));
                    break;

                case HPDSITE:
                    deviceType = DeviceTypeConstantInformation.HPDSC;
                    populateSoftwareComponentList(operationType, 1, deviceType);
                    deviceType = DeviceTypeConstantInformation.HPDBR;
                    populateSoftwareComponentList(operationType, 2, deviceType);
                    break;
                default:
                    SwdlLogger.warn(FILE, "Not supported SubSystemType here.");
                    break;
            }
        }
    }

    /**
     * Rebuilds the lists only when the mode's type crosses between INSTALL and the others, for
     * example TRANSFER then INSTALL refreshes, while TRANSFER then TRANSFER_INSTALL does not,
     * since both use depot lists.
     */
    public void refreshSoftwareComponentListsIfOperationTypeChanged() {
        OperationType currentOperationType = getSWDLMode().getOperationType();

        if (OperationType.INSTALL != currentOperationType) {
            if (lastOperationTypeWasInstallOnly) {
                refreshSoftwareComponentLists();
            }
            lastOperationTypeWasInstallOnly = false;
        } else {
            if (!lastOperationTypeWasInstallOnly) {
                refreshSoftwareComponentLists();
            }
            lastOperationTypeWasInstallOnly = true;
        }
    }

    public void refreshApplicationType(swdl.SystemComponents.device.DeviceType[] applicationTypes) {
        getSingleMode().handleRefreshApplicationType(applicationTypes);
    }

    /**
     * Checks if VersionInfo is too stale
     */
    private void checkStaleInstallVersionInfo() {
        // Warns when the validation data is older than the configured fresh time in minutes; for
        // example data validated 45 minutes ago with a fresh time of 30 shows "45 minutes ago".
        // Nothing is shown when no validation data arrived yet.
        Date now = new Date();
        long currentTime = now.getTime();
        int validateFreshTime = ApplParams.instance().getValidateFreshTime();

        if (null != dateValidateComplete) {
            int deltaMinutes = (int) (currentTime - dateValidateComplete.getTime()) / (1000 * 60);
            if (deltaMinutes > validateFreshTime) {
                getSWDLMode().showWarning("The site connect was performed " + deltaMinutes + " minutes ago."
                        + "\nDuring this time, the subsystem may have changed."
                        + "\nTo obtain fresh site version information, click Disconnect and Connect again.");
            }
        }
    }

    /**
     * Rebuilds the single-device list in slot 0 and then sets the start button; a NO_DEVICE type
     * returns before the list is touched.
     */
    public void populateSoftwareComponentListSingleDevice(OperationType operationType, DeviceTypeConstantInformation deviceType) {
        if (DeviceTypeConstantInformation.NO_DEVICE == deviceType) {
            SwdlLogger.warn(FILE, "populateSoftwareComponentListSingleDevice, incorrect device type");
            return;
        }

        // The current selection is saved before clearing so it can be restored after the list is
        // refilled; the placeholder text is never restored.
        String selected = getGuiMode().getSelectedSoftwareComponentIndex(0);
        getGuiMode().deleteAllSoftwareComponents(0);

        if ((OperationType.TRANSFER == operationType) || (OperationType.TRANSFER_INSTALL == operationType)) {

            for (SoftwareComponent component : SoftwareComponentsInDepot.getInstance().getSoftwareComponents(deviceType)) {
                getGuiMode().handleNewSoftwareComponent(0, component.getSoftwareVersion());
            }

            if ((null != selected) && (!selected.equals("No Software Component available"))) {
                getGuiMode().setSelectedSoftwareComponent(0, selected);
            }

        } else if (OperationType.INSTALL == operationType) {
            Enumeration<?> list = null;
            try {
                // For INSTALL the list comes from the device itself over SNMP; on DeviceException
                // the list stays null and no entries are added.
                list = IPDevice.requestVersionInfo(getSingleMode().getIpAddress(), new DeviceType(deviceType));
            } catch (DeviceException e) {
                SwdlLogger.error(FILE, "Cannot populate software component list for device " + getSingleMode().getIpAddress() + ". "
                        + e.getMessage());
            }
            NmaVerEntry version;

            while ((null != list) && (list.hasMoreElements())) {
                version = (NmaVerEntry) list.nextElement();
                if (isVersionEntryInstallable(version)) {
                    String nmaVersion = version.getNmaVerVersionString();
                    getGuiMode().handleNewSoftwareComponent(0, nmaVersion);
                }
            }
            if ((null != selected) && (!selected.equals("No Software Component available"))) {
                getGuiMode().setSelectedSoftwareComponent(0, selected);
            }
        } else {
            SwdlLogger.warn(FILE, "Incorrect operation type in populateSoftwareComponentListSingleDevice: " + operationType);
        }

        swdl.SiteStateDB.Device device = SiteStateDB.getInstance().getSingleDevice(getSingleMode().getIpAddress());
        // possible start
        boolean srcStateOk = false;
        if (null != device) {
            srcStateOk = (device.getTransferStatus().getState().equals(State.NOT_STARTED) || device.getTransferStatus().getState()
                    .equals(State.UNDEFINED))
                    && (device.getInstallStatus().getState().equals(State.NOT_STARTED) || device.getInstallStatus().getState()
                            .equals(State.UNDEFINED));
        }

        // update (enable/disable) start operation button state
        SingleDeviceModePanel panel = (SingleDeviceModePanel) getGuiMode().getOperationPanel();
        // The first list entry equal to the placeholder text means the list has no real component,
        // so start is disabled.
        boolean noSWComp = panel.getSoftwareVersionModel().getElementAt(0).equals("No Software Component available");
        getGuiMode().getOperationPanel().setStartOperationState((!noSWComp && srcStateOk));
    }

    /**
     * Rebuilds one site slot's list, keeping the user's selection when possible; TRANSFER types
     * list depot versions, INSTALL lists versions from getVersionsForInstall.
     */
    private void populateSoftwareComponentList(OperationType operationType, Integer component, DeviceTypeConstantInformation deviceType) {
        String selected = null;
        if (getGuiMode().isSoftwareComponentSelected(component)) {
            selected = getGuiMode().getSelectedSoftwareComponentIndex(component);
        }
        getGuiMode().deleteAllSoftwareComponents(component);

        if ((OperationType.TRANSFER == operationType) || (OperationType.TRANSFER_INSTALL == operationType)) {

            for (SoftwareComponent component1 : SoftwareComponentsInDepot.getInstance().getSoftwareComponents(deviceType)) {
                getGuiMode().handleNewSoftwareComponent(component, component1.getSoftwareVersion());
            }

            if ((null != selected) && (!selected.equals("No Software Component available"))) {
                getGuiMode().setSelectedSoftwareComponent(component, selected);
            }

            // After restoring, a slot still pointing at the placeholder text is unselected so it
            // is not counted as a selected component.
            if (getGuiMode().isSoftwareComponentSelected(component)) {
                if (getGuiMode().getSelectedSoftwareComponentIndex(component).equals("No Software Component available")) {
                    getGuiMode().unselectSoftwareComponent(component);
                }
            }

        } else if (OperationType.INSTALL == operationType) {
            for (SWComponent component1 : getVersionsForInstall(deviceType)) {
                String str = component1.getNmaVersionString();
                String info = component1.getInfo();
                // An install entry shows as "version;info" when the info text is not empty, for
                // example "V2;reason", and as the bare version otherwise.
                if (info.length() > 0) {
                    str += ";" + info;
                }
                getGuiMode().handleNewSoftwareComponent(component, str);

                // The saved selection is re-applied after each added entry, so it takes effect as
                // soon as the matching entry is present.
                if ((null != selected) && (!selected.equals("No Software Component available"))) {
                    getGuiMode().setSelectedSoftwareComponent(component, selected);
                }
            }
        } else {
            SwdlLogger.warn(FILE, "Incorrect operation type in populateSoftwareComponentList: " + operationType);
        }
    }

    /**
     * Builds installable components from one of two sources: the device's version table over SNMP
     * for single device and console, or the validation data for site types; both set the device
     * type's OID on each component.
     */
    private List<SWComponent> getVersionsForInstall(DeviceTypeConstantInformation deviceType) {
        Vector[] vectArray = null;
        Vector<SWComponent> result = new Vector<SWComponent>();

        SubSystemType type = this.getSubSystemType();
        if ((type == SubSystemType.SS_SWDLSITE) || (type == SubSystemType.CONSOLE)) {
            // query the device over SNMP
            String ip = null;
            if (type == SubSystemType.CONSOLE) {
                ip = getConsoleMode().getIpAddress();
            } else if (type == SubSystemType.SS_SWDLSITE) {
                ip = getSingleMode().getIpAddress();
            }

            Enumeration verTable = null;
            try {
                verTable = IPDevice.requestVersionInfo(ip, new DeviceType(deviceType));
            } catch (DeviceException e) {
                SwdlLogger.error(FILE, "Cannot populate software component list for device " + ip + ". " + e.getMessage());
                // On a DeviceException the empty result is returned at once.
                return result;
            }

            while (verTable.hasMoreElements()) {
                NmaVerEntry entry = (NmaVerEntry) verTable.nextElement();
                if (isVersionEntryInstallable(entry)) {
                    SWComponent component = new SWComponent();
                    component.setNmaVersionString(entry.getNmaVerVersionString());
                    component.setNmaVerIndex(entry.getNmaVerIndex());
                    component.setFileSetType(entry.getNmaVerFileSetType());
                    component.setLocationID(entry.getNmaVerLocationID());

                    component.setInfo(entry.getNmaVerCause());
                    component.setNmaVerTableOID(deviceType.getOid());

                    result.add(component);
                }
            }
        } else {
            // Without validation data the site result stays empty.
            if (validateData != null) {
                vectArray = validateData.getVersions(deviceType);
            }

            Vector versionVector = null;

            if (null != vectArray) {
                for (int i = 0; i < vectArray.length; i++) {
                    versionVector = vectArray[i];

                    for (Enumeration vectVers = versionVector.elements(); vectVers.hasMoreElements();) {
                        Version vers = null;
                        Object tmpObj = vectVers.nextElement();
                        if (tmpObj instanceof Version) {
                            vers = (Version) tmpObj;

                        } else {
                            SwdlLogger.info(FILE, "setVersions(): vectVers element is not a Version object. Value: " + tmpObj.toString());
                        }

                        SWComponent comp = new SWComponent();
                        comp.setNmaVersionString(vers.getVersion());
                        comp.setNmaVerIndex(vers.getVerIndex());
                        comp.setFileSetType(vers.getVerFilesetType());
                        comp.setLocationID(vers.getVerLocationID());

                        comp.setInfo(vers.getCause());
                        comp.setNmaVerComponentName(vers.getVersion());

                        comp.setNmaVerTableOID(deviceType.getOid());
                        result.add(comp);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Accepts an entry only when its type is 6 and neither its location ID nor its operational
     * status is 1; both single-device install paths filter through this test.
     */
    private boolean isVersionEntryInstallable(NmaVerEntry version) {
        return (version.getNmaVerType().intValue() == 6) && (version.getNmaVerLocationID().intValue() != 1)
                && (version.getNmaVerOpStatus().intValue() != 1);
    }

    /**
     * Unpacks a progress event by fixed positions 1 to 6 and 10 of the attribute array;
     * synchronized on the adapter, so updates for one adapter are applied one at a time.
     */
    public synchronized void progressUpdate(ProgressUpdate pu) {
        Object data[] = pu.getAttributeValues();
        Integer operationType = (Integer) data[1];
        String instanceId = (String) data[2];
        OperationStatus state = (OperationStatus) data[3];
        String description = (String) data[4];
        Float percentage = (Float) data[5];
        DeviceTypeConstantInformation devTypeCode = (DeviceTypeConstantInformation) data[6]; // component
        ILogService.LogLevel type = (ILogService.LogLevel) data[10];

        SwdlLogger.info(FILE, "Inside progressUpdate, " + "operationType: " + operationType
                + ", instanceId: " + instanceId
                + ", state: " + state
                + ", description: " + description
                + ", percentage: " + percentage
                + ", devTypeCode: " + devTypeCode);

        // A blank or null description is not written to the log container.
        if ((description != null) && !description.trim().equals("")) {
            logMessage(type, description);
        }

        if (null != state) {
            if (ConsoleSwdl.getInstance().isConsoleSwdlMode()) {
                // Receive Progress messages.
                MultisiteAdapter multiSite = MultisiteAdapterFactory.getMultiSiteAdapter(0);
                multiSite.getSWDLMode().showInfo("Operation progress: " + percentage);
            } else {
                SwdlLogger.debug(FILE, "Sending progressUpdate to GUI");
                // The structure key joins type and instance, for example type 2 and instance "a1"
                // give "2:a1".
                updateProgressBar(operationType + ":" + instanceId, state,
                        percentage, devTypeCode); // update the progress bar
            }
        } else {
            SwdlLogger.debug(FILE, "Not sending progress update, because state is null.");
        }
    }

    /**
     * Looks up the operations structure of the site, or of the device by IP for single device and
     * console; returns null with a log entry when the record is missing.
     */
    private OperationsStructure getOperationsStructure() {
        OperationsStructure structure = null;

        if ((SubSystemType.SS_SWDLSITE != getSubSystemType()) && (SubSystemType.CONSOLE != getSubSystemType())) {
            int zoneId = getSiteMode().getZoneId();
            int siteId = getSiteMode().getSiteId();
            int subsiteId = getSiteMode().getSubsiteId();
            Site site = SiteStateDB.getInstance().getSite(zoneId, siteId, subsiteId);
            if (null != site) {
                structure = site.getOperationsStructure();
            } else {
                SwdlLogger.error(FILE, "Site object is null for: " + zoneId + ":" + siteId + ":" + subsiteId);
            }
        } else {
            String devIp = null;
            if (SubSystemType.SS_SWDLSITE == getSubSystemType()) {
                devIp = getSingleMode().getIpAddress();
            } else if (SubSystemType.CONSOLE == getSubSystemType()) {
                devIp = getConsoleMode().getIpAddress();
            }
            swdl.SiteStateDB.Device device = SiteStateDB.getInstance().getSingleDevice(devIp);
            if (null != device) {
                structure = device.getOperationsStructure();
            } else {
                SwdlLogger.warn(FILE, "getOperationsStructure, device is null, IP: " + devIp);
            }
        }

        return structure;
    }

    /**
     * Marks all operations of the current type finished and publishes the resulting status to the
     * tab and, except for the console type, to the main panel and summary; a missing structure or
     * null type is only logged.
     */
    public void finishOperations() {
        OperationsStructure structure = getOperationsStructure();
        OperationType type = this.getOperationType();
        if ((null != structure) && (null != type)) {
            OperationStatus progress = structure.finishAllOperations(type, operationId);
            MultisiteManager.getMultisiteManager().updateOperationProgress(operationId, progress);
            if (!(this.getSubSystemType().equals(SubSystemType.CONSOLE))) {
                Container sitePane = (Container) this.getMainPanel();
                if (null != sitePane) {
                    sitePane.repaint();
                }
                SummaryAdapter.getInstance().handleEvent(
                        new UpdateProgressValueEvent(getSWDLMode().getSystemIdentificator(), progress));
            }
        } else {
            SwdlLogger.error(FILE, "null operation data, operationsStructure: " + structure + ", operationType: " + type);
        }
    }

    /**
     * Clears the structure, then adds a transfer operation for TRANSFER or TRANSFER_INSTALL and an
     * install operation for INSTALL or TRANSFER_INSTALL, so TRANSFER_INSTALL gets both, transfer
     * first.
     */
    public TransferOperationModel createTransferInstallOperationModel(OperationType operationType) {
        final OperationsStructure operationsStructure = getOperationsStructure();
        operationsStructure.clear(); // clear values before creation of the model
        final String[] treeTableColumnHeaders = { "Progress" };

        if ((OperationType.TRANSFER == operationType) || (OperationType.TRANSFER_INSTALL == operationType)) {
            operationsStructure.createTransferOperation(operationId);
        }

        if ((OperationType.INSTALL == operationType) || (OperationType.TRANSFER_INSTALL == operationType)) {
            operationsStructure.createInstallOperation(operationId);
        }

        return new TransferOperationModel(treeTableColumnHeaders, operationsStructure.getOperationRootNode());
    }

    /**
     * Same sequence as createTransferInstallOperationModel, using the single-device creation calls
     * of the structure.
     */
    public TransferOperationModel createTransferInstallOperationModelSingleDevice(OperationType operationType) {
        final OperationsStructure operationsStructure = getOperationsStructure();
        operationsStructure.clear(); // clear values before creation of the model
        final String[] treeTableColumnHeaders = { "Progress" };

        if ((OperationType.TRANSFER == operationType) || (OperationType.TRANSFER_INSTALL == operationType)) {
            operationsStructure.createTransferOperationSingleDevice(operationId);
        }

        if ((OperationType.INSTALL == operationType) || (OperationType.TRANSFER_INSTALL == operationType)) {
            operationsStructure.createInstallOperationSingleDevice(operationId);
        }

        return new TransferOperationModel(treeTableColumnHeaders, operationsStructure.getOperationRootNode());
    }

    /**
     * This method updates the progress bar, the state of the progress bar and the state of the buttons pertaining to the
     * progress bar based on the state received in the progressUpdate
     * 
     * @param instanceId {@link String} instanceId received in the progressUpdate
     * @param state {@link OperationStatus}
     * @param progress {@link Float}
     */
    private void updateProgressBar(String instanceId, OperationStatus state, Float progress, DeviceTypeConstantInformation component) {
        OperationsStructure structure = getOperationsStructure();
        // A null result means nothing changed that is worth publishing, so only the repaint below
        // runs.
        operationProgressState = structure.updateProgressBar(instanceId, state, progress, component);
        if (null != operationProgressState) {
            MultisiteManager.getMultisiteManager().updateOperationProgress(operationId, operationProgressState);
            SummaryAdapter.getInstance().handleEvent(
                    new UpdateProgressValueEvent(getSWDLMode().getSystemIdentificator(), operationProgressState));
        }
        Container site = (Container) this.getMainPanel();
        if (null != site) {
            site.repaint();
        }
    }

    /**
     * Builds the progress model for a VLAN change from the device list and hands it to the site
     * mode, which is told to wait for a reset if any device is a site controller, HPD site
     * controller or ISC.
     */
    public TransferOperationModel createTransferOperationModelForChangeVlan(final Device[] deviceList) {
        final String[] treeTableColumnHeaders = { "Progress" };

        final OperationsStructure operationsStructure = getOperationsStructure();
        operationsStructure.clear();
        final OperationNode operationRoot = operationsStructure.createTransferOperationNodeForChangeVlan(deviceList, operationId);

        // For principal controllers do not allow them to start their operation. This
        // must be done by the Subsystem validation.
        for (Device device : deviceList) {
            final DeviceTypeConstantInformation component = device.getDeviceTypeInfo();
            if ((component == DeviceTypeConstantInformation.SITECONTROLLER) ||
                    (component == DeviceTypeConstantInformation.HPDSC) ||
                    (component == DeviceTypeConstantInformation.ISC)) {
                getSiteMode().setWaitForResetFlag(true);
            }
        }

        TransferOperationModel result = new TransferOperationModel(treeTableColumnHeaders, operationRoot);
        getSiteMode().handleChangeVlanOperationStarted(result);

        return result;
    }

    public OperationStatus getProgressState() {
        return operationProgressState;
    }

    public void handleSelectionOptionUpgrade() {
        getSingleMode().handleSelectionOptionUpgrade();
    }

    public void handleSelectionOptionProxyUpgrade() {
        getSingleMode().handleSelectionOptionProxyUpgrade();
    }

    public void handleSelectionOptionConvert() {
        getSingleMode().handleSelectionOptionConvert();
    }

    /**
     * Holds the SiteStateDB lock while reading; the result is true only when the record's
     * operation id matches this adapter's and its transfer or install status is working.
     */
    public boolean isOperationInProgress() {
        boolean result = false;
        SubSystemType type = getSWDLMode().getAstroSiteType();
        SiteStateDB db = SiteStateDB.getInstance();

        db.lock.lock();
        if (SubSystemType.SS_SWDLSITE == type) {
            String devIp = getSingleMode().getIpAddress();
            swdl.SiteStateDB.Device device = db.getSingleDevice(devIp);
            if ((null != device) && (db.getOperationId(devIp) == operationId)) {
                // Not using the ProgressState included in Site,
                // since it includes any Suspended operations,
                // which will stall an new operation start
                result = (device.getTransferStatus().isWorking() || device.getInstallStatus().isWorking());
            }
        } else {
            Site site = db.getSite(getSiteMode().getZoneId(), getSiteMode().getSiteId(), getSiteMode().getSubsiteId());
            if ((null != site)
                    && (db.getOperationIdForSite(getSiteMode().getZoneId(), getSiteMode().getSiteId(),
                            getSiteMode().getSubsiteId()) == operationId.intValue())) {
                // For sites the totals over the whole site are checked.
                result = (site.getTotalTransferStatus().isWorking() || site.getTotalInstallStatus().isWorking());
            }
        }
        db.lock.unlock();
        return result;
    }

    /**
     * Removes this connection's record from SiteStateDB: the device by IP for single device, the
     * split VLAN entry and the site for site types, nothing specific for the console; then the
     * connection-in-progress entry and the GUI are reset for every type.
     */
    public void removeCurrentSiteStateDbObject() {
        SubSystemType type = getSWDLMode().getAstroSiteType();
        if (SubSystemType.SS_SWDLSITE == type) {
            // Simplex single device
            SiteStateDB.getInstance().removeSingleDevice(getSingleMode().getIpAddress());
        } else if (SubSystemType.CONSOLE != type) {
            // Every other astro site equipment, not Simplex single device
            SiteStateDB.getInstance().removeSplitVlan(getSWDLMode().getSystemIdentificator());
            SiteStateDB.getInstance().removeSite(getSiteMode().getZoneId(), getSiteMode().getSiteId(), getSiteMode().getSubsiteId(),
                    operationId);
        }

        SiteStateDB.getInstance().removeConnectionInProgress(getSWDLMode().getSystemIdentificator());
        getGuiMode().handleDisconnect();
    }

    /**
     * Reports the creation error in the GUI and makes cancel available again under the current id.
     */
    public void handleOperationCreationFailure() {
        getGuiMode().handleOperationCreationError();
        MultisiteManager.getMultisiteManager().setCancelOperationAvailable(operationId, true);
    }

    /**
     * returns the import version
     * @return import version
     */
    public String getImportVersion() {
        // For non-console types this needs the static importComponentDialog set through
        // setImportComponentDialog beforehand.
        String version = null;
        if (SubSystemType.CONSOLE == getSubSystemType()) {
            version = ConsoleSwdl.getInstance().getVersionOfFileset();
        } else {
            version = importComponentDialog.getImportVersion();
        }
        return version;
    }

    public String getImportVersionComponentName() {
        String result = null;
        if (SubSystemType.CONSOLE == getSubSystemType()) {
            result = ConsoleSwdl.getInstance().getVersionOfFileset();
        } else {
            result = importComponentDialog.getImportVersionComponentName();
        }
        return result;
    }

    /**
     * The console type never reports a missing import fileset; other types ask the shared import
     * dialog.
     */
    public boolean checkImportFilesetMissing() {
        boolean result = false;
        if (SubSystemType.CONSOLE == getSubSystemType()) {
            result = false;
        } else {
            result = importComponentDialog.checkImportFilesetMissing();
        }
        return result;
    }

    /**
     * Starts from a new list of all operation types so removing entries leaves the source
     * untouched; MISMATCH removes both transfer types, and a critical VLAN split leaves nothing.
     */
    public List<OperationType> getAvailableOperationTypes() {
        List<OperationType> operations = new ArrayList<OperationType>(Arrays.asList(OperationType.operations()));

        if (this.transferModeId == TransferMode.MISMATCH) {
            operations.remove(OperationType.TRANSFER);
            operations.remove(OperationType.TRANSFER_INSTALL);
        }

        if (isCriticalVlanSPlit) {
            operations.clear();
        }
        return operations;
    }

    public void displayChannelInstallationGroupingsInfo() {
        logMessage(ILogService.LogLevel.NORMAL, "\n\nChannel Installation Groupings Info:");

        final SiteStateMgr siteStateMgr = SiteStateMgrFactory.getSiteStateMgr(operationId);

        int channelCount = siteStateMgr.getNumberOfChannels();
        int maxToInstall = getMultipleChannelsInstall();
        
        // Logs a batch header before the first channel of each batch and one line per channel in
        // installation order; the site is fetched again on each pass.
        for (int i = 0; i < channelCount; i++) {
            int groupNumber;
            boolean indexMatchesBatch;
            final Site site = SiteStateDB.getInstance().getSite(getSiteMode().getZoneId(), getSiteMode().getSiteId(), getSiteMode().getSubsiteId());
            // When the first batch holds one channel, with 3 per batch and 7 channels: channel 0
            // is batch 1, channels 1 to 3 batch 2, and 4 to 6 batch 3, headers at 0, 1 and 4.
            if (site.shouldOnlyOneChannelBeInstalledInFirstBatch()) {
                if ((0 == i) || (0 == (i - 1) % maxToInstall)) {
                    indexMatchesBatch = true;
                } else {
                    indexMatchesBatch = false;
                }
                if (i < 1) {
                    groupNumber = 1;
                } else {
                    groupNumber = (i - 1) / maxToInstall + 2;
                }
            } else {
                // Otherwise batches are plain blocks: with 3 per batch, channels 0 to 2 form batch
                // 1 and 3 to 5 batch 2, headers at 0 and 3.
                if (0 == i % maxToInstall) {
                    indexMatchesBatch = true;
                } else {
                    indexMatchesBatch = false;
                }
                groupNumber = i / maxToInstall + 1;
            }
            if (indexMatchesBatch) {
                logMessage(ILogService.LogLevel.NORMAL, "Channel batch #" + groupNumber);
            }

            final int channelId = siteStateMgr.getChannelIndexForInstallationOrder(i);
            Channel tmpCh = siteStateMgr.getChannelFromSiteStateDb(channelId);
            if (null != tmpCh) {
                logMessage(ILogService.LogLevel.NORMAL, "    Channel " + tmpCh.getChannelId() + ", Active: " + tmpCh.getIsActiveChannel() + ", Control Capable: "
                        + tmpCh.getIsControlCapable() + ", Voice Capable: " + tmpCh.getIsVoiceChannel() + ", Control: " + tmpCh.getIsControlChannel());
            }
        }
    }

    /**
     * Builds and logs the operation summary only for TRANSFER or INSTALL; any other completed type
     * returns just "Operation completed. ".
     */
    private String displayOperationSummary(OperationType operationCompleted, /* Success, failure, or cancelled */
            State resultState) {
        StringBuilder sb = new StringBuilder(OPERATION_COMPLETED_STRING);

        if (operationCompleted.equals(OperationType.TRANSFER) || operationCompleted.equals(OperationType.INSTALL)) {
            // getDownloadInfo may rebuild the cache here if it was cleared, reading the current
            // selections.
            DownloadInfo info = getDownloadInfo();

            OperationType operationType = info.getDownloadType();

            if (SubSystemType.SS_SWDLSITE == getSubSystemType()) {
                sb.append(SELECTED_OPTION_STRING);
                sb.append(OptionType.getValue(getSingleMode().getSwApplicationInfo().getOpType()));
                sb.append(", ");
            }
            sb.append(EXECUTED_OPERATIONS_STRING);

            // An INSTALL finishing a TRANSFER_INSTALL reports the transfer part as
            // COMPLETED_SUCCESS before the install result.
            if (operationType.equals(OperationType.TRANSFER_INSTALL) && operationCompleted.equals(OperationType.INSTALL)) {
                sb.append(OperationType.TRANSFER.getShortName() + " - " + State.COMPLETED_SUCCESS + ", ");
            }

            sb.append(operationCompleted.getShortName());
            sb.append(" - ");
            // A cancel after progress reached 100 reports the stored progress state instead of
            // CANCELED.
            if ((resultState == State.CANCELED) && (null != operationProgressState) &&
                    operationProgressState.getValue() == 100) {
                sb.append(operationProgressState.getState());
            } else {
                sb.append(resultState);
            }

            // A TRANSFER ending a TRANSFER_INSTALL also reports the install part: CANCELED after a
            // successful or cancelled transfer, NOT_STARTED after a failed one, and no state for
            // any other result.
            if (operationType.equals(OperationType.TRANSFER_INSTALL) && operationCompleted.equals(OperationType.TRANSFER)) {
                sb.append(", ");
                sb.append(OperationType.INSTALL.getShortName());

                sb.append(" - ");
                if (resultState.equals(State.COMPLETED_SUCCESS) || resultState.equals(State.CANCELED)) {
                    sb.append(State.CANCELED);
                } else if (resultState.equals(State.COMPLETED_FAILURE)) {
                    sb.append(State.NOT_STARTED);
                }
            }

            logMessage(ILogService.LogLevel.NORMAL, sb.toString());
        }

        return sb.toString();
    }

    /*
     * ASTRO 25 Zone1 Site1 - 3 Channels; 1 Subsite Zone1 Site1 Subsite1 - 1 Channel
     */
    private String getSiteInfoSummary() {
        // Returns an empty string for every type except SIMULCAST, IRSITE and HPDSITE.
        StringBuilder sb = new StringBuilder();

        final SubSystemType siteType = getSubSystemType();

        if (siteType.equals(SubSystemType.SIMULCAST) || siteType.equals(SubSystemType.IRSITE) || siteType.equals(SubSystemType.HPDSITE)) {
            final int zoneNum = getSiteMode().getZoneId();
            final int siteNum = getSiteMode().getSiteId();
            final int subsiteNum = getSiteMode().getSubsiteId();

            final Site site = SiteStateDB.getInstance().getSite(zoneNum, siteNum, subsiteNum);

            int channelCount = site.getAllChannels().size();

            sb.append(siteType + "\n");
            sb.append("Zone" + zoneNum + " ");
            sb.append("Site" + siteNum + " ");

            if (siteType.equals(SubSystemType.HPDSITE)) {
                sb.append("Subsite" + subsiteNum + " ");
            }

            sb.append("- " + channelCount + " Channel");
            // Pluralised only above one, so one or zero channels both read "Channel".
            if (channelCount > 1) {
                sb.append("s");
            }

            if (siteType.equals(SubSystemType.SIMULCAST)) {
                // One LAN is not counted as a subsite, so a site with 3 LANs reports "2 Subsites".
                int subsiteCount = site.getAllLans().size() - 1;

                sb.append("; " + subsiteCount + " Subsite");
                if (subsiteCount > 1) {
                    sb.append("s");
                }
            }

            sb.append("\n");
        }
        return sb.toString();
    }

    /**
     * Uses the zone, site and subsite key for site types, CONVSITE included, and the IP key for
     * single device and console; any other type logs and returns null.
     */
    private LogsContainer getLogsContainer() {
        LogsContainer logsContainer = null;
        switch (getSubSystemType()) {
            case SIMULCAST:
            case IRSITE:
            case HPDSITE:
            case CONVSITE:
                logsContainer = SiteStateDB.getInstance().getLogsContainer(getSiteMode().getZoneId(), getSiteMode().getSiteId(),
                        getSiteMode().getSubsiteId());
                break;
            case SS_SWDLSITE:
                logsContainer = SiteStateDB.getInstance().getLogsContainer(getSingleMode().getIpAddress());
                break;
            case CONSOLE:
                logsContainer = SiteStateDB.getInstance().getLogsContainer(getConsoleMode().getIpAddress());
                break;
            default:
                SwdlLogger.error(FILE, "Unsupported System Type");
                break;
        }
        return logsContainer;
    }

    /**
     * Creates the logs container under the same keys as getLogsContainer and registers observers
     * with the GUI mode, or with the console mode for the console type.
     */
    private void createLogContainer() {
        LogsContainer logsContainer = null;
        switch (getSubSystemType()) {
            case SIMULCAST:
            case IRSITE:
            case HPDSITE:
            case CONVSITE:
                logsContainer = SiteStateDB.getInstance().createLogsContainer(getSiteMode().getZoneId(), getSiteMode().getSiteId(),
                        getSiteMode().getSubsiteId());
                if (null != logsContainer) {
                    getGuiMode().registerLogsObservers(logsContainer);
                }
                break;
            case SS_SWDLSITE:
                logsContainer = SiteStateDB.getInstance().createLogsContainer(getSingleMode().getIpAddress());
                if (null != logsContainer) {
                    getGuiMode().registerLogsObservers(logsContainer);
                }
                break;
            case CONSOLE:
                logsContainer = SiteStateDB.getInstance().createLogsContainer(getConsoleMode().getIpAddress());
                if (null != logsContainer) {
                    getConsoleMode().registerLogsObservers(logsContainer);
                }
                break;
            default:
                SwdlLogger.error(FILE, "Unknown SubSystemType - will not register LogContainer in SiteStateDB");
                break;
        }
    }

    /**
     * Writes to this connection's logs container under the same keys as getLogsContainer; a
     * missing container only produces a warning, so messages before createLogContainer are
     * dropped.
     */
    public void logMessage(ILogService.LogLevel level, String message) {
        switch (getSubSystemType()) {
            case SIMULCAST:
            case IRSITE:
            case HPDSITE:
            case CONVSITE:
                LogsContainer logsContainer = SiteStateDB.getInstance().getLogsContainer(getSiteMode().getZoneId(), getSiteMode().getSiteId(),
                        getSiteMode().getSubsiteId());
                if (null != logsContainer) {
                    logsContainer.logMessage(level, message);
                } else {

                    SwdlLogger.warn(FILE, "LogsContainer is null");
                }
                break;
            case SS_SWDLSITE:
            case CONSOLE:
                String ip = null;
                if (SubSystemType.CONSOLE == getSubSystemType()) {
                    ip = this.getConsoleMode().getIpAddress();
                } else {
                    ip = this.getSingleMode().getIpAddress();
                }
                LogsContainer logsContainer2 = SiteStateDB.getInstance().getLogsContainer(ip);
                if (null != logsContainer2) {
                    logsContainer2.logMessage(level, message);
                } else {
                    SwdlLogger.warn(FILE, "LogsContainer is null");
                }
                break;
            default:
                SwdlLogger.error(FILE, "Unknown SubSystemType - will not log message");
                break;
        }
    }

    private void generateOperationCompletedLogs() {
        final SiteStateMgr siteStateMgr = SiteStateMgrFactory.getSiteStateMgr(operationId);
        siteStateMgr.generateChannelInstallationLogs();
    }

    public void updateMultisitePanel() {
    }

    /**
     * Suspension is possible only with sequential transfer enabled and a TRANSFER or
     * TRANSFER_INSTALL operation, and then only when a WAN link transfer is running or another
     * transfer has just started.
     */
    public boolean operationShouldBeSuspended(boolean otherTransferJustStarted) {
        SwdlLogger.debug(FILE, "operationShouldBeSuspended, operation type: " + getSWDLMode().getOperationType());
        boolean result;
        if (!SiteStateDB.getInstance().isSequentialTransfer()) {
            result = false;
        } else {
            result = (((OperationType.TRANSFER == getSWDLMode().getOperationType()) || (OperationType.TRANSFER_INSTALL == getSWDLMode()
                    .getOperationType())) &&
                    SiteStateDB.getInstance().isSequentialTransfer() && (SiteStateDB.getInstance().isWanLinkTransferInProgress() || otherTransferJustStarted));
        }

        SwdlLogger.info(FILE, "operationShouldBeSuspended returned: " + result);
        return result;
    }

    public boolean operationShouldBeSuspended() {
        return operationShouldBeSuspended(isOtherTransferJustStarted());
    }

    /**
     * Reports true when any adapter from the factory has a transfer-type operation with no
     * progress yet, null or 0; the scan does not skip this adapter itself.
     */
    public boolean isOtherTransferJustStarted() {
        boolean result = false;
        for (MultisiteAdapter adapter : MultisiteAdapterFactory.getMultisiteAdapters()) {
            if ((null == adapter.getProgressState() || 0 == adapter.getProgressState().getValue()) &&
                    (adapter.getOperationType() == OperationType.TRANSFER || adapter.getOperationType() == OperationType.TRANSFER_INSTALL)) {
                result = true;
                break;
            }
        }
        SwdlLogger.debug(FILE, "isOtherTransferJustStarted returned " + result);
        return result;
    }

    /**
     * Queues the operation and puts the GUI and summary in the started-but-waiting state, with
     * cancel available so handleCancelOperation can take it off the queue.
     */
    public void handleSuspendOperation() {
        SwdlLogger.info(FILE, "handleSuspendOperation, operation id:" + operationId);
        SiteStateDB.getInstance().addOperationToQueue(operationId);
        // update summary for current operation with status "suspended"
        SummaryAdapter.getInstance().handleEvent(
                new UpdateProgressInfoEvent(this.getSWDLMode().getSystemIdentificator(), "Transfer suspended..."));

        SummaryAdapter.getInstance().handleEvent(
                new UpdateStartOperationButtonState(getSWDLMode().getSystemIdentificator(), Boolean.FALSE));

        getGuiMode().handleStartOperation();
        this.getGuiMode().handleTransferInstallOperationStarted(getOperationType());
        logMessage(ILogService.LogLevel.NORMAL, "Transfer suspended...");
        setCancelOperationAvailable(true);
    }

    public long getOperationStartTime() {
        return startFirstInterval;
    }

    /**
     * Stops all pending timers of the shared timer instance, resets the GUI, runs the full
     * disconnect and only then stops the connect threads.
     */
    public void handleConnectCancel() {
        SwdlPendingTimer.instance().stopTimers();
        getGuiMode().handleDisconnect();
        handleDisconnect();
        killConnectThreads();
        SwdlLogger.info(FILE, "Connect Cancel has been finished, " + getSWDLMode().getSystemIdentificator());
    }

    /**
     * Threads of type SubValWorkerObserver are asked to stop through stopObserver; other threads
     * are stopped with Thread.stop; the list is then replaced by an empty one.
     */
    private void killConnectThreads() {
        SwdlLogger.debug(FILE, "Killing connect threads started, " + getSWDLMode().getSystemIdentificator());
        for (Thread tr : connectThreads) {
            if (tr instanceof SubValWorkerObserver) {
                SwdlLogger.debug(FILE, "Killing connect thread of type SubValWorkerObserver: " + tr.getName() + ", "
                        + getSWDLMode().getSystemIdentificator());
                ((SubValWorkerObserver) tr).stopObserver();
            } else {
                SwdlLogger.debug(FILE, "Killing connect thread: " + tr.getName() + ", " + getSWDLMode().getSystemIdentificator());
                tr.stop();
            }
        }
        clearConnectThreads();
    }

    /**
     * Looked up in SiteStateDB by the current operation id.
     */
    public boolean isConnectionInProgress() {
        return SiteStateDB.getInstance().isConnectionInProgress(operationId);
    }

    public void addConnectThread(Thread th) {
        SwdlLogger.debug(FILE, "Adding connect thread: " + th.getName() + ", " + getSWDLMode().getSystemIdentificator());
        synchronized (connectThreads) {
            connectThreads.add(th);
        }
    }

    /**
     * Replaces the list with a new empty one instead of clearing it, inside a lock on the old
     * list.
     */
    private void clearConnectThreads() {
        SwdlLogger.debug(FILE, "Clearing connect threads, " + getSWDLMode().getSystemIdentificator());
        synchronized (connectThreads) {
            connectThreads = new ArrayList<Thread>();
        }
    }
}
