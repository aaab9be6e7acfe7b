/*
 * Passes the dual-LAN flag carried in additionalInfo to the adapter as RDM availability and logs
 * its value.
 */
package swdl.Bridge.request;

import static swdl.Util.SwdlLogger.info;
import static swdl.Util.SwdlLogger.warn;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.RSBuilder.RSBuilderManager;

public class RequestIsDualLanHandler implements RequestStatusHandler<Void> {

    @Override
    public Void handle(Object additionalInfo, RSBuilderManager rsBuilderManager, MultisiteAdapter adapter) {
        // A null flag is only warned about, and the adapter's RDM state is left unchanged.
        if (null == additionalInfo) {
            warn(LOG_PREFIX, "REQUEST_STATUS_IS_DUAL_LAN, additionalInfo is null");
            return null;
        }

        // The cast expects a Boolean; any other type throws ClassCastException.
        adapter.setRDMIsAvailable((Boolean) additionalInfo);
        info(LOG_PREFIX, "Is Dual Lan Site: " + additionalInfo + "\n");
        return null;
    }
}
