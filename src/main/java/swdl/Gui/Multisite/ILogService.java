package swdl.Gui.Multisite;

/**
 * A receiver of the log messages of a site or single device (message box panes, console output).
 */
public interface ILogService {

	/**
	 * Level of a log message.
	 */
	public enum LogLevel {
		NORMAL, SUCCESS, WARN, ERROR
	}

	void logMessage(LogLevel logLevel, String message);
}
