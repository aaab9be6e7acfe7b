package swdl.Discriminator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.Predicate;

import swdl.Util.SwdlLogger;

/**
 * The status dispatcher: a single thread that takes the queued SWDLEvents in order and hands
 * each one to every registered callback whose filter accepts it, in the order the callbacks were
 * registered. SwdlBridge names and starts the thread; events queued before the start wait.
 */
public final class DiscriminatorCtrl extends Thread {

    private static final String FILE = "DiscriminatorCtrl";

    private static DiscriminatorCtrl instance = null;

    private final LinkedBlockingQueue<SWDLEvent> events = new LinkedBlockingQueue<SWDLEvent>();

    private final List<Registration> registrations = new CopyOnWriteArrayList<Registration>();

    private static final class Registration {
        private final Predicate<SWDLEvent> filter;
        private final DiscrStatusCbIF callback;
        private final Object userData;
        /**
         * Cleared on deregistration, so an event already being dispatched is not delivered after
         * deregisterStatusCb has returned.
         */
        private volatile boolean active = true;

        private Registration(final Predicate<SWDLEvent> filter, final DiscrStatusCbIF callback, final Object userData) {
            this.filter = filter;
            this.callback = callback;
            this.userData = userData;
        }
    }

    private DiscriminatorCtrl() {
        // The dispatcher must not keep the program alive once its other threads are done.
        setDaemon(true);
    }

    public static synchronized DiscriminatorCtrl instance() {
        if (null == instance) {
            instance = new DiscriminatorCtrl();
        }
        return instance;
    }

    /**
     * Queues the event; it is dispatched on this thread.
     */
    public void addEvent(final SWDLEvent event) {
        events.add(event);
    }

    /**
     * Logs the error and queues it as an "Error" event (status: the exception, additional
     * message: the error code and the exception's message).
     */
    public void addEventErr(final Throwable error, final int errorCode) {
        String message = "Error " + errorCode + ": " + error.getMessage();
        SwdlLogger.error(FILE, message, error);
        addEvent(new SWDLEvent("Error", error, message, null));
    }

    /**
     * The callback receives, with userData, each event the filter accepts. A callback registered
     * with several filters receives an event once per accepting filter.
     */
    public void registerStatusCb(final Predicate<SWDLEvent> filter, final DiscrStatusCbIF callback, final Object userData) {
        registrations.add(new Registration(filter, callback, userData));
        SwdlLogger.debug(FILE, "registered " + callback.name() + " with " + filter.getClass().getSimpleName());
    }

    /**
     * Removes every registration of the callback.
     */
    public void deregisterStatusCb(final DiscrStatusCbIF callback) {
        for (Registration registration : registrations) {
            if (registration.callback == callback) {
                // Waits for a delivery to this registration that is already under way.
                synchronized (registration) {
                    registration.active = false;
                }
                registrations.remove(registration);
            }
        }
        SwdlLogger.debug(FILE, "deregistered " + callback.name());
    }

    @Override
    public void run() {
        while (true) {
            SWDLEvent event;
            try {
                event = events.take();
            } catch (InterruptedException e) {
                SwdlLogger.warn(FILE, "dispatcher interrupted, stopping");
                return;
            }
            dispatch(event);
        }
    }

    private void dispatch(final SWDLEvent event) {
        for (Registration registration : registrations) {
            synchronized (registration) {
                if (registration.active && registration.filter.test(event)) {
                    // One failing callback must not stop the others or the dispatcher.
                    try {
                        registration.callback.statusCb(event, registration.userData);
                    } catch (RuntimeException e) {
                        SwdlLogger.error(FILE, registration.callback.name() + " failed on " + event, e);
                    }
                }
            }
        }
    }
}
