// Stand-in for the patched SSH server's Windows Event Log writer. There is no Windows Event Log
// here, so each event goes to the log4j logger named after the event source.
package org.apache.sshd.common;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IABaselineEventWindowsEventLog {

    public enum LogLevel { INFO, WARNING }

    /** Name the events are reported under. */
    protected String _eventSource = IABaselineEventWindowsEventLog.class.getSimpleName();

    public void reportIABaselineEvent(LogLevel level, String message) {
        Logger logger = LogManager.getLogger(_eventSource);
        if (LogLevel.INFO == level) {
            logger.info(message);
        } else {
            logger.warn(message);
        }
    }
}
