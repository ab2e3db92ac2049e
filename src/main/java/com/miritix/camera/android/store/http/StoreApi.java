package com.miritix.camera.android.store.http;

import android.content.Context;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.database.stickerparse.FilterGroupData;
import com.miritix.camera.android.database.stickerparse.StickerJsonParser;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.android.util.ThreadUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The client of the store server: store lists, the home flow, the app-icon and country config.
 * The server's address is the system property "store.base.url".
 */
public class StoreApi {
    private static final String TAG = "StoreApi";

    public static String baseUrl = System.getProperty("store.base.url", "http://127.0.0.1:8765");

    /** GETs baseUrl + path and returns the body; throws on a status other than 200. */
    public static String get(String path) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int count;
            while ((count = in.read(buf)) != -1) {
                out.write(buf, 0, count);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Loads the home flow in the background; on success the JSON is kept as "FLOW_CACHE". The
     * callback gets the parsed flow, or null on failure, on the UI thread if it is still alive.
     */
    public static void requestData(final String path, final WeakReference<FlowLoadCallback> callback) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                FilterGroupData data = null;
                try {
                    String json = get(path);
                    data = StickerJsonParser.parseStickersWithDb(json);
                    PrefsUtil.putString(CameraApp.getApplication(), "FLOW_CACHE", json);
                } catch (Exception e) {
                    Logger.warn(TAG, "flow request failed", e);
                }
                final FilterGroupData result = data;
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FlowLoadCallback cb = callback.get();
                        if (cb != null) {
                            cb.onFlowLoaded(result);
                        }
                    }
                });
            }
        });
    }

    /** Whether the app icon is to be hidden: {"data":{"hide":true|false}}. Runs on the caller's thread. */
    public static void fetchAppIconConfig(Context context) {
        try {
            JSONObject data = new JSONObject(get("/v1/config/appicon")).getJSONObject("data");
            AppPrefs.setHideAppIcon(data.optBoolean("hide", false));
        } catch (Exception e) {
            Logger.warn(TAG, "app icon config failed", e);
        }
    }

    /**
     * The countries that get the guide dialog: {"data":{"version":..,"country":[..]}}. A new version
     * replaces the stored list (read back as an app-icon bean). Runs on the caller's thread.
     */
    public static void fetchGuideCountries() {
        try {
            JSONObject data = new JSONObject(get("/v1/config/countries")).getJSONObject("data");
            String version = data.optString("version", "0");
            if (!version.equals(AppPrefs.getCountryFileVersion())) {
                AppPrefs.setCountryList(data.toString());
                AppPrefs.setCountryFileVersion(version);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "country config failed", e);
        }
    }
}
