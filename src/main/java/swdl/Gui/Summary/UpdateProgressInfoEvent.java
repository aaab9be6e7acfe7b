package swdl.Gui.Summary;

/**
 * New information text for a system (for example "Transfer suspended...").
 */
public class UpdateProgressInfoEvent extends SummaryEvent {

	private final String information;

	public UpdateProgressInfoEvent(String systemKey, String information) {
		super(systemKey);
		this.information = information;
	}

	@Override
	void apply(SummaryAdapter summary) {
		SummaryAdapter.Row row = summary.row(systemKey);
		row.information = information;
		summary.changed(row);
	}
}
