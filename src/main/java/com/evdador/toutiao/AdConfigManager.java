/*
 * Reads and parses the bundled ad config the first time it is asked for, under the class lock, so
 * callers at the same moment share a single read.
 */
package com.evdador.toutiao;

import android.paz.log.LocalLog;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * The ad config bundled with the app (assets/ad_config.json), read once.
 */
public class AdConfigManager {
    private static AdConfig config;

    /**
     * A failed read or parse is logged and leaves config null, so this call returns null and the
     * next call tries again.
     */
    public static synchronized AdConfig getConfig() {
        if (config == null) {
            try (InputStream in = ActivityProvider.getContext().getAssets().open("ad_config.json")) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                config = new AdConfig(new JSONObject(out.toString("UTF-8")));
            } catch (Exception e) {
                LocalLog.w("read ad config failed", e);
            }
        }
        return config;
    }
}
