/*
 * Runs one command-line software download against a single device: once connected, it reads the
 * device's version list, prints the running and alternate versions, picks the operation to run,
 * and ends the process through the exit manager with a status code. The IP address, requested
 * operation and fileset version are read from the ConsoleSwdl singleton, and the chosen operation
 * is written back there. Two flags, set by comparing the fileset version with the device's
 * entries, let a transfer or install that is already done be dropped. Log messages are filtered
 * down to operation start, progress and finish lines and printed to the console.
 */
package swdl.Gui.Multisite;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import swdl.ConsoleSwdl;
import swdl.Sftp.DHGEX;
import swdl.SiteStateDB.LogsContainer;
import swdl.SiteStateDB.OperationStatus;
import swdl.SwdlApplication;
import swdl.SystemComponents.BuildSingleSystem;
import swdl.SystemComponents.DeviceException;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.NmaVerEntry;
import swdl.SystemComponents.SWApplicationInfo;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.BankSelection;
import swdl.Util.OperationType;
import swdl.Util.OptionType;
import swdl.Util.SwdlLogger;

/**
 * @class ConsoleSWDLMode
 * 
 * Functionality of the command line swdl application.
 */

public class ConsoleSWDLMode implements SWDLMode, ILogService {

    private final String FILE = getClass().getSimpleName();
    private DeviceType deviceType;
    private SWApplicationInfo swApplicationInfo = new SWApplicationInfo();
    /**
     * Both flags start true and only checkIfOperationIsNeeded clears them; nothing in this class
     * sets them back.
     */
    private boolean isTransferNeeded = true;
    private boolean isInstallNeeded = true;

    @Override
    public SubSystemType getAstroSiteType() {
        return SubSystemType.CONSOLE;
    }

    public ConsoleSWDLMode() {

    }

    @Override
    public void handleConnectionCompleted() {
        // The version list is read once and used both for display and for the need check.
        List<NmaVerEntry> versions = getSoftwareVersions();
        displaySoftwareVersions(versions);
        // A plain connect or a forced run keeps the requested operation unchanged and skips the
        // check that would drop steps already done.
        if (OperationType.CONNECT == getRequestedOperationType()
                || ConsoleSwdl.getInstance().isForce()) {
            ConsoleSwdl.getInstance().setOperationType(
                    getRequestedOperationType());
        } else {
            checkIfOperationIsNeeded(versions);
            updateOperationType();
        }
        OperationType operationType = getOperationType();
        // A null type comes from an unrecognised request string or from both steps being skipped;
        // either way the run ends with code 0 and starts no operation.
        if (null == operationType || OperationType.CONNECT == operationType) {
            SwdlApplication.getInstance().getExitManager().exit(0);
        } else {
            // The moduli fingerprint check runs before isOperationAllowed, so its exit code 13
            // comes before codes 5 or 14.
            if (!DHGEX.getInstance().checkModuliFingerprint()) {
                SwdlApplication.getInstance().getExitManager().
                exit(13);
            } else if (isOperationAllowed()) {
                new StartConsoleOperation(operationType).startOperation(0);
            }
        }
        
    }
    
    /**
     * A device whose type matches the fileset passes directly; any other device passes only if
     * software for the fileset's type is available under the convert option.
     */
    private boolean isOperationAllowed() {
        DeviceTypeConstantInformation deviceTypeOfFileset =
            ConsoleSwdl.getInstance().getDeviceTypeOfFileset();
        if (DeviceTypeConstantInformation.NO_DEVICE == deviceTypeOfFileset) {
            SwdlApplication.getInstance().getExitManager().exit(5);
        }
        if (getDeviceType().isDeviceOfGivenType(deviceTypeOfFileset)) {
            return true;
        } else {
            // The operation type is switched to CONVERT only for the availability query and
            // restored afterwards, so later readers of swApplicationInfo see the original value.
            int opType = swApplicationInfo.getOpType();
            swApplicationInfo.setOpType(OptionType.CONVERT.getValue());
            boolean available =
                getSwApplicationInfo().isSWavailable(deviceTypeOfFileset);
            swApplicationInfo.setOpType(opType);
            if (!available) {
                SwdlApplication.getInstance().getExitManager().exit(14);
            }
            return available;
        }
    }

    /**
     * Only correct-fileset entries at location 2 or 3 are printed: op status 3 as the running
     * version and op status 2 as the alternate one.
     */
    private void displaySoftwareVersions(final List<NmaVerEntry> versions) {
        for (NmaVerEntry nmaVerEntry : versions) {
            if (isCorrectFileset(nmaVerEntry)
                    && nmaVerEntry.getNmaVerOpStatus().intValue() == 3
                    && (nmaVerEntry.getNmaVerLocationID().intValue() == 2 || nmaVerEntry
                            .getNmaVerLocationID().intValue() == 3)) {
                showInfo("Running version: "
                        + nmaVerEntry.getNmaVerVersionString());
            }
            if (isCorrectFileset(nmaVerEntry)
                    && nmaVerEntry.getNmaVerOpStatus().intValue() == 2
                    && (nmaVerEntry.getNmaVerLocationID().intValue() == 2 || nmaVerEntry
                            .getNmaVerLocationID().intValue() == 3)) {
                showInfo("Alternate version: "
                        + nmaVerEntry.getNmaVerVersionString());
            }
        }
    }
    
    /**
     * Collections.list copies the device's enumeration into a list so it can be walked more than
     * once.
     */
    @SuppressWarnings("unchecked")
    private List<NmaVerEntry> getSoftwareVersions() {
        Enumeration<NmaVerEntry> versions = null;
        try {
            versions = IPDevice.requestVersionInfo(getIpAddress(), deviceType);
        } catch (DeviceException e) {
            SwdlLogger.error(FILE, "Cannot get software component list for device "
                    + getIpAddress() + ". " + e.getMessage());
            SwdlApplication.getInstance().getExitManager().exit(10);
        }
        return Collections.list(versions);
    }
    
    /**
     * Removes steps already done from the request: TRANSFER_INSTALL with the software already
     * transferred becomes INSTALL, and if that software is also running, INSTALL becomes null. The
     * transfer check runs first so that both skips can apply to one request.
     */
    private void updateOperationType() {
        OperationType requestedOperationType = getRequestedOperationType();
        if (!isTransferNeeded) {
            if (OperationType.TRANSFER == requestedOperationType) {
                showInfo("Skipping transfer. Requested software is already transferred.");
                requestedOperationType = null;
            } else if (OperationType.TRANSFER_INSTALL == requestedOperationType) {
                showInfo("Skipping transfer. Requested software is already transferred.");
                requestedOperationType = OperationType.INSTALL;
            }
        }
        if (!isInstallNeeded) {
            if (OperationType.INSTALL == requestedOperationType) {
                showInfo("Skipping install. Requested software is already running.");
                requestedOperationType = null;
            } else if (OperationType.TRANSFER_INSTALL == requestedOperationType) {
                showInfo("Skipping install. Requested software is already running.");
                requestedOperationType = OperationType.TRANSFER;
            }
        }
        ConsoleSwdl.getInstance().setOperationType(requestedOperationType);
    }
    
    /**
     * Only entries whose version string equals the fileset version count: a correct-fileset match
     * at location 2 or 3 clears the transfer flag, and one at location 1 clears the install flag.
     */
    private void checkIfOperationIsNeeded(final List<NmaVerEntry> versions) {
        for (NmaVerEntry nmaVerEntry : versions) {
            if (ConsoleSwdl.getInstance().getVersionOfFileset().equals(
                    nmaVerEntry.getNmaVerVersionString())) {
                if ((isCorrectFileset(nmaVerEntry))
                        && (nmaVerEntry.getNmaVerLocationID().intValue() == 2 || nmaVerEntry
                                .getNmaVerLocationID().intValue() == 3)) {
                    isTransferNeeded = false;
                }
                if ((isCorrectFileset(nmaVerEntry))
                        && nmaVerEntry.getNmaVerLocationID().intValue() == 1) {
                    isInstallNeeded = false;
                }
            }
        }

    }

    /**
     * An entry counts only if its type is 6 and its op status is not 1.
     */
    private boolean isCorrectFileset(final NmaVerEntry entry) {
        return entry.getNmaVerType().intValue() == 6
                && entry.getNmaVerOpStatus().intValue() != 1;
    }
    
    /**
     * Accepts a short or long form, compared case-sensitively, so "T" or "Transfer" fall through;
     * any unmatched string is logged as an error and yields null.
     */
    private  OperationType getRequestedOperationType(final String operationName) {
        OperationType type = null;
        if (operationName.equals("t") || operationName.equals("transfer")) {
            type = OperationType.TRANSFER;
        } else if (operationName.equals("i") || operationName.equals("install")) {
            type = OperationType.INSTALL;
        } else if (operationName.equals("ti") || operationName.equals("transferinstall")) {
            type = OperationType.TRANSFER_INSTALL;
        } else if (operationName.equals("c") || operationName.equals("connect")) {
            type = OperationType.CONNECT;
        } else {
            SwdlLogger.error(FILE, "Invalid operation type!");
        }
        return type;
    }
    
    public String getIpAddress() {
        return ConsoleSwdl.getInstance().getIp();
    }

    /**
     * Console mode reports itself as connectable, and isConnected as connected, with no check.
     */
    @Override
    public boolean canConnect() {
        return true;
    }

    @Override
    public void handleConnect() {
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Console runs use automatic bank selection.
     */
    public BankSelection getBankSelectionMode() {
        return BankSelection.AUTOMATIC;
    }

    public SWApplicationInfo getSwApplicationInfo() {
        return swApplicationInfo;
    }

    @Override
    public int initSystem(Integer systemId) {
        return new BuildSingleSystem(systemId).initSystem();
    }

    public OperationType getRequestedOperationType() {
        return getRequestedOperationType(ConsoleSwdl.getInstance()
                .getRequestedOperationType());
    }

    @Override
    public OperationType getOperationType() {
        return ConsoleSwdl.getInstance().getOperationType();
    }

    /**
     * Only component 1 counts as selected, and getSelectedSoftwareComponentIndex gives the fileset
     * version as its index.
     */
    @Override
    public boolean isSoftwareComponentSelected(Integer softwareComponent) {
        return (1 == softwareComponent);
    }

    @Override
    public String getSelectedSoftwareComponentIndex(Integer softwareComponent) {
        return ConsoleSwdl.getInstance().getVersionOfFileset();
    }

    /**
     * Synchronized, so calls from several threads are handled one at a time; only messages that
     * pass filterMessage reach the console.
     */
    @Override
    public synchronized void logMessage(LogLevel logLevel, String message) {
        if (filterMessage(message)) {
            switch (logLevel) {
            // NORMAL and SUCCESS both print as plain info.
            case NORMAL:
            case SUCCESS:
                showInfo(message);
                break;
            case WARN:
                showWarning(message);
                break;
            case ERROR:
                showError(message);
                break;
            default:
                SwdlLogger.warn(FILE, "Unsupported logLevel: " + logLevel);
                break;
            }
        }
    }
    
    /**
     * String.matches needs the whole message to match, so each pattern is wrapped in ".*"; for
     * example, "Operation progress: 40%" passes. Because "." does not match line breaks, a message
     * that spans several lines fails all three patterns.
     */
    private boolean filterMessage(String message) {
        String[] patterns = { ".*Start.*operation.*",
                ".*Operation progress:.*",
                ".*Operation has been finished.*" };
        boolean matched = false;
        for (int i = 0; i < patterns.length; i++) {
            if (message.matches(patterns[i]) == true) {
                matched = true;
                break;
            }
        }
        return matched;
    }

    /**
     * Success exits with 0; any other state exits with 11 after a transfer and 12 after any other
     * operation.
     */
    @Override
    public void handleOperationCompleted(OperationType operation,
            OperationStatus.State completedOperationStatus) {
        if (OperationStatus.State.COMPLETED_SUCCESS == completedOperationStatus) {
            SwdlApplication.getInstance().getExitManager().exit(0);
        } else {
            SwdlApplication.getInstance().getExitManager()
                    .exit((OperationType.TRANSFER == operation) ? 11 : 12);
        }
    }

    @Override
    public void showError(String message) {
        ConsoleSwdl.getInstance().printlnError("Error: " + message);
    }

    @Override
    public void showWarning(String message) {
        // Warnings go to the info stream with a prefix, while errors go to the error stream.
        ConsoleSwdl.getInstance().printlnInfo("Warning: " + message);
    }

    @Override
    public void showInfo(String message) {
        ConsoleSwdl.getInstance().printlnInfo(message);

    }

    @Override
    public void setCancelOperationAvailable(boolean isEnabled) {
    }

    /**
     * Registers this object for every level, which leaves the choice of messages to filterMessage.
     */
    public void registerLogsObservers(LogsContainer logsContainer) {
        // every log level is accepted
        logsContainer.register(logLevel -> true, this);
    }

    @Override
    public boolean isConnected() {

        return true;
    }

    @Override
    public void setSelectedSoftwareComponent(Integer softwareComponent,
            String swIndex) {
    }

    /**
     * The device's IP address serves as the system identifier.
     */
    @Override
    public String getSystemIdentificator() {
        return getIpAddress();
    }
}
