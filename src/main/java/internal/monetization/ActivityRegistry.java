package internal.monetization;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The pop-ups on screen now (activities or overlay views), by key, so that a key shows only once
 * at a time.
 */
public class ActivityRegistry {
    private static final ActivityRegistry INSTANCE = new ActivityRegistry();
    private final Map<String, Object> showing = new ConcurrentHashMap<>();

    public static ActivityRegistry getInstance() {
        return INSTANCE;
    }

    public void register(String key, Object owner) {
        showing.put(key, owner);
    }

    /**
     * False when nothing was registered under the key.
     */
    public boolean unregister(String key) {
        return showing.remove(key) != null;
    }

    public boolean isShowing(String key) {
        return showing.containsKey(key);
    }
}
