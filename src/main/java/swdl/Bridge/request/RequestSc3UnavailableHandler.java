/*
 * Reports a failed build of a GeoRedundant site whose SC3 site controller is unavailable. A single
 * message naming the zone, the site and this cause is logged as an error and passed to the adapter
 * as a build failure; additionalInfo is not used.
 */
package swdl.Bridge.request;

import static swdl.Util.SwdlLogger.error;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.RSBuilder.RSBuilderManager;

public class RequestSc3UnavailableHandler implements RequestStatusHandler<Void> {

    @Override
    public Void handle(Object additionalInfo, RSBuilderManager rsBuilderManager, MultisiteAdapter adapter) {
        // Delegates to a private overload that drops additionalInfo.
        handle(rsBuilderManager, adapter);
        return null;
    }

    private void handle(RSBuilderManager rsBuilderManager, MultisiteAdapter adapter) {
        String message = buildMessage(rsBuilderManager);
        error(LOG_PREFIX, message);
        adapter.handleSSBuildFailure(message);
    }

    private String buildMessage(RSBuilderManager rsBuilderManager) {
        return "Failed to complete build of subsystem " +
                "Zone: " + rsBuilderManager.getZoneID() +
                COMMA_SITE + rsBuilderManager.getSiteID() + ". " +
                "Site is configured as GeoRedundant, but GeoRedundant Site Controller (SC3) is not available.\n";
    }
}
