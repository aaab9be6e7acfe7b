package swdl.Gui.Summary;

/**
 * A change of one row of the summary: the row of a connected system (site key or device IP, as
 * given by SWDLMode.getSystemIdentificator) or of a moduli generation.
 */
public abstract class SummaryEvent {

	protected final String systemKey;

	protected SummaryEvent(String systemKey) {
		this.systemKey = systemKey;
	}

	/**
	 * Applies the change to the summary; runs on the event dispatch thread.
	 */
	abstract void apply(SummaryAdapter summary);
}
