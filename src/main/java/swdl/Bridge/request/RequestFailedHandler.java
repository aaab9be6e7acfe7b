/*
 * Handles a failed subsystem build by logging an error that names the zone and site from the
 * builder manager. It passes the same text, trailing newline included, to the adapter as a build
 * failure, and ignores additionalInfo.
 */
package swdl.Bridge.request;

import static swdl.Util.SwdlLogger.error;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.RSBuilder.RSBuilderManager;

public class RequestFailedHandler implements RequestStatusHandler<Void> {

    @Override
    public Void handle(Object additionalInfo, RSBuilderManager rsBuilderManager, MultisiteAdapter adapter) {
        String message = buildMessage(rsBuilderManager);
        error(LOG_PREFIX, message);
        adapter.handleSSBuildFailure(message);
        return null;
    }

    private String buildMessage(RSBuilderManager rsBuilderManager) {
        return "Failed to complete build of subsystem " +
                "Zone: " + rsBuilderManager.getZoneID() +
                COMMA_SITE + rsBuilderManager.getSiteID() + "\n";
    }
}
