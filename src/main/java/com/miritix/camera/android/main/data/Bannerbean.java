/*
 * Gson fills data from the banner JSON. loadUrl fetches and parses that JSON on a background
 * thread, then hands the result to the listener on the UI thread.
 */
package com.miritix.camera.android.main.data;

import com.google.gson.Gson;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.main.base.HomeStateListener;
import com.miritix.camera.android.store.http.StoreApi;
import com.miritix.camera.android.util.ThreadUtil;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The home banners: {"code":..,"data":[{"preview":image url,"param":push target}]}.
 */
public class Bannerbean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {
        private String preview;
        private String param;

        public String getPreview() {
            return preview;
        }

        public String getParam() {
            return param;
        }
    }

    /**
     * Loads the banners in the background and hands them (or null on failure) to the listener
     * on the UI thread, if it is still alive.
     */
    public static void loadUrl(final WeakReference<HomeStateListener> listener) {
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // The value stays null when the request or the parse throws, and that null is what
                // the listener gets.
                Bannerbean bean = null;
                try {
                    bean = new Gson().fromJson(StoreApi.get("/v1/banners"), Bannerbean.class);
                } catch (Exception e) {
                    Logger.warn("Bannerbean", "banner request failed", e);
                }
                // A final copy is needed so the UI-thread runnable can capture the value.
                final Bannerbean result = bean;
                CameraApp.postRunOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Holding the listener weakly means a page that is already gone is not
                        // kept alive. If it has been collected, the result is dropped.
                        HomeStateListener l = listener.get();
                        if (l != null) {
                            l.onBannerLoaded(result);
                        }
                    }
                });
            }
        });
    }
}
