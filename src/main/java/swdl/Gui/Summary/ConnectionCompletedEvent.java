package swdl.Gui.Summary;

/**
 * A system is connected: its operation id, how long the connect took (seconds), its result and
 * the Start Operation button of its tab.
 */
public class ConnectionCompletedEvent extends SummaryEvent {

	private final String operationId;
	private final String seconds;
	private final String result;
	private final Object startOperationButton;

	public ConnectionCompletedEvent(String systemKey, String operationId, String seconds, String result,
			Object startOperationButton) {
		super(systemKey);
		this.operationId = operationId;
		this.seconds = seconds;
		this.result = result;
		this.startOperationButton = startOperationButton;
	}

	@Override
	void apply(SummaryAdapter summary) {
		SummaryAdapter.Row row = summary.row(systemKey);
		row.operationId = operationId;
		row.connection = result + " (" + seconds + " s)";
		row.startButton = startOperationButton;
		row.information = "Connected";
		summary.changed(row);
	}
}
