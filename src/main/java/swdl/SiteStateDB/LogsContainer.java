package swdl.SiteStateDB;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

    private final List<Line> lines = new ArrayList<Line>();

    /** Index in lines of the first message of the current operation */
    private int operationStart;

    private final List<Observer> observers = new ArrayList<Observer>();

    private static final class Observer {
        private final Predicate<ILogService.LogLevel> filter;
        private final ILogService service;

        private Observer(final Predicate<ILogService.LogLevel> filter, final ILogService service) {
            this.filter = filter;
            this.service = service;
        }
    }

    private static final class Line {
        private final long time = System.currentTimeMillis();
        private final ILogService.LogLevel level;
        private final String message;

        private Line(final ILogService.LogLevel level, final String message) {
            this.level = level;
            this.message = message;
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
            lines.add(new Line(level, message));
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
     * The messages logged from now on belong to a new operation.
     */
    public synchronized void startOperation() {
        operationStart = lines.size();
    }

    /**
     * A copy of the messages of the current operation (all of them before the first operation), in
     * the order they were logged, repeated ones included: each is keyed by its time of logging and
     * its text, with a count after the time when that pair repeats.
     */
    public synchronized Map<String, ILogService.LogLevel> getlogs() {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm:ss.SSS");
        Map<String, ILogService.LogLevel> logs = new LinkedHashMap<String, ILogService.LogLevel>();
        for (Line line : lines.subList(operationStart, lines.size())) {
            String time = format.format(new Date(line.time));
            String key = time + " " + line.message;
            for (int n = 2; logs.containsKey(key); n++) {
                key = time + " (" + n + ") " + line.message;
            }
            logs.put(key, line.level);
        }
        return logs;
    }
}
