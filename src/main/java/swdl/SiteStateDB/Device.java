package swdl.SiteStateDB;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import pnm.srvmgr.TransferService;
import pnm.util.PnmSnmp;

import swdl.Operations.Operation;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.OIDScConfig;
import swdl.Util.OperationType;
import swdl.Util.SwdlLogger;

/**
 * Per-device state held by the site state database: identity, transfer and install status, version
 * and bank details, and the SNMP reads and writes of the device's settings.
 */
public class Device {
    private final String FILE = this.getClass().getSimpleName();

    private int deviceId = -1;
    private String deviceAlias = "";
    private String deviceInstanceId = "";
    private DeviceTypeConstantInformation deviceType;
    private String ipAddress = "";
    private SubSystem subSystem;
    private Lan lan;
    private OperationStatus transferStatus;
    /**
     * Starts as NOT_STARTED, so isWanLinkTransferInProgress is false until a caller sets
     * IN_PROGRESS.
     */
    private SiteStateDB.WanLinkTransfer wanlinktransfer = SiteStateDB.WanLinkTransfer.NOT_STARTED;
    private OperationStatus installStatus;
    /**
     * Starts as NOT_RECOGNIZED, so isV3Capable treats an unset description as not ATAC9600.
     */
    private DeviceSysDescription sysDescr = DeviceSysDescription.NOT_RECOGNIZED;
    private boolean isContacted;
    private int vlan;
    private int activeBank;
    private String runningVersion;
    private String alternateVersion;
    private TransferService.TransferMode transferMode;
    private Operation operation;
    private OperationsStructure operationsStructure;

    /**
     * Default constructor
     */
    public Device() {
        // Every constructor creates both status objects and the operations structure, so their
        // getters never return null. The type, lan, subsystem and operation stay null until set.
        transferStatus = new OperationStatus();
        installStatus = new OperationStatus();
        operationsStructure = new OperationsStructure();
    }

    /**
     * Parameterized constructor
     */
    public Device(int deviceId,
                  String deviceAlias,
                  String deviceInstanceId,
                  DeviceTypeConstantInformation deviceType,
                  String ipAddress) {
        this.deviceId = deviceId;
        this.deviceAlias = deviceAlias;
        this.deviceInstanceId = deviceInstanceId;
        this.deviceType = deviceType;
        this.ipAddress = ipAddress;
        this.transferStatus = new OperationStatus();
        this.installStatus = new OperationStatus();
        this.operationsStructure = new OperationsStructure();
    }

    /**
     * Constructor with version and transfer details of a device
     */
    public Device(String deviceAlias,
                  DeviceTypeConstantInformation deviceType,
                  String ipAddress,
                  int vlan,
                  int activeBank,
                  String runningVersion,
                  String alternateVersion,
                  TransferService.TransferMode transferMode
    ) {

        // This constructor leaves deviceId at -1 and the instance id empty.
        this.deviceAlias = deviceAlias;
        this.deviceType = deviceType;
        this.ipAddress = ipAddress;
        this.transferStatus = new OperationStatus();
        this.installStatus = new OperationStatus();
        this.operationsStructure = new OperationsStructure();
        this.vlan = vlan;
        this.activeBank = activeBank;
        this.runningVersion = runningVersion;
        this.alternateVersion = alternateVersion;
        this.transferMode = transferMode;

    }


    /**
     * Create subordiante Virtual Lan that is devices which depend on this.
     */
    public void createVirtualLan() {
        // Replaces any earlier Lan and drops the devices held in it. getVirtualLan returns null
        // until this has run.
        lan = new Lan();

    }

    /**
     * Return the Virtual Lan that is devices which depend on this.
     */
    public Lan getVirtualLan() {
        return lan;
    }

    /**
     * Set the SubSystem detail.
     *
     * @param subSystem the subSystem
     */
    public void setSubSystem(SubSystem subSystem) {
        this.subSystem = subSystem;
    }

    /**
     * Return the subSystem to which this device  belong.
     *
     * @return subSystem
     */
    public SubSystem getSubsystem() {
        return subSystem;
    }

    /**
     * Return status of device transfer operation.
     *
     * @return transferStatus
     */
    public OperationStatus getTransferStatus() {
        return transferStatus;
    }

    /**
     * Return status of device install operation.
     *
     * @return installStatus
     */
    public OperationStatus getInstallStatus() {
        return installStatus;
    }

    /**
     * Set the transfer or install opertaion status of device.
     *
     * @param type           of operation.
     * @param status         operation status value.
     */
    public void setOperationStatus(OperationType type, OperationStatus status) {
        // A null type throws NullPointerException at the switch, before the default branch is
        // reached.
        switch (type) {
            case TRANSFER:
                this.transferStatus = status;
                break;
            case INSTALL:
                this.installStatus = status;
                break;
            case TRANSFER_INSTALL:
                // Both fields receive the same object, so a later change made through one status
                // is also seen through the other.
                setOperationStatus(OperationType.TRANSFER, status);
                setOperationStatus(OperationType.INSTALL, status);
                break;
            default:
                SwdlLogger.error(FILE, "Setting status for device: Invalid operation type "
                        + "given: " + type);
                break;
        }
    }

    /**
     * Return the type of this device
     *
     * @return type The type of this device.
     */
    public DeviceTypeConstantInformation getType() {
        return deviceType;
    }

    /**
     * Set the deviceType of this device
     */
    public void setType(DeviceTypeConstantInformation deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Return the alias of this device
     *
     * @return deviceAlias alias of this device.
     */
    public String getAlias() {
        return deviceAlias;
    }

    /**
     * Return unique deviceId.
     *
     * @return deviceId device's id.
     */
    public int getDeviceId() {
        return deviceId;
    }

    /**
     * Return instance id of device.
     *
     * @return deviceInstanceId
     */
    public String getInstanceId() {
        return deviceInstanceId;
    }

    /**
     * Return the IP address of this device
     *
     * @return ipAddress IP Address of this device.
     */
    public String getIpAddress() {
        return ipAddress;
    }

    public boolean getIsContacted() {
        return isContacted;
    }

    public void setIsContacted(boolean isContacted) {
        this.isContacted = isContacted;
    }

    public int getVLan() {
        return vlan;
    }

    public void setVLan(int vlan) {
        this.vlan = vlan;
    }

    public int getActiveBank() {
        return activeBank;
    }

    public void setActiveBank(int activeBank) {
        this.activeBank = activeBank;
    }

    public String getRunningVersion() {
        return runningVersion;
    }

    public void setRunningVersion(String runningVersion) {
        this.runningVersion = runningVersion;
    }

    public String getAlternateVersion() {
        return alternateVersion;
    }

    public void setAlternateVersion(String alternateVersion) {
        this.alternateVersion = alternateVersion;
    }

    public TransferService.TransferMode getTransferMode() {
        return transferMode;
    }

    public void setTransferMode(TransferService.TransferMode transferMode) {
        this.transferMode = transferMode;
    }

    public Operation getOperation() {
        return operation;
    }

    public void setOperation(Operation operation) {
        this.operation = operation;
    }

    /**
     * Return if this is a proxy device type (Site Controller, RDM, HPDSC or ISC).
     *
     * @return true If this is a proxy device type.
     */
    public boolean isProxyDeviceType() {
        // Compared by reference, so a null type gives false.
        return (DeviceTypeConstantInformation.SITECONTROLLER == deviceType
                || DeviceTypeConstantInformation.RDM == deviceType
                || DeviceTypeConstantInformation.HPDSC == deviceType
                || DeviceTypeConstantInformation.ISC == deviceType);
    }

    /**
     * Return operation structure of this device.
     *
     * @return operationsStructure
     */
    public OperationsStructure getOperationsStructure() {
        return operationsStructure;
    }

    /**
     * Return the wan Link transfer status of this device.
     *
     * @return WanLinkTransfer
     */
    public SiteStateDB.WanLinkTransfer getWanLinkTransfer() {
        return wanlinktransfer;
    }

    /**
     * Set the Wanlike transfer status for this device
     * ie. has the wan link trasnfer started/finished for the device.
     *
     * @param wanLinkTransferInProgress the wan link transfer status.
     */
    public void setWanLinkTransfer(SiteStateDB.WanLinkTransfer wanLinkTransferInProgress) {
        this.wanlinktransfer = wanLinkTransferInProgress;
    }

    /**
     * is wan link trasnfer in progress for this device.
     *
     * @return true if in progress.
     */
    public boolean isWanLinkTransferInProgress() {
        return wanlinktransfer == SiteStateDB.WanLinkTransfer.IN_PROGRESS;
    }

    /**
     * set ftp mode for Site COntroller.
     *
     * @param enableSecureFtp ftp mode to set.
     */
    public void setSecureFtp(boolean enableSecureFtp) {
        // The four arrays below are parallel: the OID at index i is set with types[i] and with the
        // value at index i. Reordering one list means reordering all of them the same way.
        final String snmp_secure_ftp = ".1.3.6.1.4.1.161.3.5.6.16.0";
        final String snmp_secure_us_ftp = ".1.3.6.1.4.1.161.3.5.13.3.8.0";
        final String snmp_secure_ds_ftp = ".1.3.6.1.4.1.161.3.5.13.3.12.0";
        final String snmp_secure_sb_ftp = ".1.3.6.1.4.1.161.3.5.13.3.2.0";

        final String secure_ftp_value = "3";
        final String secure_us_ftp_value = "1";
        final String secure_ds_ftp_value = "2";
        final String secure_sb_ftp_value = "1";

        final String insecure_ftp_value = "1";
        final String insecure_us_ftp_value = "2";
        final String insecure_ds_ftp_value = "1";
        final String insecure_sb_ftp_value = "2";

        String[] oids = {snmp_secure_ftp, snmp_secure_us_ftp, snmp_secure_ds_ftp, snmp_secure_sb_ftp};
        // SNMP INTEGER value type for every OID
        byte[] types = {2, 2, 2, 2};

        Object[] secure_values = {secure_ftp_value, secure_us_ftp_value, secure_ds_ftp_value, secure_sb_ftp_value};
        Object[] unsecure_values = {insecure_ftp_value, insecure_us_ftp_value, insecure_ds_ftp_value, insecure_sb_ftp_value};

        int x;
        SwdlLogger.debug(FILE, "Setting ftp mode for : " + getIpAddress());
        if (enableSecureFtp) {
            // All four OIDs go to the device's IP address in one set request.
            x = PnmSnmp.snmpSet(getIpAddress(), oids, types, secure_values);
        } else {
            x = PnmSnmp.snmpSet(getIpAddress(), oids, types, unsecure_values);
        }
        // A non-zero result is only logged at debug level; the caller is not told that the mode
        // was not applied.
        if (x != 0) {
            SwdlLogger.debug(FILE, "SNMP set FAILED: " + getIpAddress());
        }
    }

    /**
     * Returns the system description of the device
     *
     * @return the system description of the device
     */
    public DeviceSysDescription getDeviceSysDescription() {
        return sysDescr;
    }

    /**
     * Sets the system description of the device
     *
     * @param description the system description
     */
    public void setDeviceSysDescription(DeviceSysDescription description) {
        this.sysDescr = description;
    }

    /**
     * This method determines if a device is capable
     * to use V3 (secure) or not.
     */

    public boolean isV3Capable() {

        // Starts as capable, and only a listed description or platform code turns it false. A
        // lookup that yields -1 therefore leaves the device capable.
        boolean isV3Capable = true;

        DeviceSysDescription deviceSysDescription = getDeviceSysDescription();
        DeviceTypeConstantInformation type = getType();
        // The type must be set first, or this line throws NullPointerException. -1 marks a device
        // that is neither a site controller nor a base radio. It matches none of the enum values
        // (1 to 3), so such a device passes those checks. The base radio value is read over SNMP
        // on every call.
        final int scPlatAct = type.isThisDeviceASiteController() ? getScHardwarePlatAct() : -1;
        final int brPlatAct = type.isThisDeviceABaseRadio() ? getBrHardwarePlatAct() : -1;

        /*
         * The device is not V3 capable if it falls in any of
         * the following categories: -
         *
         * 1. Device system description is ATAC9600 2. Site controller is an
         * MTC9600 3. Site controller is an PSC9600 4. Base radio is STR3000
         * hardware platform 5. Base radio is Quantar type
         */
        if (deviceSysDescription.equals(DeviceSysDescription.ATAC9600)
                || scPlatAct == ScHardwarePlatAct.MTC9600.value()
                || scPlatAct == ScHardwarePlatAct.PSC9600.value()
                || brPlatAct == BrHardwarePlatAct.STR3000.value()
                || brPlatAct == BrHardwarePlatAct.QUANTAR.value())
            isV3Capable = false;

        SwdlLogger.info(FILE, "isV3Capable for " + getIpAddress() + ", deviceSysDescription = "
                + deviceSysDescription + ", scHardwarePlatAct: " + scPlatAct + ", brHardwarePlatAct: " + brPlatAct + ", isV3Capable: " + isV3Capable);

        return isV3Capable;
    }

    /**
     * Gets the base radio hardware platform type
     */
    private int getBrHardwarePlatAct() {
        final String snmpBrHardwarePlatAct = ".1.3.6.1.4.1.161.3.6.22.2.1.4.1.13";
        Integer brHardwarePlatAct = null;
        String oids[] = {snmpBrHardwarePlatAct};
        Object[] nextOIds = new Object[oids.length];
        Object[] nextValues = new Object[oids.length];

        // Get-next returns the first object after the given OID. The returned OID must therefore
        // still start with the requested one; otherwise the walk has left that subtree and the
        // value belongs to some other object.
        if (0 == PnmSnmp.snmpGetNext(getIpAddress(), oids, nextOIds, nextValues) && null != nextOIds[0] && nextOIds[0].toString().startsWith(oids[0])) {
            // The value is cast to Integer, so a reply of another type throws ClassCastException.
            brHardwarePlatAct = (Integer) nextValues[0];
            SwdlLogger.info(FILE, "getBrHardwarePlatAct: " + brHardwarePlatAct + " for IP: " + getIpAddress());
        }
        if (null == brHardwarePlatAct) {
            SwdlLogger.warn(FILE, "Cannot get " + "brHardwarePlatAct" + " for IP: " + getIpAddress() + ", nextOIds[0]=" + nextOIds[0]);
        }
        // -1 stands for no usable answer and matches no BrHardwarePlatAct value.
        return (null == brHardwarePlatAct) ? -1 : brHardwarePlatAct;
    }

    /**
     * Gets the site controller hardware platform type
     */
    private int getScHardwarePlatAct() {
        // -1 when no value is held for this IP; it matches no ScHardwarePlatAct value.
        Integer scHardwarePlatAct = OIDScConfig.getInstance().getScHardwarePlatAct(getIpAddress());
        return (null == scHardwarePlatAct) ? -1 : scHardwarePlatAct;
    }


    /**
     * This enum represents the list of supported base radio platform TYPES
     */
    public enum BrHardwarePlatAct {
        /**
         * isV3Capable compares the device's platform code against these numbers, so changing one
         * changes which devices count as V3 capable.
         */
        STR3000(1),
        QUANTAR(2),
        GTR8000(3);

        private int value;

        BrHardwarePlatAct(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * This enum represents the list of supported site controller platform TYPES
     */
    public enum ScHardwarePlatAct {
        /**
         * As with the base radio codes, isV3Capable compares against these numbers.
         */
        MTC9600(1),
        PSC9600(2),
        GCP8000(3);

        private int value;

        ScHardwarePlatAct(int value) {
            this.value = value;
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * This enum represents the device system description
     */
    public enum DeviceSysDescription {

        /**
         * OIDs are matched as exact strings, not prefixes. So ATAC9600's OID maps only to
         * ATAC9600, even though it starts with GCM8000's first OID.
         */
        ATAC9600(".1.3.6.1.4.1.161.3.4.8.1.0"),
        GCM8000(".1.3.6.1.4.1.161.3.4.8",
                ".1.3.6.1.4.1.161.3.4.47.2.1"),
        /**
         * Has no OIDs, so it is never put in the map and is only returned as the fallback.
         */
        NOT_RECOGNIZED;

        private static final Map<String, DeviceSysDescription> oidToDeviceSysDescr = new HashMap<>();

        static {
            // Runs after all constants are built, so each one's OID set is already filled. If two
            // constants listed the same OID, the later one would win.
            for (DeviceSysDescription type : DeviceSysDescription.values()) {
                for (String objectId : type.getDeviceSysObjectIDs()) {
                    oidToDeviceSysDescr.put(objectId, type);
                }
            }
        }

        /**
         * Initialised before the constructor body runs, so the constructor can add to it.
         */
        private Set<String> deviceSysObjectIDs = new HashSet<>();

        private DeviceSysDescription(String... deviceSysObjectIDs) {
            for (String deviceSysObjectID : deviceSysObjectIDs) {
                this.deviceSysObjectIDs.add(deviceSysObjectID);
            }
        }

        private Set<String> getDeviceSysObjectIDs() {
            return deviceSysObjectIDs;
        }

        /**
         * Returns the system description from mapping (between OID and the
         * system description)
         *
         * @param objectID the system description OID
         * @return the system description from mapping (between OID and the
         * system description)
         */
        public static DeviceSysDescription fromOID(String objectID) {
            // HashMap accepts a null key, so a null OID also yields NOT_RECOGNIZED rather than an
            // exception.
            DeviceSysDescription deviceSysDescr = oidToDeviceSysDescr.get(objectID);

            if (deviceSysDescr == null) {
                return NOT_RECOGNIZED;
            } else {
                return deviceSysDescr;
            }
        }
    }
}
