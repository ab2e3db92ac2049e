/*
 * Shows the screen for a recommended store resource: its cover, its download state, a native ad
 * and an apply button. onCreate binds the views and reads the StoreItem from the launching intent.
 * It then loads the cover and checks the local database. If the resource is there, the screen
 * shows it as downloaded; if not, a download starts and its callback updates the progress bar,
 * status text and apply button. At the same time a native ad is requested, and once it loads it
 * replaces the loading animation. The apply button appears only after the resource is known to be
 * on the device, and each resource type sends the user to a different screen.
 */
package com.miritix.camera.android.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.download.DownloadCallback;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.push.PushExtraKey;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.store.http.StickerApplyDialog;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.AdViewParams;
import mobi.melvono.nad.NativeAd;
import mobi.melvono.nad.NativeAdLoader;

/**
 * 资源下载完成推荐页
 */
public class RecommendActivity extends BaseActivity implements View.OnClickListener {

    private ImageView resourceIconView;
    private TextView downloadingText;
    private ProgressBar downloadProgress;
    private LinearLayout loadingLayout;
    private LinearLayout adLayout;
    private ImageView loadingImage;
    private AnimationDrawable loadingAnimation;
    private View applyButton;
    private NativeAdLoader.AdLoadListener nativeAdListener;
    private Animation leftOutAnimation;
    private StoreItem resourceBean;
    private Animation rightInAnimation;
    /**
     * Set only when a download is started; it stays null when the resource was already downloaded.
     */
    private DownloadCallback downloadCallback;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        // The views are bound before the intent check, so the loading animation runs even if the
        // activity then finishes.
        initViews();
        if (getIntent() == null) {
            return;
        }
        // Without the item under this key the screen has nothing to show, so it closes.
        resourceBean = (StoreItem) getIntent().getSerializableExtra("intent_extra_bean");
        if (resourceBean == null) {
            finish();
            return;
        }
        loadData();
        loadNativeAd();
        // The label is the category digit followed by the stored rotation position, for example
        // "13" for a filter at position 3.
        String copyType = RecommendCopy.getCopyType(resourceBean.getPackageName());
        TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(), "PushCli", copyType);
        AppsFlyerTracker.trackEventWithLabel(CameraApp.getApplication(), "PushCli", copyType);
        TalkingDataTracker.onEventWithValue(CameraApp.getApplication(), "adpage_attached_to_window_pv", "recommend_ad", "64407");
    }

    private void initViews() {
        resourceIconView = (ImageView) findViewById(R.id.resource_icon);
        downloadingText = (TextView) findViewById(R.id.downloading_text);
        downloadProgress = (ProgressBar) findViewById(R.id.download_progress);
        loadingLayout = (LinearLayout) findViewById(R.id.loading_layout);
        loadingImage = (ImageView) findViewById(R.id.loading_img);
        adLayout = (LinearLayout) findViewById(R.id.ad_layout);

        applyButton = findViewById(R.id.apply_btn);
        // Stays hidden until bindDownloadState or the download callback confirms the resource is
        // on the device.
        applyButton.setVisibility(View.GONE);

        loadingLayout.setVisibility(View.VISIBLE);
        loadingImage.setImageResource(R.drawable.loading_animation);
        // This cast throws unless the loading_animation drawable is an animation drawable.
        loadingAnimation = (AnimationDrawable) loadingImage.getDrawable();
        loadingAnimation.start();

        findViewById(R.id.close_img).setOnClickListener(this);
        applyButton.setOnClickListener(this);
    }

    private void loadData() {
        loadCover();
        bindDownloadState();
    }

    private void bindDownloadState() {
        String resourceName = resourceBean.getPackageName();
        // The resource type is worked out from the package name alone, and it decides which DAO is
        // queried.
        ResourceType type = ResourceTypeResolver.resolve(resourceName);
        boolean downloaded = false;
        try {
            // 本地数据库中已有该资源即视为已下载
            if (type == ResourceType.AR_STICKER) {
                downloaded = ResourceDatabase.getInstance(this)
                        .getArStickerDao().findByPackageName(resourceName) != null;
            } else if (type == ResourceType.NORMAL_STICKER) {
                downloaded = ResourceDatabase.getInstance(this)
                        .getStickerDao().findByPackageName(resourceName) != null;
            } else if (type == ResourceType.FILTER) {
                downloaded = ResourceDatabase.getInstance(this)
                        .getFilterDao().findByPackageName(resourceName) != null;
            }
        } catch (Exception e) {
            // A database failure is printed and treated as not downloaded, so the download branch
            // below runs.
            e.printStackTrace();
        }
        // Types other than the three checked above leave downloaded false, so they always take the
        // download branch.
        resourceBean.setDownloaded(downloaded);
        if (resourceBean.isDownloaded()) {
            downloadProgress.setVisibility(View.GONE);
            downloadingText.setText(R.string.download_complete);
            applyButton.setVisibility(View.VISIBLE);
        } else {
            // The callback is kept in a field and passed to the shared DownloadManager. onDestroy
            // asks the manager to remove the listeners of this activity.
            downloadCallback = createDownloadCallback(this);
            downloadProgress.setVisibility(View.VISIBLE);
            downloadingText.setText(R.string.downloading);
            applyButton.setVisibility(View.GONE);
            DownloadManager.getInstance().startStoreDownload(resourceBean, downloadCallback);
        }
    }

    /**
     * 加载封面图片
     */
    private void loadCover() {

        // Corners are rounded by 4 dp, converted to pixels for the screen density. The placeholder
        // shows until the image arrives.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(
                DensityUtil.dpToPx(CameraApp.getApplication(), 4.0F)))
                .placeholder(R.drawable.store_default);
        String url = resourceBean.getBannerUrl();
        // 滤镜用预览图
        if (ResourceTypeResolver.resolve(resourceBean.getPackageName()) == ResourceType.FILTER) {
            url = resourceBean.getPreviewUrl();
        }
        Glide.with(this)
                .load(url)
                .apply(requestOptions)
                .into(resourceIconView);
    }

    private DownloadCallback createDownloadCallback(Context context) {
        // The cast holds because the only caller passes this activity.
        return new DownloadCallbackAdapter((Activity) context) {
            @Override
            public void onProgress(BaseDownloadTask task, int percent) {
                // The percent value goes straight to the bar, so the bar's maximum must match a 0
                // to 100 scale.
                downloadProgress.setProgress(percent);
            }

            @Override
            public void onComplete(BaseDownloadTask task) {
                // Matches the already-downloaded branch of bindDownloadState, so both paths end in
                // the same view state.
                downloadProgress.setVisibility(View.GONE);
                downloadingText.setText(R.string.download_complete);
                applyButton.setVisibility(View.VISIBLE);

            }

            @Override
            public void onError(BaseDownloadTask task, Throwable reason) {
                // On failure the apply button stays hidden, and no retry is started here.
                downloadProgress.setVisibility(View.GONE);
                downloadingText.setText(R.string.download_fail);
                applyButton.setVisibility(View.GONE);
            }
        };
    }

    private void loadNativeAd() {
        nativeAdListener = new NativeAdLoader.AdLoadListener() {
            @Override
            public void onAdLoaded(NativeAd nativeAd) {
                // The ad can arrive after the user has closed the screen; showing it then would
                // touch the views of a finishing activity.
                if (isFinishing()) {
                    return;
                }
                nativeAd.showIn(adLayout);
                TalkingDataTracker.onEventWithLabel(RecommendActivity.this, "AdShow", "recommend_ad");
                showNativeAd();
            }

            @Override
            public void onAdClicked() {
                TalkingDataTracker.onEventWithLabel(RecommendActivity.this, "AdCli", "recommend_ad");
            }

            // On failure the loading animation keeps running and no new request is made.
            @Override
            public void onError(AdError error) {

            }
        };
        // Maps each part of the native ad to a view id in download_ad_layout. The call-to-action
        // text is also the clickable area.
        AdViewParams adViewParams = new AdViewParams.NativeAdViewBuilder(this, R.layout.download_ad_layout)
                .setMediaViewId(R.id.nad_native_ad_media)
                .setAdChoicesViewId(R.id.nad_native_ad_choices_image)
                .setIconViewId(R.id.nad_native_ad_icon_image)
                .setTitleViewId(R.id.nad_native_ad_title_text)
                .setSubtitleViewId(R.id.nad_native_ad_subtitle_text)
                .setCallToActionViewId(R.id.nad_native_ad_call_to_action_text)
                .setClickableViewId(R.id.nad_native_ad_call_to_action_text)
                .build();
        NativeAdLoader loader = new NativeAdLoader(this,
                "64407", adViewParams);
        loader.setAdLoadListener(nativeAdListener);
        loader.loadAd(1);
        // Logged when the request is made. The show and click events above are logged on load and
        // on click, all under the recommend_ad label.
        TalkingDataTracker.onEventWithLabel(this, "AdRequest", "recommend_ad");
    }

    /**
     * The loading layout animates out while the ad layout is made visible and animates in.
     */
    private void showNativeAd() {
        loadingLayout.startAnimation(getLeftOutAnimation());
        loadingLayout.setVisibility(View.GONE);
        adLayout.setVisibility(View.VISIBLE);
        adLayout.startAnimation(getAnimationRightIn());
    }

    private Animation getLeftOutAnimation() {
        // Loaded on first use and cached after that.
        if (leftOutAnimation == null) {
            leftOutAnimation = AnimationUtils.loadAnimation(this,
                    R.anim.left_out);
        }
        // Rewinds the cached animation so that a repeated call plays it from the start.
        leftOutAnimation.reset();
        return leftOutAnimation;
    }

    public Animation getAnimationRightIn() {
        if (rightInAnimation == null) {
            rightInAnimation = AnimationUtils.loadAnimation(this, R.anim.right_in);
        }
        rightInAnimation.reset();
        return rightInAnimation;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs on every destroy, including when onCreate finished early before any download
        // started.
        DownloadManager.getInstance().removeListenersOf(this);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.close_img) {
            // Closing returns to the home screen and takes this page off the back stack.
            HomeActivity.startActivityForRecommend(this, 2);
            finish();

        } else if (i == R.id.apply_btn) {
            ResourceType type = ResourceTypeResolver.resolve(resourceBean.getPackageName());
            // AR贴图跳转到拍照页面
            if (type == ResourceType.AR_STICKER) {
                HomeActivity.startActivity(RecommendActivity.this, -10, resourceBean.getPackageName(), null, 102);
                // This page closes after the hand-off; the filter branch below keeps it open
                // behind the dialog.
                finish();
            } else if (type == ResourceType.FILTER) {
                TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(), "ShopFilterApply", resourceBean.getPackageName());
                StickerApplyDialog dialog = new StickerApplyDialog(this);
                dialog.show(resourceBean.getPackageName(), null);
            } else if (type == ResourceType.NORMAL_STICKER) {
                Intent intent = new Intent(RecommendActivity.this, HomeActivity.class);
                intent.putExtra("fuction_id", 102);
                intent.putExtra("extra_page_id", 2);
                // Uses the push action and param keys, so the extras take the same shape as a push
                // payload for an in-app activity.
                intent.putExtra(PushExtraKey.ACTION.getKey(), "activity");
                // Built in the Class?key=value@T format that PushNotificationManager.buildIntent
                // parses. For a type id of 3 and the package com.a.b it reads
                // "...GalleryActivity?type_album_or_edit=5@I&res_type=3@I&res_package_name=com.a.b@S",
                // which gives two int extras and one string extra.
                String param = "com.miritix.camera.android.gallery.GalleryActivity?type_album_or_edit=" +
                        "5@I&res_type=" + type.getId() + "@I&res_package_name=" +
                        resourceBean.getPackageName() + "@S";
                intent.putExtra(PushExtraKey.PARAM.getKey(), param);
                // If the home activity is already in the back stack, the activities above it are
                // cleared.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        }
    }
}
