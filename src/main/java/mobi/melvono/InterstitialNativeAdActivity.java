/*
 * start parks the listener in a static field and launches the activity in a new task with the slot
 * id. onCreate moves the listener to the instance, clears the static field, looks up the cached
 * native ad for that slot and shows it in the container. The close button finishes the activity,
 * and onDestroy then calls onAdClosed, so the listener hears about every way the page ends,
 * including the back key.
 */
package mobi.melvono;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.miritix.camera.R;

import mobi.melvono.nad.NativeAd;
import mobi.melvono.nad.NativeAdManager;

/**
 * Shows the loaded native ad of a slot full screen, like an interstitial; the close button ends
 * it and tells the listener.
 */
public class InterstitialNativeAdActivity extends Activity {
    /**
     * Holds one listener only: a second start before the first activity is created replaces the
     * first listener.
     */
    private static InterstitialNativeAdLoader.InterstitialNativeAdListener pendingListener;
    private InterstitialNativeAdLoader.InterstitialNativeAdListener listener;

    public static void start(Context context, String slotId, InterstitialNativeAdLoader.InterstitialNativeAdListener listener) {
        pendingListener = listener;
        Intent intent = new Intent(context, InterstitialNativeAdActivity.class);
        intent.putExtra("extra_slot_id", slotId);
        // Needed because start may be given a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listener = pendingListener;
        pendingListener = null;
        setContentView(R.layout.monsdk_interstitial_native_activity);
        NativeAd ad = NativeAdManager.getInstance().getCachedAd(getIntent().getStringExtra("extra_slot_id"), -1);
        // With no cached ad for the slot the page stays empty, but the close button still works.
        if (ad != null) {
            ad.showIn((ViewGroup) findViewById(R.id.monsdk_interstitial_ad_container));
        }
        findViewById(R.id.monsdk_interstitial_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (listener != null) {
            listener.onAdClosed();
        }
        super.onDestroy();
    }
}
