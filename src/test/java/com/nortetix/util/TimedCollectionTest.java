/*
 * Checks that TimedCollection calls onTrigger for each element once its trigger time has passed,
 * in the order the elements were added, and skips removed elements. The anonymous subclass in
 * collection puts each triggered element on a blocking queue and notes the first trigger time.
 * Tests poll that queue with timeouts, because onTrigger runs on a background thread. A last test
 * looks for that thread by name and checks it is a daemon.
 */
package com.nortetix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

public class TimedCollectionTest {
    /**
     * A blocking queue lets the test wait for triggers that arrive on another thread.
     */
    private final BlockingQueue<String> triggered = new LinkedBlockingQueue<String>();
    /**
     * Written by the trigger thread and read by the test, so it is volatile; 0 means nothing has
     * fired yet.
     */
    private volatile long firstTriggerTime;

    private TimedCollection<String> collection(long triggerTime) {
        return new TimedCollection<String>(new ArrayList<String>(), triggerTime) {
            @Override
            public void onTrigger(String element) {
                if (firstTriggerTime == 0) {
                    firstTriggerTime = System.currentTimeMillis();
                }
                triggered.add(element);
            }
        };
    }

    @Test
    public void triggersElementsInOrderAddedOnceTheirTimePasses() throws InterruptedException {
        TimedCollection<String> timed = collection(300);
        long start = System.currentTimeMillis();
        timed.add("a");
        timed.add("b");
        timed.add("c");
        assertEquals(3, timed.size());
        assertEquals("a", triggered.poll(5, TimeUnit.SECONDS));
        // The first element fires no sooner than 300 ms after it was added.
        assertTrue(firstTriggerTime - start >= 300);
        assertEquals("b", triggered.poll(5, TimeUnit.SECONDS));
        assertEquals("c", triggered.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void removedElementIsNotTriggered() throws InterruptedException {
        TimedCollection<String> timed = collection(200);
        timed.add("x");
        timed.add("y");
        timed.remove("x");
        assertEquals(1, timed.size());
        assertEquals("y", triggered.poll(5, TimeUnit.SECONDS));
        // "x" must still not fire 400 ms after "y", which is well past its own 200 ms.
        assertNull(triggered.poll(400, TimeUnit.MILLISECONDS));
    }

    @Test
    public void triggerThreadDoesNotKeepTheVirtualMachineRunning() {
        collection(200);
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("TimedCollection trigger thread")) {
                assertTrue(thread.isDaemon());
            }
        }
    }
}
