package swdl.SubsystemValidation;

import com.adventnet.snmp.snmp2.SnmpPDU;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;

import pnm.util.PnmSnmp;
import pnm.util.PnmSnmpIF;

import swdl.Gui.Multisite.MultisiteAdapterFactory;
import swdl.SiteStateDB.SiteStateDB;
import swdl.SubsystemValidation.column.Column;
import swdl.TreeTableGUI.ValidateRules;
import swdl.Util.SwdlLogger;

/**
 * Contains the actual logic to perform the task of gathering validation information for
 * devices in a subsystem
 */
public class SubsystemValidationWorker extends Thread implements PnmSnmpIF
{
    /** the set type - only fileset type is retrieved */
    static final Integer NMAVERTYPE_FILESET = 6;

    /** location where versions are stored - set to ram */
    static final Integer NMAVERLOCATIONID_RAM = 1;

    /** state of fileset - set to inUse so that present sets can be eliminated */
    static final Integer NMAVEROPSTATUS_INUSE = 3;

    /** store the present set */
    static final Integer NMAVEROPSTATUS_PRESENT = 2;

    static final Integer NMAVEROPSTATUS_TRANSFERED = 4;

    /** the callback method to report information upstream to SubsytemValidationManager */
    protected SubsystemManagerCallbackIF caller;


    /** The file name used for logging purposes */
    private static final String FILE = "SubsystemValidationWorker.java";


    /** the unique id of this worker */
    private String workerID;

    /** the list of all the devices that are to be inspected by this worker */
    private DeviceCollection deviceCollection;

    /** maps requests to contact information */
    private Hashtable<Integer, DeviceToContact> devicesForLookup;

    /** names of the columns in the table */
    private Vector<Column> colNames;

    /** control for the thread, when true the thread exits its loop */
    private boolean endThread = false;

    /** Storage of the requests */
    private ArrayList<SubsystemValidationRequest> requestList = new ArrayList<SubsystemValidationRequest>();

    /**
     * Holds NUM_OF_OBSERVERS entries once the constructor returns. The notify and stop loops index
     * it by that constant, so the two must stay in step.
     */
    private Vector<SubValWorkerObserver> observers = new Vector<SubValWorkerObserver>();

    /** the number of observers currently consuming from the request list */
    private static final int NUM_OF_OBSERVERS = 2;

    /** true when all PnmSnmp async request calls are sent */
    private boolean allCallsSend = false;

    /** Used to keep track of number of Subsystem Validation Workers created */
    private static AtomicInteger numCounter = new AtomicInteger(0);

    /** Initialise the number for some default value */
    public int num = 0;


    // ------------------------------------- PUBLIC METHODS ------------------------------------------------------------


    /**
     * Creates an instance of SubsystemValidationWorker
     *
     * @param workerID identification of the Worker
     * @param dCol the IPInformation objects which contain information to contact the devices on the subsite
     * @param col The information to be retrieved from the devices
     * @param caller Interface methods to run certain Validation requests
     */
    public static SubsystemValidationWorker startWorker(String workerID, DeviceCollection dCol, Enumeration<Column> col, SubsystemManagerCallbackIF caller)
    {
        try
        {
            // Worker numbers come from one counter shared by all workers, so the first worker is 1
            // and each later one is higher.
            SubsystemValidationWorker worker = new SubsystemValidationWorker(workerID, numCounter.incrementAndGet(), dCol, col, caller);
            if (worker != null) //if a worker was created and returned by the constructor
                worker.start();
            return worker;
        }
        catch (Exception e)
        {
            // Any failure in construction or start gives null rather than an exception, so callers
            // must check the result.
            SwdlLogger.warn(FILE, "ERROR starting thread for Subsystem Validation Worker with worker ID " + workerID + ". Exception returned - " + e + "\n");
            return null;
        }
    }


    // ------------------------------------------ CONSTRUCTOR ----------------------------------------------------------


    /**
     * Shouldn't be called
     */
    protected SubsystemValidationWorker()
    {
        // Leaves every field unset, including the observers and the device collection.
        super();
        SwdlLogger.warn(FILE, "In default constructor SubsiteCheckWorker. Default constructor shouldn't be called.\n");
        setName("SubsystemValidationWorker" + "-" + getName());
    }


    /**
     * Constructor for SubsystemValidationWorker
     *
     * @param workerID the unique id assigned to the Worker
     * @param dCol A collection of the filtered list of devices to be inspected by this worker
     * @param e the information to report back about each device in the subsite. The Elements should be an instance of Column
     * @param caller the callback method to report information upstream to SubsytemValidationManager
     */
    protected SubsystemValidationWorker(String workerID, int workerNumber, DeviceCollection dCol, Enumeration<Column> e, SubsystemManagerCallbackIF caller)
    {
        SwdlLogger.debug(FILE, "SubsystemValidationWorker: Constructor called with workerId of " + workerID + " and number: (" + workerNumber + ")");
        colNames = new Vector<Column>();
        setWorkerID(workerID);
        num = workerNumber;
        this.caller = caller;
        deviceCollection = dCol;

        // Consumes the enumeration. The column order kept here fixes the order of the OIDs
        // requested in run.
        while (e.hasMoreElements())
            colNames.add(e.nextElement());

        devicesForLookup = new Hashtable<Integer, DeviceToContact>();
        // This must follow the assignments of num and deviceCollection, because each observer is
        // given num and is registered using the first device's IP.
        createObservers();
        setName("SubsystemValidationWorker" + "-" + getName());
    }


    // -------------------------------------------- RUN METHOD ---------------------------------------------------------


    public synchronized void run()
    {
        //the run method responsible for actually performing the requests for information and reporting back to the manager

        try
        {
            // The whole method holds this worker's lock. Callbacks from other threads into
            // requestComplete, requestFail and updateWorker therefore wait until every request has
            // been sent and allCallsSend is set.
            Vector<String> oidsVector = new Vector<String>();
            Enumeration<Column> colsLeft = colNames.elements();
            String[] oids;
            Column currentColumn;
            DeviceToContact currentDevice;

            //column names should be a vector of Columns (from the other method which calls the constructor)
            while (colsLeft.hasMoreElements())
            {
                // Only the device and VLAN columns add OIDs, in column order. If neither is
                // present the array is empty, but one request per device is still sent.
                currentColumn = colsLeft.nextElement();
                //sysObjectID
                if (currentColumn.equals(Column.VALIDATION_DEVICE_CHECK))
                    oidsVector.add(".1.3.6.1.2.1.1.2.0");

                //VLAN OID
                if (currentColumn.equals(Column.VALIDATION_VLAN_CHECK))
                    oidsVector.add(".1.3.6.1.4.1.161.3.5.6.4.0");

            }

            oids = new String[oidsVector.size()];
            for (int j = 0; j < oidsVector.size(); j++)
                oids[j] = oidsVector.get(j);

            Enumeration<DeviceToContact> devices = deviceCollection.retrieveDevices();
            int reqId;
            // Only devices with an issued request go into this map; the worker completes when the
            // map empties.
            devicesForLookup.clear();
            String devIP;

            while (devices.hasMoreElements())
            {
                currentDevice = devices.nextElement();
                devIP = currentDevice.retrieveIP();

                // A device without an IP is reported as failed at once and never enters the map,
                // so it does not hold up completion.
                if (devIP == null)
                {
                    SwdlLogger.warn(FILE, "SubsystemValidationWorker: IP for device " + currentDevice.getdisplayName() + " is null. Failure reported");
                    sendDeviceFailStatus(currentDevice, " - No IP found");
                }
                else
                {
                    // The returned id comes back as sourceId in requestComplete or requestFail.
                    reqId = PnmSnmp.snmpAsyncGet(devIP, oids, (byte)-96, this);
                    SwdlLogger.info(FILE, "SubsystemValidationWorker: PnmSnmp async request returned " + reqId);

                    // -1 means no request went out, so no callback will arrive; the device is
                    // failed here and kept out of the map.
                    if (reqId == -1)
                    {
                        SwdlLogger.warn(FILE, "SubsystemValidationWorker: PnmSnmp async request failed");
                        sendDeviceFailStatus(currentDevice, ValidateRules.COMMUNICATE_FAIL);
                    }
                    else
                        devicesForLookup.put(reqId, currentDevice);

                }
            }

            // This is set before the lock is released, so updateWorker cannot report completion
            // while devices are still being sent.
            allCallsSend = true;

            //if no request was issued there is nothing left to wait for
            if (devicesForLookup.isEmpty())
            {
                // No callback will come, so completion has to be reported here.
                SwdlLogger.debug(FILE, "SubsystemValidationWorker: No valid IP requests issued for Subsystem Validation worker - " + workerID);
                caller.workerComplete(workerID);
                endThread = true;
                stopObservers();
            }
            else
                SwdlLogger.debug(FILE, "devicesForLookup map contains: " + devicesForLookup.size());

        }
        catch (Exception e)
        {
            // Requests already issued may still call back after this point.
            SwdlLogger.warn(FILE, "SubsystemValidationWorker: run - Caught an InterruptedException - " + e);
            endThread = true;
        }
    }

    /**
     * Creates SubsystemValidationStatus object containing failStatus and unavailable values for the other columns.
     * Put it into the worker.
     * @param currentDevice device information
     * @param failStatus status to be put into status object
     */
    private void sendDeviceFailStatus(DeviceToContact currentDevice, String failStatus)
    {
        // Reports straight to the caller without touching devicesForLookup, so it is only for
        // devices that were never put in the map.
        SubsystemValidationStatus subsysStatus = new SubsystemValidationStatus(currentDevice.retrieveID());
        subsysStatus.put(Column.IP_ADDRESS, currentDevice.retrieveIP());
        subsysStatus.put(Column.VALIDATION_DEVICE_CHECK, failStatus);
        subsysStatus.put(Column.VALIDATION_VLAN_CHECK, ValidateRules.VLAN_FAIL);
        subsysStatus.put(Column.VALIDATION_RUNNING_VERSION, "Not Available");
        subsysStatus.put(Column.VALIDATION_BANK1_VERSION, "Not Available");
        subsysStatus.put(Column.VALIDATION_BANK2_VERSION, "Not Available");
        subsysStatus.put(Column.VALIDATION_TRANSFER_MODE, "Not Available");
        caller.updateWorkerInfo(workerID, subsysStatus);
    }


    /**
     * When a request is complete wake up the connect threads and add a new request to the list
     */
    public synchronized void requestComplete(String[] oids, String[] values, int sourceId)
    {
        SwdlLogger.debug(FILE, "SubsystemValidationWorker: Received a requestComplete with requestId " + sourceId);
        // An id not in the map, because it already finished or was never issued, is logged and
        // dropped.
        DeviceToContact device = devicesForLookup.get(sourceId);

        if(device != null)
        {
            SwdlLogger.info(FILE, "SubsystemValidationWorker: requestCOMPLETE - reqId: " + sourceId + ", ip: " + device.retrieveIP() + " worker number: (" + num + ")");

            //create request for observer to handle
            SubsystemValidationRequest sr = new SubsystemValidationRequest(oids, values, sourceId);
            // Requests are queued first in, first out; getRequest takes from the head.
            requestList.add(sr);

            //Wake up observers
            for(int i=0; i < NUM_OF_OBSERVERS; i++)
            {
                // Both observers are woken because either may take the request. notify needs the
                // observer's monitor, hence the synchronized block.
                SubValWorkerObserver observer = observers.elementAt(i);
                synchronized(observer)
                {
                    try
                    {
                        observer.notify();
                    }
                    catch(Exception e)
                    {
                        SwdlLogger.error(FILE, "Exception: " + e);
                    }
                }
            }
        }
        else
        {
            SwdlLogger.warn(FILE, "SubsystemValidationWorker: RequestID " + sourceId + " not found in Hashtable!\n");
        }
    }

    /**
     * When a request fails report a communication failure for the device and remove it from the lookup table.
     */
    public synchronized void requestFail(int failReason, int sourceId)
    {
        SwdlLogger.warn(FILE, "SubsystemValidationWorker: Recieved a requestFail with requestId " + sourceId + " with a failId of " + failReason);

        //check to see it exists
        DeviceToContact currentDevice =  devicesForLookup.get(sourceId);
        // not really required but just so there is no surprises down line
        if (currentDevice == null)
        {
            SwdlLogger.warn(FILE, "SubsystemValidationWorker: requestId " + sourceId + " not found in the device table");
        }
        else
        {
            // Builds the same failure row as sendDeviceFailStatus, but sends it through
            // updateWorker so the id leaves the map and completion is checked.
            SubsystemValidationStatus requestStatus = new SubsystemValidationStatus(currentDevice.retrieveID());

            requestStatus.put(Column.IP_ADDRESS, currentDevice.retrieveIP());

            requestStatus.put(Column.VALIDATION_DEVICE_CHECK, ValidateRules.COMMUNICATE_FAIL);

            requestStatus.put(Column.VALIDATION_VLAN_CHECK, ValidateRules.VLAN_FAIL);

            requestStatus.put(Column.VALIDATION_RUNNING_VERSION, "Not Available");
            requestStatus.put(Column.VALIDATION_BANK1_VERSION, "Not Available");
            requestStatus.put(Column.VALIDATION_BANK2_VERSION, "Not Available");
            requestStatus.put(Column.VALIDATION_TRANSFER_MODE, "Not Available");

            updateWorker(requestStatus, sourceId);
        }
    }

    /**
     * Creates Observers for this worker to process SNMP output streams even when this thread is not running
     */
    private void createObservers()
    {
        SwdlLogger.debug(FILE, "Create " + NUM_OF_OBSERVERS + " Observers.");
        for(int i=0; i < NUM_OF_OBSERVERS; i++)
        {
            // This runs during construction, so the observer receives this worker before the
            // constructor has finished.
            SubValWorkerObserver observer = new SubValWorkerObserver(this, num);

            observers.add(observer);

            observer.setName("SubValWorkerObserver" + "-" + observer.getName());
            observer.start();

            //Add a Connect Thread for each observer that exists
            Enumeration<DeviceToContact> devices = deviceCollection.retrieveDevices();
            String ip;

            // Every observer is registered with the adapter chosen from the first device's IP.
            // With an empty device collection the observer is started but not registered.
            if(devices.hasMoreElements())
            {
                ip = devices.nextElement().retrieveIP();
                MultisiteAdapterFactory.getMultiSiteAdapter(SiteStateDB.getInstance().getOperationId(ip))
                        .addConnectThread(observer);
            }
        }
    }

    /**
     * When called retrieves a SubsystemValidationRequest from this worker - called by the observer
     *
     * @return the request where available else null (no request available).
     */
    public synchronized SubsystemValidationRequest getRequest(String requestorName)
    {
        SwdlLogger.debug(FILE, "getRequest from worker: (" + num + ") invoked by observer: " + requestorName);
        SubsystemValidationRequest request = null;

        // Returns null when the queue is empty. It shares the worker lock with requestComplete, so
        // adds and removes do not interleave.
        if(!requestList.isEmpty())
        {
            try
            {
                request = requestList.remove(0);
            }
            catch(IndexOutOfBoundsException e)
            {
                SwdlLogger.error(FILE, "getRequest - Exception: " + e);
            }
        }
        else
        {
            SwdlLogger.debug(FILE, "Empty requestList");
        }

        return request;
    }

    /**
     * Get the DeviceToContact object for this requestId
     *
     * @param requestId the SNMP request ID to get the original device from
     * @return the device for this SNMP request ID, or null if unknown
     */
    public DeviceToContact getDeviceToContact(int requestId)
    {
        // Not synchronized; returns null once updateWorker has removed the id.
        return devicesForLookup.get(requestId);
    }


    /**
     * Return this worker's column names
     *
     * @return the names of the columns we're getting info for
     */
    public Vector getColNames()
    {
        // Returns the live vector, not a copy.
        return colNames;
    }


    /**
     * Pass the current information on to the SubsystemManager via the callback interface and check to see if all the
     * devices have now finished.
     *
     * @param updatedStatus - the status which might partially be already initialised for given node's id. Otherwise, not filled in yet
     * @param devicesForLookupKey - to remove appropriate element from devicesForLookup list
     * once we're finished contacting all the devices we tell the caller that we're all complete
     */
    public synchronized void updateWorker(SubsystemValidationStatus updatedStatus, int devicesForLookupKey)
    {
       // The status is reported before the id is removed, so the last device's row reaches the
       // caller before workerComplete.
       caller.updateWorkerInfo(workerID, updatedStatus);
       devicesForLookup.remove(Integer.valueOf(devicesForLookupKey));
       // Completion needs both conditions: all requests sent and no outstanding ids.
       if ((allCallsSend) && (devicesForLookup.isEmpty()))
       {
           caller.workerComplete(workerID);
           endThread = true;

           stopObservers();
       }
    }

    /**
     * Stops the observer threads started in the constructor.
     */
    private void stopObservers()
    {
           for(int i=0; i < NUM_OF_OBSERVERS; i++)
           {
               SubValWorkerObserver observer = observers.elementAt(i);
                synchronized(observer)
                {
                    try
                    {
                        // The stop flag is set before notify so that a waiting observer sees it on
                        // waking.
                        observer.stopObserver();
                        observer.notify();
                    }
                    catch(Exception e)
                    {
                        SwdlLogger.error(FILE, "Exception: " + e);
                    }
               }
           }
    }


    /**
     * Implement interface - not really needed yet but just in case
     */
    public void receiveTrap(SnmpPDU trap)
    {
        // Only logs; a trap changes no state.
        SwdlLogger.warn(FILE, "SubsystemValidationWorker: In method receiveTrap. Instances of SubsystemValidationWorker should not receive traps.");
    }


    /**
     * Cause this thread to terminate
     */
    public void abortWorker()
    {
        // Only sets the flag; outstanding requests and observers are left running.
        endThread = true;
    }


    /**
     * @return String representation of workerID
     */
    public String getWorkerID()
    {
        return workerID;
    }

    /**
     * sets the supplied workerID
     *
     * @param workerID
     */
    private void setWorkerID(String workerID)
    {
        this.workerID = workerID;
    }


}
