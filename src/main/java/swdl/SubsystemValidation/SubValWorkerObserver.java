package swdl.SubsystemValidation;

import java.util.concurrent.atomic.AtomicInteger;

import swdl.SubsystemValidation.column.Column;
import swdl.Util.SwdlLogger;

/**
 * Worker thread that polls its owner for requests and reports each device's column values back to
 * the worker.
 */
public class SubValWorkerObserver extends Thread {

	private static final String FILE = "SubValWorkerObserver.java";
	
	/**
	 * Milliseconds: at most 90 s idle before polling again when no request was pending.
	 */
	private static final int TIMEOUT = 90000;
	
	//thread status
	private volatile boolean endThread = false;
	
	//Owner worker
	private SubsystemValidationWorker worker;
	
	//observer identification
	private String observerID = "";
	
	//id creation
	private static AtomicInteger _idS = new AtomicInteger(0);
	
	/**
	 * Class construction
	 * @param owner The worker that created this observer thread.
	 * @param id Identifier used as the prefix of this observer's ID
	 */
	public SubValWorkerObserver(SubsystemValidationWorker owner, int id) {
		// ID format "<id-n>", e.g. "<3-7>". The process-wide counter keeps IDs unique even when
		// callers repeat an id.
		this.observerID = "<"+id+"-"+(_idS.incrementAndGet())+">";
		this.worker = owner;
		SwdlLogger.debug(FILE,"Observer with ID: " + this.observerID + " has been created.");
	}

	/**
	 * The thread run method
	 */
	public void run(){
		
		SwdlLogger.debug(FILE,"Start Observer: " + observerID);

		while(!endThread) {
			// Get the next pending request from the worker
			SubsystemValidationRequest req = worker.getRequest(observerID);
			
			//notify() or the TIMEOUT will wake this object up,
			//perhaps we'll have a request to check. 
			if(req == null) {
				synchronized(this) {
					try{
						this.wait(TIMEOUT);
					}catch(InterruptedException ie){
						// An interrupt is only logged and polling continues; only stopObserver
						// ends the loop.
						SwdlLogger.error(FILE, "run - Exception: " + ie);
					}
				}
				continue;
			}
			
			// Get the version info
			getVersion(req.attrValue, req.requestId);
		}
		SwdlLogger.debug(FILE,"Stop Observer: "  + observerID);
	}
	
	/**
	 * Stop the thread 
	 */
	public void stopObserver()
	{
		//flag used to halt the thread
		endThread = true;
	
	}
	
	
	public void getVersion(String[] attrValue, int reqId) 
	{
		// get result
		SwdlLogger.info(FILE,"Observer " + observerID + " - getVersion: " + reqId);
		DeviceToContact device = worker.getDeviceToContact(reqId);
		if (device != null) {
			SubsystemValidationStatus status = new SubsystemValidationStatus(device.retrieveID());
			// The address goes in first, so a column handler that returns IP_ADDRESS overwrites
			// it.
			status.put(Column.IP_ADDRESS, device.retrieveIP());
			// Columns are visited in enum order, limited to those the worker was asked to fill.
			for (Column col : Column.values()) {
				if (worker.getColNames().contains(col)) {
					status.putAll(col.getColumnHandler().findValueForColumn(device, attrValue));
				}
			}
			worker.updateWorker(status, reqId);
		} else {
			// An unknown request id is logged, and nothing is reported for it.
			SwdlLogger.error(FILE,"Observer " + observerID + " - getVersion: no such device id: " + reqId);
		}
	}
}
