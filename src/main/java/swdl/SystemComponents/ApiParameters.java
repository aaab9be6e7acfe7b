package swdl.SystemComponents;

/**
 * Parameters of one API task on one device: the device, the software and where the device gets
 * it from. Filled by the IPDevice before it hands them to its API.
 */
public class ApiParameters
{
	/** IP address of the device the API talks to */
	private String deviceIp;
	/** UDP port of the manager's trap listener, registered with the agent */
	private int devicePort;
	/** name the manager registers with */
	private String managerName;
	/** registration duration sent to the agent */
	private int registrationDuration;
	/** the device the API reports to */
	private IPDevice ipDevice;
	/** agent table type string of the software (DeviceTypeConstantInformation.getDeviceTypeString) */
	private String deviceType;
	/** device type OID of the software (version table OID of the fileset) */
	private String deviceTypeOid;
	/** version string of the software */
	private String version;
	/** fileset type of the software */
	private int fileSetType;
	/** version table index of the software on the device, -1 if not known */
	private int verIndex = -1;
	/** VLAN the device is moved to */
	private int newVlan;
	/** false for devices that stop after the go step */
	private boolean performFinish = true;
	/** dotted IP address of the depot server */
	private String depotIp;
	/** port of the depot server */
	private int depotPort;
	/** path of the fileset on the depot server */
	private String depotPath;
	/** fileset index of the software */
	private int filesetIndex;
	/** total transfer units of the fileset */
	private long xferTotalUnit;
	/** dotted IP address of the SLK depot server */
	private String slkdepotIP;
	/** port of the SLK depot server */
	private int slkdepotPort;
	/** operation type sent with the SLK parameters */
	private int _OpType;
	/** true when an SLK file goes with the fileset */
	private boolean supportSLK;
	/** 1 clear (FTP), 3 secure (SFTP) */
	private int transferProtocol;
	/** user of the secure transfer */
	private String sftpUserName;
	/** password of the secure transfer; cleared once sent */
	private byte[] sftpPassword;

	public String getDeviceIp()
	{
		return deviceIp;
	}

	public void setDeviceIp(String deviceIp)
	{
		this.deviceIp = deviceIp;
	}

	public int getDevicePort()
	{
		return devicePort;
	}

	public void setDevicePort(int devicePort)
	{
		this.devicePort = devicePort;
	}

	public String getManagerName()
	{
		return managerName;
	}

	public void setManagerName(String managerName)
	{
		this.managerName = managerName;
	}

	public int getRegistrationDuration()
	{
		return registrationDuration;
	}

	public void setRegistrationDuration(int registrationDuration)
	{
		this.registrationDuration = registrationDuration;
	}

	public IPDevice getIpDevice()
	{
		return ipDevice;
	}

	public void setIpDevice(IPDevice ipDevice)
	{
		this.ipDevice = ipDevice;
	}

	public String getDeviceType()
	{
		return deviceType;
	}

	public void setDeviceType(String deviceType)
	{
		this.deviceType = deviceType;
	}

	public String getDeviceTypeOid()
	{
		return deviceTypeOid;
	}

	public void setDeviceTypeOid(String deviceTypeOid)
	{
		this.deviceTypeOid = deviceTypeOid;
	}

	public String getVersion()
	{
		return version;
	}

	public void setVersion(String version)
	{
		this.version = version;
	}

	public int getFileSetType()
	{
		return fileSetType;
	}

	public void setFileSetType(int fileSetType)
	{
		this.fileSetType = fileSetType;
	}

	public int getVerIndex()
	{
		return verIndex;
	}

	public void setVerIndex(int verIndex)
	{
		this.verIndex = verIndex;
	}

	public int getNewVlan()
	{
		return newVlan;
	}

	public void setNewVlan(int newVlan)
	{
		this.newVlan = newVlan;
	}

	public boolean getPerformFinish()
	{
		return performFinish;
	}

	public void setPerformFinish(boolean performFinish)
	{
		this.performFinish = performFinish;
	}

	public String getDepotIp()
	{
		return depotIp;
	}

	public void setDepotIp(String depotIp)
	{
		this.depotIp = depotIp;
	}

	public int getDepotPort()
	{
		return depotPort;
	}

	public void setDepotPort(int depotPort)
	{
		this.depotPort = depotPort;
	}

	public String getDepotPath()
	{
		return depotPath;
	}

	public void setDepotPath(String depotPath)
	{
		this.depotPath = depotPath;
	}

	public int getFilesetIndex()
	{
		return filesetIndex;
	}

	public void setFilesetIndex(int filesetIndex)
	{
		this.filesetIndex = filesetIndex;
	}

	public long getXferTotalUnit()
	{
		return xferTotalUnit;
	}

	public void setXferTotalUnit(long xferTotalUnit)
	{
		this.xferTotalUnit = xferTotalUnit;
	}

	public String getSlkdepotIP()
	{
		return slkdepotIP;
	}

	public void setSlkdepotIP(String slkdepotIP)
	{
		this.slkdepotIP = slkdepotIP;
	}

	public int getSlkdepotPort()
	{
		return slkdepotPort;
	}

	public void setSlkdepotPort(int slkdepotPort)
	{
		this.slkdepotPort = slkdepotPort;
	}

	public int get_OpType()
	{
		return _OpType;
	}

	public void set_OpType(int _OpType)
	{
		this._OpType = _OpType;
	}

	public boolean getSupportSLK()
	{
		return supportSLK;
	}

	public void setSupportSLK(boolean supportSLK)
	{
		this.supportSLK = supportSLK;
	}

	public int getTransferProtocol()
	{
		return transferProtocol;
	}

	public void setTransferProtocol(int transferProtocol)
	{
		this.transferProtocol = transferProtocol;
	}

	public String getSftpUserName()
	{
		return sftpUserName;
	}

	public void setSftpUserName(String sftpUserName)
	{
		this.sftpUserName = sftpUserName;
	}

	public byte[] getSftpPassword()
	{
		return sftpPassword;
	}

	public void setSftpPassword(byte[] sftpPassword)
	{
		this.sftpPassword = sftpPassword;
	}
}
