/*
 * Finds which devices the user has selected in a multisite tree table by reading the text of the
 * selected rows' cells through regular expressions. The constructor that takes a site index
 * captures the selection once. It pulls IP addresses from "Contacted: a.b.c.d" cells, then walks
 * every LAN of the site's subsystem to collect the devices whose IP matches, leaving out two DSC
 * device types. isDseriesSelected instead reads the current selection on each call and looks for
 * D-series site labels. The no-argument constructor leaves the list empty.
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

import lombok.Getter;
import lombok.NonNull;

import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SubsystemValidation.column.Column;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

public class DevicesToChangeVlanOrGetVersion {
    @Getter
    @NonNull
    private List<swdl.SystemComponents.Device> devicesToChangeVlan = Collections.emptyList();

    public DevicesToChangeVlanOrGetVersion() {
    }

    public DevicesToChangeVlanOrGetVersion(Integer multiSiteIndex) {
        this.devicesToChangeVlan = calculateDevicesToChangeVlan(multiSiteIndex);
    }

    public boolean isDseriesSelected(Integer multiSiteIndex) {
        JTreeTable treeTable = MultisiteAdapterFactory.getMultiSiteAdapter(multiSiteIndex).getTreeController().getTreeTable();

        // With no table there can be no selection, so the method reports false instead of
        // dereferencing it.
        if (null == treeTable) {
            return false;
        }
        // true if any selected row is a D-series prime site, repeater site or subsite
        return isDseriesPrimeSiteSelected(treeTable) || isDseriesHomerASRDSCSelected(treeTable) ||
                isDseriesSubsiteSelected(treeTable);
    }

    private boolean isDseriesHomerASRDSCSelected(JTreeTable treeTable) {
        String regex = "(DSC8000 Repeater Site).*";
        Pattern pattern = Pattern.compile(regex);

        // The repeater-site and subsite tests read the device-name column, while the prime-site
        // test reads the device-check column.
        List<String> matchList = getMatchList(treeTable, Column.VALIDATION_DEVICE_NAME, pattern);
        return (matchList.size() != 0);
    }

    private boolean isDseriesPrimeSiteSelected(JTreeTable treeTable) {
        String regex = "(DSC8000 Prime Site)(.*)";
        Pattern pattern = Pattern.compile(regex);

        List<String> matchList = getMatchList(treeTable, Column.VALIDATION_DEVICE_CHECK, pattern);
        return (matchList.size() != 0);
    }

    private boolean isDseriesSubsiteSelected(JTreeTable treeTable) {
        String regex = "(DSC8000 Subsite)(.*)";
        Pattern pattern = Pattern.compile(regex);

        List<String> matchList = getMatchList(treeTable, Column.VALIDATION_DEVICE_NAME, pattern);
        return (matchList.size() != 0);
    }

    @NonNull
    private List<swdl.SystemComponents.Device> calculateDevicesToChangeVlan(Integer multiSiteIndex) {
        MultisiteAdapter multisiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(multiSiteIndex);
        JTreeTable treeTable = multisiteAdapter.getTreeController().getTreeTable();

        if (null == treeTable) {
            return Collections.emptyList();
        }

        String regex = "Contacted: (\\d+\\.\\d+\\.\\d+\\.\\d+)";
        Pattern pattern = Pattern.compile(regex);

        List<String> matchList = getMatchList(treeTable, Column.VALIDATION_DEVICE_CHECK, pattern);
        // The site is looked up by the zone, site and subsite ids of the adapter's current site
        // mode, and that site's subsystem LANs are scanned for the matched IPs.
        return getMatchDeviceList(SiteStateDB.getInstance().getSite(multisiteAdapter.getSiteMode().getZoneId(), multisiteAdapter.getSiteMode().getSiteId(), multisiteAdapter.getSiteMode().getSubsiteId()).getSubSystem().getAllLans(), matchList);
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

    private List<String> getMatchList(JTreeTable jTreeTable, Column column, Pattern pattern) {
        int columnIndex = getColumnIndex(jTreeTable, column.getColumnName());
        int[] selectedRows = jTreeTable.getSelectedRows();
        // matches() requires the entire cell text to fit the pattern, not just a substring; group
        // 1 of each match is kept, in selected-row order.
        return Arrays.stream(selectedRows).boxed().map(integer -> jTreeTable.getValueAt(integer, columnIndex).toString())
                .map(pattern::matcher)
                .filter(Matcher::matches)
                .map(matcher -> matcher.group(1))
                .collect(Collectors.toList());
    }

    @NonNull
    private List<swdl.SystemComponents.Device> getMatchDeviceList(Enumeration<swdl.SystemComponents.Lan> lanEnumeration, List<String> ipList) {
        ArrayList<swdl.SystemComponents.Device> deviceList = new ArrayList<>();
        // The collector's supplier returns the same deviceList every time, so each LAN's matching
        // devices are appended to one shared list. Every device is cast to IPDevice to read its
        // IP, so a LAN holding any other kind throws ClassCastException. Repeated IPs in the
        // selection do not add a device twice, since contains is only a membership test.
        Collections.list(lanEnumeration).forEach(
                lan -> Collections.list(lan.getAllDevices()).stream()
                        .filter(device -> ipList.contains(((IPDevice) device).getIpAddressNoDNS()))
                        .filter(device -> device.getDeviceTypeInfo() != DeviceTypeConstantInformation.HOMER_ASR_DSC)
                        .filter(device -> device.getDeviceTypeInfo() != DeviceTypeConstantInformation.HOMER_SIMULCAST_DSC)
                        .collect(Collectors.toCollection(() -> deviceList))
        );
        return deviceList;
    }

}
