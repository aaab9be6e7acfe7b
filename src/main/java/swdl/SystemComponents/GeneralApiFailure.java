package swdl.SystemComponents;

/**
 * A failed API step; the text says why.
 */
public class GeneralApiFailure extends ApiReasonCode
{
	public static final int GENERAL_API_FAILURE = 0;

	public GeneralApiFailure()
	{
		super(GENERAL_API_FAILURE, "");
	}
}
