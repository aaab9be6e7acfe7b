package swdl.Util;

/**
 * Log of the software depot and its file manager. Entries go to the main log under the source
 * "SWDLLog", prefixed with the class of the object that wrote them, if given.
 */
public final class SWDLLog
{
    /** Line separator used inside multi-line depot messages. */
    public static final String LINESEP = System.lineSeparator();

    private static final String FILE = "SWDLLog";

    private SWDLLog()
    {
    }

    public static void log(String msg)
    {
        SwdlLogger.info(FILE, msg);
    }

    public static void log(Object source, String msg)
    {
        SwdlLogger.info(FILE, prefix(source) + msg);
    }

    public static void logError(String msg)
    {
        SwdlLogger.error(FILE, msg);
    }

    public static void logError(Object source, String msg)
    {
        SwdlLogger.error(FILE, prefix(source) + msg);
    }

    private static String prefix(Object source)
    {
        return (source == null) ? "" : source.getClass().getSimpleName() + ": ";
    }
}
