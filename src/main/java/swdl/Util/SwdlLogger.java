package swdl.Util;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Static logging facade over log4j. Every call names its source (usually the file or class
 * name), which becomes the logger name. Messages below the level set by setLoggerLevel are
 * dropped here, so the level holds even when the log4j configuration is reloaded.
 */
public final class SwdlLogger
{
    /** Audit level that maps to DEBUG (BottomBarPanel's debug level). */
    private static final int DEBUG_AUDIT_LEVEL = 15;
    private static final int INFO_AUDIT_LEVEL = 10;
    private static final int WARN_AUDIT_LEVEL = 5;
    private static final int ERROR_AUDIT_LEVEL = 1;

    private static volatile Level loggerLevel = Level.INFO;

    private SwdlLogger()
    {
    }

    /**
     * Maps an audit level to a log level and makes it the current one: 15 and above DEBUG, 10 to
     * 14 INFO, 5 to 9 WARN, 1 to 4 ERROR, below 1 FATAL.
     *
     * @param auditLevel the audit level
     * @return the log level now in effect
     */
    public static Level setLoggerLevel(int auditLevel)
    {
        Level level;
        if (auditLevel >= DEBUG_AUDIT_LEVEL)
            level = Level.DEBUG;
        else if (auditLevel >= INFO_AUDIT_LEVEL)
            level = Level.INFO;
        else if (auditLevel >= WARN_AUDIT_LEVEL)
            level = Level.WARN;
        else if (auditLevel >= ERROR_AUDIT_LEVEL)
            level = Level.ERROR;
        else
            level = Level.FATAL;
        loggerLevel = level;
        return level;
    }

    /**
     * @return the log level now in effect
     */
    public static Level getLoggerLevel()
    {
        return loggerLevel;
    }

    private static void log(Level level, String file, String msg, Throwable t)
    {
        if (level.isGreaterOrEqual(loggerLevel))
        {
            Logger.getLogger(file == null ? "SWDL" : file).log(level, msg, t);
        }
    }

    public static void debug(String file, String msg)
    {
        log(Level.DEBUG, file, msg, null);
    }

    public static void info(String file, String msg)
    {
        log(Level.INFO, file, msg, null);
    }

    public static void warn(String file, String msg)
    {
        log(Level.WARN, file, msg, null);
    }

    public static void error(String file, String msg)
    {
        log(Level.ERROR, file, msg, null);
    }

    public static void error(String file, String msg, Throwable t)
    {
        log(Level.ERROR, file, msg, t);
    }

    public static void fatal(String file, String msg)
    {
        log(Level.FATAL, file, msg, null);
    }

    /**
     * Logs an unrecoverable error with its code. It does not end the program: the callers carry on
     * after it.
     *
     * @param code error code (see SwdlConstants)
     * @param file source of the message
     * @param msg  the message
     */
    public static void panic(int code, String file, String msg)
    {
        log(Level.FATAL, file, "PANIC (code " + code + "): " + msg, null);
    }
}
