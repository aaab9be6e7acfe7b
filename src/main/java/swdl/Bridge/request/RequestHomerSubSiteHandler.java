/*
 * Marks RDM as unavailable on the adapter when the build reports a Homer subsite, then logs this
 * at info level; additionalInfo and the builder manager are not read.
 */
package swdl.Bridge.request;

import static swdl.Util.SwdlLogger.info;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.RSBuilder.RSBuilderManager;

public class RequestHomerSubSiteHandler implements RequestStatusHandler<Void> {

    @Override
    public Void handle(Object additionalInfo, RSBuilderManager rsBuilderManager, MultisiteAdapter adapter) {
        adapter.setRDMIsAvailable(false);
        info(LOG_PREFIX, "Homer SubSite: true\n");
        return null;
    }
}
