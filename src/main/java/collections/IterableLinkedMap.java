/*
 * Stores key-value entries in insertion order as a doubly linked list of Node2 entries and allows
 * iteration while entries are removed. Every iterator handed out is registered in a weak-keyed
 * map, and remove() notifies each live one so its cursors move off the node. Lookup scans from
 * head, so put and remove are linear unless a subclass overrides findNode. put never replaces a
 * value: an existing key keeps its entry.
 */
package collections;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class IterableLinkedMap<K, V> implements Iterable<Map.Entry<K, V>> {
    /**
     * Keys are held weakly, so iterators the caller has dropped leave this map and stop receiving
     * removal callbacks.
     */
    private WeakHashMap<IterableLinkedMap.Removable<K, V>, Boolean> iterators = new WeakHashMap();
    private IterableLinkedMap.Node2<K, V> tail;
    private int size = 0;
    /**
     * Null whenever size is 0, as is tail; removing the only node clears both.
     */
    IterableLinkedMap.Node2<K, V> head;

    protected IterableLinkedMap.Node2<K, V> findNode(K key) {
        // Calls equals on each stored key, from head onward, and returns the first match; null
        // when nothing matches.
        for (Node2<K, V> node2 = head; node2 != null; node2 = node2.next) {
            if (node2.key.equals(key)) {
                return node2;
            }
        }

        return null;
    }

    /**
     * Appends at the tail and bumps size without checking for an existing key, so callers such as
     * put look the key up first.
     */
    protected Node2<K, V> pushNode(K key, V value) {
        IterableLinkedMap.Node2 node = new IterableLinkedMap.Node2(key, value);
        ++this.size;
        if (this.tail == null) {
            this.head = node;
        } else {
            this.tail.next = node;
            node.prev = this.tail;
        }

        this.tail = node;
        return node;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof IterableLinkedMap)) {
            return false;
        } else {
            IterableLinkedMap map = (IterableLinkedMap) obj;
            if (size() != map.size()) {
                return false;
            } else {
                Iterator i = this.iterator();
                Iterator otherIterator = map.iterator();

                while (true) {
                    if (i.hasNext() && otherIterator.hasNext()) {
                        Map.Entry current = (Map.Entry) i.next();
                        Object other = otherIterator.next();
                        // Passes only when both entries are null or the first equals the second,
                        // so equality depends on order: [a=1, b=2] differs from [b=2, a=1].
                        if ((current != null || other == null) && (current == null || current.equals(other))) {
                            continue;
                        }

                        return false;
                    }

                    // Reached once either side runs out; true only if both ran out together.
                    return !i.hasNext() && !otherIterator.hasNext();
                }
            }
        }
    }

    @Override
    public Iterator<Map.Entry<K, V>> iterator() {
        // Walks head to tail but stops at the tail captured now, so nodes appended later are not
        // visited.
        IterableLinkedMap.AscendingIterator iterator = new IterableLinkedMap.AscendingIterator(this.head, this.tail);
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    @Override
    public int hashCode() {
        int h = 0;
        for (Map.Entry<K, V> entry : this) {
            h += entry.hashCode();
        }

        return h;
    }

    public IterableLinkedMap<K, V>.ForwardIterator ascendingWithRemoval() {
        // Unlike the fixed-range iterators, this one follows next links live, so it also reaches
        // entries appended after it was created.
        IterableLinkedMap.ForwardIterator iterator = new IterableLinkedMap.ForwardIterator();
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public Iterator<Map.Entry<K, V>> descendingIterator() {
        // Walks tail to head, ending at the head captured now.
        IterableLinkedMap.DescendingIterator<K, V> iterator = new IterableLinkedMap.DescendingIterator<>(this.tail, this.head);
        this.iterators.put(iterator, Boolean.FALSE);
        return iterator;
    }

    public int size() {
        return this.size;
    }

    public Map.Entry<K, V> eldest() {
        return head;
    }

    public Map.Entry<K, V> newest() {
        return tail;
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("[");
        Iterator<Map.Entry<K, V>> iterator = iterator();

        while (iterator.hasNext()) {
            // Entries render as key=value, so a map holding a→1 and b→2 prints [a=1, b=2].
            b.append(iterator.next().toString());
            if (iterator.hasNext()) {
                b.append(", ");
            }
        }

        b.append("]");
        return b.toString();
    }

    public V put(K key, V value) {
        // An existing key keeps its old value and position; the call returns that value and stores
        // nothing. A new key is appended and null is returned.
        V val = null;
        Node2<K, V> node2 = this.findNode(key);
        if (node2 != null) {
            val = node2.value;
        } else {
            this.pushNode(key, value);
        }

        return val;
    }

    public V remove(K key) {
        Node2<K, V> node2 = this.findNode(key);
        // A missing key returns null and leaves size and iterators untouched.
        if (node2 == null) {
            return null;
        } else {
            --this.size;
            // Let live iterators step past the node before it is unlinked
            if (!this.iterators.isEmpty()) {
                Iterator listeners = this.iterators.keySet().iterator();

                while (listeners.hasNext()) {
                    Removable<K, V> removable = (Removable) listeners.next();
                    removable.onNodeRemoved(node2);
                }
            }

            // With no prev the node was head, and with no next it was tail; each end pointer moves
            // to the surviving neighbour.
            if (node2.prev != null) {
                node2.prev.next = node2.next;
            } else {
                this.head = node2.next;
            }

            if (node2.next != null) {
                node2.next.prev = node2.prev;
            } else {
                this.tail = node2.prev;
            }

            // Clearing the links means a caller holding the removed entry cannot reach back into
            // the list through it.
            node2.next = null;
            node2.prev = null;
            return node2.value;
        }
    }

    interface Removable<K, V> {
        void onNodeRemoved(IterableLinkedMap.Node2<K, V> val);
    }

    /**
     * Key and value are final and setValue throws, so an entry's value reference never changes
     * after insertion.
     */
    static class Node2<K, V> implements Map.Entry<K, V> {
        final K key;
        final V value;
        Node2<K, V> next;
        Node2<K, V> prev;

        Node2(K key, V value) {
            this.key = key;
            this.value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            } else if (!(obj instanceof IterableLinkedMap.Node2)) {
                return false;
            } else {
                IterableLinkedMap.Node2 entry = (IterableLinkedMap.Node2) obj;
                return this.key.equals(entry.key) && this.value.equals(entry.value);
            }
        }

        @Override
        public K getKey() {
            return this.key;
        }

        @Override
        public V getValue() {
            return this.value;
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V value) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return String.valueOf(this.key) + "=" + this.value;
        }
    }

    /**
     * Starts before the head and moves one node per next(); cursor is the entry returned last.
     */
    private class ForwardIterator implements Iterator<Map.Entry<K, V>>, IterableLinkedMap.Removable<K, V> {
        private Node2<K, V> cursor;
        private boolean beforeFirst;

        ForwardIterator() {
            this.beforeFirst = true;
        }

        @Override
        public void onNodeRemoved(Node2<K, V> entry) {
            if (entry == this.cursor) {
                // Removing the current entry steps the cursor back to its predecessor, so the next
                // call still returns the following node. With A,B,C and the cursor on B, removing
                // B leaves the cursor on A, and next() gives C. With no predecessor it returns to
                // before-first and restarts at the new head.
                this.cursor = this.cursor.prev;
                this.beforeFirst = this.cursor == null;
            }
        }

        @Override
        public Map.Entry<K, V> next() {
            if (this.beforeFirst) {
                this.beforeFirst = false;
                this.cursor = head;
            } else {
                this.cursor = this.cursor != null ? this.cursor.next : null;
            }

            return this.cursor;
        }

        @Override
        public boolean hasNext() {
            if (this.beforeFirst) {
                return head != null;
            } else {
                return this.cursor != null && this.cursor.next != null;
            }
        }
    }

    /**
     * Steps forward with prev and pulls a removed end back with next.
     */
    private static class DescendingIterator<K, V> extends IterableLinkedMap.BaseIterator<K, V> {
        DescendingIterator(Node2<K, V> start, Node2<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node2<K, V> successor(Node2<K, V> node2) {
            return node2.next;
        }

        @Override
        Node2<K, V> predecessor(Node2<K, V> node2) {
            return node2.prev;
        }
    }

    /**
     * predecessor, used to step forward, is next, and successor, used to pull a removed end back,
     * is prev, so iteration runs head to tail.
     */
    static class AscendingIterator<K, V> extends IterableLinkedMap.BaseIterator<K, V> {
        AscendingIterator(IterableLinkedMap.Node2<K, V> start, IterableLinkedMap.Node2<K, V> expectedEnd) {
            super(start, expectedEnd);
        }

        @Override
        Node2<K, V> successor(Node2<K, V> node2) {
            return node2.prev;
        }

        @Override
        Node2<K, V> predecessor(Node2<K, V> node2) {
            return node2.next;
        }
    }

    /**
     * Iterates from cursorStart to cursorEnd inclusive. Both are fixed at creation and change only
     * when a node they point to is removed.
     */
    private abstract static class BaseIterator<K, V> implements Iterator<Map.Entry<K, V>>, IterableLinkedMap.Removable<K, V> {
        Node2<K, V> cursorStart;
        Node2<K, V> cursorEnd;

        BaseIterator(Node2<K, V> start, Node2<K, V> expectedEnd) {
            this.cursorEnd = expectedEnd;
            this.cursorStart = start;
        }

        private Node2<K, V> nextNode() {
            // Stepping stops once the end node has been returned; a null end means the range was
            // emptied or the map was empty.
            if (this.cursorStart == this.cursorEnd || this.cursorEnd == null) {
                return null;
            }
            return this.predecessor(this.cursorStart);
        }

        @Override
        public void onNodeRemoved(Node2<K, V> entry) {
            // Removing the last node still in range empties the range, so hasNext turns false.
            if (this.cursorEnd == entry && entry == this.cursorStart) {
                this.cursorStart = null;
                this.cursorEnd = null;
            }

            if (this.cursorEnd == entry) {
                // Example for an ascending iterator over A,B,C: removing C moves the end back to
                // B, and removing A before any next() moves the start to B via nextNode.
                this.cursorEnd = this.successor(this.cursorEnd);
            }

            if (this.cursorStart == entry) {
                this.cursorStart = this.nextNode();
            }
        }

        abstract Node2<K, V> predecessor(Node2<K, V> node2);

        abstract Node2<K, V> successor(Node2<K, V> node2);

        @Override
        public Map.Entry<K, V> next() {
            Map.Entry current = this.cursorStart;
            this.cursorStart = this.nextNode();
            return current;
        }

        @Override
        public boolean hasNext() {
            return this.cursorStart != null;
        }
    }
}
