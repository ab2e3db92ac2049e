/*
 * Holds the context of one ad display: a random session id fixed at construction, the slot id, the
 * cache behaviour, a strategy string and, optionally, the preload session it came from. Callers
 * fill these in as loading goes on, and writeTo copies the non-empty values into a JSON object for
 * logging or reporting.
 */
package com.evdador.toutiao;

import android.support.annotation.NonNull;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AdSession维护了一次展示的上下文信息，可用于日志打印或者广告上报
 */
public class AdSession {
    // 会话ID
    private final String sessionId;
    // 广位ID
    private final String slotId;
    // 响应ID
    private String responseId;
    // cacheBehavior标识
    private int cacheBehavior;
    // 策略类型
    private String strategy;
    // 展示策略时的广告预载会话
    private AdSession preloadSession;
    // 创建时间
    private long createTime;

    public AdSession(String slotId, int cacheBehavior) {
        // Every new session gets a fresh random UUID, so two sessions for the same slot still have
        // different ids.
        this.sessionId = UUID.randomUUID().toString();
        this.slotId = slotId;
        this.cacheBehavior = cacheBehavior;
        this.createTime = System.currentTimeMillis();
    }

    public void setResponseId(String responseId) {
        this.responseId = responseId;
    }

    /**
     * cacheBehavior picks which argument becomes the strategy: 1 takes outputPosition, 2 takes
     * seekForward, and any other value stores "0". For example, cacheBehavior 2 with seekForward 5
     * and outputPosition 3 stores "5".
     */
    public void updateStrategy(int seekForward, int outputPosition) {
        if (cacheBehavior == 1) {
            strategy = String.valueOf(outputPosition);
        } else if (cacheBehavior == 2) {
            strategy = String.valueOf(seekForward);
        } else {
            strategy = "0";
        }
    }

    public void setPreloadSession(AdSession preloadSession) {
        this.preloadSession = preloadSession;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getSlotId() {
        return this.slotId;
    }

    public String getResponseId() {
        return this.responseId;
    }

    public int getCacheBehavior() {
        return this.cacheBehavior;
    }

    /**
     * Only the keys below are written, and only when their value is non-empty. strategy stays
     * null, and so is left out, until updateStrategy runs. cacheBehavior is always written because
     * its string form is never empty.
     */
    public void writeTo(JSONObject jsonObject) {
        putIfNotEmpty(jsonObject, "sessionId", sessionId);
        putIfNotEmpty(jsonObject, "slotId", slotId);
        putIfNotEmpty(jsonObject, "cacheBehavior", String.valueOf(cacheBehavior));
        putIfNotEmpty(jsonObject, "strategy", strategy);

        // Only the preload session's id is linked here, not its other fields.
        if (preloadSession != null) {
            putIfNotEmpty(jsonObject, "preloadSessionId", preloadSession.getSessionId());
        }
    }

    private void putIfNotEmpty(@NonNull JSONObject parent, @NonNull String key, String value) {
        if (value == null || value.isEmpty()) {
            return;
        }
        // A JSONException from put is caught and ignored, so that key is just skipped.
        try {
            parent.put(key, value);
        } catch (JSONException e) {
        }
    }
}
