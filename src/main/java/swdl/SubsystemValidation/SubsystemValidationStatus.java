/*
 * Maps each column to the value found for one device, and carries that device's ID beside the map.
 */
package swdl.SubsystemValidation;

import java.util.Enumeration;
import java.util.Hashtable;

import swdl.SubsystemValidation.column.Column;

/**
 * Container to hold all collected info about a device
 *
 */
public class SubsystemValidationStatus extends Hashtable<Column, Object> {
	
	private static final long serialVersionUID = 7109771730146438123L;
	
	private String str_deviceID;
	
	/**
	 * As a Hashtable, it rejects null columns and null values with a NullPointerException.
	 */
	public SubsystemValidationStatus(String str_deviceID)
	{
		setDeviceId(str_deviceID);
	}
	public String getDeviceId() {
		return this.str_deviceID;
	}
	public void setDeviceId(String str_deviceID) {
		this.str_deviceID = str_deviceID;
	}
	
	/**
	 * Lines follow the hashtable's iteration order, not the order in which columns were added.
	 */
	public String toString()
	{
		String str = "Contents of the SubsystemValidationStatus class with device ID " + str_deviceID + "\n";
		Enumeration e = keys();
		while(e.hasMoreElements())
		{
			Column column = (Column)e.nextElement();
			String key = column.getColumnName();
			str = str.concat(" - key: " + key + ", value " + get(column) + "\n");
		}
		return str;
	}
}
