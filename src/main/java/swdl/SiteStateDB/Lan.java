/*
 * Tracks one LAN of a site: its id, alias and instance id, the devices on it keyed by IP address,
 * and counters for software component transfers and installs. Each scheduling update raises a
 * proxy or non-proxy counter together with a running total. Separate methods count finished proxy
 * and non-proxy work, and clearAllOperations zeroes every counter. The device map answers which
 * device types belong on this LAN and which proxy device type it holds, and LANs sort by id.
 */
package swdl.SiteStateDB;

import java.util.Collection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import swdl.SystemComponents.device.DeviceTypeConstantInformation;

public class Lan implements Comparable<Lan> {
    private int lanId = -1;
    private String lanAlias = "";
    private String lanInstanceId = "";

    /**
     * Holds the sum of proxy and non-proxy transfers, since both transfer update methods raise it
     * along with their own counter; numberOfSWComponentsToInstall works the same way for installs.
     */
    private Integer numberOfSWComponentsToTransfer = 0;
    private Integer numberOfProxyTransfer = 0;
    private Integer numberOfFinishedProxyTransfer = 0;
    private Integer numberOfNonProxyTransfer = 0;
    private Integer numberOfFinishedNonProxyTransfer = 0;
    private Integer numberOfSWComponentsToInstall = 0;
    private Integer numberOfProxyInstall = 0;
    private Integer numberOfFinishedProxyInstall = 0;
    private Integer numberOfNonProxyInstall = 0;
    private Integer numberOfFinishedNonProxyInstall = 0;
    private ConcurrentHashMap<String, Device> deviceMap;
    private boolean isPrimeLan = false;
    private boolean isDualLan = false;

    public Lan(int lanId, String lanAlias, String lanInstanceId) {
        this.lanId = lanId;
        this.lanAlias = lanAlias;
        this.lanInstanceId = lanInstanceId;
        // Id 0 marks the prime LAN; only this constructor sets the flag, while the other two leave
        // lanId at -1 and isPrimeLan false.
        if (this.lanId == 0)
            this.isPrimeLan = true;
        this.deviceMap = new ConcurrentHashMap<String, Device>();
    }

    public Lan() {
        this.deviceMap = new ConcurrentHashMap<String, Device>();
    }

    public Lan(String lanAlias) {
        this.deviceMap = new ConcurrentHashMap<String, Device>();
        this.lanAlias = lanAlias;
    }

    public boolean isPrimeLan() {
        return isPrimeLan;
    }

    public String getAlias() {
        return lanAlias;
    }

    public String getInstanceId() {
        return lanInstanceId;
    }

    public int getLanId() {
        return lanId;
    }

    public int getNumberOfAllTransfers() {
        return numberOfSWComponentsToTransfer;
    }

    public int getNumberOfAllInstalls() {
        return numberOfSWComponentsToInstall;
    }

    public void updateNumberOfProxyTransfer() {
        // Raises the per-kind counter and the total in one block locked on the class object. For
        // example, two proxy and one non-proxy transfer leave the total at 3.
        synchronized (getClass()) {
            numberOfProxyTransfer = numberOfProxyTransfer + 1;
            numberOfSWComponentsToTransfer = numberOfSWComponentsToTransfer + 1;
        }
    }

    /**
     * Finished counters are raised on their own and never touch the totals, which count only
     * scheduled work.
     */
    public synchronized void updateNumberOfFinishedProxyTransfer() {
        numberOfFinishedProxyTransfer = numberOfFinishedProxyTransfer + 1;
    }

    public int getNumberOfFinishedProxyTransfer() {
        return numberOfFinishedProxyTransfer;
    }

    public synchronized void updateNumberOfFinishedNonProxyTransfer() {
        numberOfFinishedNonProxyTransfer = numberOfFinishedNonProxyTransfer + 1;
    }

    public int getNumberOfFinishedNonProxyTransfer() {
        return numberOfFinishedNonProxyTransfer;
    }

    public synchronized void updateNumberOfFinishedProxyInstall() {
        numberOfFinishedProxyInstall = numberOfFinishedProxyInstall + 1;
    }

    public int getNumberOfFinishedProxyInstall() {
        return numberOfFinishedProxyInstall;
    }

    public synchronized void updateNumberOfFinishedNonProxyInstall() {
        numberOfFinishedNonProxyInstall = numberOfFinishedNonProxyInstall + 1;
    }

    public int getNumberOfFinishedNonProxyInstall() {
        return numberOfFinishedNonProxyInstall;
    }

    public void updateNumberOfProxyInstall() {
        synchronized (getClass()) {
            numberOfProxyInstall = numberOfProxyInstall + 1;
            numberOfSWComponentsToInstall = numberOfSWComponentsToInstall + 1;
        }
    }

    public int getNumberOfProxyTransfer() {
        return numberOfProxyTransfer;
    }

    public int getNumberOfProxyInstall() {
        return numberOfProxyInstall;
    }

    public void updateNumberOfNonProxyTransfer() {
        synchronized (getClass()) {
            numberOfNonProxyTransfer = numberOfNonProxyTransfer + 1;
            numberOfSWComponentsToTransfer = numberOfSWComponentsToTransfer + 1;
        }
    }

    public void updateNumberOfNonProxyInstall() {
        synchronized (getClass()) {
            numberOfNonProxyInstall = numberOfNonProxyInstall + 1;
            numberOfSWComponentsToInstall = numberOfSWComponentsToInstall + 1;
        }
    }

    public int getNumberOfNonProxyTransfer() {
        return numberOfNonProxyTransfer;
    }

    public int getNumberOfNonProxyInstall() {
        return numberOfNonProxyInstall;
    }

    /**
     * Zeroes all ten counters but leaves the device map, ids and the prime and dual flags as they
     * are.
     */
    public void clearAllOperations() {
        numberOfSWComponentsToTransfer = 0;
        numberOfProxyTransfer = 0;
        numberOfFinishedProxyTransfer = 0;
        numberOfNonProxyTransfer = 0;
        numberOfFinishedNonProxyTransfer = 0;
        numberOfSWComponentsToInstall = 0;
        numberOfProxyInstall = 0;
        numberOfFinishedProxyInstall = 0;
        numberOfNonProxyInstall = 0;
        numberOfFinishedNonProxyInstall = 0;

    }

    /**
     * Returns the map this Lan itself uses, so puts or removes by a caller change this LAN's
     * devices directly.
     */
    public ConcurrentHashMap<String, Device> getAllDevices() {
        return this.deviceMap;
    }

    /**
     * Stores the device under its IP address, so a second device with the same address replaces
     * the first.
     */
    public synchronized void addDevice(int deviceId, String deviceAlias, String deviceInstanceId, DeviceTypeConstantInformation deviceType, String hostName) {
        Device device = new Device(deviceId, deviceAlias, deviceInstanceId, deviceType, hostName);
        deviceMap.put(device.getIpAddress(), device);
    }

    public synchronized void addDevice(Device device) {
        deviceMap.put(device.getIpAddress(), device);
    }

    public synchronized void removeDevice(String ipAddress) {
        deviceMap.remove(ipAddress);
    }

    public synchronized Device getDevice(String ipAddress) {
        return deviceMap.get(ipAddress);
    }

    public void setIsDualLan(boolean isDualLan) {
        this.isDualLan = isDualLan;
    }

    public boolean isDualLan() {
        return this.isDualLan;
    }

    /**
     * On the prime LAN only the six listed types count as present. On any other LAN, LSS always
     * counts and RDM counts only when the dual-LAN flag is set. For example, a non-prime LAN with
     * isDualLan false returns false for RDM and true for LSS.
     */
    public boolean deviceTypeExistsInLan(DeviceTypeConstantInformation deviceType) {
        boolean result = false;
        if (this.isPrimeLan() == true) {
            if (DeviceTypeConstantInformation.SITECONTROLLER == deviceType || DeviceTypeConstantInformation.COMPARATOR == deviceType
                    || DeviceTypeConstantInformation.ISC == deviceType || DeviceTypeConstantInformation.ISR == deviceType
                    || DeviceTypeConstantInformation.HPDSC == deviceType || DeviceTypeConstantInformation.HPDBR == deviceType) {
                result = true;
            }

        } else if (this.isPrimeLan() == false) {
            if ((DeviceTypeConstantInformation.RDM == deviceType && this.isDualLan() == true) || (DeviceTypeConstantInformation.LSS == deviceType)) {
                result = true;
            }

        }
        return result;
    }

    @Override
    public int compareTo(Lan lan) {
        // Orders by ascending lanId, so the prime LAN with id 0 sorts before LANs with positive
        // ids.
        return this.getLanId() - lan.getLanId();
    }

    public DeviceTypeConstantInformation getProxyDeviceType() {
        Map allDevices = this.getAllDevices();
        if (null == allDevices)
            return DeviceTypeConstantInformation.NO_DEVICE;

        // Returns the type of the first proxy device met while iterating the map, or NO_DEVICE if
        // there is none. ConcurrentHashMap sets no iteration order, so with several proxy devices
        // the one chosen is not fixed.
        for (Device device : (Collection<Device>)allDevices.values()) {
            if (device.isProxyDeviceType())
                return device.getType();
        }
        return DeviceTypeConstantInformation.NO_DEVICE;
    }

    public boolean isLatestSwCompTransferInProgress() {

        // True when the transfer total is exactly one above the finished proxy transfer count. For
        // example, 3 scheduled and 2 finished gives true, and 3 and 3 gives false. Finished
        // non-proxy transfers are not subtracted.
        return this.numberOfSWComponentsToTransfer - this.numberOfFinishedProxyTransfer == 1;
    }

}
