/*
 * Runs one subsystem validation by handing each non-empty device collection to a worker, at most
 * the configured number at a time, and relays worker results as events. SubsystemCheck adds the
 * validation columns, sends Initialize and starts the first workers. Each workerComplete callback
 * removes the finished worker and pulls the next collection from the same cursor. When no worker
 * is left, an Update Complete event ends the operation. These steps run under the manager's lock,
 * so callbacks and the start-up loop do not interleave.
 */
package swdl.SubsystemValidation;

import java.util.Enumeration;
import java.util.Hashtable;

import swdl.Discriminator.DiscriminatorCtrl;
import swdl.Discriminator.SWDLValidateEvent;
import swdl.SubsystemValidation.column.Column;
import swdl.Util.ApplParams;
import swdl.Util.SwdlLogger;

public class SubsystemValidationManager implements SubsystemManagerCallbackIF {


	protected SubsystemValidationInfo subsystemInfo;

	public SubsystemValidationManager() {	
	}
	
	protected String  FILE = "SubsystemValidationManager.java";
	
	/**
	 * Running workers by collection ID; an empty table means no work is in flight.
	 */
	Hashtable <String, SubsystemValidationWorker> workers = new Hashtable<String, SubsystemValidationWorker>();
	/**
	 * Shared cursor over the collections: each collection is taken once, either by a start-up call
	 * or after a later completion.
	 */
	private Enumeration subsystemElements;

	/**
	 * 
	 * @param subsystemInfo
	 */
	public synchronized void SubsystemCheck(SubsystemValidationInfo subsystemInfo)
	{
		SwdlLogger.debug(FILE,"SubsystemValidationManager: In SubsystemCheck method preparing to start workers");

		this.subsystemInfo = subsystemInfo;
		// Added to the caller's info object, so workers started below see these columns through
		// retrieveColNames.
		this.subsystemInfo.addColName(Column.VALIDATION_DEVICE_CHECK);
		this.subsystemInfo.addColName(Column.VALIDATION_VLAN_CHECK);
		this.subsystemInfo.addColName(Column.VALIDATION_RUNNING_VERSION);
		this.subsystemInfo.addColName(Column.VALIDATION_BANK1_VERSION);
		this.subsystemInfo.addColName(Column.VALIDATION_BANK2_VERSION);
		this.subsystemInfo.addColName(Column.VALIDATION_TRANSFER_MODE);

		// done initializing  
		SWDLValidateEvent msg = new SWDLValidateEvent(subsystemInfo, "Initialize", subsystemInfo.getOperationId());
		DiscriminatorCtrl.instance().addEvent(msg);
		SwdlLogger.debug(FILE,"SubsystemValidationManager: INNITIALIZE event sent out");
	
		// start up to the configured number of workers, one per device collection
		subsystemElements = this.subsystemInfo.retrieveElements();
		int workerNum;
		// For example, 5 non-empty collections and 2 configured workers give two initWorker calls;
		// the other three start one at a time as workers complete.
		for (workerNum = 0; workerNum < this.subsystemInfo.getSize() &&
		   workerNum < ApplParams.instance().getNumOfWorkers() ; workerNum++) 
		{
			initWorker();
		}
		SwdlLogger.debug(FILE,"SubsystemValidationManager: The number of running workers is " + workerNum);
		// If every collection was empty or no worker could start, no callback will come, so
		// completion is reported here.
		if(workers.isEmpty()) {
			DiscriminatorCtrl.instance().addEvent(new SWDLValidateEvent(null, "Update Complete", subsystemInfo.getOperationId()));
			SwdlLogger.info(FILE,"SubsystemValidationManager: UPDATE_COMPLETE message sent out.");
		}
	}

	/**
	 * Method used to split the SubsystemValidationInfo object into manageable portions for Workers
	 *
	 */
	private void initWorker()
	{
		// Returns after registering one started worker. A collection whose worker comes back null
		// is skipped and the next one tried, and an exhausted cursor starts nothing.
		while(subsystemElements.hasMoreElements())
		{
			DeviceCollection workingElement = (DeviceCollection)subsystemElements.nextElement();
			String workerId = workingElement.retrieveID();

			SwdlLogger.info(FILE,"SubsystemValidationManager: Worker with ID " + workerId + " and " + workingElement.getSize() + " devices being started.");
			// A collection with no devices is taken from the cursor without starting or
			// registering a worker, and the next collection is tried instead.
			if(workingElement.getSize() > 0) {
				SubsystemValidationWorker worker = SubsystemValidationWorker.startWorker(workerId, workingElement, subsystemInfo.retrieveColNames(), this);
				if(worker == null) {
					SwdlLogger.warn(FILE,"SubsystemValidationManager: Worker with ID " + workerId + " could not be started, failure being returned.");
				}
				else {
					workers.put(workerId, worker);
					return;
				}
			}
		}
	}

	@Override
	public synchronized void updateWorkerInfo(String sWworkerId, SubsystemValidationStatus showValStatus) 
	{
		SwdlLogger.debug(FILE,"SubsystemValidationManager: Worker " + sWworkerId + " has reported in status for device " + showValStatus.getDeviceId());
		// Each status goes out as its own Update event tagged with the operation ID.
		SWDLValidateEvent msg = new SWDLValidateEvent(showValStatus, "Update", subsystemInfo.getOperationId());
		DiscriminatorCtrl.instance().addEvent(msg);
		SwdlLogger.info(FILE,"SubsystemValidationManager: UPDATE event sent for worker " + sWworkerId + ", device: " + showValStatus.getDeviceId());
	}	

	@Override
	public synchronized void workerComplete(String sWworkerId) 
	{

		// Only a known worker frees a slot for the next collection; an unknown ID starts nothing
		// and just logs the current keys.
		if(workers.containsKey(sWworkerId))
		{
			workers.remove(sWworkerId);
			initWorker();
		}
		else {
			SwdlLogger.warn(FILE,"SubsystemValidationManager: ERROR, Unknown RSBuilder worker " + sWworkerId + " has reported in\n");
			SwdlLogger.warn(FILE,"SubsystemValidationManager: the workers hashtable has " + workers.size() + " elements.");
			Enumeration en = workers.keys();
			while(en.hasMoreElements()) {
				String elemID = (String)en.nextElement();
				SwdlLogger.debug(FILE,"SubsystemValidationManager: Key: " + elemID);
			}
		}

		if(workers.isEmpty()) 
		{
			SwdlLogger.debug(FILE,"SubsystemValidationManager: All workers have checked in and the validation is done\n");
			SWDLValidateEvent msg = new SWDLValidateEvent(null, "Update Complete", subsystemInfo.getOperationId());
			DiscriminatorCtrl.instance().addEvent(msg);
			SwdlLogger.info(FILE,"SubsystemValidationManager: UPDATE_COMPLETE message sent out.");
		}
		else {
			SwdlLogger.debug(FILE,"workers is not empty, contains: " + workers.size());
		}
	}


}
