/*
 * Handles the Get Version button by starting a version lookup for a single device or for each
 * selected device in a site. Attribute 0 carries the operation id, which selects the site state
 * manager and the multisite adapter. Single-device mode looks up the adapter's IP and first device
 * type. Site mode first shows warnings for unselected, failed-communication and D-series devices,
 * then requests a version for each device in the selected list. Every lookup goes through
 * EventManager.showSrvcShopGetVersion with no parent window and no version field, so no browse
 * association is created.
 */
package swdl.Bridge.events;

import java.util.List;

import pnm.util.PnmEvent;

import swdl.Bridge.DownloadInfo;
import swdl.Bridge.events.helpers.WarningMessageBox;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SiteStateDB.DevicesToChangeVlanOrGetVersion;
import swdl.SiteStateDB.IPCommunicationStatus;
import swdl.SiteStateMgr.SiteStateMgrFactory;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.IPDevice;
import swdl.TreeTableGUI.CommunicationStatus;
import swdl.Util.SwdlLogger;

public class GetVersionButton extends PnmEvent
{
    /**
     * Log tag built from the runtime class name, so a subclass logs under its own name.
     */
    private final String FILE = getClass().getSimpleName()+".java";
    /**
     * Operation label passed to the D-series warning so the message names this operation.
     */
    public static final String GET_VERSION_OPERATION_NAME = "Get Version";

    public GetVersionButton() {
    }

    public GetVersionButton(String aName, Object[] anArgs) {
        super(aName, anArgs);
    }

    public void handleEvent() {
        Integer operationId = (Integer)getAttributeValues()[0];
        SwdlLogger.info(FILE, "In Regular Get Version");
        startGetVersionOperation(operationId);
    }

    private void startGetVersionOperation(Integer operationId) {
        // The site state manager for this operation decides between addressing one device by IP
        // and addressing the devices selected in a site.
        if (SiteStateMgrFactory.getSiteStateMgr(operationId).isSingleDeviceMode()) {
            startGetVersionOperationForSingleDeviceMode(operationId);
        } else {
            startGetVersionOperationForSiteMode(operationId);
        }
    }

    private void startGetVersionOperationForSingleDeviceMode(Integer operationId) {
        DownloadInfo downloadInfo = MultisiteAdapterFactory.getMultiSiteAdapter(operationId).getDownloadInfo();
        SwdlLogger.info(FILE, "[GUI] Get Version requested for IP: " + downloadInfo.getIPAddr());
        // Only the device type at index 0 of the download info is looked up.
        EventManager.showSrvcShopGetVersion(null, downloadInfo.getIPAddr(), downloadInfo.getDeviceType(0), null);
    }

    private void startGetVersionOperationForSiteMode(int operationId) {
        DevicesToChangeVlanOrGetVersion devicesToChangeVlanOrGetVersion = new DevicesToChangeVlanOrGetVersion(operationId);
        IPCommunicationStatus ipCommunicationStatus = new IPCommunicationStatus(operationId);

        // The chained warnings are shown first; the lookup below still runs for the device list
        // whatever warnings appeared.
        WarningMessageBox.of(operationId)
                .showWhenNoDevicesSelected("GET_VERSION.Error")
                .showForFailedDevices(ipCommunicationStatus.getDevicesWithCommunicationStatus(CommunicationStatus.FAIL))
                .showForDSeriesDevices(devicesToChangeVlanOrGetVersion, GET_VERSION_OPERATION_NAME);

        // The list from getDevicesToChangeVlan is the set of devices whose versions are fetched
        // here.
        startGetVersionOperationForConnectedDevices(devicesToChangeVlanOrGetVersion.getDevicesToChangeVlan());
    }

    private void startGetVersionOperationForConnectedDevices(List<Device> devices) {
        if (anyDeviceExist(devices)) {
            for (Device device : devices) {
                // Every device in the list must be an IPDevice, otherwise the cast throws
                // ClassCastException.
                IPDevice ipDevice = (IPDevice)device;
                // The address comes from getIpAddressNoDNS, so each request uses the device's IP
                // address rather than a DNS name.
                SwdlLogger.info(FILE, "[GUI] Get Version requested for IP: " + ipDevice.getIpAddressNoDNS());
                EventManager.showSrvcShopGetVersion(null, ipDevice.getIpAddressNoDNS(), ipDevice.getDeviceTypeInfo(), null);
            }
        }
    }

    private boolean anyDeviceExist(List devices) {
        // Treats both a null list and an empty list as having no devices, so the loop is skipped
        // in either case.
        return devices != null && devices.size() > 0;
    }

}
