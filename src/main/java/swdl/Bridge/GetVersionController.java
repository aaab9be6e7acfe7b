package swdl.Bridge;

import java.net.UnknownHostException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;

import pnm.ui.UIConstants;
import pnm.ui.UIDialog;
import pnm.util.PnmActiveObject;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.GetVersionEvent;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLSelectionEvent;
import swdl.Gui.ShowVersionGuiPacket;
import swdl.Gui.VersionWindowProperties;
import swdl.SystemComponents.DeviceException;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.NmaVerEntry;
import swdl.SystemComponents.SubSystemType;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.IPPlan;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.VersionPropertyManager;

/**
 * This thread requests version information from the specified devices,
 * adds it to a ShowVersionGuiPacket and generates a GetVersionEvent
 * for each device once its data has been collected.
 */
public class GetVersionController extends Thread implements SwdlConstants
{
    protected static final String FILE = "GetVersionController.java";

    protected final static int ROW_INDEX = 0;

    protected static final int[] COLUMNS_TO_SELECT =
    {
        0,2,22,5
    };

    protected final static int DEFAULT_TEST_COLUMN = 0;

    /**
     * Shared by every controller. run reads it each time it sends an event, so setPnmEventListener
     * also redirects events from threads that are already running.
     */
    protected static PnmActiveObject pnmActiveObject = SwdlBridge.instance();

    /**
     * One frame for all instances, used only as the parent of error dialogs. Each constructor sets
     * its icon again.
     */
    protected final static JFrame defaultFrame = new JFrame();

    protected long requestId;

    protected SubSystemType[] ssType;

    protected List<DeviceTypeConstantInformation> devType;

    protected int[] zoneId;

    protected int[] ssId;

    protected int[] lanId;

    protected int[] deviceId;

    protected Vector<String> devicesVisited;

    protected ShowVersionGuiPacket showVersionGuiPacket;

    /**
     * True for an install-only browse, where table buttons are enabled and only devices that are
     * their own proxy are queried directly.
     */
    boolean returnSelection;

    /**
     * Default constructor should NOT be called.
     */
    protected GetVersionController()
    {
        SwdlLogger.error(FILE, "In default constructor GetVersionController. Default constructor shouldn't be called.");
    }

    /**
     * Constructor used to pass in the requestId that will be used when reporting 
     * if this request is successful or not.
     * @param rid the request id to use.
     * @param st the subsystem type of the device to get the version information from.
     * @param dt the device type of the device to get the version information from.
     * @param zi the zone id of the device to get the version information from.
     * @param sid the subsystem id of the device to get the version information from.
     * @param lid the lan id of the device to get the version information from.
     * @param did the device id of the device to get the version information from.
     * @param rs boolean value when returnSelection is true create a different gui.
     */
    protected GetVersionController(long rid, SubSystemType[] st, List<DeviceTypeConstantInformation> dt, int[] zi, int[] sid, int[] lid, int[] did, boolean rs)
    {
        SwdlLogger.info(FILE, "In constructor with requestId " + rid);

        requestId = rid;

        ssType = st;
        devType = dt;
        zoneId = zi;
        ssId = sid;
        lanId = lid;
        deviceId = did;
        devicesVisited = new Vector<String>();
        returnSelection = rs;

        ImageIcon defaultIcon = new ImageIcon(UIConstants.IMAGES_DIR + "sw_download_256.png");
        defaultFrame.setIconImage(defaultIcon.getImage());
    }

    /**
     * Requests version information from a device on a new thread.
     * @param st the subsystem type of the device to get the version information from.
     * @param dt the device type of the device to get the version information from.
     * @param zi the zone id of the device to get the version information from.
     * @param sid the subsystem id of the device to get the version information from.
     * @param lid the lan id of the device to get the version information from.
     * @param did the device id of the device to get the version information from.
     * @param rs type returnSelection
     * @return the request id used with this get version request.
     * 
     */
    public static long getVersion(SubSystemType[] st, List<DeviceTypeConstantInformation> dt, int[] zi, int[] sid, int[] lid, int[] did, boolean rs)
    {

        SwdlLogger.info(FILE, "In method getVersion. ");

        long requestId = 0l;

        Date dateRequestId = new Date();
        // The id is the start time in milliseconds, so calls made in the same millisecond get
        // equal ids. It is returned before the thread runs; results arrive later as
        // GetVersionEvents carrying this id.
        requestId = dateRequestId.getTime();

        (new GetVersionController(requestId, st, dt, zi, sid, lid, did, rs)).start();

        SwdlLogger.info(FILE, "Started GetVersionController on new thread with request id of " + requestId);

        return requestId;
    }

    /**
    * Sets the pnmActiveObject to the pnmActObj passed in.
    * @param pnmActObj determines how an event is generated.
    */
    public static void setPnmEventListener(PnmActiveObject pnmActObj)
    {
        SwdlLogger.debug(FILE, "In setPnmEventListener ");
        pnmActiveObject = pnmActObj;
    }

    /**
     * Uses the values of the version property manager to determine which
     * columns need to be displayed in the overview table.
     * @param vpm the class use to index into the property file and retrieve
     * values in a meaningful way.
     */
    protected VersionWindowProperties getOverviewWindowProperties(VersionPropertyManager vpm)
    {
        int type = VersionPropertyManager.OVERVIEW_MASK;

        // Sized from getColumnCount. The enumeration must yield no more indices than that, or the
        // fill below throws ArrayIndexOutOfBoundsException.
        int[] columnsToDisplay = new int[vpm.getColumnCount(type)];

        Integer col;

        int i = 0;
        for (Enumeration<Integer> e = vpm.getColumnIndices(type); e.hasMoreElements();)
        {
            col = e.nextElement();

            columnsToDisplay[i++] = col.intValue();

        }

        int testColumn = vpm.getTestColumnIndex();

        // -1 means no test column was configured; column 0 is used instead.
        if (testColumn == -1)
        {
            SwdlLogger.warn(FILE, "An invalid value for the testColumn was returned");
            //setting default value for testColumn if an invalid value is returned.
            testColumn = DEFAULT_TEST_COLUMN;
        }

        String expectedValue = String.valueOf(6);

        // Each entry maps a column index to an expected string value. Only the overview table
        // receives these criteria.
        Hashtable<Integer, String> leftCriteria = new Hashtable<Integer, String>();
        leftCriteria.put(testColumn, expectedValue);
        leftCriteria.put(-5, String.valueOf(1));
        leftCriteria.put(Integer.valueOf(-12), "Invalid (1)");

        VersionWindowProperties vwp = new VersionWindowProperties(ROW_INDEX, COLUMNS_TO_SELECT, columnsToDisplay, leftCriteria);

        return vwp;
    }

    /**
     * Uses the values of the version property manager to determine which
     * columns need to be displayed in the details table.
     * @param vpm the class use to index into the property file and retrieve
     * values in a meaningful way.
     */
    protected VersionWindowProperties getDetailsWindowProperties(VersionPropertyManager vpm)
    {
        int type = VersionPropertyManager.DETAILS_MASK;
        int testColumn = 0;

        int[] columnsToDisplay = new int[vpm.getColumnCount(type)];

        Integer col;

        int i = 0;
        for (Enumeration<Integer> e = vpm.getColumnIndices(type); e.hasMoreElements();)
        {
            col = e.nextElement();

            columnsToDisplay[i++] = col.intValue();

        }

        if (vpm.getTestColumnIndex() == -1)
        {
            SwdlLogger.warn(FILE, "An invalid value for the testColumn was returned");
            //setting default value for testColumn if an invalid value is returned.
            testColumn = DEFAULT_TEST_COLUMN;
        }

        // The details table gets an empty criteria map.
        Hashtable<Integer, String> leftCriteria = new Hashtable<Integer, String>();

        VersionWindowProperties vwp = new VersionWindowProperties(ROW_INDEX, COLUMNS_TO_SELECT, columnsToDisplay, leftCriteria);

        return vwp;
    }

    /**
     * Begins the process of getting the version information from the device.
     */
    @Override
    public void run()
    {

        SwdlLogger.info(FILE, "In run method of GetVersionController thread with requestId of " + requestId);

        boolean goodDevice = false;

        // The loop bound comes from deviceId alone. ssType, devType, zoneId, ssId and lanId must
        // have at least as many entries, with the same index describing the same device.
        int numberOfDevices = deviceId.length;

        DeviceType dt;
        boolean typeVerified;
        boolean showButtons = true;

        // Read once and shared by the packet of every device in this request.
        VersionPropertyManager vpm = new VersionPropertyManager("NmaVerTableProperties");

        VersionWindowProperties vwpOverview = getOverviewWindowProperties(vpm);
        VersionWindowProperties vwpDetails = getDetailsWindowProperties(vpm);

        for (int index = 0; index < numberOfDevices; index++)
        {

            typeVerified = false;

            SubSystemType ss = ssType[index];

            dt = new DeviceType(devType.get(index));

            //See if the device is a no device.
            if (dt.isDeviceOfGivenType(DeviceTypeConstantInformation.NO_DEVICE))
            {
                SwdlLogger.error(FILE, "Device type has NO_DEVICE value, index: " + index + ", devType.get(index): " + devType.get(index));
                // A NO_DEVICE entry ends the loop. No event is sent for it or for any later entry.
                break;
            }

            // A new packet and window id for each device. The field is reassigned, so the helper
            // methods below write into this device's packet.
            showVersionGuiPacket = new ShowVersionGuiPacket(SwdlBridge.getNextWindowId(), vwpOverview, vwpDetails, dt.getDisplayName(), zoneId[index], ssId[index], lanId[index], deviceId[index]);
            devicesVisited.clear();

            //Get DNS name from IP Plan
            String dnsName = IPPlan.getDnsName(ss, dt.getDeviceTypeConstantInformation(), zoneId[index], ssId[index], lanId[index], deviceId[index]);

            String firstTabTitle;

            if (!returnSelection)
            {
                showButtons = false;
                SwdlLogger.info(FILE, "Standard Get Version - Buttons will not be enabled");
            }
            else
            {
                showButtons = true;
                SwdlLogger.info(FILE, "Install-only browse - Buttons will be enabled");
            }

            //When not performing an Install-only browse, display all devices.
            //When performing an Install-only Browse, only display a device if it
            //is it's own proxy.
            if (returnSelection && (dt.getDeviceType() != dt.getProxyDeviceType(false)))
            {
                SwdlLogger.warn(FILE, "GetVersionController: " + dt.getDisplayName() + " info is not included in get version table");
            }
            else
            {
                //Get resolution of the DNS name
                StatusInfo si = verifyDeviceType(dnsName, dt);

                // Any nonzero status is a failure. The return ends the whole thread after
                // unlocking the discriminator, so this device and all later ones get no
                // GetVersionEvent.
                if (si.getStatus() != 0)
                {
                    SwdlLogger.warn(FILE, "GetVersionController: Contacting the device at: " + dnsName + " has resulted in an error. \n\nReason: " + si.getStatusString());
                    UIDialog.showErrorDialog(defaultFrame, "Contacting the " + dt.getDisplayName() 
                    + " device has resulted in an error. \n\nReason: " 
                    + si.getStatusString() + "\n\nVerify the IP of the device and check the DNS file if applicable.", false);

                    //Discrimintator is locked and needs to be unlocked
                    SWDLSelectionEvent swdlSelectionEvent = new SWDLSelectionEvent(null, "Browse");
                    DiscriminatorCtrl.instance().addEvent(swdlSelectionEvent);

                    return;
                }

                typeVerified = requestVersionInformation(dnsName, dt, showButtons, null, null);
            }

            //Checking if the device is it's own proxy type.
            //If the device is it's own proxy nothing further needs to be done.
            //If the device is not it's own proxy, the devices that can act as
            //proxy for the device are tried one at a time until one succeeds.
            if (dt.getDeviceType() != dt.getProxyDeviceType(false))
            {
                SwdlLogger.info(FILE, "Requested get version device has a proxy which will be displayed in it's own tab");

                goodDevice = false;
                DeviceType proxyDeviceType = new DeviceType(dt.getProxyDeviceType(false));

                Enumeration<String> dnsNameEnum = IPPlan.getAllDnsNames(ss, proxyDeviceType.getDeviceTypeConstantInformation(), zoneId[index], ssId[index], lanId[index]);

                SwdlLogger.info(FILE, "Searching for first  valid proxy device");

                //Try each device that could possibly be the proxy
                while (dnsNameEnum.hasMoreElements() && !goodDevice)
                {
                    dnsName = dnsNameEnum.nextElement();

                    StatusInfo si = verifyDeviceType(dnsName, proxyDeviceType);

                    if (si.getStatus() == 0)
                    {
                        // A tab title is given only when buttons are shown; otherwise null is
                        // passed.
                        firstTabTitle = null;

                        if (showButtons)
                        {
                            firstTabTitle = dt.getDisplayName() + " versions obtained from the " + proxyDeviceType.getDisplayName();
                        }

                        goodDevice = requestVersionInformation(dnsName, dt, showButtons, firstTabTitle, proxyDeviceType.getDisplayName());
                    }
                    else
                    {
                        SwdlLogger.warn(FILE, "GetVersionController: Contacting the proxy device at: " + dnsName + " has resulted in an error. \n\nReason: " 
                        + si.getStatusString());
                        UIDialog.showErrorDialog(defaultFrame, "Contacting the proxy " + dt.getDisplayName() + " device has resulted in an error. \n\nReason: " 
                        + si.getStatusString() + "\n\nVerify the IP of the device and check the DNS file if applicable.", false);
                    }
                }

                // A working proxy marks the device verified even if the direct query failed.
                // Otherwise typeVerified keeps the result of the direct query.
                if (goodDevice)
                {
                    typeVerified = true;
                }
            }

            // The discriminator is unlocked here only for an install-only browse that verified
            // nothing.
            if (!typeVerified && showButtons)
            {
                //Discrimintator is locked and needs to be unlocked and displayed
                SWDLSelectionEvent swdlSelectionEvent = new SWDLSelectionEvent(null, "Browse");
                DiscriminatorCtrl.instance().addEvent(swdlSelectionEvent);
            }

            SwdlLogger.debug(FILE, "Creating GetVersionEvent, request id: " + requestId);

            // Complete the full population of the ShowVersionGuiPacket, now show the Gui.
            GetVersionEvent getVersionEvent = new GetVersionEvent(Long.valueOf(requestId), Boolean.valueOf(typeVerified), showVersionGuiPacket);

            SwdlLogger.info(FILE, "Sending GetVersionEvent, request id: " + requestId);

            PnmEventDistributor.generateEvent(getVersionEvent, pnmActiveObject);

        }
    }

    /**
     * Verifies the device type by using IPDevice's method
     * <CODE>IPDevice.verifySWType</CODE>
     * @param dnsName the unparsed device's IP address
     * @param dt the expected device type to be returned
     * @return the Status information of the device of type <CODE>Status</CODE>
     */
    protected StatusInfo verifyDeviceType(String dnsName, DeviceType dt)
    {
        StatusInfo si = null;
        String resolvedAddress = "";

        // A resolution failure returns a fixed nonzero status without contacting the device.
        // Callers treat any nonzero status as a failure.
        try
        {
            //Resolve the DNS to the IP
            resolvedAddress = IPPlan.resolveDNS(dnsName, null);
        }
        catch (Exception e)
        {
            SwdlLogger.error(FILE, "Can not translate IP address of DNS hostname: " + dnsName + ", reason: " + e);
            si = new StatusInfo();
            si.setStatus(-4);
            return si;
        }

        SwdlLogger.debug(FILE, "Device type passed into the verifyDeviceType method is " + dt.getDisplayName());

        //Verify that the DeviceType that is expected, is does exist.
        si = IPDevice.verifySWType(resolvedAddress, dt);

        return si;

    }

    /**
     * Requests the version information from the device associated 
     * with <CODE>dnsName</CODE> using API's provided within the 
     * IPDevice class, more specifically it calls the static method
     * <CODE>IPDevice.requestVersionInfo</CODE>.
     * @param dnsName the unparsed device's IP address
     * @param dt the expected device type to be returned
     * @return a boolean value describing the success of the retrieval of the 
     * version information from the device associated with 
     * <CODE>dnsName</CODE> using <CODE>IPDevice.requestVersionInfo</CODE>.
     *
     */
    protected boolean requestVersionInformation(String dnsName, DeviceType dt, boolean buttonAction, String firstTabTitle, String proxyName)
    {

        SwdlLogger.info(FILE, "In requestVersionInformation method with dnsName of " + dnsName + " and type " + dt.getDisplayName());

        boolean success = true;
        String resolvedAddress = null;
        Enumeration<NmaVerEntry> versionEntries = null;

        try
        {
            //Resolve the DNS to the IP
            resolvedAddress = IPPlan.resolveDNS(dnsName, null);
        }
        catch (UnknownHostException uhe)
        {
            SwdlLogger.error(FILE, dnsName + " could not be resolved either by DNS for DNS Lookup or IP plan.");
            success = false;
        }

        try
        {
            // An unresolved name returns false. A name already queried for the current device's
            // packet is skipped and still returns true, so a device and proxies that share a DNS
            // name produce a single table.
            if (success && !devicesVisited.contains(dnsName))
            {
                SwdlLogger.info(FILE, "Requesting version information for " + dnsName);

                // With buttons the expected device type is passed to the version request. A
                // standard Get Version passes null.
                if (buttonAction)
                {
                    versionEntries = IPDevice.requestVersionInfo(resolvedAddress, dt);
                }
                else
                {
                    versionEntries = IPDevice.requestVersionInfo(resolvedAddress, null);
                }

                // An empty reply counts as a failure, but the empty table is still added and the
                // name is marked visited. A later proxy candidate with the same name is then
                // skipped as a success.
                if (!versionEntries.hasMoreElements())
                {
                    success = false;
                    UIDialog.showErrorDialog(defaultFrame, "The device at IP: " + resolvedAddress + " returned no version information of the type requested.\n\n Aborting Get Version! \n\nCheck the device and try again.", false);
                }

                addToShowVersionGuiPacket(dnsName, dt, versionEntries, buttonAction, firstTabTitle, proxyName);

                devicesVisited.addElement(dnsName);

            }

        }

        catch (DeviceException de)
        {
            SwdlLogger.warn(FILE, "Exception thrown in requestVersionInformation");
            success = false;
        }

        return success;
    }

    /**
     * Adds the <CODE>versionEntries</CODE> as a new table to the 
     * ShowVersionGuiPacket. <CODE>dnsName</CODE> and <CODE>dt</CODE> are used to
     * display title information about the GUI to be shown.
     * @param dnsName the unparsed device's IP address
     * @param dt the expected device type to be returned
     * @param versionEntries the set of version entries returned from the device
     */
    protected void addToShowVersionGuiPacket(String dnsName, DeviceType dt, Enumeration<NmaVerEntry> versionEntries, boolean buttonAction, String title, String proxyName)
    {

        String deviceTypeName = "";

        //Determine if this is a No Device. If it is not then the displayname can be used.
        if (dt.isDeviceOfGivenType(DeviceTypeConstantInformation.NO_DEVICE))
        {
            deviceTypeName = "Unknown device type";
        }
        else
        {
            deviceTypeName = dt.getDisplayName();
        }

        SwdlLogger.info(FILE, "In addToShowVersionGuiPacket method with DNS name of " + dnsName + " and device type of " + deviceTypeName);

        if (versionEntries != null)
        {
            SwdlLogger.info(FILE, "versionEntries is not null");

            Object[][] tableData;

            //For the labels
            Vector<String> labels = new Vector<String>();
            Vector<NmaVerEntry> versionEntriesVector = new Vector<NmaVerEntry>();

            // Column labels come from the first entry only. Every row must have no more values
            // than that first entry has labels, or tableData overflows. An empty reply gives a 0
            // by 0 table that is still added.
            if (versionEntries.hasMoreElements())
            {
                NmaVerEntry tempNmaVerEntry = versionEntries.nextElement();
                Enumeration<String> tempColumnEnum = tempNmaVerEntry.getVerEntryLabels();
                while (tempColumnEnum.hasMoreElements())
                {
                    labels.addElement(tempColumnEnum.nextElement());
                }

                //Add Nma Ver entry to the deque
                versionEntriesVector.addElement(tempNmaVerEntry);

                //Fill the deque with the version information
                while (versionEntries.hasMoreElements())
                {
                    versionEntriesVector.addElement(versionEntries.nextElement());
                }
            }

            //Labels set
            int numColumns = labels.size();

            //Number of rows
            int numRows = versionEntriesVector.size();

            //Create object array to continue 
            tableData = new Object[numRows][numColumns];
            //Obtain all the values from the most current NmaVerEntry
            for (int i = 0; i < numRows; i++)
            {
                int j = 0;
                NmaVerEntry tempNmaVerEntry = versionEntriesVector.elementAt(i);
                Enumeration<String> tempColumnEnum = tempNmaVerEntry.getVerEntryStringValues();
                while (tempColumnEnum.hasMoreElements())
                {
                    String tempColumnValue = tempColumnEnum.nextElement();

                    tableData[i][j] = tempColumnValue;

                    j++;
                }
            }

            //Get title for the new table
            showVersionGuiPacket.addNewTable(dnsName, dt, labels, tableData, buttonAction, 1, title, proxyName);
        }

    }
}
