/*
 * Copies the latest progress of an SSH moduli generation, with its operation id, into the system's
 * summary row, creating the row when needed.
 */
package swdl.Gui.Summary;

import swdl.SiteStateDB.OperationStatus;

/**
 * The progress of an SSH moduli generation.
 */
public class ModuliGenerationUpdateProgressEvent extends SummaryEvent {

	private final String operationId;
	private final OperationStatus progress;

	public ModuliGenerationUpdateProgressEvent(String name, String operationId, OperationStatus progress) {
		super(name);
		this.operationId = operationId;
		this.progress = progress;
	}

	@Override
	void apply(SummaryAdapter summary) {
		SummaryAdapter.Row row = summary.row(systemKey);
		row.operationId = operationId;
		row.progress = progress;
		summary.changed(row);
	}
}
