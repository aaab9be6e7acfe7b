/*
 * Builds, once at construction, a map from IP address to communication status for the rows the
 * user has selected in a multisite tree table. It does this by matching each selected device-check
 * cell against a status-then-IP pattern. Callers then ask for the sorted IPs that have one status.
 * When the tree table is absent the map stays null, and queries with a status return an empty
 * list.
 */
package swdl.SiteStateDB;

import com.motorolasolutions.swdl.common.gui.JTreeTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import lombok.Getter;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SubsystemValidation.column.Column;
import swdl.TreeTableGUI.CommunicationStatus;

public class IPCommunicationStatus {

    public static final String REGEX_MATCHING_DEVICE_STATUS_AND_DEVICE_IP = "(\\w+).*: (\\d+\\.\\d+\\.\\d+\\.\\d+)";

    @Getter
    private final Map<String, String> ipAndStatusMap; //ip:status

    public IPCommunicationStatus(Integer multiSiteIndex) {
        // Later selection changes are not seen; a new instance is needed to read them.
        ipAndStatusMap = calculateIPAndCommunicationStatusMap(multiSiteIndex);
    }

    /**
     * Return the IPs of selected devices with specific communication status
     *
     * @return sorted list of IPs, or null if no status is given
     */
    public List<String> getDevicesWithCommunicationStatus(CommunicationStatus communicationStatus) {
        if (null == communicationStatus) {
            return null;
        }
        if (null == ipAndStatusMap) {
            return new ArrayList<>();
        }

        final String usedStatus = communicationStatus.getStatus();
        return ipAndStatusMap.entrySet().stream()
                .filter(map -> map.getValue().equals(usedStatus))
                .map(Map.Entry::getKey)
                .sorted()
                .collect(Collectors.toList());
    }

    private Map<String, String> calculateIPAndCommunicationStatusMap(Integer multiSiteIndex) {
        MultisiteAdapter multisiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(multiSiteIndex);
        JTreeTable treeTable = multisiteAdapter.getTreeController().getTreeTable();

        if (null == treeTable) {
            return null;
        }

        final Pattern matchDeviceStatusAndDeviceIP = Pattern.compile(REGEX_MATCHING_DEVICE_STATUS_AND_DEVICE_IP);

        return matchPatternForSelectedRows(treeTable, Column.VALIDATION_DEVICE_CHECK, matchDeviceStatusAndDeviceIP);
    }


    /*
     * Return the column index for given column name.
     *
     * @return index or 1 if not found
     */
    private int getColumnIndex(JTreeTable treeTable, String columnName) {
        int numCols = treeTable.getColumnCount();
        for (int i = 0; i < numCols; ++i) {
            if (columnName.equals(treeTable.getColumnName(i))) {
                return i;
            }
        }
        return 1;
    }

    private Map<String, String> matchPatternForSelectedRows(JTreeTable jTreeTable, Column column, Pattern pattern) {
        int columnIndex = getColumnIndex(jTreeTable, column.getColumnName());
        int[] selectedRows = jTreeTable.getSelectedRows();
        return Arrays.stream(selectedRows).boxed().map(integer -> jTreeTable.getValueAt(integer, columnIndex).toString())
                .map(pattern::matcher)
                .filter(Matcher::matches)
                .collect(Collectors.toMap(
                        matcher -> matcher.group(2), //ip
                        matcher -> matcher.group(1) //status
                ));
    }
}
