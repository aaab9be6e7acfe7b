/*
 * Logs the successful build of a subsystem at info level, naming the zone and site. The call
 * passes through two private overloads that drop additionalInfo and then the adapter, so nothing
 * is reported to the adapter.
 */
package swdl.Bridge.request;

import static swdl.Util.SwdlLogger.info;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.RSBuilder.RSBuilderManager;

public class RequestSuccessfulHandler implements RequestStatusHandler<Void> {

    @Override
    public Void handle(Object additionalInfo, RSBuilderManager rsBuilderManager, MultisiteAdapter adapter) {
        handle(rsBuilderManager, adapter);
        return null;
    }

    private void handle(RSBuilderManager rsBuilderManager, MultisiteAdapter adapter) {
        handle(rsBuilderManager);
    }

    private void handle(RSBuilderManager rsBuilderManager) {
        info(LOG_PREFIX, buildMessage(rsBuilderManager) + "\n");
    }

    private String buildMessage(RSBuilderManager rsBuilderManager) {
        // No trailing newline here; it is added only when the message is logged.
        return "Successful build completion of subsystem " +
                "Zone: " + rsBuilderManager.getZoneID() +
                COMMA_SITE + rsBuilderManager.getSiteID();
    }

}
