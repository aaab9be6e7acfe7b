/*
 * Describes one subsystem validation request: the operation it belongs to, the site, zone and
 * subsite numbers, the columns to fill, and the device collections that workers will check.
 * Collections are looked up and replaced by their ID. Columns are kept in the order they were
 * added.
 */
package swdl.SubsystemValidation;

import java.util.Enumeration;
import java.util.Vector;

import swdl.SubsystemValidation.column.Column;
import swdl.SystemComponents.SubSystemType;

public class SubsystemValidationInfo {

	/**
	 * Public, mutable label strings that nothing in this class reads.
	 */
	public static String SITENAME = "Subsystem";
	public static String PRIMELANNAME = "Prime Lan";
	public static String HPDLANNAME = "HPD Lan";
	public static String LANNAME = "Subsite";
	public static String DEVICENAME = "Device";

	/**
	 * Null when the no-argument constructor is used; the manager puts this value into every event
	 * it sends.
	 */
	private Integer operationId = null;
	private String displayName;
	private Vector<Column> colNames;
	private int siteId, zoneId, subsiteId;
	private SubSystemType subSystemType;
	private Vector<DeviceCollection> deviceCollections;
	private String strID;

	public SubsystemValidationInfo() {
		// Both vectors start empty rather than null, so before anything is added getSize returns 0
		// and retrieveElements returns an empty enumeration.
		colNames = new Vector<Column>();
		deviceCollections = new Vector<DeviceCollection>();
	}

	public SubsystemValidationInfo(String id, Integer operationId) {
		this.operationId = operationId;
		storeID(id);
		colNames = new Vector<Column>();
		deviceCollections = new Vector<DeviceCollection>();
	}

	public Integer getOperationId() {
		return operationId;
	}

	/**
	 * @uml.property  name="deviceCollections"
	 */
	public int getSize() {
		return deviceCollections.size();
	}


	/**
	 * @uml.property  name="colNames"
	 */
	public int getNumColumnNames() {
		return colNames.size();
	}

	/**
	 * @return  the displayName
	 * @uml.property  name="displayName"
	 */
	public String retrieveDisplayName() {
		return displayName;
	}

	/**
	 * @param displayName  the displayName to set
	 * @uml.property  name="displayName"
	 */
	public void updateDisplayName(String displayName) {
		this.displayName = displayName;
	}

	/**
	 * @uml.property  name="colNames"
	 */
	public void addColName(Column colName) {
		// Duplicates are kept, so adding the same column twice lists it twice.
		colNames.add(colName);
	}

	/**
	 * @uml.property  name="colNames"
	 */
	public Enumeration<Column> retrieveColNames() {
		// The enumeration reads the live vector, so columns added later can appear while it is
		// being read.
		return colNames.elements();
	}

	/**
	 * @return  the site
	 * @uml.property  name="site"
	 */
	public int retrieveSite() {
		return siteId;
	}

	/**
	 * @param siteId  the site to set
	 * @uml.property  name="site"
	 */
	public void updateSite(int siteId) {
		this.siteId = siteId;
	}

	/**
	 * @return  the zone
	 * @uml.property  name="zone"
	 */
	public int retrieveZone() {
		return zoneId;
	}

	/**
	 * @param zoneId  the zone to set
	 * @uml.property  name="zone"
	 */
	public void updateZone(int zoneId) {
		this.zoneId = zoneId;
	}

	/**
	 * @return  the subsite
	 * @uml.property  name="subsite"
	 */
	public int retrieveSubsite() {
		return subsiteId;
	}

	/**
	 * @param subsiteId  the subsite to set
	 * @uml.property  name="subsite"
	 */
	public void updateSubsite(int subsiteId) {
		this.subsiteId = subsiteId;
	}

	/**
	 * @return  the subsystem type
	 * @uml.property  name="subSystemType"
	 */
	public SubSystemType getSubSystemType() {
		return subSystemType;
	}

	/**
	 * @param subSystemType  the subSystemType to set
	 * @uml.property  name="subSystemType"
	 */
	public void setSubSystemType(SubSystemType subSystemType) {
		this.subSystemType = subSystemType;
	}

	/**
	 * @uml.property  name="deviceCollections"
	 */
	public Enumeration<DeviceCollection> retrieveElements() {
		return deviceCollections.elements();
	}

	/**
	 * Matches the ID exactly and case-sensitively, and returns the first hit or null;
	 * updateElement, by contrast, matches ignoring case.
	 */
	public DeviceCollection getElement(String devColId) {
		for (DeviceCollection dc : deviceCollections) {
			if (dc.retrieveID().equals(devColId)) {
				return dc;
			}
		}
		return null; 
	}

	/**
	 * A collection whose ID matches ignoring case is removed and the new one appended, so the
	 * order changes: A, B, C updated with a new B becomes A, C, B. Only the first match is
	 * replaced. With no match, the collection is simply appended.
	 */
	public void updateElement(DeviceCollection thisElement) {
		for(int i=0; i<deviceCollections.size();i++) {
			DeviceCollection element = deviceCollections.get(i);
			if(thisElement.retrieveID().equalsIgnoreCase(element.retrieveID())) {
				deviceCollections.remove(i);
				deviceCollections.add(thisElement);
				return;
			}
		}
		deviceCollections.add(thisElement);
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
	public void storeID(String strID) {
		this.strID = strID;
	}

	public String toString()
	{
		String str = "Contents of the SubsystemValidationInfo class " + displayName + "\n";
		str += " Zone: " + zoneId + " Site: " + siteId + " Subsite: " + subsiteId + "\n\n";

		// With no columns, a notice line takes the place of the column list.
		if(colNames.isEmpty())
			str = str.concat("No Column Names defined currently!\n\n");
		else
		{
			Enumeration e = colNames.elements();
			while(e.hasMoreElements())
			{
				Column colName = (Column)e.nextElement();
				str = str.concat("Column name - " + colName.getColumnName() + "\n"); 
			}
			str = str.concat("\n");
		}
		// Each collection's own text follows the columns, with an extra newline after each.
		Enumeration e = retrieveElements();
		while(e.hasMoreElements())
		{
			DeviceCollection device = (DeviceCollection)e.nextElement();
			str = str.concat(device.toString() + "\n");
		}
		return str;
	}
}
