package swdl.SystemComponents;

import java.net.InetAddress;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import swdl.SystemComponents.device.DeviceType;
import swdl.Util.Sorts;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * Lan stands for local area network. One or more lans make up a subsystem. The
 * lan keeps the devices it contains and the device types of those devices.
 */
public class Lan implements TaskListnerIF, SwdlConstants
{
	/**
	 * lanId alone defines equals and hashCode. Changing it with setLanId while the lan sits in a
	 * hashed collection makes it unreachable there.
	 */
	private int lanId;
	private String lanAlias;
	private String instanceId;
	private InetAddress subnetAddr;
	private SubSystem subSystem;

	/**
	 * Devices are keyed by device instance id. A device with a null instance id makes addDevice
	 * throw NullPointerException, since Hashtable takes no null keys.
	 */
	private Hashtable<String, Device> devices;
	/**
	 * This list only grows: replacing a device in the table never removes its type.
	 */
	private Vector<DeviceType> deviceTypes;
	
	/**
	 * Proxy is an ip casted device/channel, this is null if there is 
	 * no proxied device on the current lan
	 */
	private Device proxy = null;
	
	private static String FILE = "Lan.java";
	private boolean isDualLan = false;
	private boolean isDSeriesLan = false;
	
	/**
	 * Constructor
	 * 
	 * @param lanId id of the lan
	 * @param lanAlias of the lan
	 */
	public Lan(int lanId, String lanAlias)
	{
		String logInfo = "Creating Lan with Id=" + lanId + " and Alias="
				+ lanAlias;
		SwdlLogger.info(FILE, logInfo);
		this.lanId = lanId;
		this.lanAlias = lanAlias;

		devices = new Hashtable<String, Device>();
		deviceTypes = new Vector<DeviceType>();
	}

	/**
     * Default Constructor
     */
    protected Lan()
    {
        // Nothing here creates devices or deviceTypes, so addDevice and the enumeration methods
        // throw NullPointerException on a lan built this way.
        SwdlLogger.debug(FILE, "Default constructor for Lan");
    }
	
	/**
	 * Adds the device to the devices list
	 * 
	 * @param device
	 *            to be added into Lan device list
	 */
	public void addDevice(Device device)
	{
		String logInfo = "Adding device [" + device.toString() + ", instance: "
		        + device.getInstanceId() + "]"
				+ " to Lan with Id=" + lanId + " and Alias=" + lanAlias;
		SwdlLogger.info(FILE, logInfo);
		// A device whose instance id is already present replaces the earlier one.
		devices.put(device.getInstanceId(), device);
		addDeviceType(new DeviceType(device.getDevType()));
	}

	/**
	 * Adds the deviceType to the deviceTypes list
	 * 
	 * @param deviceType
	 *            to be added
	 */
	private void addDeviceType(DeviceType deviceType)
	{
		String logInfo = "Adding device type [" + deviceType.toString() + "]"
				+ " to Lan with Id=" + lanId + " and Alias=" + lanAlias;
		SwdlLogger.info(FILE, logInfo);
		// contains compares with DeviceType.equals, so a type is listed once only as far as that
		// equality holds. The log line above is written even when the type is already listed.
		if (!deviceTypes.contains(deviceType))
			deviceTypes.addElement(deviceType);
	}
	
	/**
	 * Returns the lanId
	 * 
	 * @return lan id
	 */
	public int getLanId()
	{
		return lanId;
	}

	/**
	 * Sets the lanId to lanId
	 * 
	 * @param lanId
	 *            id of the local area network.
	 */
	public void setLanId(int lanId)
	{
		this.lanId = lanId;
	}

	/**
	 * @return the instanceId
	 */
	public String getInstanceId()
	{
		return instanceId;
	}

	/**
	 * @param instanceId the instanceId to set
	 */
	public void setInstanceId(String instanceId)
	{
		this.instanceId = instanceId;
	}

	/**
	 * Returns the lan alias
	 * 
	 * @return local area network alias
	 */
	public String getLanAlias()
	{
		return lanAlias;
	}

	/**
	 * Set the lan alias
	 * 
	 * @param lanAlias
	 *            to be set
	 */
	public void setLanAlias(String lanAlias)
	{
		this.lanAlias = lanAlias;
	}

	/**
	 * Get the subsystem to which this lan belongs
	 * @return subsystem this lan belongs to
	 */
	public SubSystem getSubSystem()
	{
		return subSystem;
	}

	/**
	 * Set the subsystem to which this lan belongs
	 * @param subSystem to which this lan belongs to
	 */
	public void setSubSystem(SubSystem subSystem)
	{
		this.subSystem = subSystem;
	}

	/**
	 * returns the subnet address of this lan
	 * 
	 * @return the subnet address of this lan
	 */
	public InetAddress getSubnetAddr() 
	{
		return subnetAddr;
	}

	/**
	 * Assigns a subnet address
	 * 
	 * @param subnetAddr The subnetAddr to set 
	 */
	public void setSubnetAddr(InetAddress subnetAddr) 
	{
		this.subnetAddr = subnetAddr;
	}
	
	/**
	 * Returns a basic representation of a Lan, in the form of a string printing
	 * out the lan id and alias
	 * 
	 * @return a string representation of this lan
	 */
	public String toString()
	{
		return "LAN Id: " + lanId + ", LAN alias: " + lanAlias;
	}

	/**
	 * Gives a different hash code for lans with different ids.
	 * 
	 * @return int to represent the hash code of this lan
	 */
    public int hashCode()
	{
		return this.lanId;
	}
	
	/**
	 * Specifies equality of a Lan be whether or not the lans IDs are the
	 * same.
	 * 
	 * @return True if the two lans have the same lanId, and are thus the
	 *         same lan
	 */	
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final Lan that = (Lan) obj;
		return (this.lanId == that.lanId);
	}

	/**
	 * Gets the device based on the instance id
	 * 
	 * @param instanceId of the desired device
	 * @return Device , devices return
	 */
	public Device getDevice(String instanceId)
	{
		return devices.get(instanceId);
	}

	/**
	 * Provides the devices contained within this Lan.
	 * 
	 * @return the devices contained in this lan.
	 */
	public Enumeration<Device> getAllDevices()
	{
		return devices.elements();
	}

	/**
	 * Returns the geo redundant site controller (device id 3) if it exists.
	 * Only returns if this is Lan 0 and the simulcast subsystem.
	 * @return device - the geo redundant site controller
	 */
	public Device getGeoRedundantSC()
	{
		Device geoRedundantSC = null;
		
		// subSystem is read only when lanId is 0, so other lans need no subsystem here. Lan 0
		// without one throws NullPointerException.
		if (this.getLanId() == 0 && 
	        	SubSystemType.SIMULCAST == this.subSystem.getSsType())
	        {
	    		// The key is this lan's instance id, a dot and 3; instance id "2" looks up "2.3".
	    		// Returns null when no device has that key.
	    		geoRedundantSC = this.getDevice(this.getInstanceId() + "." +
	    				3);
	        }
		
		return geoRedundantSC;
	}

	/**
	 * Provides the devices contained within this Lan, sorted in ascending
	 * order, with the devices of the control channel moved to the end.
	 * 
	 * @return the devices contained in this lan , sorted in ascending
	 *         order.
	 */
	public Enumeration<Device> getAllDevicesSorted()
	{
		/**
		 * Get all the devices within this lan
		 */
		Device[] devices = new Device[this.devices.size()];
		// Hashtable enumeration order is unspecified, so the sort below is what makes the order
		// repeatable.
		Enumeration dev = getAllDevices();
		int index = 0;
		while (dev.hasMoreElements())
		{
			devices[index++] = (Device) dev.nextElement();
            String logInfo = "Building lanDevArray, " + "index is " + (index - 1)
                    + " Adding Device " + devices[index - 1].getInstanceId();
            SwdlLogger.info(FILE, logInfo);
		}
		/**
		 * Sort devices by Id
		 */
		SwdlLogger.info(FILE, "Sorting lan devices in ascending order.");
		Sorts.mergeSort(devices);
		/**
		 * Put them in a vector so that we can move the last device if needed
		 */
		Vector lanDevVec = new Vector();
		for (int i = 0; i < devices.length; i++)
		{
			lanDevVec.addElement(devices[i]);
            String logInfo = "Building lanDevVec, " + "index is " + i
                    + " Adding Device " + devices[i].getInstanceId();
            SwdlLogger.info(FILE, logInfo);
		}
		
		/**
		 * Get the possible control channel for this lan's sub system
		 */
		if (this.subSystem.findControlChannel() 
				== 1)
		{
			// Reached only when findControlChannel returned 1. Any other result leaves the sorted
			// order unchanged and returns it.
			Channel channel = this.subSystem.getControlChannel();
			if (channel != null)
			{
				Enumeration devs = new Vector(lanDevVec).elements();
				while(devs.hasMoreElements())
				{
					Device controlChannelDevice = (Device)devs.nextElement();
					String deviceInstanceId = controlChannelDevice.getInstanceId();
					// Every device the channel knows by instance id is moved to the end, one after
					// another in the order found.
					if (channel.getDevice(deviceInstanceId) != null)
					{
						/**
						 * Control channel device found, remove it and place it
						 * at the end of the list
						 */
						lanDevVec.removeElement(controlChannelDevice);
						lanDevVec.addElement(controlChannelDevice);
						String logInfo = "Control Channel associated with device "
							+ deviceInstanceId;
						SwdlLogger.info(FILE, logInfo);
					}
				}				
			}
			else
			{
				SwdlLogger.warn(FILE, "Control Channel is null," +
						" Site Controller must have sent value that does not " +
						"match a channel id.");
			}
		}
		else // if control channel cannot be found
		{
			SwdlLogger.warn(FILE, "Could not find control channel devices " +
					"within this lan.");
		}

		return lanDevVec.elements();
	}


	/**
	 * Provides the device types contained within this Lan.
	 * 
	 * @return the devices types contained in this lan.
	 */
	public Enumeration<DeviceType> getAllDeviceTypes()
	{
		return deviceTypes.elements();
	}

	/**
	 * No action on progress updates.
	 */
	public void progressUpdate(Task task)
	{
	}

	/**
	 * No action on percent updates.
	 */
	public void percentUpdate(Task task)
	{
	}

	/**
	 * Gets the failure causes for each ip device within this lan
	 * 
	 * @return failure cause and lan alias for each ip device within this lan
	 */
	public Enumeration<String> getFailureCauses()
	{
		Vector<String> failureCauses = new Vector<String>();
		Enumeration dev = getAllDevices();
		while( dev.hasMoreElements())
		{
			// Every device in this lan must be an IPDevice; any other kind makes this cast throw
			// ClassCastException. Each entry reads "alias:cause".
			IPDevice ipDev = (IPDevice)dev.nextElement();
			failureCauses.addElement(lanAlias + ":" + ipDev.getFailureCause());
		}
		return failureCauses.elements();
	}

	/**
	 * @param isDualLan the isDualLan to set
	 */
	public void setIsDualLan(boolean isDualLan)
	{
		this.isDualLan = isDualLan;
	}

	/**
	 * @return the isDualLan
	 */
	public boolean isDualLan()
	{
		return isDualLan;
	}

	/**
	 * @return the proxy device
	 */
	public Device getProxy()
	{
		return proxy;
	}

	/**
	 * Sets the proxy device
	 * @param proxy the proxy to set
	 */
	public void setProxy(Device proxy)
	{
		this.proxy = proxy;
	}

	public boolean isDSeriesLan() {
		return isDSeriesLan;
	}

	public void setDSeriesLan(boolean isDSeriesLan) {
		this.isDSeriesLan = isDSeriesLan;
	}
}
