package swdl.SiteStateDB;

/**
 * State and progress value (0 to 100) of an operation or of one part of it (a LAN, a device, a
 * node of the progress tree). Instances are never changed; a new status replaces an old one.
 */
public class OperationStatus implements Comparable<OperationStatus> {

    /**
     * The states, declared from the lightest to the heaviest. compareTo follows this order, and
     * the progress tree shows the heaviest state of the children on their parent: UNDEFINED (the
     * reset value) never hides a child state, work still running outweighs finished work, and a
     * failure outweighs everything else, so it stays visible up to the root.
     */
    public enum State {
        UNDEFINED,
        NOT_STARTED,
        COMPLETED_SUCCESS,
        PARTIAL_SUCCESS,
        CANCELED,
        INPROGRESS_SUCCESS,
        COMPLETED_FAILURE,
        INPROGRESS_FAILURE
    }

    private final State state;
    private final int value;

    /**
     * The reset status: UNDEFINED at 0.
     */
    public OperationStatus() {
        this(State.UNDEFINED, 0);
    }

    public OperationStatus(final State state) {
        this(state, 0);
    }

    public OperationStatus(final State state, final int value) {
        this.state = state;
        this.value = value;
    }

    public State getState() {
        return state;
    }

    public int getValue() {
        return value;
    }

    /**
     * True while the operation still runs, whether it has met a failure or not.
     */
    public boolean isWorking() {
        return State.INPROGRESS_SUCCESS == state || State.INPROGRESS_FAILURE == state;
    }

    /**
     * Compares the states only (see State); the value plays no part.
     */
    @Override
    public int compareTo(final OperationStatus other) {
        return state.compareTo(other.state);
    }

    @Override
    public String toString() {
        return state + "[" + value + "]";
    }
}
