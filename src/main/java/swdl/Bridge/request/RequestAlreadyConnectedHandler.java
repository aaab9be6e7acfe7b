/*
 * Reports a build refused because a single-device session is already open, with additionalInfo
 * naming that device. The log line carries the zone and site prefix, while the adapter text drops
 * it and adds a hint to disconnect first.
 */
package swdl.Bridge.request;

import static swdl.Util.SwdlLogger.error;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.RSBuilder.RSBuilderManager;

public class RequestAlreadyConnectedHandler implements RequestStatusHandler<Void> {

    @Override
    public Void handle(Object additionalInfo, RSBuilderManager rsBuilderManager, MultisiteAdapter adapter) {
        String message = "Already connected to " + additionalInfo + " in single device mode.";
        error(LOG_PREFIX, buildMessage(rsBuilderManager) + message);
        adapter.handleSSBuildFailure(message + " Please disconnect from " + additionalInfo + " first.");
        return null;
    }

    private String buildMessage(RSBuilderManager rsBuilderManager) {
        return "Cannot connect to Zone " + rsBuilderManager.getZoneID() + COMMA_SITE + rsBuilderManager.getSiteID() + ". ";
    }
}
