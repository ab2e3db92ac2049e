// Stand-in for the Baidu ad SDK com.baidu.mobads (not served): the feeds producer, class c in the
// jar (the decompiler named it c_2), under the jar's own short names. request() answers on the
// main thread with an "AdStarted" event and one test ad made from the slot id, or an "AdError"
// event when the slot id is empty. The impression, click and close reports do nothing here.
package com.baidu.mobads.production.c;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.baidu.mobads.interfaces.IXAdContainer;
import com.baidu.mobads.interfaces.IXAdInstanceInfo;
import com.baidu.mobads.interfaces.feeds.IXAdFeedsRequestParameters;
import com.baidu.mobads.openad.interfaces.event.IOAdEvent;
import com.baidu.mobads.openad.interfaces.event.IOAdEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class c_2 {
    /** An 8x8 grey PNG. */
    private static final String IMAGE_URL = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAE0lEQVR42mOYN2/ef3yYYWQoAADbG7ZBJUQiLAAAAABJRU5ErkJggg==";

    private final String slotId;
    private final Map<String, List<IOAdEventListener>> listeners = new HashMap<>();
    private final List<IXAdInstanceInfo> ads = new ArrayList<>();
    private final IXAdContainer container = new IXAdContainer() {
    };

    public c_2(Context context, String slotId) {
        this.slotId = slotId;
    }

    public void addEventListener(String type, IOAdEventListener listener) {
        listeners.computeIfAbsent(type, t -> new ArrayList<>()).add(listener);
    }

    public void removeAllListeners() {
        listeners.clear();
    }

    /** Sets the parameters of the next request (the test ad needs none). */
    public void a(IXAdFeedsRequestParameters parameters) {
    }

    public void request() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ads.clear();
            Map<String, Object> data = new HashMap<>();
            String type = "AdError";
            if (TextUtils.isEmpty(slotId)) {
                data.put("message", "slot id is empty");
            } else {
                ads.add(new TestAd());
                type = "AdStarted";
            }
            IOAdEvent event = new Event(type, data);
            for (IOAdEventListener listener : new ArrayList<>(listeners.getOrDefault(type, Collections.emptyList()))) {
                listener.run(event);
            }
        });
    }

    /** The ads of the last request. */
    public List q() {
        return ads;
    }

    public IXAdContainer getCurrentXAdContainer() {
        return container;
    }

    public void a(View view, IXAdInstanceInfo ad, IXAdFeedsRequestParameters parameters) {
    }

    public void a(View view, IXAdInstanceInfo ad, int index, IXAdFeedsRequestParameters parameters) {
    }

    public void b(Context context, IXAdInstanceInfo ad, IXAdFeedsRequestParameters parameters) {
    }

    public void c(Context context, IXAdInstanceInfo ad, IXAdFeedsRequestParameters parameters) {
    }

    public void d(Context context, IXAdInstanceInfo ad, IXAdFeedsRequestParameters parameters) {
    }

    public void a(Context context, int clickId, int eventType, IXAdInstanceInfo ad) {
    }

    public void a(Context context, int playTime, IXAdInstanceInfo ad, IXAdFeedsRequestParameters parameters) {
    }

    public void b(Context context, int playTime, IXAdInstanceInfo ad, IXAdFeedsRequestParameters parameters) {
    }

    private static class Event implements IOAdEvent {
        private final String type;
        private final Map<String, Object> data;

        Event(String type, Map<String, Object> data) {
            this.type = type;
            this.data = data;
        }

        @Override
        public String getType() {
            return type;
        }

        @Override
        public Map<String, Object> getData() {
            return data;
        }
    }

    /** A test ad that opens a landing page (action type 1). */
    private class TestAd implements IXAdInstanceInfo {
        @Override
        public String getTitle() {
            return "Test ad " + slotId;
        }

        @Override
        public String getDescription() {
            return "A test feed ad for slot " + slotId;
        }

        @Override
        public String getIconUrl() {
            return IMAGE_URL;
        }

        @Override
        public String getMainPictureUrl() {
            return IMAGE_URL;
        }

        @Override
        public String getAppPackageName() {
            return null;
        }

        @Override
        public int getActionType() {
            return 1;
        }
    }
}
