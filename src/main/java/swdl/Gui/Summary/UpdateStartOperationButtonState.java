package swdl.Gui.Summary;

/**
 * Whether the system's Start Operation may be used from the summary.
 */
public class UpdateStartOperationButtonState extends SummaryEvent {

	private final Boolean enabled;

	public UpdateStartOperationButtonState(String systemKey, Boolean enabled) {
		super(systemKey);
		this.enabled = enabled;
	}

	@Override
	void apply(SummaryAdapter summary) {
		SummaryAdapter.Row row = summary.row(systemKey);
		row.startEnabled = enabled.booleanValue();
		summary.changed(row);
	}
}
