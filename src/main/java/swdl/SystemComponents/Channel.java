package swdl.SystemComponents;

import java.util.Enumeration;
import java.util.Hashtable;

import swdl.SystemComponents.device.DeviceType;
import swdl.Util.SwdlConstants;

/**
 * A channel and the devices on it.
 **/
public class Channel implements TaskListnerIF, SwdlConstants {
    /** id of the channel */
    private int channelId;

    /** a name for the channel */
    private String channelAlias;
    
    /** Corresponding instanceId **/
    private String instanceId;
    
    /** hashtable of all the devices, keyed by device instance id */
    private Hashtable<String, Device> devices;

    /** subSystem this channel is part of */
    private SubSystem subSystem;
    
    /**
     * Logging tag for this class.
     */
    private static String FILE = "Channel.java";

    /**
     * Creates a channel without id and alias.
     **/
    protected Channel() {
        // Channels built here have channelId 0 and a null alias. Because equality uses only the
        // id, all of them are equal until setChannelId is called.
        devices = new Hashtable<String, Device>();
    }

    /**
     * Constructor
     * @param channelId an id for the channel
     * @param channelAlias a name for the channel
     */
    public Channel(int channelId, String channelAlias) {
        this.channelId = channelId;
        this.channelAlias = channelAlias;
        devices = new Hashtable<String, Device>();
    }

    /**
     * Adds a device to the channel
     * @param device a device
     */
    public void addDevice(Device device) {
        // Devices are keyed by instance id, so a second device with the same id replaces the
        // first. A null instance id throws, since Hashtable rejects null keys.
        devices.put(device.getInstanceId(), device);
    }

    /**
     * Removes a device from the channel
     * @param device a device
     **/
    public void removeDevice(Device device) {
        // Whatever device is stored under this instance id is removed, even if it is a different
        // object.
        devices.remove(device.getInstanceId());
    }
    
    /**
     * get a device from the channel
     * @param instanceId  device instance id
     * @return Device
     **/
    public Device getDevice(String instanceId) {
    	return devices.get(instanceId);
    }

    /**
     * Returns an enumeration of all devices
     * @return all devices
     **/
    public Enumeration getAllDevices() {
        return devices.elements();
    }
    
    /**
     * Does this channel contain any devices of given type? (example: 'D3' type devices)
     * @param deviceType device type such as D2, D3 etc.
     * @return boolean
     **/
    public boolean containsDeviceType(DeviceType deviceType) {
    	boolean result = false;
    	Enumeration elements = getAllDevices();
    	Device aDevice = null;
    	// The loop stops at the first match, and an empty channel returns false. Each device's raw
    	// type is wrapped in a new DeviceType so that it can be compared with equals.
    	while(elements.hasMoreElements()  && !result) {
    		aDevice = (Device)elements.nextElement();
    		result = (new DeviceType(aDevice.getDevType()).equals(deviceType));
    	}
    	return result;	
    }

    /**
     * Returns the channel id
     * @return channel id
     **/
    public int getChannelId() {
        return channelId;
    }

    /** sets the channel id
     * @param channelId the channel id
     */
    public void setChannelId(int channelId) {
        this.channelId = channelId;
    }

    /**
     * returns the channel alias
     * @return channel alias
     **/
    public String getChannelAlias() {
        return channelAlias;
    }

    /**
     * sets the channel alias
     * @param channelAlias the channel alias
     **/
    public void setChannelAlias(String channelAlias) {
        this.channelAlias = channelAlias;
    }

    /**
     * returns the instanceId
     * @return instanceId
     **/
	public String getInstanceId() {
		return instanceId;
	}

	/**
	 * sets the instanceId
	 * @param instanceId
	 **/
	public void setInstanceId(String instanceId) {
		this.instanceId = instanceId;
	}

	/**
	 * @return subSystem
	 **/
	public SubSystem getSubSystem() {
		return subSystem;
	}

	/**
	 * @param subSystem  instance
	 **/
	public void setSubSystem(SubSystem subSystem) {
		this.subSystem = subSystem;
	}

	/** {@inheritDoc} */
	public String toString() {
		return "Channel: Id=" + channelId + ", Alias=" + channelAlias +	", Instance Id=" + instanceId;
	}
	
	/** {@inheritDoc} */
    public int hashCode() {
        // Hash code and equality use only channelId. Changing the id while the channel is in a
        // hash-based collection makes it unreachable there.
        return channelId;
    }

    /** {@inheritDoc} */
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // A subclass instance never equals a plain Channel, even when the ids match.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Channel other = (Channel) obj;
        if (this.channelId != other.channelId) {
            return false;
        }
        return true;
    }	
    
	/** {@inheritDoc} */
	public synchronized void progressUpdate(Task task) {
	}
	
	/** {@inheritDoc} */
	public void percentUpdate(Task task) {
	}
}
