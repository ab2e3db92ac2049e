/*
 * Forwards analytics events to the TalkingData SDK (TCAgent) and passes the same arguments on to
 * AnalyticsInit. Each helper shapes its inputs into TCAgent's event id, label and string map form.
 * Several helpers skip the map when the label is empty, and the detailed variants pack the fixed
 * keys category, value, extra and eid. The call to AnalyticsInit always follows the TCAgent call
 * and gets the raw arguments rather than the built map.
 */
package com.miritix.camera.android.analytics;

import android.content.Context;
import android.text.TextUtils;

import com.tendcloud.tenddata.TCAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * TalkingData 相关分析
 *
 */
public class TalkingDataTracker {


    public static void onEvent(Context context, final String eventId) {
        TCAgent.onEvent(context, eventId);
        AnalyticsInit.logEvent(eventId);
    }

    /**
     * @param eventId 事件id
     * @param label   标签
     */
    public static void onEventWithLabel(Context context, final String eventId, final String label) {
        TCAgent.onEvent(context, eventId, label);
        AnalyticsInit.logEvent(eventId, label);
    }

    public static void onEventWithMap(Context context, final String eventId, final String label,
                                      Map<Object, Object> map, final String value) {
        // Only the label and map go to TCAgent; value is passed solely to AnalyticsInit.
        TCAgent.onEvent(context, eventId, label, map);
        AnalyticsInit.logEvent(eventId, label, value);
    }

    /**
     * @param eventId 事件id
     * @param label   事件子类型
     * @param value   事件值
     */
    public static void onEventWithValue(Context context, final String eventId, final String label,
                                        final String value) {
        // The map stays null when the label is null or empty, so TCAgent gets no map; label "iso"
        // with value "400" sends {"iso": "400"}.
        Map<String, String> eventValue = null;
        if (!TextUtils.isEmpty(label)) {
            eventValue = new HashMap<String, String>();
            eventValue.put(label, value);
        }
        TCAgent.onEvent(context, eventId, label, eventValue);
        AnalyticsInit.logEvent(eventId, label, value);
    }

    /**
     * @param eventId 事件id
     * @param label   事件子类型
     * @param value   事件值
     * @param eid     eid
     */
    public static void onEventWithLabelAndValue(Context context, final String eventId, final String label,
                                                final String value, final String eid) {
        Map<String, String> eventValue = null;
        if (!TextUtils.isEmpty(label)) {
            eventValue = new HashMap<String, String>();
            eventValue.put(label, value);
            // eid is added only inside the label check, so an empty label drops both entries.
            eventValue.put("eid", eid);
        }
        TCAgent.onEvent(context, eventId, label, eventValue);
        AnalyticsInit.logEvent(eventId, label, value, eid);
    }

    /**
     * @param type            事件类型
     * @param key             事件唯一标识
     */

    public static void trackEventDetailed(Context context, final String type, final String key,
                                          final String reportTimesType, final String upType, final String codeId, final String pageId) {
        // reportTimesType becomes the TCAgent label and key becomes the event id, while type,
        // upType, codeId and pageId are stored under category, value, extra and eid.
        final String label = reportTimesType;
        Map<String, String> map = new HashMap<String, String>();
        map.put("category", type);
        map.put("value", upType);
        map.put("extra", codeId);
        map.put("eid", pageId);
        TCAgent.onEvent(context, key, label, map);
        AnalyticsInit.logEvent(type, key, reportTimesType, upType, codeId, pageId);
    }

    public static void trackEventDetailedExtra(Context context, final String type, final String key,
                                               final String reportTimesType, final String upType, final String codeId, final String pageId) {
        final String label = reportTimesType;
        Map<String, String> map = new HashMap<String, String>();
        map.put("category", type);
        map.put("value", upType);
        map.put("extra", codeId);
        map.put("eid", pageId);
        TCAgent.onEvent(context, key, label, map);
        // Same TCAgent call as trackEventDetailed; only the AnalyticsInit method differs.
        AnalyticsInit.logEventExtra(type, key, reportTimesType, upType, codeId, pageId);
    }

    /**
     * @param eventId 事件id
     */
    public static void onEventWithMapAndLabel(Context context, final String type, final String eventId,
                                              final String value, Map map, final String pageId) {
        // category is put first, so a "category" key in the caller's map overwrites it.
        Map<String, String> event = new HashMap<String, String>();
        event.put("category", type);
        if (map != null) {
            for (Object tempKey : map.keySet()) {
                Object tempValue = map.get(tempKey);
                // Entries with a null or empty key or value are dropped and the rest are
                // stringified: {"a": 1, "b": ""} becomes {"category": type, "a": "1"}.
                if (null != tempKey && null != tempValue && !TextUtils.isEmpty(tempKey.toString())
                        && !TextUtils.isEmpty(tempValue.toString())) {
                    event.put(tempKey.toString(), tempValue.toString());
                }
            }
        }
        TCAgent.onEvent(context, eventId, value, event);
        // AnalyticsInit gets the unfiltered caller map, which may be null.
        AnalyticsInit.logEvent(type, eventId, value, map, pageId);
    }

}
