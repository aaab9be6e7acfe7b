package swdl.SystemComponents;

/**
 * The agent refused to start a download because it is still in another download session. Its
 * code (-1) makes the API skip the finish step, which would close the other session.
 */
public class PreviousSwdlSession extends ApiReasonCode
{
	public PreviousSwdlSession(int reasonCodeValue, String reasonErrorText)
	{
		super(reasonCodeValue, reasonErrorText);
	}
}
