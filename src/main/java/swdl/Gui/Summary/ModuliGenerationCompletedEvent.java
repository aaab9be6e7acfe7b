/*
 * Records the end of an SSH moduli generation on its summary row: the operation id, a progress of
 * 100 in the success or failure state, and the duration in the information text.
 */
package swdl.Gui.Summary;

import swdl.SiteStateDB.OperationStatus;

/**
 * An SSH moduli generation ended, after the given seconds, with or without success.
 */
public class ModuliGenerationCompletedEvent extends SummaryEvent {

	private final String operationId;
	private final Long seconds;
	private final boolean success;

	public ModuliGenerationCompletedEvent(String name, String operationId, Long seconds, boolean success) {
		super(name);
		this.operationId = operationId;
		this.seconds = seconds;
		this.success = success;
	}

	@Override
	void apply(SummaryAdapter summary) {
		SummaryAdapter.Row row = summary.row(systemKey);
		row.operationId = operationId;
		row.progress = new OperationStatus(success ? OperationStatus.State.COMPLETED_SUCCESS
				: OperationStatus.State.COMPLETED_FAILURE, 100);
		// seconds is a Long, so a null value shows as "null s" in the text.
		row.information = "Moduli generation " + (success ? "completed" : "failed") + " in " + seconds + " s";
		summary.changed(row);
	}
}
