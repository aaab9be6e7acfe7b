/*
 * Builds and routes the version-lookup and browse events for the download windows, and owns the
 * lookup tables held by the shared SwdlBridge singleton. createEvent turns an event class's simple
 * name into a PnmEvent instance by reflection. A browse request first checks the download type and
 * the IP resolution mode, then opens either a zone/site get-version dialog or a single-device
 * lookup by IP. Each window is registered under its window id, and the version field that should
 * receive the result is associated with that same id. The cancel and cleanup handlers remove those
 * entries and kill the windows.
 */
package swdl.Bridge.events;

import java.util.Arrays;
import java.util.Enumeration;

import pnm.ui.GUIWindow;
import pnm.ui.UIDialog;
import pnm.util.PnmEvent;

import swdl.Bridge.DownloadInfo;
import swdl.Bridge.SrvcShopGetVersionController;
import swdl.Bridge.SwdlBridge;
import swdl.Gui.GetVersionGuiPacket;
import swdl.Gui.MainDownloadWindow;
import swdl.Gui.ShowVersionGuiPacket;
import swdl.Gui.SwdlVersionField;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.IPPlan;
import swdl.Util.OperationType;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

public class EventManager implements SwdlConstants
{
    /**
     * Log tag passed to each SwdlLogger call in this class.
     */
    private static final String FILE = "EventManager";
    /**
     * One bridge instance shared by all static handlers; its tables link window ids to packets and
     * to version fields.
     */
    private static final SwdlBridge swdlBridge = SwdlBridge.instance();
    public EventManager()
    {
    }

    /**
     * Create an event of type className.
     *
     * @param className
     * @param attributeValues
     * @return PnmEvent
     */
    public synchronized static PnmEvent createEvent(String className, Object[] attributeValues)
    {
        Class clazz = null;
        try
        {
            // The class is resolved by simple name inside this package, so
            // "GetVersionCancelButton" becomes swdl.Bridge.events.GetVersionCancelButton; names
            // from other packages are not found.
            clazz = Class.forName("swdl.Bridge.events." + className);
        }
        catch (ClassNotFoundException cnf)
        {
            SwdlLogger.error(EventManager.FILE, "ClassNotFound [" + className + "] while creating PnmEvent. " + cnf.getMessage());
        }
        // On any reflection failure the error is logged and null is returned instead of an
        // exception, so callers must check for null.
        PnmEvent event = null;
        if (null != clazz)
        {
            try
            {
                // newInstance needs an accessible no-argument constructor; each event class in
                // this package declares one.
                event = (PnmEvent)clazz.newInstance();
            }
            catch (InstantiationException inse)
            {
                SwdlLogger.error(EventManager.FILE, "InstantiationException [" + className + "] while creating PnmEvent. " + inse.getMessage());
            }
            catch (IllegalAccessException ille)
            {
                SwdlLogger.error(EventManager.FILE, "IllegalAccessException [" + className + "] while creating PnmEvent. " + ille.getMessage());
            }
            if (null != event)
            {
                // The event's name is the simple class name that was asked for, and its attributes
                // are the caller's array as passed.
                event.setName(className);
                event.setAttributeValues(attributeValues);
            }
        }
        return event;
    }

    /**
     * 
     * This function handles where information is obtained from the browse
     * button
     */
    public static void handleBrowseButton(MainDownloadWindow mainDownloadWindow, SwdlVersionField chnlVersionFld, DeviceTypeConstantInformation deviceType)
    {
        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo = mainDownloadWindow.getDownloadInfo();
        OperationType downloadType = downloadInfo.getDownloadType();
        // The operation type box is disabled before the type check, so it stays disabled on every
        // return path below, including the early return when no IP method is usable.
        mainDownloadWindow.enableOperationType(false); // Disable sub-window operation type box
        // Any download type other than INSTALL ends the browse here without opening a dialog.
        if (downloadType == OperationType.INSTALL) // Install is the only valid use
        {
            // A subsystem type of "ServiceShopWindow" means a single device addressed by IP; any
            // other type goes through zone/site/subsite lookup.
            if (downloadInfo.getSSType().equals("ServiceShopWindow"))
            {
                // SWDL single device mode
                SwdlLogger.info(FILE, "[GUI] Get Version requested for IP: " + downloadInfo.getIPAddr());
                showSrvcShopGetVersion(mainDownloadWindow, downloadInfo.getIPAddr(), deviceType, chnlVersionFld);
            }
            else
            {
                // 0 means stop, 1 means an alternate IP method is used, and 2 means DNS is used;
                // see isDNSAvailable.
                int ipType = EventManager.isDNSAvailable(downloadInfo);
                // no usable IP resolution method, stop here
                if (ipType == 0) return;
                // Only the DNS case changes the label; with 1 the existing label is left as it is.
                if (ipType == 2)
                    mainDownloadWindow.setIPTypeLabel(" DNS Server                ");
                SwdlLogger.info(FILE, "[GUI] Get Version requested for zone: " + downloadInfo.getZoneId() + " site: " + downloadInfo.getSiteId() + " subsite: " + downloadInfo.getSubSiteId());
                // The false flag passed here is replaced inside showGetVersionDialog, because
                // chnlVersionFld is non-null on this path.
                showGetVersionDialog(downloadInfo.getZoneId(), downloadInfo.getSiteId(), downloadInfo.getSubSiteId(), deviceType, chnlVersionFld, false); //false for returnSelectionFlag
            }
        }
    }

    /**
     * Create the get version dialog with the given params and add an association
     * between the dialog and chnlVersionFld so that on a return the version
     * information can be moved into chnlVersionFld
     */
    public static void showGetVersionDialog(int zoneId, int siteId, int subSiteId, DeviceTypeConstantInformation deviceType, SwdlVersionField chnlVersionFld, boolean returnSelctionFlag)
    {
        Object[] attributeValues = new Object[1];
        // The new window id is the key that ties the packet in the version table to the browse
        // field association.
        int nextWindowId = SwdlBridge.getNextWindowId();
        SwdlLogger.info(FILE, "Creating get version dialog with " + nextWindowId);
        // The id is stored as the packet's first attribute; the fetch and cancel events later read
        // attribute 0 to find this packet.
        attributeValues[0] = nextWindowId;
        GetVersionGuiPacket rqstdVersionPacket = new GetVersionGuiPacket(swdlBridge, attributeValues, zoneId, siteId, subSiteId, deviceType,returnSelctionFlag);
        // This replaces the constructor's flag: a selection is returned only when there is a
        // version field to receive it.
        rqstdVersionPacket.isReturnSelectionFlag = chnlVersionFld != null;

        // Registered here so GetVersionFetchButton and GetVersionCancelButton can find the packet
        // by the id they carry.
        swdlBridge.getVersionGuiPacketTable().put(attributeValues[0], rqstdVersionPacket);

        if (chnlVersionFld != null)
        {
            // The field is stored under the same id so the chosen version can later be written
            // back into it.
            swdlBridge.getBrowseFieldAssoc().put(nextWindowId, chnlVersionFld);
        }
    }

    /**
     * call to SHOW single gui
     * 
     * @param parentMainWindow
     * @param ipAddr
     * @param deviceType
     * @param chnlVersionFld
     */
    public static void showSrvcShopGetVersion(MainDownloadWindow parentMainWindow, String ipAddr, DeviceTypeConstantInformation deviceType, SwdlVersionField chnlVersionFld)
    {
        SwdlLogger.info(FILE, "Creating get version for Single Device Mode Swdl");
        long windowId;
        boolean returnSelectionFlag = false;

        if (null != chnlVersionFld)
        { // if Browse button is hit for IP
            // A non-null field means the Browse button started this lookup, so the result window
            // must return a selection.
            returnSelectionFlag = true;
        }
        int[] size = new int[1];
        size[0] = 1; // a single device
        // The size array and the device list each hold one entry, one device at one IP; the
        // controller returns the id of the window it created.
        windowId = SrvcShopGetVersionController.getVersion(ipAddr, Arrays.asList(new DeviceTypeConstantInformation[] { deviceType }), size, returnSelectionFlag);
        if (chnlVersionFld != null)
        {
            // The association is keyed by the controller's window id, not by a bridge-issued id as
            // in showGetVersionDialog.
            swdlBridge.getBrowseFieldAssoc().put(windowId, chnlVersionFld);
        }
    }

    /**
     * Function that kills the showVersionGuiWindow on Cancel button press
     */
    public static void handleVersionWindowCancelRqstEvent(VersionWindowCancelRqstEvent rqstEvent)
    {
        // The packet is removed, not just read, so a second cancel for the same id finds nothing
        // and does nothing.
        ShowVersionGuiPacket showWindow = (ShowVersionGuiPacket)swdlBridge.getShowGuiPacket().remove(rqstEvent.getWindowId());

        if (showWindow != null)
        {
            // The browse field association is dropped only when a window was actually registered
            // under this id.
            swdlBridge.getBrowseFieldAssoc().remove(rqstEvent.getWindowId());
            showWindow.kill();
        }
    }

    /**
     * Maps the download window's subsystem type to a subsystem and its site-controller device
     * type, then tests DNS for that site. It returns 0 to stop, 1 to use the selected alternate IP
     * method, or 2 to use DNS. Unrecognised subsystem types return 0 without any DNS test or
     * dialog.
     */
    public static int isDNSAvailable(DownloadInfo downloadInfo)
    {
        String subSystemType = downloadInfo.getSSType();
        SubSystemType type = null;
        DeviceTypeConstantInformation devType = null;
        String dnsName = null;
        String dnsIP = null;
        if (subSystemType.compareTo("MultisiteSiteWindow") == 0)
        {
            type = SubSystemType.SIMULCAST;
            devType = DeviceTypeConstantInformation.SITECONTROLLER;
        }
        else if (subSystemType.compareTo("ASTRO 25 Repeater Site Window") == 0)
        {
            type = SubSystemType.IRSITE;
            devType = DeviceTypeConstantInformation.ISC;
        }
        else if (subSystemType.compareTo("HPD Site Window") == 0)
        {
            type = SubSystemType.HPDSITE;
            devType = DeviceTypeConstantInformation.HPDSC;
        }
        else
        {
            return 0;
        }
        // The DNS name is built from the site controller's type and the zone, site and subsite ids
        // in downloadInfo.
        dnsName = IPPlan.getDnsName(type, devType, downloadInfo.getZoneId(), downloadInfo.getSiteId(), downloadInfo.getSubSiteId(), 1);
        // Check if DNS servers are available
        try
        {
            dnsIP = IPPlan.testDNSServer(dnsName);
        }
        catch (Exception e)
        {
            // Any exception from the test is treated like an unanswered query: dnsIP stays null.
            SwdlLogger.error(FILE, "DNS servers are not available! ");
        }
        // Four outcomes: no DNS and no method chosen gives 0; no DNS with a method chosen gives 1;
        // DNS up with a method chosen asks the user (yes 1, no 0); DNS up with no method chosen
        // gives 2.
        if (dnsIP == null)
        {
            if (IPPlan.modeOfIPCalculation == IPPlan.IP_CALC_MODE_UNDEFINED)
            {
                SwdlLogger.warn(FILE, "IP method not selected. User must go back and select one. ");
                UIDialog.showInfoDialog(null, "Error Contacting device", "The selected device could not be contacted! \n\nThis error may be due to one of the following conditions: \n- The device Zone and Site IDs entered do not map to a valid subsystem on the network.\n- DNS is not available and an alternate method for resolving IPs has not been selected.\n\nPlease check your settings and try again.", false);
                return 0;
            }
            else
            {
                SwdlLogger.warn(FILE, "An alternate IP method is being used as there is no DNS server present. ");
                return 1;
            }
        }
        else if (IPPlan.modeOfIPCalculation != IPPlan.IP_CALC_MODE_UNDEFINED)
        {
            SwdlLogger.warn(FILE, "An alternate IP method has been selected but DNS is available. User must confirm selection. ");
            // Continuing keeps the user's alternate method even though DNS answered; declining
            // returns 0 so the browse stops.
            if (UIDialog.showConfirmDialog(null, "Warning!!! \n\nA DNS server has been detected but another IP resolution method \nhas been selected! You can continue and SWDL manager will use \nthe selected IP resolution method or return and correct the problem. \n\nDo you want to continue?") == true)
                return 1;
            else
                return 0;
        }
        else
        {
            SwdlLogger.info(FILE, "DNS server is being used to complete the operation. ");
            return 2;
        }
    }

    /**
     * Function that hides or shows the detail list in the showVersionGuiWindow
     * on Details button press
     */
    public static void handleVersionWindowDetailRqstEvent(VersionWindowDetailRqstEvent rqstEvent)
    {
        // A get rather than a remove: the window stays registered, so the Details button can be
        // pressed again and cancel can still find it.
        ShowVersionGuiPacket showWindow = (ShowVersionGuiPacket)swdlBridge.getShowGuiPacket().get(rqstEvent.getWindowId());

        if (showWindow != null)
        {
            showWindow.toggleDetails();
        }
    }

    /* This Function removes all the entries from the hashtable */
    public static void removeAllEntriesFromHashTables()
    {
        // Kills every registered get-version and show-version window, then empties both tables.
        // The browse field association is cleared unconditionally at the end, even when both
        // tables were already empty.
        SwdlLogger.debug(FILE, "In function removeAllEntriesFromHashTables");

        if (swdlBridge.getVersionGuiPacketTable().isEmpty())
        {
            SwdlLogger.warn(FILE, "Hashtable getVersionGuiPacketTable is empty");
        }
        else
        {
            int instanceNum = 1;
            Enumeration windowElements = swdlBridge.getVersionGuiPacketTable().elements();
            GUIWindow getversionWindow = null;
            SwdlLogger.info(FILE, "Removing " + swdlBridge.getVersionGuiPacketTable().size() + " Get version Window instances ");

            while (windowElements.hasMoreElements())
            {
                // The cast requires every value in the version table to be a GUIWindow; any other
                // type throws ClassCastException.
                getversionWindow = (GUIWindow)windowElements.nextElement();

                if (getversionWindow != null)
                {
                    SwdlLogger.info(FILE, "Killing the Window instance number: " + instanceNum);
                    getversionWindow.kill();
                }
                else
                {
                    SwdlLogger.warn(FILE, "Window instance " + instanceNum + " returned from the hashtable is not valid!");
                }

                instanceNum++;
            }

            // The table is cleared only after the enumeration finishes, so the loop never walks a
            // table that is changing under it.
            swdlBridge.getVersionGuiPacketTable().clear();
        }

        if (swdlBridge.getShowGuiPacket().isEmpty())
        {
            SwdlLogger.warn(FILE, "Hashtable showGuiPacket is empty");
        }
        else
        {
            int instanceNum = 1;
            Enumeration elements = swdlBridge.getShowGuiPacket().elements();
            GUIWindow showWindow = null;
            SwdlLogger.info(FILE, "Removing " + swdlBridge.getShowGuiPacket().size() + " ConfigFile Window instances ");

            while (elements.hasMoreElements())
            {
                showWindow = (GUIWindow)elements.nextElement();

                if (showWindow != null)
                {
                    SwdlLogger.info(FILE, "Killing the Window instance number: " + instanceNum);
                    showWindow.kill();
                }
                else
                {
                    SwdlLogger.warn(FILE, "Window instance " + instanceNum + " returned from the hashtable is not valid!");
                }

                instanceNum++;
            }

            swdlBridge.getShowGuiPacket().clear();
        }
        // Clearing this last means no version field stays linked to a window that was just killed.
        swdlBridge.getBrowseFieldAssoc().clear();
    }

    /**
     * Maps a numeric failure reason to dialog text; for example 9 gives the device-not-found text
     * that GetVersionEvent shows. Codes with no case, such as 13, 14, 0 or any negative value,
     * fall to the default text.
     */
    public static String getReasonText(int reason)
    {
        String reasonText = null;
        switch (reason)
        {
            case 1:
                reasonText = "Malformed packet : contact Halvern Systems";
                break;

            case 2:
                reasonText = "Requested fileset(s) not found";
                break;

            case 3:
                reasonText = "File not found";
                break;

            case 4:
                reasonText = "SNMP Error";
                break;

            case 5:
                reasonText = "Subsystem build error.\n For a Single Device Mode Swdl operation check the IP entered is valid \n" + "and the device type selected is correct.\n\n" + "For centralized SWDL, check Zone and Site information and that the correct \n"
                        + "IP resolution method has been selected if DNS is not available.";
                break;

            case 6:
                reasonText = "Unsupported transaction - contact Halvern Systems";
                break;

            case 7:
                reasonText = "General error - contact Halvern Systems";
                break;

            case 8:
                reasonText = "SubSystem not found - contact Halvern Systems";
                break;

            case 9:
                reasonText = "Get Version request failed to find device or any of its proxies";
                break;

            case 10:
                reasonText = "No configuration information available for device type selected";
                break;

            case 11:
                reasonText = "Subsystem Unconfigured. No Channels and/or Subsites\n" + "have been configured through CSS or Network Manager.\n" + "Please make sure that these Subsystem parameters\n" + "are configured properly.";
                break;
            case 12:
                reasonText = "Unable to set the In-session flags of the devices in \n" + "the specified subsystem. ";
                break;

            case 15:
                reasonText = "Operation has been aborted by the user.\n ";
                break;
            default:
                reasonText = "Unknown error - contact Halvern Systems";
                break;
        }
        return reasonText;
    }

}
