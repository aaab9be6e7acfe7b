/*
 * Finds the devices whose VLAN should change by reading the selected rows of a multisite tree
 * table. For each row, the "Communication Status" cell is matched against "Contacted: " followed
 * by a dotted IPv4 address. The captured addresses are then looked up among every device on every
 * LAN of the site named by the adapter's zone, site and subsite ids. The constructor that takes an
 * id computes the list once and the getter returns it. A separate check reports whether any
 * selected row's status reads "DSC8000 Prime Site".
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
import swdl.SystemComponents.Device;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.Lan;

public class DevicesToChangeVlan {
  /**
   * Null after the no-argument constructor, and also null when the adapter has no tree table.
   */
  private List<Device> devicesToChangeVlan;

  public DevicesToChangeVlan() {}

  public DevicesToChangeVlan(Integer multisiteId) {
    devicesToChangeVlan = calculateDevicesToChangeVlan(multisiteId);
  }

  public List<Device> getDevicesToChangeVlan() {
    return devicesToChangeVlan;
  }

  public boolean isDseriesSelected(Integer multisiteId) {
    JTreeTable treeTable =
        MultisiteAdapterFactory.getMultiSiteAdapter(multisiteId).getTreeController().getTreeTable();
    if (null == treeTable) {
      return false;
    }
    // Matcher.matches needs the whole cell to equal the phrase, so a status that only contains it
    // is not counted.
    return getMatchList(treeTable,"Communication Status",Pattern.compile("(DSC8000 Prime Site)")).size() != 0;
  }

  private List<Device> calculateDevicesToChangeVlan(Integer multisiteId) {
    MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(multisiteId);
    JTreeTable treeTable = multiSiteAdapter.getTreeController().getTreeTable();
    if (null == treeTable) {
      return null;
    }
    List<String> matchList =
        getMatchList(treeTable,"Communication Status",Pattern.compile("Contacted: (\\d+\\.\\d+\\.\\d+\\.\\d+)"));
    return getMatchDeviceList(
        SiteStateDB.getInstance()
            .getSite(
                multiSiteAdapter.getSiteMode().getZoneId(),
                multiSiteAdapter.getSiteMode().getSiteId(),
                multiSiteAdapter.getSiteMode().getSubsiteId())
            .getSubSystem()
            .getAllLans(),
        matchList);
  }

  private int getColumnIndex(JTreeTable table, String columnName) {
    int columnCount = table.getColumnCount();
    for (int columnIndex = 0; columnIndex < columnCount; columnIndex++) {
      if (columnName.equals(table.getColumnName(columnIndex))) {
        return columnIndex;
      }
    }

    // Not found, fall back to column 1
    return 1;
  }

  private List<String> getMatchList(JTreeTable table, String columnName, Pattern pattern) {
    int columnId = getColumnIndex(table,columnName);
    // Selected row indices go straight to getValueAt, and a null cell makes toString throw.
    return Arrays.stream(table.getSelectedRows())
        .boxed()
        .map(row -> table.getValueAt(row, columnId).toString())
        .map(pattern::matcher)
        .filter(Matcher::matches)
        .map(matcher -> matcher.group(1))
        .collect(Collectors.toList());
  }

  private List<Device> getMatchDeviceList(
    Enumeration<Lan> enumeration, List<String> ipAddresses) {
    List<Device> devices = new ArrayList<>();
    Collections.list(enumeration)
        .forEach(
            lan ->
                Collections.list(lan.getAllDevices())
                    .stream()
                    .filter(device -> ipAddresses.contains(((IPDevice) device).getIpAddressNoDNS()))
                    .collect(Collectors.toCollection(() -> devices)));
    return devices;
  }
}
