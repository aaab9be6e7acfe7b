package swdl.Bridge;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.JFrame;

import pnm.ui.UIDialog;
import pnm.util.PnmActiveObject;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.GetVersionEvent;
import swdl.Gui.ShowVersionGuiPacket;
import swdl.Gui.VersionWindowProperties;
import swdl.SystemComponents.DeviceException;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.NmaVerEntry;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;
import swdl.Util.VersionPropertyManager;

/**
 * This class implements the SrvcShopGetVersion message-based request. A new thread is spawned from the getVersion class method which kicks off the logic processing. The constructor will set up all of the necessary variables and the run method will be used to do the version requests. When the information is collected it will be sent out via a Pnm event.
 */
public class SrvcShopGetVersionController extends Thread implements SwdlConstants {
    // file name
    protected static final String FILE = "SrvcShopGetVersionController.java";

    protected final static int ROW_INDEX = 0;

    // A list of numeric columns to select
    protected final static int[] COLUMNS_TO_SELECT = { 0, 2, 22, 5 };

    // The default test column to check if a row is valid or not
    protected final static int DEFAULT_TEST_COLUMN = 0;

    // The PNM active object to use
    protected static PnmActiveObject pnmActiveObject = SwdlBridge.instance();

    // This default JFrame is used to launch modal dialogs
    protected static final JFrame defaultFrame = new JFrame();

    // The request id to use when sending back a get version event
    protected long requestId;

    // Sub type
    protected int[] ssType = { 1 };

    // MWTN instance number
    protected final int[] siteId = { 1 };

    // LAN instance number
    protected final int[] lanId = { 1 };

    // Zone instance number
    protected final int[] zoneId = { 1 };

    // The requested device types
    protected List<DeviceTypeConstantInformation> devType;

    // The IP address to query
    protected String ipAddr;

    // The device Id of the mps
    protected int[] deviceId;

    // Used to hold devices visited
    protected Vector<String> devicesVisited;

    // This is the packet sent to the GUI for display
    protected ShowVersionGuiPacket showVersionGuiPacket;
    
    // Used for SrvcShopGetVersion to know whether to strip results or not
    boolean returnSelection = false;

    /**
     * Do not allow this constructor to be used
     */
    protected SrvcShopGetVersionController() {
        SwdlLogger
                .error(FILE, "In default constructor SrvcShopGetVersionController. Default constructor shouldn't be called.");
    }

    /**
     * Protected constructor - used to initialize member variables
     */
    protected SrvcShopGetVersionController(long requestId, String ipAddr, List<DeviceTypeConstantInformation> devType,
            int[] deviceId, boolean returnSelection) {
        // Log that we are in the constructor
        SwdlLogger.info(FILE, "In constructor with requestId " + requestId);
        // Initialize some member variables
        this.requestId = requestId;
        // The list and arrays are kept as given, not copied.
        this.ipAddr = ipAddr;
        this.devType = devType;
        this.deviceId = deviceId;
        // A new set for each controller, so repeated addresses are skipped only within one
        // request.
        this.devicesVisited = new Vector<String>();
        this.returnSelection = returnSelection;
    }

    /**
     * Public method used to initiate a new message passing request. This method will create the controller and start it on a new thread. This method will use the passed in request parameters in order to execute the appropriate SNMP calls
     * @param ipAddr IP address passed into the get version request.
     * @param devType Unique device type identifier - specifies zone, LAN, or MWTN, DCD, or DCD/T
     * @param deviceId Unique device instance number - numbers which identifies the managed object
     * @return long which contains the generated request id
     */
    public static long getVersion(String ipAddr, List<DeviceTypeConstantInformation> devType, int[] deviceId,
            boolean returnSelection) {
        // Log that we are in the method
        SwdlLogger.info(FILE, "In method getVersion. IP: " + ipAddr);
        // Generate a new request id
        long requestId = new Date().getTime();
        // from the System Clock.
        // Create a new SrvcShopGetVersion object using the requestId
        SrvcShopGetVersionController srvcShopGetVersionController = new SrvcShopGetVersionController(requestId, ipAddr,
                devType, deviceId, returnSelection);
        // Start the new thread
        srvcShopGetVersionController.start();
        // The id is returned before run() finishes. Results arrive later as GetVersionEvents that
        // carry this id.
        SwdlLogger.info(FILE, "Started SrvcShopGetVersionController on new thread with request id of " + requestId);
        return requestId;
    }

    /**
     * Sets the active object that receives the generated events.
     * @param pnmActiveObject The active object to use
     */
    public static void setPnmEventListener(PnmActiveObject pnmActiveObject) {
        SwdlLogger.debug(FILE, "In setPnmEventListener ");
        // Static, so the change applies to every controller, including threads already running.
        // run() reads the field only when it sends.
        SrvcShopGetVersionController.pnmActiveObject = pnmActiveObject;
    }

    /**
     * Used to return the show version gui packet properties - used by the utility method to get properties
     */
    protected VersionWindowProperties getOverviewWindowProperties(VersionPropertyManager props) {
        // Get the right array size
        int[] columnsToDisplay = new int[props.getColumnCount(VersionPropertyManager.OVERVIEW_MASK)];
        // Now fill the array - use the default columns from the props
        // manager.
        int index = 0;
        // Fills columnsToDisplay from the OVERVIEW_MASK columns. getColumnCount must equal the number of
        // indices enumerated, or the array overflows or keeps trailing zeros.
        Enumeration colIndxEnu = props.getColumnIndices(VersionPropertyManager.OVERVIEW_MASK);
        while (colIndxEnu.hasMoreElements()) {
            Integer anInt = (Integer) colIndxEnu.nextElement();
            columnsToDisplay[index++] = anInt.intValue();
        }
        // Used for the test column
        int testColumn = props.getTestColumnIndex();
        // -1 means the property manager gave no test column, so column 0 is used instead.
        if (testColumn == -1) {
            SwdlLogger.warn(FILE, "An invalid value for the testColumn was returned");
            testColumn = DEFAULT_TEST_COLUMN;
        }
        // The entries are passed unchanged to VersionWindowProperties as the overview table's
        // condition properties.
        Hashtable conditionProperties = new Hashtable();
        conditionProperties.put(new Integer(testColumn), String.valueOf(6));
        conditionProperties.put(new Integer(-5), String.valueOf(1));
        conditionProperties.put(new Integer(-12), "Invalid (1)");
        // Now set up the table properties object to return
        VersionWindowProperties properties = new VersionWindowProperties(ROW_INDEX, // rowIndex
                COLUMNS_TO_SELECT, // colsToSelect
                columnsToDisplay, // columnsToDisplay
                conditionProperties); // conditionProperties

        // Return the new properties object
        return properties;
    }

    /**
     * Used to return the show version gui packet properties - used by the utility method to get properties
     */
    protected VersionWindowProperties getDetailsWindowProperties(VersionPropertyManager props) {
        // Get the right array size
        int[] columnsToDisplay = new int[props.getColumnCount(VersionPropertyManager.DETAILS_MASK)];
        // Now fill the array - use the default columns from the props
        // manager.
        int index = 0;
        Enumeration colIndxEnu = props.getColumnIndices(VersionPropertyManager.DETAILS_MASK);
        while (colIndxEnu.hasMoreElements()) {
            Integer anInt = (Integer) colIndxEnu.nextElement();
            columnsToDisplay[index++] = anInt.intValue();
        }
        // Used for the test column
        int testColumn = props.getTestColumnIndex();
        if (testColumn == -1) {
            SwdlLogger.warn(FILE, "An invalid value for the testColumn was returned");
            testColumn = DEFAULT_TEST_COLUMN;
        }
        // The details table gets an empty condition map, unlike the overview table.
        Hashtable conditionProperties = new Hashtable();
        // Now set up the table properties object to return
        VersionWindowProperties properties = new VersionWindowProperties(ROW_INDEX, // rowIndex
                COLUMNS_TO_SELECT, // colsToSelect
                columnsToDisplay, // columnsToDisplay
                conditionProperties); // conditionProperties

        // Return the new properties object
        return properties;
    }

    /**
     * Requests the version information for each device and sends the results as events.
     */
    public void run() {
        SwdlLogger.info(FILE, "In run method of SrvcShopGetVersionController thread with requestId of " + requestId);
        // One packet and one event are produced per deviceId entry. devType must have at least as
        // many entries, because devType.get(i) is read for each one.
        int numDevices = deviceId.length;

        // Get all of the table properties
        VersionPropertyManager props = new VersionPropertyManager("NmaVerTableProperties");
        // Properties used to set up the overview and details tables
        VersionWindowProperties overviewProperties = getOverviewWindowProperties(props);
        // Both property objects are built once and shared by every packet in this request.
        VersionWindowProperties detailsProperties = getDetailsWindowProperties(props);

        for (int i = 0; i < numDevices; i++) {
            // Get a strongly typed copy of the original device type.
            DeviceType originalDevType = new DeviceType(devType.get(i));
            // Create the showVersionGuiPacket to hold the communicated information (one is created for each device specified)
            showVersionGuiPacket = new ShowVersionGuiPacket(SwdlBridge.getNextWindowId(), overviewProperties,
                    detailsProperties, "SrvcShopGetVersion", zoneId[ROW_INDEX], siteId[ROW_INDEX], lanId[ROW_INDEX], deviceId[i]);
            devicesVisited.clear();

            // Request version information based on a set of criteria
            boolean SrvcShopGetVersionRequest = requestVersionInformation(ipAddr, "Device at IP: " + ipAddr, returnSelection);
         
            SwdlLogger.debug(FILE, "Creating GetVersionEvent");
            // Create a get version event to send to the GUI
            GetVersionEvent getVersionEvent = new GetVersionEvent(requestId, (SrvcShopGetVersionRequest ? Boolean.TRUE: Boolean.FALSE), showVersionGuiPacket);

            // Send the event
            SwdlLogger.info(FILE, "Sending GetVersionEvent");
            // An event is sent for each device even when the request failed; the packet then holds
            // whatever was added.
            PnmEventDistributor.generateEvent(getVersionEvent, pnmActiveObject);
        }
    }

    /**
     * This method will get the version information from all of the devices meeting the search criteria.
     */
    protected boolean requestVersionInformation(String initialIpAddr, String typeString, boolean returnSelection) {
        SwdlLogger.info(FILE, "In requestVersionInformation method with IP of " + initialIpAddr + " and type "
                + typeString);
        // Used for the default case
        boolean SrvcShopGetVersionRequest = true;

        DeviceType clearDevice = new DeviceType(DeviceTypeConstantInformation.NO_DEVICE);
        try {
            // If the current ipAddr has not already been visited, then
            // add its information to the showVersionGuiPacket.
            if (!devicesVisited.contains(initialIpAddr)) {
                // Every iteration queries the same ipAddr. An address already queried for the
                // current device's packet is skipped, so the call returns true and adds no table.
                SwdlLogger.info(FILE, "Requesting version information for " + initialIpAddr);
                Enumeration versionEntries = null;
                // Request the version information
                if(returnSelection){
                    // Filtering by device type happens only in returnSelection mode, and only by
                    // the first devType entry.
                    if(!devType.get(0).equals(DeviceTypeConstantInformation.NO_DEVICE)){
                        versionEntries = IPDevice
                            .requestVersionInfo(initialIpAddr, new DeviceType(devType.get(0)));
                    } else {
                        SwdlLogger.info(FILE,"Device type passed into requestVersionInformation is NULL, not filtering.");
                        versionEntries = IPDevice
                        .requestVersionInfo(initialIpAddr, null);
                    }
                } else {
                    versionEntries = IPDevice.requestVersionInfo(initialIpAddr, null);
                }

                // Set the status
                if (versionEntries.hasMoreElements() == false) {
                    // The address is still marked visited and still gets an empty table added
                    // below.
                    SrvcShopGetVersionRequest = false;
                    // Notify User
                    UIDialog
                            .showErrorDialog(
                                    defaultFrame,
                                    "The device at IP: "
                                            + initialIpAddr
                                            + " returned no version information of the type requested.\n\n Aborting Get Version! \n\nCheck the device and try again.",
                                    false);
                }

                // The table is labelled with the first devType entry, whichever device index is
                // being processed.
                addToShowVersionGuiPacket(initialIpAddr, new DeviceType(devType.get(0)), versionEntries, returnSelection);
                // Take note of that this device has been visited
                devicesVisited.add(initialIpAddr);
            }
        } catch (DeviceException e) {
            // Only DeviceException is caught here. Any other exception leaves run() with no event
            // for this or later devices.
            SwdlLogger.warn(FILE, "Exception thrown in requestVersionInformation");
            // Set the status
            SrvcShopGetVersionRequest = false;
        }

        return SrvcShopGetVersionRequest;
    }

    /**
     * This method will be used to add the versionEntries to the internal showVersionGuiPacket for later display.
     * @param devType The device type related to the enumeration
     * @param currentIpAddr The current IP address
     * @param versionEntries the set of version entries to add to the packet
     */
    protected void addToShowVersionGuiPacket(String currentIpAddr, DeviceType devType, Enumeration versionEntries, boolean returnSelection) {
        // A null enumeration adds nothing to the packet. An empty one adds a table with no rows
        // and no columns.
        SwdlLogger.info(FILE, "In addToShowVersionGuiPacket method with IP address of " + currentIpAddr
                + " and device type of " + devType.getDisplayName());
        // Now add these new entries into the showVersionGuiPacket.
        if (versionEntries != null) {
            SwdlLogger.info(FILE, "versionEntries is not null");
            // Create a new table to add to the packet
            Vector columnNames = new Vector();
            // store all elements of the enumeration in a vector so that we can
            // iterate over them twice
            Vector verEntryVec = new Vector();
            // Column names come only from the first entry, so every entry must have the same
            // labels.
            if (versionEntries.hasMoreElements()) {
                // To get all the column names we have to iterate through the
                // enumeration. So we have to put this enumeration someplace
                // to iterate over twice.
                NmaVerEntry entry = (NmaVerEntry) versionEntries.nextElement();
                // assume all elements have the same labels
                Enumeration labels = entry.getVerEntryLabels();
                while (labels.hasMoreElements()) {
                    columnNames.addElement((String) labels.nextElement());
                }// end while loop
                // now add the entry from the enumeration
                verEntryVec.addElement(entry);
                while (versionEntries.hasMoreElements()) {
                    verEntryVec.addElement((NmaVerEntry) versionEntries.nextElement());
                }// end while loop
            }
            // instantiate a 2D Object array to hold all the string values
            int colNum = columnNames.size();
            int rowNum = verEntryVec.size();
            // For example, 4 entries whose first has 6 labels give a 4 x 6 array.
            Object[][] tableData = new Object[rowNum][colNum];
            // get all of the String values
            for (int j = 0; j < rowNum; j++) {
                NmaVerEntry nmaVerEntry = (NmaVerEntry) (verEntryVec.elementAt(j));
                Enumeration values = nmaVerEntry.getVerEntryStringValues();

                int colIndx = 0;
                // An entry with more values than labels overflows the row and throws. An entry
                // with fewer leaves the remaining cells null.
                while (values.hasMoreElements()) {
                    String s = (String) values.nextElement();
                    tableData[j][colIndx] = s;
                    colIndx++;
                }// end while loop
            }// end for loop

            // add the table to the packet
            showVersionGuiPacket.addNewTable(currentIpAddr, devType, columnNames, tableData,
                    returnSelection, 2, null, null);
        }
    }
}
