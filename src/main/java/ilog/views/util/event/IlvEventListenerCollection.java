package ilog.views.util.event;

import java.util.EventListener;
import java.util.Iterator;

/**
 * A collection of event listeners.
 */
public interface IlvEventListenerCollection {

    /**
     * Adds a listener.
     */
    void addListener(EventListener listener);

    /**
     * Removes a listener.
     */
    void removeListener(EventListener listener);

    /**
     * Returns an iterator over a copy of the listeners, so that listeners may be added or removed
     * while it is used.
     */
    Iterator getListeners();
}
