package internal.monetization;

/**
 * The key of a module's part of the remote config and the class Gson reads it into.
 */
public class ConfigKey {
    private final String key;
    private final Class<?> type;

    private ConfigKey(String key, Class<?> type) {
        this.key = key;
        this.type = type;
    }

    public static ConfigKey of(String key, Class<?> type) {
        return new ConfigKey(key, type);
    }

    public String getKey() {
        return key;
    }

    public Class<?> getType() {
        return type;
    }
}
