/*
 * Checks that PnmEventDistributor hands events to a PnmActiveObject one at a time and in the order
 * they were generated. It also checks that every event arrives on one thread that is not the
 * caller's. Each event adds its name to a shared list and counts down a latch, and the target
 * records which thread delivered it.
 */
package pnm.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class PnmActiveObjectTest
{
    private static final int EVENTS = 200;

    @Test
    public void deliversEventsInOrderOnItsOwnThread() throws Exception
    {
        final List<String> received = Collections.synchronizedList(new ArrayList<String>());
        final List<Thread> threads = Collections.synchronizedList(new ArrayList<Thread>());
        // The latch counts only the 200 numbered events, because the "x" event is sent to a null
        // destination and must never arrive.
        final CountDownLatch done = new CountDownLatch(EVENTS);
        PnmActiveObject target = new PnmActiveObject()
        {
            @Override
            public void receiveEvent(PnmEvent event)
            {
                threads.add(Thread.currentThread());
                event.handleEvent();
            }

            @Override
            protected void setState(String state, Object[] args)
            {
            }
        };

        // A null event or destination is dropped without failing.
        PnmEventDistributor.generateEvent(null, target);
        PnmEventDistributor.generateEvent(event("x", received, done), null);
        for (int i = 0; i < EVENTS; i++)
        {
            PnmEventDistributor.generateEvent(event("e" + i, received, done), target);
        }

        // Delivery is asynchronous, so the checks first wait for all 200 countdowns, for at most
        // ten seconds.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        for (int i = 0; i < EVENTS; i++)
        {
            assertEquals("e" + i, received.get(i));
        }
        // If the "x" event had been delivered, the size would be 201.
        assertEquals(EVENTS, received.size());
        // A single distinct thread means that every event went through the same delivery thread.
        assertEquals(1, new java.util.HashSet<Thread>(threads).size());
        assertNotEquals(Thread.currentThread(), threads.get(0));
    }

    private static PnmEvent event(String name, final List<String> received, final CountDownLatch done)
    {
        return new PnmEvent(name, null)
        {
            @Override
            public void handleEvent()
            {
                received.add(getEventName());
                done.countDown();
            }
        };
    }
}
