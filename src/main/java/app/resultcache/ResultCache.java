/*
 * Holds one shared store mapping string ids to MessageHandler objects, reached through
 * getInstance.
 */
package app.resultcache;

import androidx.collection.f_2;

import messaging.MessageHandler;

public class ResultCache {

    private static final ResultCache instance = new ResultCache();

    private final f_2<String, MessageHandler> cache;

    ResultCache() {
        cache = new f_2<>(20);
    }

    public static ResultCache getInstance() {
        return instance;
    }

    public MessageHandler lookup(String id) {
        // A null id is never looked up or stored: lookup returns null and store does nothing.
        if (id == null) return null;
        return cache.get(id);
    }

    public void store(String id, MessageHandler handler) {
        if (id == null) return;
        cache.put(id, handler);
    }

}
