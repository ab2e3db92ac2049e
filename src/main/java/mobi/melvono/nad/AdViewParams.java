/*
 * Holds the layout and view ids a native ad engine draws into, filled in through
 * NativeAdViewBuilder, whose setters chain by returning the builder.
 */
package mobi.melvono.nad;

import android.content.Context;

/**
 * How a native ad is drawn: the layout to inflate and the ids of the views an engine fills (the
 * clickable view is kept for networks that take one). 0 means the layout has no such view.
 */
public class AdViewParams {
    /**
     * The only id fixed at construction; every other id starts at 0 until a setter runs.
     */
    private final int layoutId;
    private int titleViewId;
    private int subtitleViewId;
    private int callToActionViewId;
    private int mediaViewId;
    private int iconViewId;
    private int adChoicesViewId;
    private int clickableViewId;

    /**
     * Private, so params come only from NativeAdViewBuilder.
     */
    private AdViewParams(int layoutId) {
        this.layoutId = layoutId;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getTitleViewId() {
        return titleViewId;
    }

    public int getSubtitleViewId() {
        return subtitleViewId;
    }

    public int getCallToActionViewId() {
        return callToActionViewId;
    }

    public int getMediaViewId() {
        return mediaViewId;
    }

    public int getIconViewId() {
        return iconViewId;
    }

    public int getAdChoicesViewId() {
        return adChoicesViewId;
    }

    public static class NativeAdViewBuilder {
        private final AdViewParams params;

        /**
         * Creates the single params object this builder fills.
         */
        public NativeAdViewBuilder(Context context, int layoutId) {
            params = new AdViewParams(layoutId);
        }

        /**
         * Each setter overwrites its field, so the last value set wins, and returns the builder
         * for chaining.
         */
        public NativeAdViewBuilder setTitleViewId(int id) {
            params.titleViewId = id;
            return this;
        }

        public NativeAdViewBuilder setSubtitleViewId(int id) {
            params.subtitleViewId = id;
            return this;
        }

        public NativeAdViewBuilder setCallToActionViewId(int id) {
            params.callToActionViewId = id;
            return this;
        }

        public NativeAdViewBuilder setMediaViewId(int id) {
            params.mediaViewId = id;
            return this;
        }

        public NativeAdViewBuilder setIconViewId(int id) {
            params.iconViewId = id;
            return this;
        }

        public NativeAdViewBuilder setAdChoicesViewId(int id) {
            params.adChoicesViewId = id;
            return this;
        }

        public NativeAdViewBuilder setClickableViewId(int id) {
            params.clickableViewId = id;
            return this;
        }

        /**
         * Returns that same object, not a copy: calling build twice gives one instance, and
         * setters called afterwards still change it.
         */
        public AdViewParams build() {
            return params;
        }
    }
}
