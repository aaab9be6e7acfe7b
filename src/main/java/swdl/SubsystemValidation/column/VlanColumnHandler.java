/*
 * Fills and renders the VLAN validation column: findValueForColumn turns a raw reply into a status
 * entry, and translateCellToNode writes that entry onto a tree node as display text. D-series
 * devices get the text "Not supported" in both steps instead of a number.
 */
package swdl.SubsystemValidation.column;

import java.util.Hashtable;

import swdl.SubsystemValidation.DeviceToContact;
import swdl.SubsystemValidation.SubsystemValidationStatus;
import swdl.TreeTableGUI.ObjectNode;
import swdl.TreeTableGUI.ValidateRules;
import swdl.TreeTableGUI.ValidateRulesIF;
import swdl.Util.SwdlLogger;

/**
 * ColumnHandler that deals with vlan column
 */
public class VlanColumnHandler implements ColumnHandler {

	private final String FILE = getClass().getSimpleName();

	public SubsystemValidationStatus findValueForColumn(
			DeviceToContact deviceToContact, String[] values) {
		// The status is keyed by the device's ID and carries only the VLAN entry.
		SubsystemValidationStatus status = new SubsystemValidationStatus(
				deviceToContact.retrieveID());
		if (deviceToContact.retrieveDeviceType().isDSeriesDevice()) {
			//the VLAN check is not supported for D series devices
			status.put(Column.VALIDATION_VLAN_CHECK, "Not supported");
			return status;
		}
		// values[1] must be a decimal string, or the Integer constructor throws
		// NumberFormatException. Only 1 and 2 pass the range check: "2" is stored as 2, while "0"
		// or "5" become VLAN_FAIL.
		Integer vlan = new Integer(values[1]);
		if ((vlan.intValue() < 1 || vlan.intValue() > 2)) {
			vlan = ValidateRules.VLAN_FAIL;
		}
		status.put(Column.VALIDATION_VLAN_CHECK, vlan);
		return status;
	}

	public ObjectNode translateCellToNode(ObjectNode node,
			Hashtable valuesByColumn, Column column) {
		if (node != null) {
			if(node.getdeviceType().isDSeriesDevice()){
				node.setValue(Column.VALIDATION_VLAN_CHECK, "Not supported");
				return node;
			}
		}
		// A null node skips the D-series check and reaches translateVLan, which throws
		// IllegalArgumentException.
		return
				translateVLan(node, (Integer) valuesByColumn.get(Column.VALIDATION_VLAN_CHECK));
	}

	/**
	 * check VLan values from the node and update it with the latest value
	 * @param node
	 * @param vlan
	 * @return the updated node
	 */
	private ObjectNode translateVLan(ObjectNode node, Integer vlan) {
		if (null == node || null == node.getValue(Column.VALIDATION_VLAN_CHECK)) {
			SwdlLogger.warn(FILE,
					"TranslateVLan - incorrect node value");
			throw new IllegalArgumentException();
		}
		SwdlLogger.debug(FILE,
				"Starting translateVLan method for node " + node.getId());
		// A node already showing "Not Available" keeps that text. Otherwise VLAN_FAIL becomes "Not
		// Available" and any other value becomes its decimal string, such as "1".
		if (!node.getValue(Column.VALIDATION_VLAN_CHECK).equals(
				"Not Available")) {
			if (vlan.equals(ValidateRulesIF.VLAN_FAIL)) {
				node.setValue(Column.VALIDATION_VLAN_CHECK, "Not Available");
			} else {
				node.setValue(Column.VALIDATION_VLAN_CHECK, vlan.toString());
			}
		}
		return node;
	}
}
