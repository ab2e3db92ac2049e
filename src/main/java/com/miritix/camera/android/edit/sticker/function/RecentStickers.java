/*
 * Keeps a most-recent-first list of sticker entries in memory and stores it as JSON in the
 * sticker_recent shared preferences. A lazily created singleton reads the saved JSON once, and
 * clearInstance drops it so the next getInstance reloads from preferences. Two parallel lists are
 * kept: PluginInfo objects for callers and their map forms for Gson. addRecent updates both at
 * matching indices and caps them at 20.
 */
package com.miritix.camera.android.edit.sticker.function;

import android.content.Context;
import android.content.SharedPreferences;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.plugin.info.PluginInfo;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;

import java.util.LinkedList;
import java.util.List;

public class RecentStickers {

    private static RecentStickers instance = null;

    private Gson gson = new Gson();
    private LinkedList<PluginInfo> recentItems = new LinkedList<>();

    /**
     * Map form of each entry, in the same order as recentItems; this list is what gets serialized.
     */
    private LinkedList<LinkedTreeMap> savedItems;

    private RecentStickers() {
        String string = getPreferences().getString("pref_recent_sticker_key", null);
        if (string != null) {
            // Parsing into the raw LinkedList type makes Gson produce LinkedTreeMap elements, and
            // PluginInfo is rebuilt from those.
            savedItems = gson.fromJson(string, LinkedList.class);
            for (LinkedTreeMap map : savedItems) {
                recentItems.add(new PluginInfo(map));
            }
        } else {
            savedItems = new LinkedList<>();
        }
    }

    public static RecentStickers getInstance() {
        if (instance == null) {
            instance = new RecentStickers();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    private static SharedPreferences getPreferences() {
        SharedPreferences preferences = CameraApp.getApplication().getSharedPreferences(
                "sticker_recent", Context.MODE_PRIVATE);
        return preferences;
    }

    public PluginInfo addRecent(String packageName, String category) {
        PluginInfo item = new PluginInfo(packageName, category);
        int len = recentItems.size();
        boolean flag = false;
        // An entry equal to the new one is moved to the front of both lists, so re-adding a
        // sticker refreshes its place instead of duplicating it. Example: with [A, B, C], adding C
        // gives [C, A, B].
        for (int i = 0; i < len; i++) {
            if (recentItems.get(i).equals(item)) {
                recentItems.remove(i);
                savedItems.remove(i);
                recentItems.addFirst(item);
                savedItems.addFirst(item.toMap());
                flag = true;
            }
        }

        if (!flag) {
            recentItems.addFirst(item);
            savedItems.addFirst(item.toMap());
        }
        // Drops the oldest entries past 20 from both lists.
        while (recentItems.size() > 20) {
            recentItems.removeLast();
            savedItems.removeLast();
        }
        saveRecent();

        return item;
    }

    /**
     * The position indexes the persisted list, and the change is written out at once.
     */
    public void removeRecent(int position) {
        savedItems.remove(position);
        saveRecent();
    }

    private void saveRecent() {
        Gson gson = new Gson();
        String json = gson.toJson(savedItems);
        // apply commits asynchronously, so the write does not block the caller.
        getPreferences().edit().putString("pref_recent_sticker_key", json).apply();
    }

    public List<PluginInfo> getRecentItems() {
        // Returns the live list rather than a copy, so callers see later changes.
        return recentItems;
    }

}
