package swdl.SubsystemValidation.column;

import java.util.Hashtable;

import swdl.SubsystemValidation.DeviceToContact;
import swdl.SubsystemValidation.SubsystemValidationStatus;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.TreeTableGUI.ObjectNode;
import swdl.TreeTableGUI.ValidateRulesIF;
import swdl.Util.OIDStorage;
import swdl.Util.SwdlLogger;
import swdl.Util.SwdlPendingTimer;

/**
 * Class, which handles communication status column
 */
public class CommunicationStatusColumnHandler implements ColumnHandler
{
    private final String FILE = getClass().getSimpleName();

    /**
     * Method to fill in information in Communication Status column, untill MIB table consists of fetched information.
     * Additionally will set up communication status column for Contacted or Wrong Application Type option
     * @param currentDevice device, which information is collecting now
     * @param mib MIB table, containing fetched information
     * @return SubsystemValidationStatus object with communication status column filled
     */
    @Override
    public SubsystemValidationStatus findValueForColumn(DeviceToContact currentDevice, String[] mib )
    {
        // Any response not matched below keeps this Wrong Application Type text.
        String communicationStatus = " - Wrong Application Type";
        DeviceType deviceType = currentDevice.retrieveDeviceType();
        // Only the first value is read, so the caller must put the returned object identifier
        // first.
        String responseOID = mib[0];
        if ( OIDStorage.compareOIDs(deviceType.getOid(), responseOID, 10) )
        {
            communicationStatus = "Contacted";
        }
        else if ( deviceType.isDeviceOfGivenType(DeviceTypeConstantInformation.SITECONTROLLER) )
        {
            // A site controller also counts as contacted when it reports this alternative
            // identifier.
            if ( OIDStorage.compareOIDs(".1.3.6.1.4.1.161.3.4.92.1", responseOID, 10) )
            {
                communicationStatus = "Contacted";
            }
        }
        else if ( deviceType.isDeviceOfGivenType(DeviceTypeConstantInformation.ISC) )
        {
            communicationStatus = getStatusForRepeaterSite(responseOID);
        }
        else
        {
            communicationStatus = " - Wrong Application Type";
        }
        // Only the communication status column is set; the other columns are left to their own
        // handlers.
        SubsystemValidationStatus subsystemValidationStatus = new SubsystemValidationStatus(currentDevice.retrieveID());
        subsystemValidationStatus.put(Column.VALIDATION_DEVICE_CHECK, communicationStatus);
        return subsystemValidationStatus;
    }

    /**
     * Defines status of device status, depending on response OID value.
     * @param responseOID OID retrieved from device
     * @return status of device communication status
     */
    private String getStatusForRepeaterSite( String responseOID )
    {
        if (OIDStorage.compareOIDs(".1.3.6.1.4.1.161.3.4.20", responseOID, 10) )
        {
            return "Contacted";
        }
        else if ( OIDStorage.compareOIDs(".1.3.6.1.4.1.161.3.4.92.1.3", responseOID, 10) )
        {
            return "Contacted";
        }
        else
        {
            return " - Wrong Application Type";
        }
    }

    @Override
    public ObjectNode translateCellToNode(ObjectNode tableNode, Hashtable deviceStatus, Column column )
    {
        SwdlLogger.info(FILE, "Starting translateContact method for node " + tableNode.getId());
        String ip = ": " + tableNode.getIPAddress();
        SwdlPendingTimer.instance().updateTimers(tableNode.getIPAddress(), null);
        String st = null;

        st = (String)deviceStatus.get(Column.VALIDATION_DEVICE_CHECK);

        // deviceStatus must hold a String for this column, or this line fails.
        if ( st.startsWith("Contacted") )
        {
            tableNode.setValue(Column.VALIDATION_DEVICE_CHECK, "Contacted" + ip);
        }
        else
        {
            tableNode = updateNodeWhenCommunicationNotContacted(tableNode, ip);
        }
        // Runs after the else branch, which always sets a value ending in ip, so a ':' is present.
        if( st.startsWith(" - Wrong Application Type") )
        {
            String val = (String)tableNode.getValue(Column.VALIDATION_DEVICE_CHECK);
            String header = val.substring(0,val.indexOf(':'));
            tableNode.setValue(Column.VALIDATION_DEVICE_CHECK, header + " - Wrong Application Type" + ip);
        }

        return tableNode;
    }

    /**
     * Defines other column statuses, when device was not contacted, or supplied wrong application type.
     * @param tableNode Node from Subsystem Validation tree table
     * @param ip String ip representation of actual device
     * @return Filled node according to information about columns
     */
    private ObjectNode updateNodeWhenCommunicationNotContacted(ObjectNode tableNode, String ip )
    {
        //is proxy device
        if (tableNode.isProxy() )
        {
            tableNode.setValue(Column.VALIDATION_DEVICE_CHECK, ValidateRulesIF.FAIL_PROXY + ip);
        }
        else
        {
            tableNode.setValue(Column.VALIDATION_DEVICE_CHECK, ValidateRulesIF.COMMUNICATE_FAIL + ip);
        }
        //set versions unavailable
        tableNode.setValue(Column.VALIDATION_VLAN_CHECK, "Not Available");
        // The transfer mode column is not touched on this path.
        tableNode.setValue(Column.VALIDATION_RUNNING_VERSION, "Not Available");
        tableNode.setValue(Column.VALIDATION_BANK1_VERSION, "Not Available");
        tableNode.setValue(Column.VALIDATION_BANK2_VERSION, "Not Available");
        return tableNode;
    }
}
