package swdl.Bridge;

import java.util.Enumeration;
import java.util.Vector;

import pnm.ui.UIDialog;

import swdl.Gui.ShowVersionGuiPacket;
import swdl.SystemComponents.DeviceException;
import swdl.SystemComponents.IPDevice;
import swdl.SystemComponents.NmaVerEntry;
import swdl.SystemComponents.device.DeviceType;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * Calls the static API <CODE>IPDevice.purgeVersionInfo</CODE> to purge the 
 * <CODE>Entry</CODE> represented by <CODE>versionIndex</CODE> 
 * from the device associated with <CODE>hostId</CODE>.
 *
 */
public class PurgeVersionController extends Thread implements SwdlConstants
{

    protected static final String FILE = "PurgeVersionController.java";

    protected ShowVersionGuiPacket guiPacket;
    protected String hostId;
    protected Integer versionIndex;
    protected String tableHeader;

    /**
     * Default constructor should NOT be called.
     */
    protected PurgeVersionController()
    {
        SwdlLogger.error(FILE, "In default constructor for PurgeVersionController. Default constructor shouldn't be called.");
    }

    /**
     * To be used to set up the constraints for the other thread to run.
     * @param gp the gui packet showing the version table
     * @param id the unparsed device's IP address
     * @param index the integer value of the version index in the 
     * highlighted row, used to reference the selected entry to purge
     * @param th header of the table to refresh after the purge
     */
    protected PurgeVersionController(ShowVersionGuiPacket gp, String id, Integer index, String th)
    {
        guiPacket = gp;
        hostId = id;
        versionIndex = index;
        tableHeader = th;
    }

    /**
     * Static call to this class, will start a thread with the constraints
     * passed into this method 
     * @param gp the gui packet showing the version table
     * @param id the unparsed device's IP address
     * @param index the integer value of the version index in the 
     * highlighted row, used to reference the selected entry to purge
     * @param th header of the table to refresh after the purge
     */
    public static void purgeVersion(ShowVersionGuiPacket gp, String id, Integer index, String th)
    {
        // Returns once the thread is started. The window stays locked until run finishes.
        SwdlLogger.info(FILE, "In method purgeVersion with hostId of " + id + ", versionIndex of " + index + ", and table header of " + th);

        (new PurgeVersionController(gp, id, index, th)).start();
    }

    /**
     * The thread will purge the values passed in from the constructor when 
     * creating the object.
     */
    @Override
    public void run()
    {
        SwdlLogger.info(FILE, "In run method of PurgeVersionController thread");

        boolean success = true;
        //Used to display an error or confirmation dialog.
        boolean displayWarningDialog = displayWarningDialog();

        // This flag holds the user's confirmation. It is reused below as "purge succeeded" and
        // becomes false on cancel or DeviceException, which skips the refresh.
        if (displayWarningDialog)
        {
            try
            {
                SwdlLogger.info(FILE, "Performing purge on host with id " + hostId + ", and version index of " + versionIndex);
                //Attempt to purge the entry
                IPDevice.purgeVersionInfo(hostId, versionIndex);
            }
            catch (DeviceException de)
            {

                SwdlLogger.error(FILE, "DeviceException received after calling IPDevice.purgeVersionInfo with hostId of " + hostId + ", and versionIndex of " + versionIndex);
                // The table is left as it was, because the refresh below is skipped.
                UIDialog.showErrorDialog(guiPacket, de.getMessage(), true);

                displayWarningDialog = false;
            }

        }

        //Update the table if it can be shown, there exists the possibility of the purge failing
        if (displayWarningDialog)
        {
            //Wait and Update table
            try
            {
                // A 100 ms pause between the purge and re-reading the versions. An interruption is
                // only logged, and the refresh still runs.
                Thread.sleep(100L);
            }
            catch (Exception e)
            {
                SwdlLogger.error(FILE, "Exception while waiting after purge and before updateTable" + e.getMessage());

            }
            updateTable();
        }

        //Window is locked until purge is either canceled or has finished.
        //Now the window can be unlocked.
        guiPacket.unlockWindow();

        // Runs on every path, including cancel and a failed purge.
        guiPacket.showWindow();
    }

    /**
     * Refreshes the table from the device by once again requesting version 
     * information.
     */
    protected void updateTable()
    {
        boolean success = true;
        Enumeration<NmaVerEntry> versionEntries = null;
        try
        {
            SwdlLogger.info(FILE, "Performing version request on host with id " + hostId);
            DeviceType devType = guiPacket.getCurrentDeviceType();
            // Passes the current device type when the packet's return type is set, and null
            // otherwise. This mirrors the choice GetVersionController makes from its button flag.
            if (guiPacket.getReturnType())
            {
                versionEntries = IPDevice.requestVersionInfo(hostId, devType);
            }
            else
            {
                versionEntries = IPDevice.requestVersionInfo(hostId, null);
            }
        }
        catch (DeviceException de)
        {
            SwdlLogger.error(FILE, "DeviceException caught in updateTable: " + de.getMessage());
            // The purge itself succeeded; only the refresh failed, so the table is not updated.
            UIDialog.showErrorDialog(guiPacket, "Purge successful but device could not\nbe contacted to refresh window.", true);
            success = false;
        }

        //Put new version info into table.
        if (versionEntries != null && success)
        {
            //Determine the number of columns and rows
            int numRows = 0;
            int numColumns = 0;
            Vector<NmaVerEntry> versionEntriesVector = new Vector<NmaVerEntry>();

            // The column count comes from the first entry's labels. A row with more values than
            // that overflows tableData. An empty reply still passes a 0 by 0 table to updateTable.
            if (versionEntries.hasMoreElements())
            {
                NmaVerEntry tempNmaVerEntry = versionEntries.nextElement();
                Enumeration<String> tempColumnEnum = tempNmaVerEntry.getVerEntryLabels();
                while (tempColumnEnum.hasMoreElements())
                {
                    tempColumnEnum.nextElement();
                    numColumns++;
                }
                numRows++;
                //Add Nma Ver entry to the deque
                versionEntriesVector.addElement(tempNmaVerEntry);

                //Fill the deque with the version information
                while (versionEntries.hasMoreElements())
                {
                    numRows++;
                    versionEntriesVector.addElement(versionEntries.nextElement());
                }
            }

            //Create object array to continue 
            Object[][] tableData = new Object[numRows][numColumns];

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
            //Update the table 
            guiPacket.updateTable(tableHeader, tableData);
        }
    }

    /**
     * Displays a dialog asking the user if they wish to continue with the purge
     * @return true if the user confirms the purge, otherwise false.
     */
    protected boolean displayWarningDialog()
    {
        // True only when the user confirms. The dialog is parented on the version window.
        return UIDialog.showConfirmDialog(guiPacket, "Purging an entry in the Version table can\nhave serious adverse effects on the system\n" + "if the version is in use or is scheduled\n" + "to be installed. Do you want to continue\n" + "with the Purge?");
    }
}
