package swdl.SubsystemValidation.column;

import java.util.Hashtable;

import swdl.SubsystemValidation.DeviceToContact;
import swdl.SubsystemValidation.SubsystemValidationStatus;
import swdl.SystemComponents.DeviceException;
import swdl.SystemComponents.IPDevice;
import swdl.TreeTableGUI.ObjectNode;
import swdl.TreeTableGUI.ValidateRulesIF;
import swdl.Util.SwdlLogger;

/**
 * Class, which handles versions column, fetching needed information from device.
 */
public class VersionsColumnHandler implements ColumnHandler
{
    private final String FILE = getClass().getSimpleName();
    /**
     * Method to fill in information in Versions column, untill MIB table consists of fetched information.
     * It is based on requestSiteVersionInfo, which collects all versions fields at once.
     * Additionally will provide "Not supported" for D series sites
     * @param currentDevice device, which information is collecting now
     * @param mib MIB table, containing fetched information
     * @return SubsystemValidationStatus object with versions column filled
     */
    @Override
    public SubsystemValidationStatus findValueForColumn(DeviceToContact currentDevice, String[] mib )
    {
        try
        {
            // D series devices get Not supported in all three version columns, and the device is
            // not queried.
            if ( currentDevice.retrieveDeviceType().isDSeriesDevice() )
            {
                return getVersionReportStatusWithValue(currentDevice, "Not supported");
            }

            SubsystemValidationStatus subsystemValidationStatus = new SubsystemValidationStatus(currentDevice.retrieveID());
            // Fills all three version columns at once into the status passed in, whichever version
            // column this handler was made for.
            IPDevice.requestSiteVersionInfo(currentDevice.retrieveIP(), currentDevice.retrieveDeviceType(), subsystemValidationStatus);

            return subsystemValidationStatus;
        }
        catch ( DeviceException e )
        {
            SwdlLogger.warn(FILE, "Exception during requestSiteVersionInfo: " + e.getMessage());
            // A DeviceException is not passed on; all three version columns get Connection Problem
            // instead.
            return getVersionReportStatusWithValue(currentDevice, "Connection Problem");
        }
    }

    private SubsystemValidationStatus getVersionReportStatusWithValue(DeviceToContact currentDevice, String value)
    {
        SubsystemValidationStatus sysval = new SubsystemValidationStatus(currentDevice.retrieveID());

        sysval.put(Column.VALIDATION_RUNNING_VERSION, value);
        sysval.put(Column.VALIDATION_BANK1_VERSION, value);
        sysval.put(Column.VALIDATION_BANK2_VERSION, value);

        return sysval;
    }

    @Override
    public ObjectNode translateCellToNode(ObjectNode tableNode, Hashtable deviceStatus, Column column)
    {
        // Throws IllegalArgumentException when the node is null or its cell for this column is
        // unset.
        if ((tableNode == null) || tableNode.getValue(column ) == null)
        {
            SwdlLogger.warn(FILE ,"TranslateVersion - incorrect node value");
            throw new IllegalArgumentException();
        }

        SwdlLogger.debug(FILE, "Starting translateVersion method for node " + tableNode.getId());
        Object newData = deviceStatus.get(column);

        // Unless the cell already says Not Available, deviceStatus must hold a value for this
        // column, or the toString call below fails.
        if ( !tableNode.getValue(column).equals("Not Available") )
        {
            // A failure is stored as the shared constant string rather than as the collected
            // object.
            if ( newData.toString().equals(ValidateRulesIF.VERSION_FAIL) )
            {
                tableNode.setValue(column, ValidateRulesIF.VERSION_FAIL);
            }
            else
            {
                tableNode.setValue(column, newData);
            }
        }

        return tableNode;
    }
}
