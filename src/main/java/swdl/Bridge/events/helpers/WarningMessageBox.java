/*
 * Shows warning dialogs for one operation id, created through of() and used as a fluent chain
 * because every show method returns the same instance. Each check first validates its argument
 * and, on null or empty input, logs an error and skips the dialog. Otherwise it opens a warning
 * dialog only when its own condition holds.
 */
package swdl.Bridge.events.helpers;

import static java.lang.String.format;
import static java.util.Objects.isNull;
import static java.util.Objects.nonNull;
import static pnm.ui.UIDialog.showWarningDialog;
import static swdl.SWDLResourceBundle.getResourceBundle;
import static swdl.Util.SwdlLogger.error;

import java.util.List;

import swdl.SiteStateDB.DevicesToChangeVlanOrGetVersion;
import swdl.SiteStateDB.SelectedDevices;

public class WarningMessageBox {

    public static final String CANNOT_CONTACT_DEVICE_MESSAGE_FORMAT = "Cannot contact device %s.\n";
    public static final String D_SERIES_DOES_NOT_SUPPORT_SUCH_OPERATION_MESSAGE_FORMAT = "D-Series does not support %s operation.";
    /**
     * Log source name such as "WarningMessageBox.java", passed as the first argument of every
     * error() call.
     */
    private final String FILE = getClass().getSimpleName() + ".java";
    /**
     * Selection state is looked up for this id, both through DevicesToChangeVlanOrGetVersion and
     * through a fresh SelectedDevices.
     */
    private final int operationId;

    public static WarningMessageBox of(int operationId) {
        return new WarningMessageBox(operationId);
    }

    public WarningMessageBox showForDSeriesDevices(DevicesToChangeVlanOrGetVersion devices, String text) {
        if (isNull(devices) || isNull(text) || text.isEmpty()) {
            error(FILE, "showForDSeriesDevices(): argument is null or empty.");
            return this;
        }

        // The warning appears only when a D-Series device is selected for this operation; text "X"
        // gives "D-Series does not support X operation.".
        if (devices.isDseriesSelected(operationId)) {
            showWarningDialog(null, format(D_SERIES_DOES_NOT_SUPPORT_SUCH_OPERATION_MESSAGE_FORMAT, text), true);
        }

        return this;
    }

    public WarningMessageBox showWhenNoDevicesSelected(String resourceBundleKeyForMessage) {
        if (isNull(resourceBundleKeyForMessage) || resourceBundleKeyForMessage.isEmpty()) {
            error(FILE, "showWhenNoDevicesSelected(): argument is null or empty.");
            return this;
        }

        SelectedDevices selectedDevices = new SelectedDevices(operationId);

        // Warns only when the selection list is null or empty and DSC is not selected either, so a
        // DSC selection alone counts as a selection.
        if (!anyDeviceExist(selectedDevices.getSelectedDevices()) && !selectedDevices.isDSCSelected(operationId)) {
            showWarningDialog(null, getResourceBundle().getString(resourceBundleKeyForMessage), true);
        }

        return this;
    }

    public WarningMessageBox showForFailedDevices(List<String> failedDevices) {
        if (anyDeviceExist(failedDevices)) {
            // Builds one line per failed id, each ending in a newline: ["a","b"] yields "Cannot
            // contact device a.\nCannot contact device b.\n". A null or empty list shows nothing
            // and logs no error.
            StringBuilder stringBuilder = new StringBuilder("");
            for (String fd : failedDevices) {
                stringBuilder.append(format(CANNOT_CONTACT_DEVICE_MESSAGE_FORMAT, fd));
            }

            showWarningDialog(null, stringBuilder.toString(), true);
        }

        return this;
    }

    /**
     * Takes a raw List, so lists of any element type are accepted.
     */
    private boolean anyDeviceExist(List list) {
        return nonNull(list) && list.size() > 0;
    }


    private WarningMessageBox(int operationId) {
        this.operationId = operationId;
    }

}
