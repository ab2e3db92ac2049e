package com.evdador.toutiao;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The ad config: one entry per app slot (which network serves it, and with which ad unit and
 * size) and one per network account (its app id or key), all looked up by "slotId".
 */
public class AdConfig {
    private final List<AdSlotConfig> slots = new ArrayList<>();

    AdConfig(JSONObject json) {
        JSONArray array = json.optJSONArray("slots");
        for (int i = 0; array != null && i < array.length(); i++) {
            slots.add(new AdSlotConfig(array.optJSONObject(i)));
        }
    }

    public List<AdSlotConfig> getSlots() {
        return slots;
    }

    public AdSlotConfig getSlotConfig(String slotId) {
        for (AdSlotConfig slot : slots) {
            if (slot.getSlotId().equals(slotId)) {
                return slot;
            }
        }
        return null;
    }

    /**
     * What an engine reads of its slot. Integer.MIN_VALUE stands for an unset size.
     */
    public interface AdConfigListener {
        String getAdUnitId();

        int getAdStyle();

        int getWidth();

        int getHeight();
    }

    public static class AdSlotConfig implements AdConfigListener {
        private final JSONObject json;

        AdSlotConfig(JSONObject json) {
            this.json = json;
        }

        public String getSlotId() {
            return json.optString("slotId");
        }

        public String getSlotName() {
            return json.optString("slotName", null);
        }

        public String getDsp() {
            return json.optString("dsp", null);
        }

        public String getAppId() {
            return json.optString("appId", null);
        }

        public String getAppKey() {
            return json.optString("appKey", null);
        }

        @Override
        public String getAdUnitId() {
            return json.optString("adUnitId", null);
        }

        @Override
        public int getAdStyle() {
            return json.optInt("adStyle", 0);
        }

        @Override
        public int getWidth() {
            return json.optInt("width", Integer.MIN_VALUE);
        }

        @Override
        public int getHeight() {
            return json.optInt("height", Integer.MIN_VALUE);
        }

        /**
         * Any other text of the entry, e.g. what the bottom native house ad shows.
         */
        public String get(String key) {
            return json.optString(key, null);
        }

        /**
         * How long a loaded ad of this slot stays usable, in ms (30 minutes unless set).
         */
        public long getExpire() {
            return json.optLong("expire", 30 * 60 * 1000L);
        }
    }
}
