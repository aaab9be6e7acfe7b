package swdl.Util;

/**
 * Text of the error a device reports about its last software download (its error code and error
 * text objects).
 */
public final class SwdlErrorCodes
{
    private SwdlErrorCodes()
    {
    }

    /**
     * @param errorCode the device's error code; 0 means no error
     * @param text      the device's error text, or null when it sent none
     * @return the cause shown in the errors window
     */
    public static String buildCause(int errorCode, String text)
    {
        if (errorCode == 0)
            return (text == null) ? "No error" : "No error: " + text;
        if (text == null)
            return "Error 0x" + Integer.toHexString(errorCode) + " (no description from the device)";
        return text;
    }
}
