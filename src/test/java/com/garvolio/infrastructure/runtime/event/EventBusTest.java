/*
 * Registers receivers on two event types and posts events to check that a receiver hears only its
 * own type, on a thread other than the test's, once even when registered twice, and not after it
 * is unregistered. A blocking queue and a latch, both waited on with timeouts, let the test thread
 * wait for the dispatch thread.
 */
package com.garvolio.infrastructure.runtime.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    @Test
    public void postedEventReachesReceiversOfItsTypeOnTheDispatchThreadUntilUnregistered() throws Exception {
        final LinkedBlockingQueue<Object> got = new LinkedBlockingQueue<>();
        final Thread[] on = new Thread[1];
        EventReceiver<String> receiver = (type, data) -> {
            on[0] = Thread.currentThread();
            got.add(type + ":" + data);
            return 0;
        };
        final CountDownLatch other = new CountDownLatch(1);
        EventReceiver<String> otherType = (type, data) -> {
            other.countDown();
            return 0;
        };
        EventBus bus = EventBus.getInstance();
        bus.register(7001, receiver);
        // The same receiver is registered twice; the empty queue checked after the first delivery
        // shows it was called only once.
        bus.register(7001, receiver);
        bus.register(7002, otherType);

        bus.post(7001, "joined");
        assertEquals("7001:joined", got.poll(5, TimeUnit.SECONDS));
        // on[0] is written before the add to got, and taking from the queue makes that write
        // visible here.
        assertNotSame(Thread.currentThread(), on[0]);
        // Waiting 200 ms without a count-down shows that the type 7002 receiver was not called for
        // a 7001 post.
        assertFalse(other.await(200, TimeUnit.MILLISECONDS));
        assertTrue(got.isEmpty());

        bus.unregister(receiver);
        bus.post(7001, "left");
        bus.post(7002, "other");
        // Type 7002 is posted after the 7001 post, and the 200 ms poll then shows that the
        // unregistered receiver got nothing.
        assertTrue(other.await(5, TimeUnit.SECONDS));
        assertEquals(null, got.poll(200, TimeUnit.MILLISECONDS));
    }
}
