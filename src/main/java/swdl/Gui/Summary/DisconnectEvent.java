/*
 * Removes the system's row from the summary; nothing happens when no row has that key.
 */
package swdl.Gui.Summary;

/**
 * A system is disconnected: its row goes.
 */
public class DisconnectEvent extends SummaryEvent {

	/**
	 * Used only by toString, for logging the event.
	 */
	private final String operationId;

	public DisconnectEvent(String systemKey, String operationId) {
		super(systemKey);
		this.operationId = operationId;
	}

	@Override
	void apply(SummaryAdapter summary) {
		summary.remove(systemKey);
	}

	@Override
	public String toString() {
		return "Disconnect of " + systemKey + ", operation " + operationId;
	}
}
