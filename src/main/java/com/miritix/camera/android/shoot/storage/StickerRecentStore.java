/*
 * Keeps a most-recent-first list of up to 25 stickers, stored as JSON in SharedPreferences. Two
 * lists run in parallel with matching indexes: PluginInfo objects for callers and the Gson maps
 * that are written back, so every change must touch both. The single instance loads the saved data
 * on first use.
 */
package com.miritix.camera.android.shoot.storage;

import android.content.SharedPreferences;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.plugin.info.PluginInfo;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.LinkedList;
import java.util.List;

public class StickerRecentStore {

    private static StickerRecentStore instance;

    private Gson gson;

    private LinkedList<PluginInfo> recentStickers;

    private LinkedList<LinkedTreeMap> stickerJsons;

    private StickerRecentStore() {
        gson = new Gson();
        recentStickers = new LinkedList<>();
        String jsonStr = getPreferences().getString("pref_ar_recent_sticker_key",
                null);
        if (jsonStr != null) {
            // Without a type token Gson yields generic LinkedTreeMap objects, which PluginInfo
            // builds itself from.
            stickerJsons = gson.fromJson(jsonStr, LinkedList.class);
            for (LinkedTreeMap o : stickerJsons) {
                recentStickers.add(new PluginInfo(o));
            }
        } else {
            stickerJsons = new LinkedList<>();
        }
    }

    /**
     * Created lazily on first call; the constructor reads preferences, so the application object
     * must already be available.
     */
    public static StickerRecentStore getInstance() {
        if (instance == null) {
            instance = new StickerRecentStore();
        }

        return instance;
    }

    private static SharedPreferences getPreferences() {
        return CameraApp.getApplication().getSharedPreferences("ar_sticker_recent", 0);
    }

    public void addRecentSticker(String path, String thumbPath) {
        PluginInfo pluginInfo = new PluginInfo(path, thumbPath);
        boolean found = false;
        int count = recentStickers.size();
        for (int i = 0; i < count; i++) {
            PluginInfo item = recentStickers.get(i);
            // A match is removed at index i in both lists, and the new entry goes to the front of
            // both, keeping the lists aligned.
            if (item.equals(pluginInfo)) {
                recentStickers.remove(i);
                stickerJsons.remove(i);
                recentStickers.addFirst(pluginInfo);
                stickerJsons.addFirst(pluginInfo.toMap());

                found = true;
            }
        }

        if (!found) {
            recentStickers.addFirst(pluginInfo);
            stickerJsons.addFirst(pluginInfo.toMap());
        }

        // Trims from the tail: with 25 entries, adding a new sticker gives 26 and drops the oldest
        // one.
        while (recentStickers.size() > 25) {
            recentStickers.removeLast();
            stickerJsons.removeLast();
        }

        saveRecentStickers();
    }

    private void saveRecentStickers() {
        String jsonStr = new Gson().toJson(stickerJsons);
        // apply writes in the background; the in-memory lists are already updated.
        getPreferences().edit().putString("pref_ar_recent_sticker_key", jsonStr).apply();
    }

    public List<PluginInfo> getRecentStickers() {
        // Returns the live internal list, not a copy.
        return recentStickers;
    }
}
