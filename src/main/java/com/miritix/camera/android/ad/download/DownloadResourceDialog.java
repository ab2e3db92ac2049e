/*
 * A full-screen dialog that runs three things at once from show: it displays the resource's
 * preview, registers a DownloadManager callback for that resource, and requests a native ad into
 * adLayout. A loading animation stays up until the ad arrives. finishLoading tells the
 * LockAdController that loading is over, once per showing; this happens on ad success, on ad
 * failure, or after 1500ms, whichever comes first. Download progress drives the progress bar, and
 * completion reveals the apply button if an ApplyListener is set. Every dismissal path runs
 * onDismiss, which stops the animation, ignores late ad callbacks, unregisters the download
 * callback and drops the controller.
 */
package com.miritix.camera.android.ad.download;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.adloader.LockAdController;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.database.livefilter.LiveFilterManager;
import com.miritix.camera.android.database.sticker.ArStickerBean;
import com.miritix.camera.android.database.sticker2.MaterialInfo;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.download.DownloadCallback;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.util.BitmapUtils;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdViewParams;
import mobi.melvono.nad.NativeAd;
import mobi.melvono.nad.NativeAdLoader;

public class DownloadResourceDialog implements View.OnClickListener {
    /**
     * Set to null when a button closes the dialog. Delayed and ad callbacks check it before
     * touching views.
     */
    private AlertDialog dialog;

    private Context context;
    private ImageView icon;
    private TextView downloadingText;
    private ProgressBar progressBar;

    private LinearLayout loadingLayout;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;

    private LinearLayout adLayout;

    private Animation leftOutAnim;
    private Animation rightInAnim;
    private NativeAdLoader.AdLoadListener adListener;

    /**
     * Guards finishLoading so the controller hears of completion only once per showing; onDismiss
     * resets it.
     */
    private boolean loadingFinished;
    private LockAdController controller;

    private DownloadCallback downloadCallback;

    private TextView applyButton;

    /**
     * Must be set before the download completes for the apply button to appear.
     */
    ApplyListener listener;

    public void show(Context context, Object item, LockAdController controller) {
        this.context = context;
        this.controller = controller;

        dialog = new AlertDialog.Builder(context, R.style.ThemeNoBackground)
                .create();
        // Back can close the dialog but a touch outside cannot; both paths that close it still run
        // onDismiss.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clearing the field makes the identity check in the ad callbacks reject results
                // from this showing.
                adListener = null;
                loadingFinished = false;
                if (loadingAnimation != null) {
                    loadingAnimation.stop();
                    loadingAnimation = null;
                }
                DownloadResourceDialog.this.controller = null;
                if(downloadCallback != null){
                    DownloadManager.getInstance().removeListener(downloadCallback);
                    downloadCallback = null;
                }

                // When shown over HomeActivity, its hideBottomUIMenu is called again once the
                // dialog is gone.
                if(context instanceof HomeActivity){
                    ((HomeActivity)context).hideBottomUIMenu();
                }
            }
        });
        dialog.show();
        // The layout is put on the window only after show(), since the dialog builds its own
        // content when first shown. bindViews must come next because it looks up views in that
        // window.
        Window window = dialog.getWindow();
        window.setContentView(R.layout.download_ad_dialog);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(layoutParams);
        bindViews(window);
        loadContent(context, item);
        loadAd(context);
        TalkingDataTracker.onEventWithLabelAndValue(CameraApp.getApplication(), "adpage_attached_to_window_pv", "DownloadResource", "64406", null);

        // A fallback so the controller is not left waiting for a slow ad. If the dialog is still
        // showing after 1500ms, loading is marked finished even without an ad response. It is
        // skipped if a button has already nulled the dialog or it is no longer showing.
        CameraApp.postDelayedRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null && dialog.isShowing()) {
                    finishLoading();
                }
            }
        }, 1500l);
    }

    private void bindViews(Window window) {
        icon = window.findViewById(R.id.resource_icon);
        downloadingText = window.findViewById(R.id.downloading_text);
        progressBar = window.findViewById(R.id.download_progress);
        loadingLayout = window.findViewById(R.id.loading_layout);
        loadingImage = window.findViewById(R.id.loading_img);
        adLayout = window.findViewById(R.id.ad_layout);
        applyButton = window.findViewById(R.id.apply_btn);

        // The animated loading view stays visible until showAdLayout swaps in the ad. The
        // animation is stopped only in onDismiss.
        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.loading_animation);
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();

        window.findViewById(R.id.close_img).setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    private void loadContent(Context context, Object item) {
        loadPreviewImage(context, item);
        startDownload(context, item);
    }

    private void startDownload(Context context, Object item) {
        String url = "";
        String id = "";
        ResourceType type = null;
        // Each recognised item type supplies a resource type, download URL and package name, and
        // the package name serves as the download id. StoreItem resolves its type from the package
        // name; the other four types use a fixed type.
        if(item instanceof StoreItem){
            type = ResourceTypeResolver.resolve(((StoreItem)item).getPackageName());
            url =((StoreItem)item).getDownloadUrl();
            id = ((StoreItem)item).getPackageName();
        }else if(item instanceof FilterItem){
            type = ResourceType.FILTER;
            url = ((FilterItem) item).getDownloadUrl();
            id = ((FilterItem) item).getPackageName();
        }else if(item instanceof LiveFilterBean){
            type = ResourceType.LIVEFILTER;
            url = ((LiveFilterBean)item).getDownloadUrl();
            id = ((LiveFilterBean)item).getPackageName();
        }else if(item instanceof  ArStickerBean){
            type = ResourceType.AR_STICKER;
            url = ((ArStickerBean)item).getDownloadUrl();
            id = ((ArStickerBean)item).getPackageName();
        }else if(item instanceof MaterialInfo){
            type = ResourceType.NORMAL_STICKER;
            url = ((MaterialInfo)item).getDownloadUrl();
            id = ((MaterialInfo)item).getPackageName();
        }

        // The callback is stored before it is registered so onDismiss can unregister the same
        // object.
        downloadCallback = createDownloadCallback(context);
        TalkingDataTracker.onEventWithLabel(this.context, "DownloadPageEnt", type.getId()+"");
        DownloadManager.getInstance().addListener(type, url, id, downloadCallback);

        progressBar.setVisibility(View.VISIBLE);
        downloadingText.setText(R.string.downloading);

    }

    private void loadPreviewImage(Context context, Object item) {
        // StoreItem loads a remote image with 4dp rounded corners, using the preview URL instead
        // of the icon when it resolves to a filter. FilterItem shows nothing here. LiveFilterBean
        // decodes a bundled resource found by package name and shows nothing if no entry exists.
        if(item instanceof StoreItem){
            RequestOptions options = RequestOptions
                    .bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 4.0F)))
                    .placeholder(R.drawable.store_default);
            StoreItem data = (StoreItem) item;
            String picUrl = data.getIconUrl();
            ResourceType type = ResourceTypeResolver.resolve(data.getPackageName());
            if(type == ResourceType.FILTER){
                picUrl = data.getPreviewUrl();
            }

            Glide.with(context).load(picUrl).apply(options).into(icon);
        }else if(item instanceof FilterItem){

        }else if(item instanceof LiveFilterBean){
            Integer resId =  LiveFilterManager.iconResIds.get(((LiveFilterBean)item).getPackageName());

            if(resId != null){
                Bitmap bitmap = BitmapFactory.decodeResource(CameraApp.getApplication().getResources(),resId);
                RoundedBitmapDrawable drawable = BitmapUtils.toRoundedDrawable(CameraApp.getApplication(), bitmap, 4.0F);
                icon.setImageDrawable(drawable);
            }
        }
    }

    private DownloadCallback createDownloadCallback(Context context) {
        // The context is cast to Activity, so show must be given an Activity.
        return new DownloadCallbackAdapter((Activity) context) {
            @Override
            public void onProgress(com.liulishuo.filedownloader.BaseDownloadTask task, int progress) {
                progressBar.setProgress(progress);
            }

            @Override
            public void onComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {
                progressBar.setVisibility(View.GONE);
                downloadingText.setText(R.string.download_complete);
                // The apply button appears only if a listener is set at the moment the download
                // completes.
                if(listener != null){
                    applyButton.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                progressBar.setVisibility(View.GONE);
                // A failure only updates the text; nothing retries the download here.
                downloadingText.setText(R.string.download_fail);
            }
        };
    }

    private void loadAd(Context context) {
        // A new listener is made for each showing and kept in adListener, so each callback can
        // check that it still belongs to the live dialog.
        adListener = new NativeAdLoader.AdLoadListener() {
            @Override
            public void onError(AdError adError) {
                Logger.info("DownloadResourceDialogUtil", "loadAd onError: " + adError.getMessage());
                // onDismiss clears adListener, so a callback arriving after the dialog closed, by
                // any means, leaves the views alone.
                if (dialog == null || adListener != this) {
                    return;
                }
                finishLoading();
            }

            @Override
            public void onAdLoaded(NativeAd nativeAdNode) {
                if (dialog == null || adListener != this) {
                    return;
                }
                // The ad is rendered into adLayout before the layouts swap, so it is already
                // filled when it slides in.
                nativeAdNode.showIn(adLayout);
                showAdLayout();
                finishLoading();
                Logger.info("DownloadResourceDialogUtil", "loadAd success  " + Thread.currentThread());
                TalkingDataTracker.onEventWithLabel(context, "AdShow", "resource_download_ad");

            }

            @Override
            public void onAdClicked() {
                Logger.info("DownloadResourceDialogUtil", "loadAd clicked");
                TalkingDataTracker.onEventWithLabel(context, "AdCli", "resource_download_ad");
            }
        };
        // The application context is used for the ad params and loader, while analytics keep the
        // dialog's context.
        AdViewParams adViewParams = new AdViewParams.NativeAdViewBuilder(context.getApplicationContext(), R.layout.download_ad_layout)
                .setMediaViewId(R.id.nad_native_ad_media)
                .setAdChoicesViewId(R.id.nad_native_ad_choices_image)
                .setIconViewId(R.id.nad_native_ad_icon_image)
                .setTitleViewId(R.id.nad_native_ad_title_text)
                .setSubtitleViewId(R.id.nad_native_ad_subtitle_text)
                .setCallToActionViewId(R.id.nad_native_ad_call_to_action_text)
                .setClickableViewId(R.id.nad_native_ad_call_to_action_text)
                .build();

        NativeAdLoader adLoader = new NativeAdLoader(context.getApplicationContext(), "64406", adViewParams);
        adLoader.setAdLoadListener(adListener);
        adLoader.loadAd(1);

        TalkingDataTracker.onEventWithLabel(context, "AdRequest", "resource_download_ad");
    }

    /**
     * 设置广告加载完毕
     */
    public void finishLoading() {
        // Later calls do nothing until onDismiss resets the flag, so the earliest of the ad result
        // and the timer is the one that notifies the controller.
        if (!loadingFinished) {
            loadingFinished = true;
            if (controller != null) {
                controller.setLoadingFinished(true);
            }
        }
    }

    /**
     * 控件动画切换
     */
    private void showAdLayout() {
        // The loading view leaves to the left while adLayout is made visible and enters from the
        // right.
        loadingLayout.startAnimation(getLeftOutAnimation());
        loadingLayout.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);
        adLayout.startAnimation(getRightInAnimation());
    }

    /**
     * left out 的动画
     */
    private Animation getLeftOutAnimation() {
        // The animation is loaded once from the dialog's context, then reset before each reuse so
        // it starts from the beginning.
        if (leftOutAnim == null) {
            leftOutAnim = AnimationUtils.loadAnimation(context, R.anim.left_out);
        }
        // Reset before reuse so the animation starts from its first frame each time.
        leftOutAnim.reset();
        return leftOutAnim;
    }

    /**
     * right in 的动画
     */
    public Animation getRightInAnimation() {
        if (rightInAnim == null) {
            rightInAnim = AnimationUtils.loadAnimation(context, R.anim.right_in);
        }
        rightInAnim.reset();
        return rightInAnim;
    }

    public AlertDialog getDialog() {
        return dialog;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Both buttons dismiss the dialog, which runs the onDismiss teardown, and null the
            // field so pending callbacks skip their work. Apply calls the listener only after the
            // dialog is gone.
            case R.id.close_img:
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                break;
            case R.id.apply_btn:
                if(dialog != null){
                    dialog.dismiss();
                    dialog = null;
                }
                if(listener != null){
                    listener.onApply();
                }
                break;

        }
    }

    public void setApplyListener(ApplyListener applyListener){
        this.listener = applyListener;
    }

    /**
     * Called when the user presses the apply button, which is shown only after a completed
     * download.
     */
    public interface ApplyListener{
        public void onApply();
    }
}
