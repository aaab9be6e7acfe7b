/*
 * Starts a fresh summary row for a new SSH moduli generation.
 */
package swdl.Gui.Summary;

/**
 * An SSH moduli generation started; it replaces the row of the previous one.
 */
public class ModuliGenerationStartedEvent extends SummaryEvent {

	private final String operationId;
	private final String previousName;

	public ModuliGenerationStartedEvent(String name, String operationId, String previousName) {
		super(name);
		this.operationId = operationId;
		this.previousName = previousName;
	}

	@Override
	void apply(SummaryAdapter summary) {
		// The previous row goes before the lookup; when both names are equal, the row is dropped
		// and re-added empty at the end.
		summary.remove(previousName);
		SummaryAdapter.Row row = summary.row(systemKey);
		row.operationId = operationId;
		row.operationType = "SSH Moduli Generation";
		row.information = "Moduli generation started";
		summary.changed(row);
	}
}
