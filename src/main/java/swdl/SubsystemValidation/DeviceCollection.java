/*
 * Holds a named group of devices to contact, with an ID, a site structure type, and the devices in
 * the order they were stored. The two-argument constructor sets the type to GSERIES. The
 * no-argument constructor leaves the name, ID and type null.
 */
package swdl.SubsystemValidation;

import java.util.Enumeration;
import java.util.Vector;

import swdl.Util.SiteStructureType;

public class DeviceCollection  {
	
	private String displayName;
	private String id;
	/**
	 * A Vector, so each single add, size or enumeration call is synchronized on the vector.
	 */
	private Vector<DeviceToContact> devices;
	private SiteStructureType siteStructureType;

	public DeviceCollection() {
		devices = new Vector<DeviceToContact>();
	}
	
	public DeviceCollection(String eDisplayName, String eID) {
		this(eDisplayName, eID, SiteStructureType.GSERIES);
	}
	
	public DeviceCollection(String eDisplayName, String eID, SiteStructureType siteStructureType) {
		setdisplayName(eDisplayName);
		storeID(eID);
		devices = new Vector<DeviceToContact>();
		this.siteStructureType = siteStructureType;
	}
	
	
	/**
	 * @uml.property  name="devices"
	 */
	public int getSize() {
		return devices.size();
	}
	
	/**
	 * @uml.property  name="devices"
	 */
	public Enumeration<DeviceToContact> retrieveDevices() {
		// The enumeration reads the live vector, so devices stored while it is read may show up in
		// it.
		return devices.elements();
	}

	public void storeDevice(DeviceToContact thisDevice) {
		devices.add(thisDevice);
	}
	
	/**
	 * @return  the displayName
	 * @uml.property  name="displayName"
	 */
	public String getdisplayName() {
		return displayName;
	}

	/**
	 * @param displayName  the displayName to set
	 * @uml.property  name="displayName"
	 */
	public void setdisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	/**
	 * @uml.property  name="iD"
	 */
	public String retrieveID() {
		return id;
	}

	/**
	 * @uml.property  name="iD"
	 */
	public void storeID(String eID) {
		id = eID;
	}

	public String toString() {
		// One header line with the name and one with the ID, then each device's own text followed
		// by a newline.
		String str = " - Contents of the DeviceCollection class " + displayName + "\n";
		str += " - Unique ID: " + id + "\n";
		Enumeration e = retrieveDevices();
		while(e.hasMoreElements()) {
			DeviceToContact device = (DeviceToContact)e.nextElement();
			str = str.concat(device.toString() + "\n");
		}
		return str;
	}
	
	public SiteStructureType getSiteStructureType() {
		return siteStructureType;
	}
}
