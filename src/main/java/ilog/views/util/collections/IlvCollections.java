package ilog.views.util.collections;

import java.util.Collections;
import java.util.Iterator;

/**
 * Collection utilities.
 */
public class IlvCollections {

    /**
     * Returns an iterator over nothing.
     */
    public static Iterator emptyIterator() {
        return Collections.EMPTY_LIST.iterator();
    }

    /**
     * Returns an iterator over the elements of the given iterator that cannot remove them.
     */
    public static Iterator unmodifiableIterator(final Iterator it) {
        return new Iterator() {
            public boolean hasNext() {
                return it.hasNext();
            }

            public Object next() {
                return it.next();
            }
        };
    }
}
