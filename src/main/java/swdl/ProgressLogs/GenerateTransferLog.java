package swdl.ProgressLogs;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Locale;

import swdl.Bridge.DownloadInfo;
import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLProgressLogEvent;
import swdl.Gui.Multisite.MultisiteAdapter;
import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.TreeTableGUI.ValidateDataController;
import swdl.TreeTableGUI.ValidationModel;
import swdl.Util.OperationType;
import swdl.Util.SwdlConstants;
import swdl.Util.SwdlLogger;

/**
 * Creates a log for a Transfer operation.
 *
 */
public class GenerateTransferLog implements GenerateOperationLogIF
{

    /**
     * Runs through the progressLogs state machine, adding log file events
     * to send to the progressLog java bean and log file.
     * 
     * @param operationId - operationId of the operation to generate log for.
     */
    @Override
    public void generateLog(Integer operationId)
    {
        // Any exception below ends the method early. Events already queued stay queued, later ones
        // are never sent, and only a warning is logged.
        try
        {
            // Hashtable rejects null keys and values, so any put below with a null throws
            // NullPointerException and lands in the catch.
            Hashtable operationSetup = new Hashtable();
            Hashtable deviceSetup = new Hashtable();
            
            String logName = "Operation_" + operationId + "-";
            String hour = "";
            String minute = "";           
            DateFormat dateformat = DateFormat.getDateInstance(DateFormat.MEDIUM,
                    Locale.CANADA);
            // One Calendar snapshot supplies the date, hour and minute, so all three describe the
            // same instant.
            Calendar date = Calendar.getInstance();
             
            String datee = dateformat.format(date.getTime());

            // HOUR_OF_DAY runs 0 to 23. Single-digit values get a leading zero, e.g. 9 becomes
            // "09".
            if (Integer.toString(date.get(Calendar.HOUR_OF_DAY)).length() < 2 )
                hour = "0";
            if (Integer.toString(date.get(Calendar.MINUTE)).length() < 2 )
                minute = "0";
            minute += Integer.toString(date.get(Calendar.MINUTE));
            hour += Integer.toString(date.get(Calendar.HOUR_OF_DAY));            
            // For operationId 12 at 09:05 this gives "Operation_12-" + formatted date +
            // "_09_05.log". Two logs for one operation started in the same minute share a name.
            logName += (datee + "_" + hour + "_" + minute + ".log");

            /* Create state of operation log discriminator event */
            SWDLProgressLogEvent operation1EventState = 
                    new SWDLProgressLogEvent(logName,
                                             "Initialize", 
                                             operationId);
            
            // Queued before any table event; it carries the file name built above.
            DiscriminatorCtrl.instance().addEvent(operation1EventState);
            
            MultisiteAdapter multiSiteAdapter = MultisiteAdapterFactory.getMultiSiteAdapter(operationId);
            
            // Get system information from our session classes
            DownloadInfo downloadInfo = multiSiteAdapter.getDownloadInfo();
            /* Create update device table and copy data to it */
            for (int subsystemIndex = 0; subsystemIndex <  downloadInfo.getCount();subsystemIndex++)
            {
        	// A later subsystem with the same display name overwrites the earlier entry. A null
        	// version is recorded as "N/A".
        	Object filesetVersion = downloadInfo.getVersionOfFileset(subsystemIndex);
        	deviceSetup.put(downloadInfo.getDeviceType(subsystemIndex).getDisplayName(), 
               		               filesetVersion != null ? filesetVersion : "N/A");
            }
            
            /* Create Update Device table event and send it through the discriminator controller */
            SWDLProgressLogEvent deviceSetupEvent = new SWDLProgressLogEvent(deviceSetup, 
        	    				      "Update Device Setup table", 
                                                      operationId);
            DiscriminatorCtrl.instance().addEvent(deviceSetupEvent);
            
            /* Create HashTable for Operation Setup Table */
            operationSetup.put("SWDL NM Version ID: ", System.getProperty("PNMVERS", "N/A"));
            operationSetup.put("SWDL Internal Version ID: ", SwdlConstants.SWDL_INTERNAL_VERSION);
            operationSetup.put("Operation ID: ", operationId.toString());
            operationSetup.put("Operation Type", OperationType.TRANSFER.toString());
           
           
            /* Create Operation Setup table event and send it through the discriminator controller */
            SWDLProgressLogEvent operation1EventSetup = 
                                      new SWDLProgressLogEvent(operationSetup,
                                                               "Update Operation Setup table",
                                                               operationId);
            DiscriminatorCtrl.instance().addEvent(operation1EventSetup); 
            
            // Get treetable
            ValidateDataController treeDataController =  multiSiteAdapter.getTreeController();
            // Either a missing controller or a missing model skips only the tree table event. The
            // start-time event below is still sent.
            if (null != treeDataController)
            {
        	ValidationModel model = treeDataController.getModel();
        	if(null != model)
        	{
                    Hashtable treeTableValues = new Hashtable();
                    treeTableValues.put(SWDLLogManager.PREOPTABLEDATA, model);
                    SWDLProgressLogEvent operation1EventTreeTable = 
                            new SWDLProgressLogEvent(treeTableValues, "Update TreeTable",
                                                     operationId);
                     DiscriminatorCtrl.instance().addEvent(operation1EventTreeTable);
        	}
            }
            /* Add current time to log */
            SWDLProgressLogEvent operation1EventTime = 
                    new SWDLProgressLogEvent(OperationStep.OPERATION_STARTED, 
                                             "Current Time",
                                             operationId);
            DiscriminatorCtrl.instance().addEvent(operation1EventTime);   
        }
        
        /* Generate a log notifying the user of possible issues generating an Operation hashtable */
        catch(Exception e)
        {
            SwdlLogger.warn("GenerateTransferLog.java", 
                    "generateLog(): Error generating Operation Subsystem State log file: " 
                    + e.toString());
        }
    }
    
}
