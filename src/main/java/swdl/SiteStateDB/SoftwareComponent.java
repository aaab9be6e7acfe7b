package swdl.SiteStateDB;

import swdl.SWRepository.SWComponent;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * Pairs a device type with a software version. swComponent is set only through its setter; neither
 * constructor sets it.
 */
public class SoftwareComponent {
    //Keeps the type of Device
    private DeviceTypeConstantInformation typeOfDevice;
    //Keeps the version of Software
    private String softwareVersion;

	protected SWComponent swComponent;

	public SWComponent getSwComponent() {
		return swComponent;
	}

	public void setSwComponent(SWComponent swComponent) {
		this.swComponent = swComponent;
	}

	/**
	 * Leaves every field null until the setters are called.
	 */
	public SoftwareComponent() {

    }

    /**
     * Initialize the System Software Component with the given parameters
     *
     * @param type    Type of Device
     * @param version Software Version
     */
    public SoftwareComponent(DeviceTypeConstantInformation type, String version) {
        typeOfDevice = type;
        softwareVersion = version;
    }

    /**
     * Getter of the Type of Device
     *
     * @return the Type of Device
     */
    public DeviceTypeConstantInformation getTypeOfDevice() {
        return typeOfDevice;
    }

    /**
     * Setter of the Type of Device
     *
     * @param typeOfDevice the Type of Device
     */
    public void setTypeOfDevice(DeviceTypeConstantInformation typeOfDevice) {
        this.typeOfDevice = typeOfDevice;
    }

    /**
     * Getter of the Software Version
     *
     * @return the Software Version
     */
    public String getSoftwareVersion() {
        return softwareVersion;
    }

    /**
     * Setter of the Software Version
     *
     * @param softwareVersion the Software Version
     */
    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }
}
