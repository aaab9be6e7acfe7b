package swdl.SubsystemValidation.column;

import java.util.Hashtable;

import swdl.SubsystemValidation.DeviceToContact;
import swdl.SubsystemValidation.SubsystemValidationStatus;
import swdl.TreeTableGUI.ObjectNode;

/**
 * Class, providing interface for column handling methods
 */
public interface ColumnHandler
{
    /**
     * Method to fill in information, associated with given Column, untill MIB table consists of fetched information.
     * @param deviceToContact device, which information is collecting now
     * @param mib MIB table, containing fetched information
     * @return SubsystemValidationStatus object with part of information filled
     */
    SubsystemValidationStatus findValueForColumn(DeviceToContact deviceToContact, String[] mib);

    /**
     * Method to fill one column of a Subsystem Validation table node from the collected device status.
     * @param tableNode actual node from Subsystem Validation tree table
     * @param deviceStatus Status object containing collected column values for given node
     * @param column column being translated
     * @return Filled node
     */
    ObjectNode translateCellToNode(ObjectNode tableNode, Hashtable deviceStatus, Column column);
}
