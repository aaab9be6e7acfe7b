/*
 * Finds the site devices whose IP addresses appear in the device-check column of the rows selected
 * in the adapter's tree table. The cell text of each selected row is matched against a pattern to
 * extract the address. Matching devices are collected from every LAN of the site chosen by the
 * adapter's site mode. isDSCSelected uses the same column and rows but only checks for one exact
 * cell text.
 */
package swdl.SiteStateDB;

import com.motorolasolutions.swdl.common.gui.JTreeTable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SubsystemValidation.column.Column;
import swdl.SystemComponents.IPDevice;

public class SelectedDevices {
    /**
     * The whole cell text must be any prefix, a colon and a space, then four dot-separated digit
     * groups; group 1 captures the dotted address, e.g. "Reply: a.b.c.d" gives "a.b.c.d".
     */
    public static final String REGEX_MATCHING_IP_ADDRESS_IN_COMMUNICATION_STATUS_COLUMN = ".*: (\\d+\\.\\d+\\.\\d+\\.\\d+)";
    private List<swdl.SystemComponents.Device> selectedDevices = new ArrayList<>();

    public SelectedDevices() {
    }

    /**
     * The selection is computed once here; later changes to the table selection are not reflected.
     */
    public SelectedDevices(Integer uiIndex) {
        selectedDevices = calculateSelectedDevices(uiIndex);
    }

    /**
     * Returns the held list itself, not a copy.
     */
    public List<swdl.SystemComponents.Device> getSelectedDevices() {
        return selectedDevices;
    }

    private List<swdl.SystemComponents.Device> calculateSelectedDevices(Integer uiIndex) {
        MultisiteAdapter multiSiteAdapterController = MultisiteAdapterFactory.getMultiSiteAdapter(uiIndex);
        final JTreeTable jTreeTable = multiSiteAdapterController.getTreeController().getTreeTable();
        // Without a table, the result is the immutable empty list from Collections.
        if(null == jTreeTable) {
            return Collections.emptyList();
        }

        final Pattern ipAddressPattern = Pattern.compile(REGEX_MATCHING_IP_ADDRESS_IN_COMMUNICATION_STATUS_COLUMN);
        final List<String> listOfIpAddresses = getMatchIpList(jTreeTable, Column.VALIDATION_DEVICE_CHECK, ipAddressPattern);

        final Site site = SiteStateDB.getInstance().getSite(multiSiteAdapterController.getSiteMode().getZoneId(), multiSiteAdapterController.getSiteMode().getSiteId(),
                multiSiteAdapterController.getSiteMode().getSubsiteId());

        return getMatchDeviceList(site.getSubSystem().getAllLans(), listOfIpAddresses);
    }

    /**
     * Index of the first column whose header equals the name; falls back to 1 when no header does.
     */
    private int getColumnIndex(final JTreeTable jTreeTable, String columnName) {
        for(int index = 0, count = jTreeTable.getColumnCount() ; index < count ; ++index) {
            if(columnName.equals(jTreeTable.getColumnName(index))) {
                return index;
            }
        }
        return 1;
    }

    private List<String> getMatchIpList(final JTreeTable jTreeTable, Column column, final Pattern ipAddressPattern) {
        final int columnIndex = getColumnIndex(jTreeTable, column.getColumnName());
        // Rows whose cell text does not fully match are dropped, and the addresses follow the
        // order of the selected rows.
        return Arrays.stream(jTreeTable.getSelectedRows()).boxed()
                .map(row-> jTreeTable.getValueAt(row, columnIndex).toString())
                .map(ipAddressPattern::matcher)
                .filter(Matcher::matches)
                .map(matcher -> matcher.group(1))
                .collect(Collectors.toList());
    }

    private List<swdl.SystemComponents.Device> getMatchDeviceList(Enumeration<swdl.SystemComponents.Lan> allLans, final List<String> listOfIpAddresses) {
        final ArrayList<swdl.SystemComponents.Device> selectedDevices = new ArrayList<>();
        // Every device of every LAN is cast to IPDevice and kept when its address without DNS is
        // in the list; all matches go into one list, LAN by LAN.
        Collections.list(allLans).forEach(item -> Collections.list(item.getAllDevices())
                .stream().filter(deviceItem -> listOfIpAddresses.contains(((IPDevice)deviceItem).getIpAddressNoDNS()))
                .collect(Collectors.toCollection(() -> selectedDevices)));
        return selectedDevices;
    }

    public boolean isDSCSelected(Integer uiIndex) {
        MultisiteAdapter multiSiteAdapterController = MultisiteAdapterFactory.getMultiSiteAdapter(uiIndex);
        final JTreeTable jTreeTable = multiSiteAdapterController.getTreeController().getTreeTable();
        if(null == jTreeTable) {
            return false;
        }

        // Built from a fixed literal, so a row counts only when its cell text equals that literal
        // exactly.
        final Pattern ipAddressPattern = Pattern.compile("DSC8000 Prime Site");
        final int columnIndex = getColumnIndex(jTreeTable, Column.VALIDATION_DEVICE_CHECK.getColumnName());
        final List<String> listOfIpAddresses = Arrays.stream(jTreeTable.getSelectedRows()).boxed()
                .map(row -> jTreeTable.getValueAt(row, columnIndex).toString())
                .map(ipAddressPattern::matcher)
                .filter(Matcher::matches)
                .map(Matcher::group)
                .collect(Collectors.toList());
        // True when at least one selected row matched.
        if (null != listOfIpAddresses && !listOfIpAddresses.isEmpty()) {
            return true;
        }
        return false;
    }
}
