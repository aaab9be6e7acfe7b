/*
 * Sets the operation type of a system's summary row, adding the row first when the system has
 * none, then redraws that row.
 */
package swdl.Gui.Summary;

/**
 * The operation type chosen for a system.
 */
public class ChangeOperationTypeEvent extends SummaryEvent {

	private final String operationType;

	public ChangeOperationTypeEvent(String systemKey, String operationType) {
		super(systemKey);
		this.operationType = operationType;
	}

	@Override
	void apply(SummaryAdapter summary) {
		SummaryAdapter.Row row = summary.row(systemKey);
		row.operationType = operationType;
		summary.changed(row);
	}
}
