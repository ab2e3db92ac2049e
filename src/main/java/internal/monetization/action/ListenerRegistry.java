/*
 * Maps each action listener to a short key, the hex text of its identity hash, so the listener can
 * be found again from that key. One shared instance holds the map, and the map is concurrent, so
 * any thread may use it.
 */
package internal.monetization.action;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import internal.monetization.action.listener.ActionListener;

/**
 * The listeners of registered actions, found again by the hash sent in their intents.
 */
public class ListenerRegistry {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();
    private final Map<String, ActionListener> listeners = new ConcurrentHashMap<>();

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    public static String hashOf(ActionListener listener) {
        // An identity hash of 255 gives "ff"; a null listener gives a null key.
        return listener == null ? null : Integer.toHexString(System.identityHashCode(listener));
    }

    public void put(String hash, ActionListener listener) {
        listeners.put(hash, listener);
    }

    public ActionListener get(String hash) {
        return hash == null ? null : listeners.get(hash);
    }

    public void remove(ActionListener listener) {
        String hash = hashOf(listener);
        if (hash != null) {
            listeners.remove(hash);
        }
    }
}
