/*
 * Adds a HashMap index from key to node, making lookups constant-time, and keeps that index in
 * step with the list on put and remove.
 */
package collections;

import java.util.HashMap;
import java.util.Map;

public class SafeMap<K, V> extends IterableLinkedMap<K, V> {
    private HashMap<K, IterableLinkedMap.Node2<K, V>> map = new HashMap<K, IterableLinkedMap.Node2<K, V>>();

    @Override
    protected IterableLinkedMap.Node2<K, V> findNode(K key) {
        return map.get(key);
    }

    public boolean contains(K key) {
        return map.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        Node2<K, V> node2 = findNode(key);
        if (node2 != null) {
            return node2.value;
        } else {
            map.put(key, pushNode(key, value));
            return null;
        }
    }

    @Override
    public V remove(K key) {
        // super.remove calls the overridden findNode, so the index entry must remain until it
        // returns.
        V val = super.remove(key);
        map.remove(key);
        return val;
    }

    public Map.Entry<K, V> getEntry(K key) {
        // Returns the entry inserted just before the key's node; null if the key is absent or is
        // the eldest.
        return this.contains(key) ? (map.get(key)).prev : null;
    }
}
