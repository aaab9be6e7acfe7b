/*
 * Sets the system's information to "Operation started", adding its row if it has none, and redraws
 * it.
 */
package swdl.Gui.Summary;

/**
 * An operation started on a system.
 */
public class OperationStartedEvent extends SummaryEvent {

	public OperationStartedEvent(String systemKey) {
		super(systemKey);
	}

	@Override
	void apply(SummaryAdapter summary) {
		SummaryAdapter.Row row = summary.row(systemKey);
		row.information = "Operation started";
		summary.changed(row);
	}
}
