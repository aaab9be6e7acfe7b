/*
 * Stores a system's new operation progress in its summary row, then tells the summary that this
 * row changed.
 */
package swdl.Gui.Summary;

import swdl.SiteStateDB.OperationStatus;

/**
 * The progress of a system's operation.
 */
public class UpdateProgressValueEvent extends SummaryEvent {

	private final OperationStatus progress;

	public UpdateProgressValueEvent(String systemKey, OperationStatus progress) {
		super(systemKey);
		this.progress = progress;
	}

	@Override
	void apply(SummaryAdapter summary) {
		SummaryAdapter.Row row = summary.row(systemKey);
		row.progress = progress;
		// Comes after the field is set, so the summary learns of the row only once it holds the
		// new progress.
		summary.changed(row);
	}
}
