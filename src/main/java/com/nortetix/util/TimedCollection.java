package com.nortetix.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

@SuppressWarnings({"unchecked"})
public abstract class TimedCollection<E> implements Collection<E> {

    private final static Logger log = Logger.getLogger(TimedCollection.class.getName());

    private final Collection delegate;
    // Insertion order lets the thread watch only the first entry. Re-adding an element updates its
    // time but keeps its old position, so its expiry can be delayed until the entries ahead of it
    // fire.
    private final LinkedHashMap<E, Long> triggers = new LinkedHashMap<E, Long>();
    private final long triggerTime;
    private final TriggerThread triggerThread;

    public TimedCollection(Collection delegate, long triggerTime) {
        this.delegate = delegate;
        this.triggerTime = triggerTime;
        triggerThread = new TriggerThread();
        // Each instance starts its own thread, which runs until it is interrupted. It is a daemon
        // thread, so it does not keep the virtual machine running.
        triggerThread.setDaemon(true);
        triggerThread.start();
    }

    public boolean add(E o) {
        boolean result = delegate.add(o);
        long newTrigger = System.currentTimeMillis() + triggerTime;
        synchronized (triggers) {
            triggers.put(o, newTrigger);
        }
        // Wakes the thread so it re-reads the first entry and recomputes its wait.
        triggersChanged();
        return result;
    }

    /**
     * This method is called whenever an object within the collection "expires", or is not removed from the collection
     * within a certain amount of time.  The order in which expired objects have this method called is guaranteed to
     * be in order that the objects are added.  However, due to the nature of a halting operation, if this method
     * takes a long time to process an object, it is possible that the next object will take longer than expected
     * to be processed as well.
     */
    public abstract void onTrigger(E element);

    public boolean remove(Object o) {
        boolean result = delegate.remove(o);
        synchronized (triggers) {
            // Only wakes the thread when a pending trigger was actually dropped.
            if (triggers.remove(o) != null)
                triggersChanged();
        }
        return result;
    }

    public boolean addAll(Collection<? extends E> c) {
        boolean result = delegate.addAll(c);
        // All elements of c share one trigger time.
        long newTrigger = System.currentTimeMillis() + triggerTime;
        synchronized (triggers) {
            for (E o : c) {
                triggers.put(o, newTrigger);
            }
        }
        triggersChanged();
        return result;
    }

    public boolean removeAll(Collection<?> c) {
        boolean result = delegate.removeAll(c);
        synchronized (triggers) {
            for (Object o : c) {
                triggers.remove(o);
            }
        }
        triggersChanged();
        return result;
    }

    public boolean retainAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    public void clear() {
        delegate.clear();
        synchronized (triggers) {
            triggers.clear();
        }
        triggersChanged();
    }

    private class TriggerThread extends Thread {

        public TriggerThread() {
            super("TimedCollection trigger thread");
        }

        public void run() {
            try {
                // The whole loop holds the triggers lock; wait() releases it. onTrigger runs with
                // the lock held, so add and remove on other threads block until it returns.
                synchronized (triggers) {
                    while (!Thread.currentThread().isInterrupted()) {
                        Iterator<Map.Entry<E, Long>> it = triggers.entrySet().iterator();
                        if (it.hasNext()) {
                            Map.Entry<E, Long> firstEntry = it.next();
                            long firstTrigger = firstEntry.getValue();
                            long timeToWait = firstTrigger - System.currentTimeMillis();
                            if (timeToWait > 0) {
                                triggers.wait(timeToWait);
                            } else {
                                // Fires before removal, so if onTrigger throws, the thread ends
                                // and the entry stays.
                                onTrigger(firstEntry.getKey());
                                triggers.remove(firstEntry.getKey());
                            }
                        } else {
                            triggers.wait();
                        }
                    }
                }
            } catch (InterruptedException e) {
                log.info("TimedCollection trigger thread was interrupted; exiting.");
            }
        }
    }

    private void triggersChanged() {
        synchronized (triggers) {
            triggers.notifyAll();
        }
    }

    public int size() {
        return delegate.size();
    }

    public boolean isEmpty() {
        return delegate.isEmpty();
    }

    public boolean contains(Object o) {
        return delegate.contains(o);
    }

    public Iterator iterator() {
        return delegate.iterator();
    }

    public Object[] toArray() {
        return delegate.toArray();
    }

    public Object[] toArray(Object[] a) {
        return delegate.toArray(a);
    }

    public boolean containsAll(Collection c) {
        return delegate.containsAll(c);
    }
}
