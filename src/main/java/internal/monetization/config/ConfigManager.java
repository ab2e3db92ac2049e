package internal.monetization.config;

import android.content.Context;
import android.os.Handler;
import android.paz.log.LocalLog;
import android.paz.log.LocalLogTag;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.bumptech.glide.Glide;
import com.sdktool.jdn.plugin.crypto.CipherUtils;
import com.sdktool.jdn.plugin.crypto.EncodeUtils;
import com.sdktool.jdn.plugin.service.DataParser;
import com.sdktool.jdn.plugin.service.DataService;
import com.sdktool.jdn.plugin.service.ServiceData;
import com.sdktool.jdn.plugin.service.ServiceManager;
import com.sdktool.jdn.plugin.service.net.HttpDownloader;

import internal.monetization.AnalyticsTracker;
import internal.monetization.common.utils.AppUtils;
import internal.monetization.common.utils.FileUtils;
import internal.monetization.common.utils.UrlBuilder;
import internal.monetization.diversion.DiversionModule;
import internal.monetization.feature.CleanerModule;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import mobi.melvono.CleanItem;
import mobi.melvono.CleanPopConfig;
import mobi.melvono.LocalConfig;
import mobi.melvono.PopupItemConfig;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches, caches and refreshes the remote config through the "mon_config_service" service, and
 * preloads popup images after a successful refresh.
 */
@LocalLogTag("ConfigManager")
public class ConfigManager {
    private static Context appContext;
    private static LocalConfig configParams;

    private static ServiceManager.Callback configCallback;

    static {
        // Every fetch result ends up here; failures and successes are both logged with the version
        // of the config held at that moment.
        configCallback = new ServiceManager.Callback() {
            @Override
            public void onResult(int code, String msg) {
                ConfigResponse resp = getConfig();
                String version = null;
                if (resp != null) {
                    version = resp.getVersion();
                }

                // On a non-zero code the previously held config stays in place and no images are
                // preloaded.
                if (code != 0) {
                    AnalyticsTracker.logConfigResult("failed", String.valueOf(code), version);
                    return;
                }

                AnalyticsTracker.logConfigResult("success", null, version);

                DataService provider = ServiceManager.getInstance().getService("mon_config_service");
                if (provider != null && provider.getData() != null) {
                    // Image preloading is posted to the app's main looper, so it runs on the main
                    // thread, and only when the service holds data.
                    new Handler(appContext.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            preloadImages();
                        }
                    });
                }
            }
        };
    }

    /**
     * Must run before any fetch, because the downloader and the callback read appContext and
     * configParams from the static fields set here.
     */
    public static void init(Context context, @NonNull LocalConfig params) {
        appContext = context;
        configParams = params;

        ServiceManager.Builder<ConfigResponse> builder = new ServiceManager.Builder<>();
        // Refresh intervals are in milliseconds: 300000 (5 minutes) for the short one and 1800000
        // (30 minutes) for the long one.
        builder.setShortInterval(5 * 60 * 1000);
        builder.setLongInterval(30 * 60 * 1000);
        builder.setFlag("ignore");
        builder.setContext(context);
        builder.setDownloader(new ConfigDownloader());
        builder.setParser(new ConfigFetcher(params));
        builder.setCallback(configCallback);
        ServiceManager.getInstance().register("mon_config_service", builder).start();
    }

    /**
     * A non-empty channel selects the "/m/config" path, otherwise "/p/config". The version of the
     * held config, or null if there is none, goes into the request.
     */
    private static String buildUrl(Context context, LocalConfig params, @Nullable ConfigResponse resp) {
        boolean isM = !TextUtils.isEmpty(params.getChannel());
        String path = params.getDomainUrl() + (isM ? "/m/config" : "/p/config");

        String version = null;
        if (resp != null) {
            version = resp.getVersion();
        }

        return UrlBuilder.buildAdUrl(context, path, params.getPubId(), "9000", 2, "1.0.2.0419", version);
    }

    private static class ConfigDownloader extends HttpDownloader {
        @Override
        public byte[] download(String url) {
            ConfigResponse resp = getConfig();

            url = buildUrl(appContext, configParams, resp);
            LocalLog.d("download url:%s", url);
            return super.download(url);
        }
    }

    private static class ConfigFetcher implements DataParser {
        private LocalConfig params;

        public ConfigFetcher(LocalConfig params) {
            this.params = params;
        }

        @Override
        public ServiceData loadDefault() {
            // With no fetched data, the config.json file in assets is the default. Any read or
            // parse error gives null.
            return fetchFromAssets();
        }

        @Override
        public ServiceData parse(byte[] data) {
            return parseBytes(data);
        }

        public ConfigResponse fetchFromAssets() {
            ConfigResponse data = null;
            try {
                InputStream is = appContext.getAssets().open("config.json");
                String raw = FileUtils.readString(is, "utf-8");

                data = parseConfig(raw.getBytes(), params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }

        /**
         * Any decryption, charset or JSON error is swallowed and gives null.
         */
        public ConfigResponse parseBytes(byte[] raw) {
            ConfigResponse data = null;
            try {
                data = parseConfig(raw, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return data;
        }
    }

    /**
     * Returns null for null or empty input, empty content, or any response code other than 0 or
     * 102.
     */
    private static ConfigResponse parseConfig(byte[] raw, @NonNull LocalConfig params)
            throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException,
            JSONException {

        ConfigResponse data = null;
        if (raw != null && raw.length > 0) {
            String content = null;

            String key = params.getChannel();
            String expiry = params.getExtraParam();

            // Encrypted payloads are decrypted with the channel key; the extra param, if set, replaces the default IV
            if (key != null && !AppUtils.isPlainText(raw)) {
                byte[] ret = CipherUtils.decrypt(raw, EncodeUtils.decode(key),
                        TextUtils.isEmpty(expiry) ? CipherUtils.DEFAULT_IV : EncodeUtils.decode(expiry));

                content = new String(ret, "utf-8");
            } else {
                content = new String(raw, "utf-8");
            }
            LocalLog.d("Http: " + content);

            if (TextUtils.isEmpty(content)) {
                return null;
            }

            // Content that is not a JSON object throws JSONException, which the ConfigFetcher
            // callers turn into null.
            JSONObject json = new JSONObject(content);
            int code = json.optInt("code");
            // Code 102 keeps the config already held by the service instead of parsing a new one.
            if (code == 102) {
                return getConfig();

            } else if (code == 0) {
                String dataStr = json.optString("data");
                // The full response text and its "data" field are both passed on.
                data = ConfigResponse.parse(content, dataStr);
            }
        }
        return data;
    }

    /**
     * Returns null until init has registered the service, and also while it holds no data.
     */
    public static ConfigResponse getConfig() {
        DataService provider = ServiceManager.getInstance().getService("mon_config_service");
        if (provider != null) {
            return (ConfigResponse) provider.getData();
        }
        return null;
    }

    /**
     * Runs only when the clean config's target app display value is 2. Entries that are null or
     * have no URL are skipped.
     */
    private static void preloadImages() {
        CleanPopConfig cleanPopConfig = CleanerModule.getCleanConfig();
        if (CleanPopConfig.CleanPopConfigAccessor.getTargetAppDisplay(cleanPopConfig) != 2) {
            return;
        }

        PopupItemConfig popupItemConfig = DiversionModule.getTargetConfig();
        if (popupItemConfig != null) {
            List<CleanItem> cleanItems = popupItemConfig.getCleanList();

            for (CleanItem clean : cleanItems) {
                if (clean == null || TextUtils.isEmpty(clean.getUrl())) {
                    continue;
                }

                Glide.with(appContext).load(clean.getUrl()).preload();
            }
        }
    }

}
