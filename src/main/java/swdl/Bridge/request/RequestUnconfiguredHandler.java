/*
 * Handles a build that found unconfigured channels or subsites. It logs an error naming the zone
 * and site and sends the same message to the adapter as a build failure; additionalInfo is
 * ignored.
 */
package swdl.Bridge.request;

import static swdl.Util.SwdlLogger.error;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.RSBuilder.RSBuilderManager;

public class RequestUnconfiguredHandler implements RequestStatusHandler<Void> {

    @Override
    public Void handle(Object additionalInfo, RSBuilderManager rsBuilderManager, MultisiteAdapter adapter) {
        handle(rsBuilderManager, adapter);
        return null;
    }

    private void handle(RSBuilderManager rsBuilderManager, MultisiteAdapter adapter) {
        String message = buildMessage(rsBuilderManager);
        // Only the log line gets a trailing newline; the adapter receives the message without it.
        error(LOG_PREFIX, message + "\n");
        adapter.handleSSBuildFailure(message);
    }

    private String buildMessage(RSBuilderManager rsBuilderManager) {
        return "Unconfigured Channels and/or Subsites detected in subsystem " +
                "Zone: " + rsBuilderManager.getZoneID() +
                COMMA_SITE + rsBuilderManager.getSiteID();
    }
}
