/*
 * Callbacks through which validation workers report device status and completion.
 */
package swdl.SubsystemValidation;

public interface SubsystemManagerCallbackIF { 
	
	public void updateWorkerInfo(String sWworkerId, SubsystemValidationStatus showValStatus);

	public void workerComplete(String workerId);
}
