/*
 * Reads error codes over SNMP, either from one device given by IP address or from every device on
 * every LAN of a site, and adds one row per device to a ViewErrorsWindow. run picks the mode from
 * the constructor values, and each device query goes through the IP-based getErrors. All view
 * updates are passed to the Swing event thread with invokeAndWait, which blocks this worker until
 * the view has handled each one. The PNM callback methods are empty because snmpGet is used
 * directly, with its results read as soon as it returns.
 */
package swdl.Util;

import com.adventnet.snmp.snmp2.SnmpPDU;

import java.util.Enumeration;
import java.util.Vector;

import javax.swing.SwingUtilities;

import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;

import swdl.Gui.ViewErrorsWindow;
import swdl.SiteStateDB.SiteStateDB;
import swdl.Swdl;
import swdl.SystemComponents.Device;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.Lan;
import swdl.SystemComponents.SubSystem;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;

/**
 * Reads error codes from devices over SNMP and reports them to the errors view.
 */

public class ErrorsReader implements Runnable, PnmSnmpIF, nmaSwdlConstants
{
    private static final String FILE = "ErrorsReader.java";
    private ViewErrorsWindow caller;
    private String ipAddr;
    private int zoneId;
    private int siteId;
    private int subSiteId;
    private DeviceTypeConstantInformation devType;

    /**
     * For run to do any work, either theIP must be non-empty, or theZoneId and theSiteId must both
     * be positive; when both are set, the IP is used.
     */
    public ErrorsReader(final ViewErrorsWindow theView, final String theIP, final DeviceTypeConstantInformation theDevType,
      int theZoneId, int theSiteId, int theSubSiteId)
    {
        caller = theView;
        ipAddr = theIP;
        devType = theDevType;
        zoneId = theZoneId;
        siteId = theSiteId;
        subSiteId = theSubSiteId;
    } // constructor

    @Override
	public void run()
    {
        // An empty IP counts as unset, so an IP of "" with zone 2 and site 5 queries every device
        // of site 5 in zone 2.
        if (ipAddr != null && ipAddr.length()!=0)
            getErrors(ipAddr, devType);
        else if((zoneId > 0) && (siteId > 0))
            getErrors(zoneId, siteId, subSiteId);
        else
        {
             SwdlLogger.error(FILE,"ErrorsReader not initialized.");
             // Returning here skips refreshWndStatus, so the view's status is not refreshed when
             // neither mode applies.
             return;
        }

        // Tell the view to update its status.
        try
        {
            // Runs last, so the status refresh comes after every row and sort callback has
            // finished on the event thread.
            SwingUtilities.invokeAndWait( () -> caller.refreshWndStatus() );
        }
        catch (Exception exc)
        {
            SwdlLogger.error( FILE, "Problem occured during refreshWndStatus call back: "+ exc.getMessage() );
        }
    } // run

    /**
     * Adds exactly one row for the device, whether its query succeeds, fails or is skipped.
     */
    private void getErrors(String ip, DeviceTypeConstantInformation deviceType)
    {
        Vector v = new Vector();
        String cause = null, deviceTypeString, errorCodeString = "";

        // A null or NO_DEVICE type still yields a row, labelled "Unknown device".
        if (deviceType == null || deviceType == DeviceTypeConstantInformation.NO_DEVICE)
        {
            deviceTypeString = "Unknown device";
            SwdlLogger.error( FILE, "Problems occured while trying to obtain Device Name for device with IP: " + ip );
        }
        else
            deviceTypeString = deviceType.getDisplayName();

        SwdlLogger.info( FILE, "Getting error code value from device with IP: " + ip + " of device type: " + deviceTypeString );

        // Devices that don't support error codes are never polled, but they still get a row with
        // N/A.
        if(IPDevice.supportErrorCodes(ip))
        {
            Object resp[];
            int errorCode;
            // error code and error text OIDs
            String str, obj[] = {".1.3.6.1.4.1.161.3.5.6.14.0", ".1.3.6.1.4.1.161.3.5.6.15.0"};
            resp = new Object[obj.length];
            // snmpGet fills resp in the order of obj, so resp[0] holds the code and resp[1] the
            // text; status 0 means success.
            int stat = PnmSnmp.snmpGet(ip, obj, resp);

            if (stat == 0)
            {
                errorCode = ((Integer)resp[0]).intValue();
                // Empty agent text becomes null before it is passed to buildCause.
                if( resp[1].toString().length() != 0 )
                {
                    str = resp[1].toString();
                    // If the conversion throws, str keeps the raw agent text, so the row is still
                    // built.
                    try
                    {
                        str = Swdl.oct2Dis(str);
                    }
                    catch(NumberFormatException nfe)
                    {
                        SwdlLogger.warn(FILE, "Agent sent a text string already " + str + "\n"+ nfe.getMessage() );
                    } catch (Exception exc) {
                        SwdlLogger.warn(FILE, "Agent sent a string that cannot be converted. String is " + str + "\n"+ exc.getMessage() );
                    }
                }
                else
                    str = null;

                cause = SwdlErrorCodes.buildCause( errorCode, str );
                // The code is shown in lowercase hex with no prefix or padding, so 255 appears as
                // "ff".
                errorCodeString = Integer.toHexString(errorCode);

                SwdlLogger.info( FILE, "Error code for device with IP: " + ip + " of device type: " + deviceType +
                                  " was successfully fetched. Error code: " + errorCode + ". Error message: " + str );
            }
            else
            {
                cause = "Problems occured when getting error codes!";
                errorCodeString = "N/A";
                SwdlLogger.warn( FILE, "Some problems occured while trying to fetch error code for device with IP: " + ip +
                                     " of device type: " + deviceType );
                // Only a failed SNMP get sets the view's error flag; unsupported devices do not.
                caller.setErrorFlag( true );
            }
        }
        else
        {
            cause = "Device doesn't support error codes!";
            errorCodeString = "N/A";
            SwdlLogger.info( FILE, "Device with IP: " + ip + " and device type: " + deviceType + " does not support error codes!" );
        }

            // Row values are added in this order: IP, device type name, error code, cause.
            v.add( ip );
            v.add( deviceTypeString );
            v.add( errorCodeString );
            v.add( cause );
            try
            {
                SwingUtilities.invokeAndWait( () ->  caller.addRowToModel(v) );
            }
            catch (Exception exc)
            {
                SwdlLogger.error( FILE, "Problem occured during addRowToModel call back: "+ exc.getMessage() );
            }
    }

    /**
     * Polls each device with a usable address on every LAN of the site's subsystem, one device at
     * a time.
     */
    private void getErrors(int zoneID, int siteID, int subSiteID)
    {
        SubSystem subSystem;

        subSystem = SiteStateDB.getInstance().getSite(zoneID, siteID, subSiteID).getSubSystem();
        Enumeration lans = null;
        // With no subsystem, lans stays null, so the loop below is skipped and only the log lines
        // are written.
        if(subSystem == null)
        {
            SwdlLogger.warn( FILE, "Null Subsystem in zone: " + zoneID + ", site: " + siteID + ", subsite: " + subSiteID );
        }
        else
        {
            lans = subSystem.getAllLans();
            if(lans == null)
                SwdlLogger.warn( FILE, "Null Lans in zone: " + zoneID + ", site: " +
                        siteID + ", subsite: " + subSiteID );
        }
        SwdlLogger.info( FILE, "Getting error code values from devices in zone: " + zoneID + ", site: " +
                        siteID + ", subsite: " + subSiteID );
        while (lans != null && lans.hasMoreElements())
        {
            Lan onelan = (Lan)lans.nextElement();
            Enumeration l = onelan.getAllDevices();
            while (l.hasMoreElements())
            {
                Device d = (Device)l.nextElement();
                // Uses the address without a DNS lookup; devices without one are logged and left
                // out of the table.
                String deviceIp = ((IPDevice) d).getIpAddressNoDNS();
                if(deviceIp == null || deviceIp.length() == 0)
                    SwdlLogger.error( FILE, "Could not obtain IP address of the device. Device type: " + d.getDevType() );
                else
                {
                    SwdlLogger.info( FILE, "Getting error code value from device with IP: "
                                           + deviceIp + " of device type: " + d.getDevType() );
                    getErrors( deviceIp, d.getDeviceTypeInfo() );
                }
            }
            try
            {
                // The table is sorted after each LAN, so rows from earlier LANs are sorted again
                // as later LANs add theirs.
                SwingUtilities.invokeAndWait( () -> caller.sortTable() );
            }
            catch (Exception exc)
            {
                SwdlLogger.error( FILE, "Problem occured during sortTable call back: " + exc.getMessage() );
            }
        }

    }
    /** Does nothing; implemented to satisfy the PNM interface.
     */
    @Override
	public void requestFail(int failCode, int reqId)
    {
    } // requestFail

    /** Does nothing; implemented to satisfy the PNM interface.
    */
    @Override
	public void requestComplete(String[] oids, String[] values, int id)
    {
    } // requestComplete

    /** Does nothing; implemented to satisfy the PNM interface.
    */
    @Override
	public void receiveTrap(SnmpPDU pdu)
    {
    } // receiveTrap

} // ErrorsReader
