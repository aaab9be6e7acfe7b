/*
 * Checks that DiscriminatorCtrl's dispatcher thread delivers each queued event only to the
 * callbacks whose filter accepts it, and stops delivering to a callback once it is deregistered.
 * drain waits for a marker event, so the assertions see every earlier delivery.
 */
package swdl.Discriminator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class DiscriminatorCtrlTest {

    private static class Recorder implements DiscrStatusCbIF {
        /**
         * Callbacks run on the dispatcher thread while the test reads the list, so the list must
         * be thread-safe.
         */
        final List<String> received = new CopyOnWriteArrayList<String>();
        public void statusCb(SWDLEvent event, Object userData) { received.add(event.getAdditionalMsg()); }
        public String name() { return "Recorder"; }
    }

    /** Queues a marker event and waits until the dispatcher reaches it, so all earlier events are delivered. */
    private static void drain(DiscriminatorCtrl ctrl) throws InterruptedException {
        final CountDownLatch reached = new CountDownLatch(1);
        DiscrStatusCbIF marker = new DiscrStatusCbIF() {
            public void statusCb(SWDLEvent event, Object userData) { reached.countDown(); }
            public String name() { return "marker"; }
        };
        // The filter accepts only the marker's id, so no other event reaches the latch.
        ctrl.registerStatusCb(event -> "marker".equals(event.getId()), marker, null);
        ctrl.addEvent(new SWDLEvent("marker", null, null, null));
        assertTrue(reached.await(5, TimeUnit.SECONDS));
        ctrl.deregisterStatusCb(marker);
    }

    @Test
    public void deliversOnlyAcceptedEventsUntilDeregistered() throws Exception {
        DiscriminatorCtrl ctrl = DiscriminatorCtrl.instance();
        // instance() is shared across tests, and a thread can only be started once, so it is
        // started only while it is still new.
        if (Thread.State.NEW == ctrl.getState()) {
            ctrl.start();
        }
        Recorder validation = new Recorder();
        Recorder files = new Recorder();
        ctrl.registerStatusCb(new DiscrValidate(), validation, null);
        ctrl.registerStatusCb(new DiscrFileManager(), files, null);

        ctrl.addEvent(new SWDLValidateEvent(null, "Update", 7));
        ctrl.addEvent(new SWDLFileManagerEvent(null, "Changed"));
        // Neither filter accepts a selection event, so no recorder records it.
        ctrl.addEvent(new SWDLSelectionEvent(null, "Browse"));
        drain(ctrl);
        assertEquals(List.of("Update"), validation.received);
        assertEquals(List.of("Changed"), files.received);

        // Events queued after this point must reach only the file manager recorder.
        ctrl.deregisterStatusCb(validation);
        ctrl.addEvent(new SWDLValidateEvent(null, "Update Complete", 7));
        ctrl.addEvent(new SWDLFileManagerEvent(null, "Changed again"));
        drain(ctrl);
        assertEquals(List.of("Update"), validation.received);
        assertEquals(List.of("Changed", "Changed again"), files.received);
        // Deregistering leaves the shared dispatcher without this test's callbacks.
        ctrl.deregisterStatusCb(files);
    }
}
