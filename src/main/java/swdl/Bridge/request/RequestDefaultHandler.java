/*
 * Fallback handler for statuses that have no handler of their own: it only logs a warning, reads
 * none of its arguments and reports nothing to the adapter.
 */
package swdl.Bridge.request;

import static swdl.Util.SwdlLogger.warn;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.RSBuilder.RSBuilderManager;

public class RequestDefaultHandler implements RequestStatusHandler<Void> {

    @Override
    public Void handle(Object additionalInfo, RSBuilderManager rsBuilderManager, MultisiteAdapter adapter) {
        warn(LOG_PREFIX, "Pending or unknown request message from RSBuilder\n" );
        return null;
    }
}
