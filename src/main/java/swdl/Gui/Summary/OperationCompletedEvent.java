package swdl.Gui.Summary;

import java.util.List;

/**
 * An operation ended on a system: the final text, the operation id, the operation's summary and
 * the time it took (seconds; two values when the install had its own interval).
 */
public class OperationCompletedEvent extends SummaryEvent {

	private final String text;
	private final String operationId;
	private final String operationSummary;
	private final List<Long> seconds;

	public OperationCompletedEvent(String systemKey, String text, String operationId, String operationSummary,
			List<Long> seconds) {
		super(systemKey);
		this.text = text;
		this.operationId = operationId;
		this.operationSummary = operationSummary;
		this.seconds = seconds;
	}

	@Override
	void apply(SummaryAdapter summary) {
		SummaryAdapter.Row row = summary.row(systemKey);
		row.operationId = operationId;
		row.information = text + " " + seconds + " s. " + operationSummary.trim().replace("\n", "; ");
		summary.changed(row);
	}
}
