// Stand-in for the AdMob SDK com.google.android.gms.ads (not served; its native-ad formats API): what a native test ad shows (title
// and text from the ad unit id, the placeholder image).
package com.google.android.gms.ads.formats;

import android.net.Uri;

import java.util.Collections;
import java.util.List;

public abstract class NativeAd {
    /** An 8x8 grey PNG. */
    static final Image PLACEHOLDER = new Image(Uri.parse("data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAYAAADED76LAAAAE0lEQVR42mOYN2/ef3yYYWQoAADbG7ZBJUQiLAAAAABJRU5ErkJggg=="));

    private final String adUnitId;

    NativeAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public CharSequence getHeadline() {
        return "Test ad " + adUnitId;
    }

    public CharSequence getBody() {
        return "A test native ad for ad unit " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    public List<Image> getImages() {
        return Collections.singletonList(PLACEHOLDER);
    }

    public static class Image {
        private final Uri uri;

        Image(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
