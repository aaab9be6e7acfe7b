package swdl.SiteStateDB;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import swdl.Gui.Multisite.ILogService;

/**
 * The log messages of one system (a site or a single device), with their levels, and the
 * observers (message panes, console printing) that show them.
 */
public class LogsContainer {

    private final Map<String, ILogService.LogLevel> logs = new LinkedHashMap<String, ILogService.LogLevel>();

    private final List<Observer> observers = new ArrayList<Observer>();

    private static final class Observer {
        private final Predicate<ILogService.LogLevel> filter;
        private final ILogService service;

        private Observer(final Predicate<ILogService.LogLevel> filter, final ILogService service) {
            this.filter = filter;
            this.service = service;
        }
    }

    /**
     * Stores the message and passes it to every observer whose filter accepts its level. The
     * observers are called outside the lock, so one that waits for the GUI thread cannot block
     * other writers.
     */
    public void logMessage(final ILogService.LogLevel level, final String message) {
        List<Observer> current;
        synchronized (this) {
            logs.put(message, level);
            current = new ArrayList<Observer>(observers);
        }
        for (Observer observer : current) {
            if (observer.filter.test(level)) {
                observer.service.logMessage(level, message);
            }
        }
    }

    /**
     * The observer gets the messages logged from now on whose level the filter accepts.
     */
    public synchronized void register(final Predicate<ILogService.LogLevel> filter, final ILogService observer) {
        observers.add(new Observer(filter, observer));
    }

    /**
     * A copy of the messages in the order they were first logged; a repeated message keeps its
     * first place and its latest level.
     */
    public synchronized Map<String, ILogService.LogLevel> getlogs() {
        return new LinkedHashMap<String, ILogService.LogLevel>(logs);
    }
}
