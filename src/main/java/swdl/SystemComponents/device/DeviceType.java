/*
 * Pairs one DeviceTypeConstantInformation with three per-instance values: an SWDL-capable flag, an
 * init-performed flag and a version entry count. These start as false, false and 0 and change only
 * through their setters. Nearly every query method forwards to the wrapped constant, so identity
 * and capabilities come from it, while the three values record state for this object alone. The
 * static factories and the int constructor resolve the constant through its lookup methods and
 * build a fresh instance on each call.
 */
package swdl.SystemComponents.device;

import java.util.Objects;

public class DeviceType {
    public static final int SUMMIT_CM_HARDWARE_PLAT = 1;

    private DeviceTypeConstantInformation deviceTypeConstantInformation;
    private boolean swdlCapableFlag;
    private boolean isInitPerformedFlag;
    private int verNumberOfEntries;

    public DeviceType(DeviceTypeConstantInformation deviceTypeConstantInformation) {
        this.deviceTypeConstantInformation = deviceTypeConstantInformation;
    }

    public DeviceType(int deviceType) {
        this.deviceTypeConstantInformation = DeviceTypeConstantInformation.getDeviceByCode(deviceType);
    }

    /**
     * Equality needs all three mutable values and the wrapped constant to match, so two objects
     * for the same device type but with different flags are unequal. The constant is compared here
     * with its own equals, unlike the reference check in isDeviceOfGivenType.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        DeviceType that = (DeviceType) o;
        return swdlCapableFlag == that.swdlCapableFlag &&
                isInitPerformedFlag == that.isInitPerformedFlag &&
                verNumberOfEntries == that.verNumberOfEntries &&
                deviceTypeConstantInformation.equals(that.deviceTypeConstantInformation);
    }

    /**
     * Hashes the same four fields as equals, so calling a setter on an object already stored in a
     * hash-based collection changes its hash and it may no longer be found there.
     */
    @Override
    public int hashCode() {
        return Objects.hash(swdlCapableFlag, isInitPerformedFlag, verNumberOfEntries, deviceTypeConstantInformation);
    }

    public boolean isChannelMember() {
        return deviceTypeConstantInformation.isChannelMember();
    }

    /**
     * Gives the same result as getDeviceProxiedFor, since both forward to the constant's
     * getDeviceProxiedFor.
     */
    public int getDeviceTypeProxiedFor() {
        return deviceTypeConstantInformation.getDeviceProxiedFor();
    }

    public int getDeviceType() {
        return deviceTypeConstantInformation.getDeviceType();
    }

    public int getProxyDeviceType(boolean argValidateSWCapability) {
        return deviceTypeConstantInformation.getProxyDeviceType(argValidateSWCapability);
    }

    public int getProxyDeviceTypeForHomerLan() {
        return deviceTypeConstantInformation.getProxyDeviceTypeForHomerLan();
    }

    public int getDeviceProxiedFor() {
        return deviceTypeConstantInformation.getDeviceProxiedFor();
    }

    public String getFtpLogin() {
        return deviceTypeConstantInformation.getFtpLogin();
    }

    public String getDeviceTypeString() {
        return deviceTypeConstantInformation.getDeviceTypeString();
    }

    public String getOid() {
        return deviceTypeConstantInformation.getOid();
    }

    public String getDisplayName() {
        return deviceTypeConstantInformation.getDisplayName();
    }

    public String getLongDisplayName() {
        return deviceTypeConstantInformation.getLongDisplayName();
    }

    public boolean allInstanceReports() {
        return deviceTypeConstantInformation.allInstanceReports();
    }

    public boolean isThisDeviceASiteController() {
        return deviceTypeConstantInformation.isThisDeviceASiteController();
    }

    public boolean isThisDeviceABaseRadio() {
        return deviceTypeConstantInformation.isThisDeviceABaseRadio();
    }

    public boolean isThisDeviceAComparator() {
        return deviceTypeConstantInformation.isThisDeviceAComparator();
    }

    public boolean isProxy() {
        return deviceTypeConstantInformation.isProxy();
    }

    public String getComponentDirPath() {
        return deviceTypeConstantInformation.getComponentDirPath();
    }

    /**
     * Compares by reference, so this is true only when this object wraps exactly the given
     * constant instance, not merely an equal one.
     */
    public boolean isDeviceOfGivenType(DeviceTypeConstantInformation argDeviceType) {
        return deviceTypeConstantInformation == argDeviceType;
    }

    public boolean isDSeriesDevice() {
        return deviceTypeConstantInformation.isDSeriesDevice();
    }

    /**
     * Each call builds a new DeviceType whose flags are false and entry count 0, whatever earlier
     * instances for the same name hold.
     */
    public static DeviceType getInstanceByDisplayName(String argDisplayName) {
        return new DeviceType(DeviceTypeConstantInformation.getInstanceByDisplayName(argDisplayName));
    }

    public static DeviceType getInstanceByOid(String argOid) {
        return new DeviceType(DeviceTypeConstantInformation.getInstanceByOid(argOid));
    }

    /**
     * Prints only the numeric device type: if getDeviceType returns 7, the result is "7", and the
     * flags and entry count are left out.
     */
    @Override
    public String toString() {
        return String.valueOf(getDeviceType());
    }

    public boolean isSwdlCapableFlag() {
        return swdlCapableFlag;
    }

    public void setSwdlCapableFlag(boolean swdlCapableFlag) {
        this.swdlCapableFlag = swdlCapableFlag;
    }

    public boolean isInitPerformedFlag() {
        return isInitPerformedFlag;
    }

    public void setInitPerformedFlag(boolean initPerformedFlag) {
        isInitPerformedFlag = initPerformedFlag;
    }

    public int getVerNumberOfEntries() {
        return verNumberOfEntries;
    }

    public void setVerNumberOfEntries(int verNumberOfEntries) {
        this.verNumberOfEntries = verNumberOfEntries;
    }

    public DeviceTypeConstantInformation getDeviceTypeConstantInformation() {
        return deviceTypeConstantInformation;
    }
}
