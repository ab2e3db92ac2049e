// Stand-in for the Toutiao/Pangle ad SDK com.bytedance.sdk.openadsdk (not served): a native test ad (title and
// text from the request, the placeholder image as icon and picture, opens a landing page).
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Collections;
import java.util.List;

public class TTNativeAd {
    final Context context;
    final AdSlot slot;

    TTNativeAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public TTImage getIcon() {
        return new TTImage(TestAd.IMAGE_URL);
    }

    public List<TTImage> getImageList() {
        return Collections.singletonList(new TTImage(TestAd.IMAGE_URL));
    }

    public String getTitle() {
        return TestAd.title(slot);
    }

    public String getDescription() {
        return TestAd.description(slot);
    }

    /** 3: landing page (4 would be an app download). */
    public int getInteractionType() {
        return 3;
    }

    /** Taps on the views of each list reach the listener; the ad counts as shown at once. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           AdInteractionListener listener) {
        for (View view : clickViews) {
            view.setOnClickListener(v -> listener.onAdClicked(v, this));
        }
        for (View view : creativeViews) {
            view.setOnClickListener(v -> listener.onAdCreativeClick(v, this));
        }
        listener.onAdShow(this);
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
