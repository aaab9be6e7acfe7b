/*
 * Handles the continue action after an IP address is entered. It reads the address and application
 * info from the operation's console or single-site mode, records the address against the operation
 * id in SiteStateDB, and checks SNMP before contacting the device. An SNMP failure or a device
 * type of 0 ends the attempt with an error dialog. Otherwise the detected device type and transfer
 * protocol go back into the adapter and the connection is marked completed. Every outcome ends
 * with stopConnecting, except an SNMP failure while the address's stop flag is set, which just
 * returns.
 */
package swdl.Bridge.events;

import pnm.util.PnmEvent;
import pnm.util.PnmSnmp;

import swdl.ConsoleSwdl;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.Gui.Multisite.MultisiteManager;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SwdlApplication;
import swdl.SystemComponents.SWApplicationInfo;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceType;
import swdl.Util.SwdlLogger;

public class IPValContinueButton extends PnmEvent
{
    /**
     * Tag passed to each SwdlLogger call in this class.
     */
    private static final String FILE = "IPValContinueButton";

    public IPValContinueButton()
    {
    }

    public IPValContinueButton(String eventName, Object[] attributeValues)
    {
        super(eventName,attributeValues);
    }

    /**
     * Synchronized on this event object; attribute 0 must be the Integer operation id that the
     * adapter is registered under.
     */
    public synchronized void handleEvent()
    {
        // get the operation id
        Integer iOperationId = (Integer) getAttributeValues()[0];
        MultisiteAdapter mA = MultisiteAdapterFactory.getMultiSiteAdapter(iOperationId);        
        String ipAddress = null;
        SWApplicationInfo sWsInfo = null;
        if( mA.getSubSystemType() == SubSystemType.CONSOLE )
        {
            ipAddress = mA.getConsoleMode().getIpAddress();
            sWsInfo = mA.getConsoleMode().getSwApplicationInfo();
        }
        else if(mA.getSubSystemType() == SubSystemType.SS_SWDLSITE)
        {
            ipAddress = mA.getSingleMode().getIpAddress();
            sWsInfo = mA.getSingleMode().getSwApplicationInfo(); 
        }
        
        // Recorded before the SNMP check, so the address maps to this operation even when the
        // attempt then fails.
        SiteStateDB.getInstance().putOperationId(ipAddress, iOperationId);

        // get the Multisite Adapter
        MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(iOperationId);
                      
        // we will be calling set IP on the SWApplicationInfo object from Multisite Adapter. Depending
        // upon the component returned will let us know what type of device it is talking to.
        int isSNMPConnected = PnmSnmp.checkSnmpVersion(ipAddress);

        // A non-zero result from checkSnmpVersion counts as failure; the error and stopConnecting
        // are skipped when a stop flag is already set for the address.
        if (0 != isSNMPConnected) {
            if(!PnmSnmp.getStopFlag(ipAddress))
            {
                SwdlLogger.warn(FILE, "swdlBridge - eventName: " + "IPVAL_CONT_BUTTON" + " - CheckSnmpVersion Failed!");
                multiSiteAdapter.getSWDLMode().showError("Authorization Failed!\nSee \"Resolution for Authentication Failures\" section in Online Help.");

                // In console SWDL mode the application exits with code 8 right after the error is
                // shown.
                if(ConsoleSwdl.getInstance().isConsoleSwdlMode()){
                    SwdlApplication.getInstance().getExitManager().exit(8);
                }

                MultisiteManager.getMultisiteManager().stopConnecting(iOperationId);
            }
            return;
        }

        // setIP takes the address and returns a device type, where 0 means no valid device
        // answered.
        int deviceType = sWsInfo.setIP(ipAddress);
        // no valid device answered at this address
        if (deviceType == 0) {
            SwdlLogger.warn(FILE, "No valid device for " + multiSiteAdapter.getSubSystemType().toString() + " Mode SWDL can be contacted at the specified IP Address");
            multiSiteAdapter.getSWDLMode().showError("No valid device for " + multiSiteAdapter.getSubSystemType().toString() + 
                        " Mode SWDL can be contacted at the specified IP Address. \nPlease confirm the IP Address and that the device is supported by " + 
                        multiSiteAdapter.getSubSystemType().toString() + " Mode SWDL and try again.");

            MultisiteManager.getMultisiteManager().stopConnecting(iOperationId);
            
            // Only single-site mode gets handleConnectionError; console mode only shows the
            // dialog.
            if(multiSiteAdapter.getSubSystemType().equals(SubSystemType.SS_SWDLSITE))
            {
                multiSiteAdapter.getSingleMode().handleConnectionError();
            }
            
            return;
        }

        DeviceType component = sWsInfo.getSWAppType();

        // The device type goes to whichever mode the address was read from.
        if(multiSiteAdapter.getSubSystemType().equals(SubSystemType.CONSOLE))
        {
            multiSiteAdapter.getConsoleMode().setDeviceType(component);
        }
        else if(multiSiteAdapter.getSubSystemType().equals(SubSystemType.SS_SWDLSITE))
        {            
            multiSiteAdapter.getSingleMode().setDeviceType(component);
        }
        multiSiteAdapter.setTransferMode(sWsInfo.getTransferProtocol());     
        multiSiteAdapter.handleConnectionCompleted();               

        MultisiteManager.getMultisiteManager().stopConnecting(iOperationId);

    }

}
