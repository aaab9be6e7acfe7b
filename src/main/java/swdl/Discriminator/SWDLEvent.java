package swdl.Discriminator;

/**
 * A status event passed through the DiscriminatorCtrl to the callbacks whose filter accepts it.
 * The id names the kind of event (the filters select on it), the additional message says what
 * happened, the status carries the data, and the operation id, when not null, names the
 * operation the event belongs to.
 */
public class SWDLEvent {

    private final String id;
    private final Object status;
    private final String additionalMsg;
    private final Integer operationId;

    public SWDLEvent(final String id, final Object status, final String additionalMsg, final Integer operationId) {
        this.id = id;
        this.status = status;
        this.additionalMsg = additionalMsg;
        this.operationId = operationId;
    }

    public String getId() {
        return id;
    }

    public Object getStatus() {
        return status;
    }

    public String getAdditionalMsg() {
        return additionalMsg;
    }

    public Integer getOperationId() {
        return operationId;
    }

    @Override
    public String toString() {
        return id + "[" + additionalMsg + ", operation " + operationId + "]";
    }
}
