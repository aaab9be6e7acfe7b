package swdl.SiteStateDB;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Maintains channel attributes and data
 *
 */
public class Channel {

    private int channelId = -1;
    private String channelAlias = "";
    private String channelInstanceId = "";
    private OperationStatus operationStatus;
    private boolean isControlChannel = false;
    private boolean isControlCapable = false;
    private boolean isHighestChannel = false;
    private boolean isVoiceChannel = false;
    private boolean isActiveChannel = false;
    private int numberOfSuccessInstall = 0;
    private int numberOfFailureInstall = 0;
    private ConcurrentHashMap<String, Device> deviceMap;

    /**
     * Creates an empty channel
     */
    public Channel() {
        operationStatus = new OperationStatus();
        deviceMap = new ConcurrentHashMap<>();
    }

    /**
     * Creates a channel
     * @param channelId Channel ID
     * @param channelAlias Channel alias
     * @param channelInstanceId Channel instance ID
     */
    public Channel(int channelId, String channelAlias, String channelInstanceId) {
        this.channelId = channelId;
        this.channelInstanceId = channelInstanceId;
        this.channelAlias = channelAlias;
        operationStatus = new OperationStatus();
        deviceMap = new ConcurrentHashMap<>();
    }

    /**
     * Returns all devices registered on this channel.
     * @return all devices registered to DeviceMap on a given channel, keyed by IP address
     */
    public ConcurrentHashMap<String, Device> getAllDevices() {
        return deviceMap;
    }

    /**
     * Returns channel id
     */
    public int getChannelId() {
        return channelId;
    }

    /**
     * Returns channel alias
     */
    public String getAlias() {
        return channelAlias;
    }

    /**
     * Returns channel instance id
     */
    public String getInstanceId() {
        return channelInstanceId;
    }

    /**
     * Returns the number of all devices in a channel
     */
    public int getNumberOfAllDevices() {
        return deviceMap.size();
    }

    /**
     * Updates the number of successful install of a node on this channel
     */
    public synchronized void updateNumberOfSuccessInstall() {
        numberOfSuccessInstall++;
    }

    /**
     * Update the number of failure install of a node on this channel
     */
    public synchronized void updateNumberOfFailureInstall() {
        numberOfFailureInstall++;
    }

    /**
     * Gets indicator if this is a control channel
     */
    public boolean getIsControlChannel() {
        return isControlChannel;
    }

    /**
     * Sets indicator weather this is a control channel
     *
     * @param isControlChannel
     */
    public void setIsControlChannel(boolean isControlChannel) {
        this.isControlChannel = isControlChannel;
    }

    /**
     * Gets indicator weather this channel is the highest in the system
     */
    public boolean getIsHighestChannel() {
        return isHighestChannel;
    }

    /**
     * Sets indicator weather this channel is the highest in the system
     *
     * @param isHighestChannel
     */
    public void setIsHighestChannel(boolean isHighestChannel) {
        this.isHighestChannel = isHighestChannel;
    }

    /**
     * Gets indicator weather this is a voice channel
     */
    public boolean getIsVoiceChannel() {
        return isVoiceChannel;
    }

    /**
     * Sets indicator weather this is a voice channel
     *
     * @param isVoiceChannel
     */
    public void setIsVoiceChannel(boolean isVoiceChannel) {
        this.isVoiceChannel = isVoiceChannel;
    }

    /**
     * Gets indicator weather this channel is control capable.
     */
    public boolean getIsControlCapable() {
        return isControlCapable;
    }

    /**
     * Sets indicator weather this channel is control capable.
     * @param isControlCapable
     */
    public void setIsControlCapable(Boolean isControlCapable) {
        this.isControlCapable = isControlCapable;
    }

    /**
     * Gets indicator weather this channel is active.
     */
    public boolean getIsActiveChannel() {
        return isActiveChannel;
    }

    /**
     * Sets indicator weather this channel is active.
     * @param isActiveChannel
     */
    public void setIsActiveChannel(boolean isActiveChannel) {
        this.isActiveChannel = isActiveChannel;
    }

    
    
    public OperationStatus getOperationStatus() {
        return operationStatus;
    }

    public void setOperationStatus(OperationStatus operationStatus) {
        this.operationStatus = operationStatus;
    }

    
    /**
     * Registers a device with this channel, keyed by its IP address.
     * @param device
     */
    public synchronized void addDevice(Device device) {
        deviceMap.put(device.getIpAddress(), device);
    }

    /**
     * Removes a device from this channel
     * @param ipAddress
     */
    public synchronized void removeDevice(String ipAddress) {
        deviceMap.remove(ipAddress);
    }

    /**
     * Finds a device on a give channel
     * @param ipAddress of the device to find
     * @return Device or null if the device is not registered on this channel
     */
    public synchronized Device getDevice(String ipAddress) {
        return deviceMap.get(ipAddress);
    }

    /**
     * Returns the number of comparators connected to a specific channel.
     * @return number of comparators connected to a channel
     */
    public synchronized int getNumberOfCM() {
        int counter = 0;
        for (String key : deviceMap.keySet()) {
            if (deviceMap.get(key).getType().isThisDeviceAComparator() ) {
                counter = counter + 1;
            }
        }

        return counter;
    }

    /**
     * Returns the number of bases connected to a specific channel.
     * @return number of bases connected to a channel
     */
    public synchronized int getNumberOfBR() {
        int counter = 0;
        for (String key : deviceMap.keySet()) {
            if (deviceMap.get(key).getType().isThisDeviceABaseRadio() ) {
                counter = counter + 1;
            }
        }

        return counter;
    }

    /**
     * Returns channel priority based on its control capability.
     * @return 5 for control capable channels, 0 otherwise
     */
    public int getIsControlCapablePriority() {
        return isControlCapable ? 5 : 0;
    }

    /**
     * Returns channel priority based on its active status.
     * @return 5 for active channels, 0 otherwise
     */
    public int getIsActiveChannelPriority() {
        return isActiveChannel ? 5 : 0;
    }
    
    /**
     * Returns channel priority.
     * @return 2 for voice channels, 0 otherwise
     */
    public int getIsVoiceChannelPriority() {
        return isVoiceChannel ? 2 : 0;
    }

    /**
     * Returns the lowest priority to a control channel
     * @return 0 for non control channels and -100 for control channels
     */
    public int getIsControlChannelPriority() {
        return isControlChannel ? -100 : 0;
    }

}
