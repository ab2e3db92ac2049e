package internal.monetization.config;

import com.google.gson.Gson;
import com.sdktool.jdn.plugin.service.ServiceData;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import internal.monetization.ConfigKey;
import internal.monetization.MonetizationSdk;
import internal.monetization.Module;

/**
 * A parsed config answer: its version and, per module key found in "data", the module's config
 * object.
 */
public class ConfigResponse extends ServiceData {
    private String version;
    private final Map<String, Object> configs = new HashMap<>();

    public static ConfigResponse parse(String content, String data) throws JSONException {
        ConfigResponse response = new ConfigResponse();
        response.version = new JSONObject(content).optString("version", null);
        JSONObject json = new JSONObject(data);
        Gson gson = new Gson();
        for (Module module : MonetizationSdk.getModules()) {
            ConfigKey key = module.getConfigKey();
            JSONObject part = json.optJSONObject(key.getKey());
            if (part != null) {
                response.configs.put(key.getKey(), gson.fromJson(part.toString(), key.getType()));
            }
        }
        return response;
    }

    /**
     * The named part of the config held now, or null.
     */
    public static Object current(String key) {
        ConfigResponse response = ConfigManager.getConfig();
        return response == null ? null : response.get(key);
    }

    public Object get(String key) {
        return configs.get(key);
    }

    public String getVersion() {
        return version;
    }
}
