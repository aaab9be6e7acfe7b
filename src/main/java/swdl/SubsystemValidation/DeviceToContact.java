package swdl.SubsystemValidation;

import java.util.Date;

import swdl.SystemComponents.device.DeviceType;
import swdl.Util.SwdlPendingTimer;

/**
 * One device to query during validation: its address, id, the request id the worker uses to find
 * it, and its proxy and control-channel flags.
 */
public class DeviceToContact {
	
	private String strIP;
	private String strDisplayName;
	private String strID;
	private int requestID;
	private DeviceType deviceType;
	private boolean isProxy;
	private boolean isControlCh;
	
	/**
	 * All fields stay unset: strings null, requestID 0, flags false.
	 */
	public DeviceToContact() {

	}
	
	public DeviceToContact(String eDisplayName, DeviceType type, String eID, String eIP) {
		setdisplayName(eDisplayName);
		// Going through storeIP means constructing a device with an address also refreshes the
		// pending timer for it.
		storeIP(eIP);
		storeID(eID);
		storeDeviceType(type);
		// Both flags start false and must be set afterwards for proxy or control-channel devices.
		storeIsProxy(false);
		storeIsControlCh(false);
	}

	/**
	 * @uml.property  name="strIP"
	 */
	public String retrieveIP() {
		return strIP;
	}

	/**
	 * @uml.property  name="strIP"
	 */
	public void storeIP(String eIP) {
		strIP = eIP;
		// A non-null address also restarts that address's entry in SwdlPendingTimer at the current
		// time; null only clears the field.
		if(eIP != null ) {
			// update the timer
			SwdlPendingTimer.instance().updateTimers(eIP, new Date());
		}
	}
	
	/**
	 * @return  the displayName
	 * @uml.property  name="strDisplayName"
	 */
	public String getdisplayName() {
		return strDisplayName;
	}

	/**
	 * @param displayName  the displayName to set
	 * @uml.property  name="strDisplayName"
	 */
	public void setdisplayName(String displayName) {
		this.strDisplayName = displayName;
	}

	/**
	 * @uml.property  name="strID"
	 */
	public String retrieveID() {
		return strID;
	}

	/**
	 * @uml.property  name="strID"
	 */
	public void storeID(String strDevID) {
		strID =strDevID;
	}
	
	/**
	 * @return  the requestID
	 * @uml.property  name="requestID"
	 */
	public int retrieveRequestID() {
		return requestID;
	}

	/**
	 * @param requestID  the requestID to set
	 * @uml.property  name="requestID"
	 */
	public void storeRequestID(int requestID) {
		this.requestID = requestID;
	}

	/**
	 * @return  the deviceType
	 * @uml.property  name="deviceType"
	 */
	public DeviceType retrieveDeviceType() {
		return deviceType;
	}

	/**
	 * @param deviceType  the deviceType to set
	 * @uml.property  name="deviceType"
	 */
	public void storeDeviceType(DeviceType deviceType) {
		this.deviceType = deviceType;
	}

	/**
	 * @return  the isProxy
	 * @uml.property  name="isProxy"
	 */
	public boolean retrieveIsProxy() {
		return isProxy;
	}

	/**
	 * @param isProxy  the isProxy to set
	 * @uml.property  name="isProxy"
	 */
	public void storeIsProxy(boolean isProxy) {
		this.isProxy = isProxy;
	}
	
	/**
	 * @return  the isControlCh
	 * @uml.property  name="isControlCh"
	 */
	public boolean retrieveIsControlCh() {
		return isControlCh;
	}

	/**
	 * @param isControlCh  the isControlCh to set
	 * @uml.property  name="isControlCh"
	 */
	public void storeIsControlCh(boolean isControlCh) {
		this.isControlCh = isControlCh;
	}
	
	public String toString() {
		// deviceType must be set, or this throws NullPointerException.
		return (" - - Contents of the DeviceToContact class " + strDisplayName + "\n" 
				+ " - - DeviceType: " + deviceType.getDisplayName() + " IP: " + strIP + "\n"
				+ " - - Unique ID: " + strID + " Proxy: " + isProxy 
				+ " Control Ch: " + isControlCh + "\n");
	}
}
