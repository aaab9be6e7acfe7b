package swdl.SystemComponents;

import java.util.Enumeration;
import java.util.Hashtable;

import swdl.Bridge.StatusInfo;
import swdl.SWRepository.SWComponent;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlLogger;

/**
 * Device is a device that is controlled by, or deployed in, a lan for a
 * subsystem.
 */
public abstract class Device
{
    /**
     * Several fields have two accessor names. getDevId/getDeviceId, getDevAlias/getDeviceAlias,
     * getVlan/getVirtualLan and getNewVlan/getNewVirtualLan each read the same field. The matching
     * setters write that field, so a change through one name shows through the other.
     */
    private int deviceId;
    private String deviceAlias;
    private int deviceState;
    private int deviceCause;
    private int virtualLan;
    private int newVirtualLan;
    private String instanceId;
    
    /**
     * Channels are keyed by channel instance id. Hashtable rejects null keys, so a channel with a
     * null instance id makes addChannel and removeChannel throw NullPointerException.
     */
    private Hashtable<String, Channel> deviceChannels;
    private Lan deviceLan;
    private DeviceType deviceType;
    private Task deviceTask;
    
    /**
     * Version information, -1 / null until set
     */
    private int verIndex = -1;
    private String verString = null;
    private int proxyVerIndex = -1;
    private String proxyVerString = null;
    
    private static String FILE = "Device.java ";
    public static final String SUMMIT_CM_HARDWARE_PLAT = "gcm8000";
    
    /**
     * Constructor
     * 
     * @param id of the device
     * @param alias of the device
     * @param deviceTypeConstantInformation information
     */
    public Device(int id, String alias,
            DeviceTypeConstantInformation deviceTypeConstantInformation)
    {
        this.deviceId = id;
        this.deviceAlias = alias;
        this.deviceType = new DeviceType(deviceTypeConstantInformation);
        // An unknown type is only logged. Construction still completes and the device keeps the
        // NO_DEVICE type.
        if (deviceType.
                isDeviceOfGivenType(DeviceTypeConstantInformation.NO_DEVICE))
        {
            SwdlLogger.error(FILE, "Device type not found."
                    + " devType = " + deviceTypeConstantInformation);
        }
        deviceChannels = new Hashtable<String, Channel>();
        SwdlLogger.info(FILE, 
                "Creating Device with Id = " + this.deviceId 
                + " and Alias = " + this.deviceAlias);
    }
    
    /**
     * Default Constructor
     */
    protected Device()
    {
        // This constructor leaves deviceType null, so getDevType, getDeviceTypeInfo and the other
        // type queries throw NullPointerException until setDevType or setDeviceType is called. The
        // alias and instance id stay null and the id stays 0.
        deviceChannels = new Hashtable<String, Channel>();
        SwdlLogger.info(FILE, "Default constructor for Device.");
    }
    
    /**
     * Get the Device Type that was created with the Device.
     * 
     * @return Integer Device Type constant defined by swdl.Util.SwdlConstants
     */
    public int getDevType()
    {
        return deviceType.getDeviceType();
    }
    
    /**
     * Get the constant information of device type
     * 
     * @return device type information
     */
    public DeviceTypeConstantInformation getDeviceTypeInfo()
    {
    	return deviceType.getDeviceTypeConstantInformation();
    }

    /**
     * Determines whether or not the current device type involved in the
     * device object is equivalent to the parmeter device type.
     * 
     * @param otherDeviceType device type to check against
     * @return <code>true</code> if they are the same device types,
     *      <code>false</code> if they are not.
     */
    public boolean isDeviceOfGivenType(
    		DeviceTypeConstantInformation otherDeviceType)
    {
        return deviceType.isDeviceOfGivenType(otherDeviceType);
    }
    
    /**
     * Determines whether or not the current device type involved in the
     * device object is any type that is representative of a d-series network.
     * 
     * @return <code>true</code> if device type is a d-series type
     */
    public boolean isDSeriesDevice()
    {
        return deviceType.isDSeriesDevice();
    }
    
    /**
     * Get the Proxied device type for this ip casted device type
     * 
     * @return Integer Device Type constant defined by swdl.Util.SwdlConstants
     */
    public int getDevTypeProxiedFor(){
        return deviceType.getDeviceProxiedFor();
    }
        

    /**
     * @param instanceId the instanceId to set
     */
    public void setInstanceId(String instanceId)
    {
        this.instanceId = instanceId;
    }

    /**
     * @return the instanceId
     */
    public String getInstanceId()
    {
        return instanceId;
    }

    /**
     * @param devType The devType to set.
     */
    public void setDevType(int devType)
    {
        // Replaces the whole DeviceType object, built from the numeric code. Anyone holding the
        // old object from getDeviceType keeps the old type.
        this.deviceType = new DeviceType(devType);
    }

    /**
     * Get the lan that this device belongs to.
     * 
     * @return Lan
     */
    public Lan getLan()
    {
        return deviceLan;
    }

    /**
     * Set the lan that this device belongs to.
     * 
     * @param lan , the Lan to set
     */
    public void setLan(Lan lan)
    {
        this.deviceLan = lan;
    }
    
    /**
     * Get a specific channel for this device
     * @param instanceId the instanceId for the channel
     * @return the channel
     */
    public Channel getChannel(String instanceId)
    {
    	return deviceChannels.get(instanceId);
    }

    /**
     * Returns the devId of the device
     * 
     * @return The id of the device
     */
    public int getDevId()
    {
        return deviceId;
    }

    /**
     * Sets the devId of the device
     * 
     * @param id, The id to set.
     */
    public void setDevId(int id)
    {
        deviceId = id;
    }

    /**
     * Returns the Alias of the device
     * 
     * @return The alias of the device
     */
    public String getDevAlias()
    {
        return deviceAlias;
    }

    /**
     * Assigns an Alias to the device
     * 
     * @param alias , the alias to set
     */
    public void setDevAlias(String alias)
    {
        deviceAlias = alias;
    }

    /**
     * Returns a basic representation of a device, in the form of a string
     * printing out the device id, alias, version index, and version string
     * @return a string representation of this device
     */
    public String toString()
    {
        // verIndex prints as -1 and verString as null until they are set.
        return "Device Id: " + deviceId + " Device Alias: " + deviceAlias
            + " Device verIndex: " + verIndex + " Device verString: "
            + verString;
    }

    /**
     * Get the VLAN this device belongs to
     * 
     * @return VLan the device belongs to
     */
    public int getVlan()
    {
        return virtualLan;
    }

    /**
     * Sets the VLAN the device belongs to
     * 
     * @param vLan , the vLan to set
     */
    public void setVlan(int vLan)
    {
        virtualLan = vLan;
    }

    /**
     * Get the VLAN the device is moving to
     * 
     * @return newVlan , the Vlan to get.
     */
    public int getNewVlan()
    {
        return newVirtualLan;
    }

    /**
     * Set the VLAN the device is moving to
     * @param newVLan set the new VLAN moving to
     */
    public void setNewVlan(int newVLan)
    {
        newVirtualLan = newVLan;
    }

    /**
     * get the version index for this device
     * @return the version index
     */
    public int getVerIndex()
    {
        return verIndex;
    }

    /**
     * set the version index for this device
     * @param verIndex version index to set for this device
     */
    public void setVerIndex(int verIndex)
    {
        this.verIndex = verIndex;
    }

    /**
     * get the version string for this device
     * @return the version string for this device
     */
    public String getVerString()
    {
        return verString;
    }

    /**
     * set the version string for this device
     * @param verString version string to set for this device
     */
    public void setVerString(String verString)
    {
        this.verString = verString;
    }

    /**
     * get the version index for the proxy on this device
     * @return the version index
     */
    public int getProxyVerIndex()
    {
        return proxyVerIndex;
    }

    /**
     * set the version index for the proxy on this device
     * @param proxyVerIndex version index to set for the proxy
     * on this device
     */
    public void setProxyVerIndex(int proxyVerIndex)
    {
        this.proxyVerIndex = proxyVerIndex;
    }

    /**
     * get the version string for the proxy on this device
     * @return the version string for the proxy on this device
     */
    public String getProxyVerString()
    {
        return proxyVerString;
    }

    /**
     * set the version string for the proxy on this device
     * @param proxyVerString version string to set for the proxy on this device
     */
    public void setProxyVerString(String proxyVerString)
    {
        this.proxyVerString = proxyVerString;
    }

    /**
     * Add a channel to be associated with this device
     * @param channel which to add to this device
     */
    public void addChannel(Channel channel)
    {
    	// The first channel added under an instance id is kept. A second one with the same id is
    	// only logged and does not replace it.
    	if (!deviceChannels.containsKey(channel.getInstanceId()))
    		deviceChannels.put(channel.getInstanceId(), channel);
    	else
    		SwdlLogger.warn(FILE, "Attempting to add Channel twice "
    				+ channel.toString());
    }
    
    /**
     * Remove a channel associated with this device
     * @param channel which to remove from this device
     */
    public void removeChannel(Channel channel)
    {
    	// Removal goes by instance id, so any channel carrying the same id removes the stored one,
    	// even if it is a different object.
    	if (deviceChannels.containsKey(channel.getInstanceId()))
    		deviceChannels.remove(channel.getInstanceId());
    	else
    		SwdlLogger.warn(FILE, "Attempting to remove Channel that does " +
    				"not exist " + channel.toString());
    }
    
    /**
     * Get all channels associated with this device
     * @return all the associated channels
     */
    public Enumeration getAllChannels()
    {
    	// This enumerates the live table, and the raw type means callers cast each element to
    	// Channel.
    	return deviceChannels.elements();
    }
    
    /**
     * Returns whether this device is a geo redundant site controller
     * (a site controller with device id 3)
     * @return true if it is a geo redundant site controller
     */
    public boolean isGeoRedundantSiteController()
    {
    	// Both the site controller type and id 3 must match. A site controller with any other id
    	// returns false.
    	return (this.getDeviceTypeInfo() == 
    		DeviceTypeConstantInformation.SITECONTROLLER) 
    		&& (this.getDevId() == 3);
    }
    
    /**
     * Every device can install, based on the available resources for the device.
     * Ensures all expected communication events are completed before the device
     * task is completed.
     * 
     * @param swComponent
     *            component used to update the device
     * @param task
     *            the task to complete at the end of the communication process
     * @param operationId of the operation
     * @param performFinish whether the device finishes its session right after the install
     * @return result code of the install cycle
     */
	public abstract int doInstall(SWComponent swComponent, Task task, 
	        			int operationId, boolean performFinish);
	
	/**
     * All devices can move to a new VLAN, but the command will have differences based on the device
     * type. Ensures all expected communication events are completed before the device
     * task is completed.
     * 
     * @param task
     *            the task to complete at the end of the communication process
     * @param operationId
     *            of the operation
     * @param verIndex
     *            index of the version the device switches to
     * @param verString
     *            the version the device switches to
     * @param rolledBack of resynch device: whether it was rolled back
     * @return result code of the move
     */
	public abstract int moveDeviceToVlan(Task task, int operationId, int verIndex, 
									     String verString, boolean rolledBack);
    
    /**
     * Finds the control channel for this device.
     * 
     * @return result code of the search
     */
    public abstract int findControlChannel();
    
    /**
     * Searches the control channel for this device.
     * 
     * @return result code of the search
     */
    public abstract int searchControlChannel();

    /**
     * Every non-proxied device can do a transfer based off the component and device type.
     * Ensures all expected communication events are completed before the device
     * task is completed.
     * 
     * @param swComponent to be installed on device
     * @param task the task tracking the transfer
     * @param operationId of the operation
     * @param sftpUserName user name of the device's SFTP login
     * @param sftpPassword password of the device's SFTP login
     */
    public abstract void doTransfer(SWComponent swComponent, Task task, 
    			int operationId, String sftpUserName, byte[] sftpPassword);
    
    /**
     * Run the appropriate verification step based on the type of either a
     * concrete device, or a proxy for an ip device
     * @param apiReport to change the state of the device based upon
     */
    public abstract void apiStateChange(ApiReport apiReport);
    
    /**
     * Run the appropriate verification step based on the type of dual vlan
     * @param task being verified by the finish Step, used as a way to mark the
     * system as swaping the active bank
     * @param operationId of the operation
     * @param swComponent the software being used
     */
    public abstract int doFinishOnly(Task task, int operationId, SWComponent swComponent);
    
    /**
     * Check if in session for ip submitted device
     * @return status info of the check
     */
    public abstract StatusInfo inSessionCheck();
    
    /**
     * Set in session for ip submitted device
	 * @return status info of the set
     */
    public abstract StatusInfo inSessionSet();
    
    /**
     * Clear in session for ip submitted device
     * @return status info of the clear
     */
    public abstract StatusInfo inSessionClear();

    /**
     * @return the deviceId
     */
    public int getDeviceId()
    {
        return deviceId;
    }

    /**
     * @return the deviceAlias
     */
    public String getDeviceAlias()
    {
        return deviceAlias;
    }

    /**
     * @return the deviceState
     */
    public int getDeviceState()
    {
        return deviceState;
    }

    /**
     * @return the deviceCause
     */
    public int getDeviceCause()
    {
        return deviceCause;
    }

    /**
     * @return the virtualLan
     */
    public int getVirtualLan()
    {
        return virtualLan;
    }

    /**
     * @return the newVirtualLan
     */
    public int getNewVirtualLan()
    {
        return newVirtualLan;
    }

    /**
     * @return the deviceChannels
     */
    public Hashtable<String, Channel> getDeviceChannels()
    {
        // Returns the live table, not a copy. Changes made through it bypass the duplicate and
        // missing-entry checks in addChannel and removeChannel.
        return deviceChannels;
    }

    /**
     * @return the deviceLan
     */
    public Lan getDeviceLan()
    {
        return deviceLan;
    }

    /**
     * @return the deviceType
     */
    public DeviceType getDeviceType()
    {
        return deviceType;
    }

    /**
     * @return the deviceTask
     */
    public Task getDeviceTask()
    {
        return deviceTask;
    }

    /**
     * @param deviceId the deviceId to set
     */
    public void setDeviceId(int deviceId)
    {
        this.deviceId = deviceId;
    }

    /**
     * @param deviceAlias the deviceAlias to set
     */
    public void setDeviceAlias(String deviceAlias)
    {
        this.deviceAlias = deviceAlias;
    }

    /**
     * @param deviceState the deviceState to set
     */
    public void setDeviceState(int deviceState)
    {
        this.deviceState = deviceState;
    }

    /**
     * @param deviceCause the deviceCause to set
     */
    public void setDeviceCause(int deviceCause)
    {
        this.deviceCause = deviceCause;
    }

    /**
     * @param virtualLan the virtualLan to set
     */
    public void setVirtualLan(int virtualLan)
    {
        this.virtualLan = virtualLan;
    }

    /**
     * @param newVirtualLan the newVirtualLan to set
     */
    public void setNewVirtualLan(int newVirtualLan)
    {
        this.newVirtualLan = newVirtualLan;
    }

    /**
     * @param deviceChannels the deviceChannels to set
     */
    public void setDeviceChannels(Hashtable<String, Channel> deviceChannels)
    {
        // Replaces the table built in the constructor. Passing null makes later channel calls
        // throw NullPointerException.
        this.deviceChannels = deviceChannels;
    }

    /**
     * @param deviceLan the deviceLan to set
     */
    public void setDeviceLan(Lan deviceLan)
    {
        this.deviceLan = deviceLan;
    }

    /**
     * @param deviceType the deviceType to set
     */
    public void setDeviceType(DeviceType deviceType)
    {
        this.deviceType = deviceType;
    }

    /**
     * @param deviceTask the deviceTask to set
     */
    public void setDeviceTask(Task deviceTask)
    {
        this.deviceTask = deviceTask;
    }
}
