package swdl.SubsystemValidation.column;

import java.util.Hashtable;

import pnm.srvmgr.TransferService;

import swdl.SubsystemValidation.DeviceToContact;
import swdl.SubsystemValidation.SubsystemValidationStatus;
import swdl.SystemComponents.IPDevice;
import swdl.TreeTableGUI.ObjectNode;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * Class, which handles transfer mode service column
 */
public class TransferModeColumnHandler implements ColumnHandler
{
    private final String FILE = getClass().getSimpleName();
    /**
     *
     * Method to fill in information in Transfer Mode column, untill MIB table consists of fetched information.
     * Additionally will set up supported mode of transfer service for given device
     * @param currentDevice device, which information is collecting now
     * @param mib MIB table, containing fetched information
     * @return SubsystemValidationStatus object with transfer mode column filled
     */
    @Override
    public SubsystemValidationStatus findValueForColumn(DeviceToContact currentDevice, String[] mib)
    {
        // D series devices are marked Not supported, and no transfer protocol lookup is made.
        if ( currentDevice.retrieveDeviceType().isDSeriesDevice() )
        {
            SubsystemValidationStatus subsystemValidationStatus = new SubsystemValidationStatus(currentDevice.retrieveID());
            subsystemValidationStatus.put(Column.VALIDATION_TRANSFER_MODE, "Not supported");
            return subsystemValidationStatus;
        }
        else
        {
            return getTransferModeForDevice(currentDevice);
        }
    }

    private SubsystemValidationStatus getTransferModeForDevice(DeviceToContact currentDevice)
    {
        SubsystemValidationStatus sysval = new SubsystemValidationStatus(currentDevice.retrieveID());
        TransferService.TransferMode deviceTransferMode = IPDevice.getTransferProtocol(currentDevice.retrieveIP());
        // The stored text is the GUI name mapped from the device's transfer mode.
        sysval.put(Column.VALIDATION_TRANSFER_MODE, SwdlConstants.transferTypeToGuiName.get(deviceTransferMode));
        // clear transfer on a device capable of secure transmission is marked with "*"
        if(TransferService.TransferMode.CLEAR == deviceTransferMode && IPDevice.supportSecureTransmission(currentDevice.retrieveIP()))
        {
            // For example, a mapped name "X" becomes "X*" when the device uses clear transfer but
            // supports secure transmission.
            sysval.put(Column.VALIDATION_TRANSFER_MODE, SwdlConstants.transferTypeToGuiName.get(deviceTransferMode) + "*");
        }
        return sysval;
    }


    @Override
    public ObjectNode translateCellToNode(ObjectNode tableNode, Hashtable deviceStatus, Column column)
    {
        // Throws IllegalArgumentException when the node is null or its transfer mode cell is
        // unset.
        if ((tableNode == null) || tableNode.getValue(Column.VALIDATION_TRANSFER_MODE ) == null)
        {
            SwdlLogger.warn(FILE ,"TranslateVersion - incorrect node value");
            throw new IllegalArgumentException();
        }

        SwdlLogger.debug(FILE, "Starting translateTransferMode method for node " + tableNode.getId());

        // A cell already marked Not Available keeps that text; otherwise the collected value
        // replaces it.
        if (!tableNode.getValue(Column.VALIDATION_TRANSFER_MODE).equals("Not Available"))
        {
            tableNode.setValue(Column.VALIDATION_TRANSFER_MODE, deviceStatus.get(Column.VALIDATION_TRANSFER_MODE));
        }
        return tableNode;
    }
}
