package swdl.SystemComponents;

/**
 * Why an API step failed: a code and the text the agent (or the manager) gave for it.
 */
public abstract class ApiReasonCode
{
	private final int reasonCodeValue;
	private String reasonErrorText;

	protected ApiReasonCode(int reasonCodeValue, String reasonErrorText)
	{
		this.reasonCodeValue = reasonCodeValue;
		this.reasonErrorText = reasonErrorText;
	}

	public int getReasonCodeValue()
	{
		return reasonCodeValue;
	}

	public String getReasonErrorText()
	{
		return reasonErrorText;
	}

	public void setReasonErrorText(String reasonErrorText)
	{
		this.reasonErrorText = reasonErrorText;
	}

	public String toString()
	{
		return reasonCodeValue + ": " + reasonErrorText;
	}
}
