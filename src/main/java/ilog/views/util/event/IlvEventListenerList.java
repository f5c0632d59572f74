/*
 * Keeps event listeners in an ArrayList in the order they were added. Every access is synchronized
 * on this object, and getListeners iterates a snapshot copy, so listeners may add or remove during
 * a dispatch loop.
 */
package ilog.views.util.event;

import java.util.ArrayList;
import java.util.EventListener;
import java.util.Iterator;
import java.util.List;

/**
 * A list of event listeners, in the order they were added.
 */
public class IlvEventListenerList implements IlvEventListenerCollection {

    private List listeners = new ArrayList();

    public synchronized void addListener(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void removeListener(EventListener listener) {
        // List.remove drops only the first equal entry, so a listener added twice stays once.
        listeners.remove(listener);
    }

    public synchronized Iterator getListeners() {
        return new ArrayList(listeners).iterator();
    }
}
