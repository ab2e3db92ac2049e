/*
 * Writes each ad event as one debug line through LocalLog, filling the event's fields into a fixed
 * format. Nothing is sent elsewhere or kept. Every method is static and holds no state, so engines
 * can call them at any point of a load or show.
 */
package com.evdador.toutiao;

import android.paz.log.LocalLog;

import java.util.Map;

/**
 * Reports ad events of the engines to the local log.
 */
public class AdReporter {
    /**
     * The map is printed through its toString, and the raw type accepts any report map, such as
     * AdDataMapper's.
     */
    public static void report(String type, Map map) {
        LocalLog.d("ad report type: %s, data: %s", type, map);
    }

    public static void reportInit(String dsp) {
        LocalLog.d("ad report init dsp: %s", dsp);
    }

    public static void reportInitFailure(String dsp, String reason) {
        LocalLog.d("ad report init failure dsp: %s, reason: %s", dsp, reason);
    }

    public static void reportAction(String dsp, String action) {
        LocalLog.d("ad report action dsp: %s, action: %s", dsp, action);
    }

    public static void reportError(String slotId, String flow, String message, String action) {
        // The line prints the action before the message, unlike the order of the parameters.
        LocalLog.d("ad report error slotId: %s, flow: %s, action: %s, msg: %s", slotId, flow, action, message);
    }

    /**
     * Here flow is an int printed with %d, while reportError takes it as a string.
     */
    public static void reportLoaded(String slotId, int flow, String dsp, String codeId) {
        LocalLog.d("ad report loaded slotId: %s, flow: %d, dsp: %s, codeId: %s", slotId, flow, dsp, codeId);
    }

    public static void reportStart(String slotId, String dsp, String codeId) {
        LocalLog.d("ad report start slotId: %s, dsp: %s, codeId: %s", slotId, dsp, codeId);
    }

    public static void reportFinished(String slotId, boolean rewarded, String dsp, String codeId) {
        LocalLog.d("ad report finished slotId: %s, rewarded: %b, dsp: %s, codeId: %s", slotId, rewarded, dsp, codeId);
    }
}
