/*
 * Narrows the parent's device list for an id to the devices not reported with FAIL communication
 * status for that same id. The filtering runs once in the constructor, and getDevicesToChangeVlan
 * then returns the stored result.
 */
package swdl.SiteStateDB;

import java.util.ArrayList;
import java.util.List;

import swdl.SystemComponents.Device;
import swdl.TreeTableGUI.CommunicationStatus;

public class ConnectedDevicesToChangeVlanOrGetVersion extends DevicesToChangeVlanOrGetVersion{
 
    private final List<Device> connectedDevices;

    public ConnectedDevicesToChangeVlanOrGetVersion(Integer id) {
        super(id);
        connectedDevices = removeDevicesWithFailStatus(super.getDevicesToChangeVlan(), id);
    }

    /**
     * Returns a new list; for an empty input the FAIL lookup is skipped. Membership is tested with
     * contains, so it follows Device equality.
     */
    private List<Device> removeDevicesWithFailStatus(List<Device> devices, final Integer id){
        List<Device> result = new ArrayList<>();
        IPCommunicationStatus status = new IPCommunicationStatus(id);
        if (devices.size() > 0) {
           final List devicesWithCommunicationStatus = status.getDevicesWithCommunicationStatus(CommunicationStatus.FAIL);
            for (Device device: devices) {
                if(!devicesWithCommunicationStatus.contains(device)){
                    result.add(device);
                }
            }
        }
        return result;
    }

    @Override
    public List<Device> getDevicesToChangeVlan(){
        // The list is fixed at construction and does not reflect later status changes.
        return connectedDevices;
    }
}
