package swdl.SubsystemValidation.column;

import java.util.Hashtable;

import swdl.SubsystemValidation.DeviceToContact;
import swdl.SubsystemValidation.SubsystemValidationStatus;
import swdl.TreeTableGUI.ObjectNode;

/**
 * Default ColumnHandler for Columns
 */
public class DefaultColumnHandler implements ColumnHandler
{
    /**
     * Method to fill in information, associated with given Column.
     *
     * @param currentDevice device, which information is collecting now
     * @param mib MIB table, containing fetched information
     * @return Empty SubsystemValidationStatus object without any information
     */
    @Override
    public SubsystemValidationStatus findValueForColumn(DeviceToContact currentDevice, String[] mib)
    {
        // Carries only the device ID, so it adds no column values.
        return new SubsystemValidationStatus(currentDevice.retrieveID());
    }

    /**
     * just return node, doing nothing
     * @param tableNode Node from Subsystem Validation tree table
     * @param deviceStatus Status object containing collected column values for given node
     * @param column column being translated
     * @return the unchanged node
     */
    @Override
    public ObjectNode translateCellToNode(ObjectNode tableNode, Hashtable deviceStatus, Column column)
    {
        // Used for columns with nothing to translate, here the Name and IP Address columns.
        return tableNode;
    }
}
