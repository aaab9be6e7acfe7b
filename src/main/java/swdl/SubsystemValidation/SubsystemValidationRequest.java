package swdl.SubsystemValidation;

/**
 * One answered validation GET, queued by SubsystemValidationWorker.requestComplete until a
 * SubValWorkerObserver takes it. The observer reads the two public fields directly; the OIDs are
 * not kept, the values come in the order they were asked for.
 */
public class SubsystemValidationRequest {

	/** the values of the answer, one per OID */
	public String[] attrValue;

	/** the PnmSnmp request id, which keys the device in the worker */
	public int requestId;

	public SubsystemValidationRequest(String[] oids, String[] values, int reqId) {
		this.attrValue = values;
		this.requestId = reqId;
	}
}
