/*
 * Reads a software depot configuration file, turns each software component it lists into one
 * nine-column row of a table for the GUI, and copies each component into the local depot. A single
 * shared instance is obtained through instance(). readConfigFile builds an SWDepot from the file,
 * fills a ShowConfigFileGuiPacket, and ends by posting one ReadConfigFileRspEvent to the bridge
 * active object. The event carries TRUE and the packet on success, or FALSE and no packet
 * otherwise. The directory of the last file read is kept for the next file chooser.
 */
package swdl.Bridge;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import pnm.util.PnmActiveObject;
import pnm.util.PnmEventDistributor;

import swdl.Bridge.events.ReadConfigFileRspEvent;
import swdl.Gui.ShowConfigFileGuiPacket;
import swdl.Gui.VersionWindowProperties;
import swdl.SWRepository.SWComponent;
import swdl.SWRepository.SWDepot;
import swdl.SWRepository.SWRepos;
import swdl.SystemComponents.NmaSwdlDirection;
import swdl.SystemComponents.device.DeviceType;
import swdl.SystemComponents.device.DeviceTypeConstantInformation;
import swdl.Util.ApplParams;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

public class ReadConfigFileController implements SwdlConstants {
    // file name
    protected static final String FILE = "ReadConfigFileController.java";

    /**
     * Created on the first call to instance() and reused by every later call.
     */
    protected static ReadConfigFileController cInstance = null;

    /**
     * Active object that readConfigFile's response events are generated against, taken from
     * SwdlBridge when the class is initialized.
     */
    protected static final PnmActiveObject PNM_ACTIVE_OBJECT = SwdlBridge.instance();

    // Indexes for each column in the entries table
    protected static final int FILESET_NAME_COL_INDEX = 0;

    protected static final int FILESET_VER_COL_INDEX = 1;

    protected static final int PROXY_AGENT_OID_COL_INDEX = 2;

    protected static final int TARGET_AGENT_OID_COL_INDEX = 3;

    protected static final int PROXY_PATH_COL_INDEX = 4;

    protected static final int XFER_DIRECTION_COL_INDEX = 5;

    protected static final int TOTAL_UNITS_COL_INDEX = 6;

    protected static final int FILESET_INDEX_COL_INDEX = 7;

    protected static final int FILESET_TYPE_COL_INDEX = 8;

    /**
     * Sizes the second dimension of tableData; it must equal the number of column index constants
     * (0 to 8) and the nine column names, or the per-row writes overflow or leave cells empty.
     */
    protected static final int TOTAL_NUM_OF_COLUMNS = 9;

    protected final int ROW_INDEX = 0;

    /**
     * Starts as the depot path and is replaced at the start of every readConfigFile call, even
     * when reading that file then fails.
     */
    protected String lastDirectory;

    /**
     * Protected constructor.
     */
    protected ReadConfigFileController() {
        lastDirectory = ApplParams.instance().getSWDepotPath();
        SwdlLogger.info(FILE, "In default constructor ");
    }

    /**
     * Public method used to return the singleton instance of this class.
     */
    public static ReadConfigFileController instance() {
        if (cInstance == null) {
            cInstance = new ReadConfigFileController();
        }
        return cInstance;
    }

    /**
     * Exactly one event is generated per call, whichever path is taken, because the generateEvent
     * call sits after the try/catch.
     */
    public void readConfigFile(int requestId, File configFile, DeviceType deviceType) {
        // The event to send to the GUI
        ReadConfigFileRspEvent event;

        // Read the configFile and create the packet to send to
        // the GUI
        try {

            // Stored before parsing, so a file that cannot be parsed still moves the remembered
            // directory to its folder.
            setLastDirectory(configFile.getParent() + File.separator);

            ApplParams applParams = ApplParams.instance();
            // Parsing happens here with the manager's host name; any failure is caught below and
            // reported as a FALSE event.
            SWDepot depot = new SWDepot(applParams.getSwdlManagerIpAddress().getHostName(), configFile);
            // Setup for ShowConfigFileGuiPacket
            // Sub type
            int[] ssType = { 1 };
            // Columns to display
            int[] columnsToDisplay = { FILESET_NAME_COL_INDEX, FILESET_VER_COL_INDEX, PROXY_AGENT_OID_COL_INDEX,
                    TARGET_AGENT_OID_COL_INDEX, PROXY_PATH_COL_INDEX, XFER_DIRECTION_COL_INDEX, TOTAL_UNITS_COL_INDEX,
                    FILESET_INDEX_COL_INDEX, FILESET_TYPE_COL_INDEX};
            // Test column constraints
            int testColIndex = 1;
            // Column 1 is the fileset version column; it and the value "*" are handed to the
            // window properties as the test column constraint.
            String testValue = "*";

            // Properties table object
            VersionWindowProperties properties = new VersionWindowProperties(0, ssType, columnsToDisplay,
                    testColIndex, testValue);

            // Create the packet
            ShowConfigFileGuiPacket packet = new ShowConfigFileGuiPacket(requestId, configFile.getPath(), properties);

            // Convert the components to a table
            String deviceTypeOidStr = "";
            // For the NO_DEVICE type an empty OID string is passed to getSWComponents; any other
            // type passes its own OID.
            if (!deviceType.isDeviceOfGivenType(DeviceTypeConstantInformation.NO_DEVICE)) {
                deviceTypeOidStr = deviceType.getOid();
            }
            Vector componentLst = depot.getSWComponents(deviceTypeOidStr);
            // A null list reports failure, but an empty list still succeeds and yields a table
            // with zero rows.
            if (componentLst != null) {
                // Only add one table for now
                // create column name vector
                Vector columnNames = new Vector();
                // Names are added in the same order as the column index constants, because each
                // row's cells are written in that order.
                columnNames.addElement("Fileset Name");
                columnNames.addElement("Fileset Version");
                columnNames.addElement("Proxy Agent OID");
                columnNames.addElement("Target Agent OID");
                columnNames.addElement("Proxy Path");
                columnNames.addElement("Transfer Direction");
                columnNames.addElement("Total Units");
                columnNames.addElement("Fileset Index");
                columnNames.addElement("Fileset Type");
                int rowNum = componentLst.size();
                SwdlLogger.info(FILE, "readConfigFile(), number of rows are " + rowNum);
                // One row per component, sized from the list before the enumeration walks it.
                Object[][] tableData = new Object[rowNum][TOTAL_NUM_OF_COLUMNS];
                SwdlLogger.debug(FILE, "Instantiated tableData");
                int rowIndx = 0;
                int colIndx = 0;
                SWComponent sWComp;
                Enumeration componentEnu = componentLst.elements();
                SWDepot swdlDepot = SWRepos.instance().getLocalDepot();
                while (componentEnu.hasMoreElements()) {
                    sWComp = (SWComponent) (componentEnu.nextElement());

                    // colIndx restarts at 0 for each row and is bumped once per cell, so the ninth
                    // cell lands at index 8, FILESET_TYPE_COL_INDEX; for example the third cell,
                    // index 2, holds the proxy agent OID.
                    colIndx = FILESET_NAME_COL_INDEX;
                    tableData[rowIndx][colIndx] = sWComp.getNmaVerComponentName();
                    colIndx++;
                    tableData[rowIndx][colIndx] = sWComp.getNmaVersionString();
                    colIndx++;
                    tableData[rowIndx][colIndx] = sWComp.getProxyAgentOID();
                    colIndx++;
                    tableData[rowIndx][colIndx] = sWComp.getNmaVerTableOID();
                    colIndx++;
                    tableData[rowIndx][colIndx] = sWComp.getSWDLDepotPath();
                    colIndx++;
                    // The raw transfer direction is converted to its display text through
                    // NmaSwdlDirection.
                    tableData[rowIndx][colIndx] = (new NmaSwdlDirection(sWComp.getXferDirection())).toString();
                    colIndx++;
                    tableData[rowIndx][colIndx] = String.valueOf(sWComp.getXferTotalUnits());
                    colIndx++;
                    tableData[rowIndx][colIndx] = String.valueOf(sWComp.getFilesetIndex());
                    colIndx++;
                    tableData[rowIndx][colIndx] = String.valueOf(sWComp.getFileSetType());
                    // Each component is added to the local depot right after its row is filled; if
                    // a later component throws, the earlier additions stay in the depot while the
                    // event reports failure.
                    rowIndx++;
                    
                    // add the component to the local depot
                    swdlDepot.addElement(sWComp);
                }
                SwdlLogger.info(FILE, "Done initializing tableData");
                // The whole list is sent as one table with an empty table name.
                packet.addNewTable("", columnNames, tableData, true);
                event = new ReadConfigFileRspEvent(requestId, Boolean.TRUE, packet);
            } else {
                event = new ReadConfigFileRspEvent(requestId, Boolean.FALSE, null);
            }

        } catch (Exception e2) {
            SwdlLogger.error(FILE, configFile.getName() + " cannot be read or parsed." + e2);
            // Create an ReadConfigFileRspEvent with a failed status
            event = new ReadConfigFileRspEvent(requestId, Boolean.FALSE, null);
        }

        PnmEventDistributor.generateEvent(event, PNM_ACTIVE_OBJECT);
    }

    /**
     * Return the last directory visited. This value may used when an other file choose is opened.
     * @return the last visited directory
     */
    public String getLastDirectory() {
        return lastDirectory;
    }

    /**
     * Set the last visited directory. This value will used when another file choose is opened.
     */
    public void setLastDirectory(String aDir) {
        lastDirectory = aDir;
    }
}
