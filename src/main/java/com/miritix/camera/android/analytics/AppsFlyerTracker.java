/*
 * Sends analytics events to the AppsFlyer SDK through three static helpers. Each helper builds an
 * optional value map, then writes a debug line when Logger is enabled.
 */
package com.miritix.camera.android.analytics;

import android.content.Context;

import com.appsflyer.AppsFlyerLib;
import com.miritix.camera.android.log.Logger;

import java.util.HashMap;
import java.util.Map;

public class AppsFlyerTracker {

	public static void trackEvent(Context context, final String eventId) {
		AppsFlyerLib.getInstance().trackEvent(context, eventId, null);
		if (Logger.isEnabled()) {
			Logger.debug("AppsFlyers", "eventId :" + eventId);
		}
	}

	/**
	 * @param eventId
	 *            事件id
	 * @param label
	 *            标签
	 */
	public static void trackEventWithLabel(Context context, final String eventId, final String label) {
		// The event id itself is the map key, so eventId "shot" with label "front" sends {"shot":
		// "front"}.
		Map<String, Object> eventValue = new HashMap<String, Object>();
		eventValue.put(eventId, label);
		AppsFlyerLib.getInstance().trackEvent(context, eventId, eventValue);
		if (Logger.isEnabled()) {
			Logger.debug("AppsFlyers", "eventId :" + eventId + "  label:" + label);
		}
	}

	/**
	 * @param eventId
	 *            事件id
	 * @param label
	 *            事件子类型
	 * @param value
	 *            事件值
	 */
	public static void trackEventWithValue(Context context, final String eventId, final String label,
			final String value) {
		Map<String, Object> eventValue = new HashMap<String, Object>();
		// Unlike the label variant, the label is the key here: label "mode" with value "hdr" gives
		// {"mode": "hdr"}.
		eventValue.put(label, value);
		AppsFlyerLib.getInstance().trackEvent(context, eventId, eventValue);
		if (Logger.isEnabled()) {
			Logger.debug("AppsFlyers", "eventId :" + eventId + "  label:" + label + "  value:" + value);
		}
	}

}
