/*
 * Reports that some RDMs could not be reached. A zone and site header plus one line per RDM from
 * additionalInfo are logged and sent to the adapter as a build failure. Without RDM details, the
 * adapter is asked to disconnect instead.
 */
package swdl.Bridge.request;

import static swdl.Util.SwdlLogger.error;

import java.util.List;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.RSBuilder.RSBuilderManager;

public class RequestRdmUnavailableHandler implements RequestStatusHandler<Void> {

    @Override
    public Void handle(Object additionalInfo, RSBuilderManager rsBuilderManager, MultisiteAdapter adapter) {
        // With no RDM list, no build failure is reported; the adapter handles a disconnect
        // instead.
        if (null == additionalInfo) {
            error(LOG_PREFIX, "REQUEST_STATUS_RDM_UNAVAILABLE, additionalInfo is null");
            adapter.handleDisconnect();
            return null;
        }

        String rdmInfo = buildRdmInfoMessage(additionalInfo).toString();
        String header = buildMessage(rsBuilderManager);
        error(LOG_PREFIX, header + rdmInfo);
        // The header already ends in a newline, so the extra "\n" leaves a blank line before the
        // list in the adapter text, but not in the log line.
        adapter.handleSSBuildFailure(header + "\n" + rdmInfo);
        return null;
    }

    private String buildMessage(RSBuilderManager rsBuilderManager) {
        return "Not all Reference Distribution Modules can be accessed! " +
                "Zone: " + rsBuilderManager.getZoneID() +
                COMMA_SITE + rsBuilderManager.getSiteID() + "\n";
    }

    // One line per RDM; entries not reported as inaccessible are marked as connected
    private StringBuilder buildRdmInfoMessage(Object additionalInfo) {
        List listAdditionalInfo = (List) additionalInfo;
        StringBuilder rdmInfo = new StringBuilder();
        // additionalInfo must be a List of strings, and null entries are skipped: ["R1", "R2 Not
        // accessible"] gives "R1: Connected\nR2 Not accessible\n".
        for (String info: (List<String>) listAdditionalInfo) {
            if(null != info) {
                if (!info.contains("Not accessible")) {
                    info += ": Connected";
                }
                rdmInfo.append(info);
                rdmInfo.append("\n");
            }
        }
        return rdmInfo;
    }
}
