/*
 * Shows the detail screen for one sticker pack: name, size, a rounded banner sized from the screen
 * width, a four-column grid of preview images and a VIP mask. It also logs analytics events for
 * entry, download tap, download completion and apply. For an item not yet downloaded, bindData
 * registers a callback with DownloadManager, keyed by sticker type, download URL and package name.
 * That callback drives updateDownloadState, and onDestroy removes this activity's listeners. The
 * button applies a downloaded item, sends a non-VIP user to SubscribeActivity for a locked or VIP
 * item, and otherwise starts the download without passing a callback.
 */
package com.miritix.camera.android.store.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.download.ResourceLockDialog;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.download.DownloadCallback;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.adapter.StickerDetailAdapter;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.android.vip.manager.VipManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;

public class StickerDetailActivity extends ResourceInistallBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the serialized StoreItem, shared by onCreate and
     * startActivityForResult.
     */
    public static final String EXTRA_BEAN_DATA = "data";

    private TextView nameView, sizeView, downloadText;
    private ImageView bannerView;
    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private View downloadLayout;
    private int entrance;
    /**
     * Created and registered with DownloadManager in bindData only when the item is not
     * downloaded; otherwise it stays null.
     */
    private DownloadCallback downloadListener;
    private StoreItem sticker;

    private ResourceLockDialog unlockChecker;
    private ScrollView scrollView;
    private View bannerLayout;
    /**
     * Side margin of 17 dp in pixels, computed once when the class is initialized, so the
     * application instance must already be available then.
     */
    public final static int DISTANCE = DensityUtil.dpToPx(CameraApp.getApplication(), 17.0F);
    /**
     * vipMask covers the banner for VIP or locked items; updateMasks keeps proMask hidden in both
     * cases.
     */
    private ImageView vipMask, proMask;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sticker_detail_activity);
        final Intent intent = getIntent();
        if (intent != null) {
            sticker = (StoreItem) intent.getSerializableExtra(EXTRA_BEAN_DATA);
            entrance = intent.getIntExtra("extra_entrance", 0);
            // Without an item the screen closes and returns before the views are bound, since
            // bindData and updateMasks dereference sticker.
            if (null == sticker) {
                finish();
                return;
            }
        }
        initViews();
        bindData();
        unlockChecker = new ResourceLockDialog(this);
    }

    private void bindData() {
        // Entry event labelled with the package name so it can be matched with the download and
        // apply events below.
        TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(),"StickerDetailEnt", sticker.getPackageName());
        nameView.setText(sticker.getName());
        sizeView.setText(sticker.getSize() + " MB");
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx
                (CameraApp.getApplication(), 12.0F))).placeholder(R.drawable.store_default);
        Glide.with(this).load(sticker.getBannerUrl()).apply(requestOptions).into(bannerView);
        // Preview images fill a vertical grid four columns wide.
        final StickerDetailAdapter adapter = new StickerDetailAdapter(this, sticker.getPreviewImages());
        GridLayoutManager layoutManager = new GridLayoutManager(this, 4, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);

        // An item not yet downloaded gets a listener keyed by type, URL and package name; a
        // downloaded one goes straight to state 100 so the button reads apply.
        if (!sticker.isDownloaded()) {
            downloadListener = createDownloadListener();
            DownloadManager.getInstance().addListener(ResourceType.NORMAL_STICKER, sticker.getDownloadUrl(),
                    sticker.getPackageName(), downloadListener);
        } else {
            updateDownloadState(100, progressBar, downloadText, downloadLayout);
        }
        // Posting defers the scroll to top until after the views just bound are laid out, so the
        // grid filled above cannot leave the scroll view offset.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Must run after sticker is set, because updateMasks at the end reads its VIP and lock flags.
     */
    private void initViews() {
        nameView = findViewById(R.id.name);
        sizeView = findViewById(R.id.size);
        bannerView = findViewById(R.id.banner_img);
        bannerLayout = findViewById(R.id.banner_img_layout);
        proMask = findViewById(R.id.pro_mask);
        vipMask = findViewById(R.id.vip_mask);
        progressBar = findViewById(R.id.progressBar);
        downloadText = findViewById(R.id.download_text);
        sizeView = findViewById(R.id.size);
        downloadLayout = findViewById(R.id.download_layout);
        recyclerView = findViewById(R.id.recylerview);
        scrollView = findViewById(R.id.scroll_view);
        findViewById(R.id.back).setOnClickListener(this);
        downloadLayout.setOnClickListener(this);

        // Banner spans the screen width minus side margins, with an 815:450 aspect ratio
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bannerLayout.getLayoutParams();
        // For example, with a screen width of 1080 px and DISTANCE of 51 px the width is 978, and
        // the height is 978 * 450 / 815 = 540; multiplying before the integer division keeps the
        // precision.
        layoutParams.width = ScreenUtil.screenWidth - DISTANCE * 2;
        layoutParams.height = layoutParams.width * 450 / 815;
        bannerLayout.setLayoutParams(layoutParams);
        updateMasks();
    }

    /**
     * Hidden only when the item is neither VIP nor locked; either flag shows vipMask.
     */
    private void updateMasks() {
        if (!sticker.isVip() && !sticker.isLocked()) {
            vipMask.setVisibility(View.GONE);
            proMask.setVisibility(View.GONE);
        } else {
            vipMask.setVisibility(View.VISIBLE);
            proMask.setVisibility(View.GONE);
        }
    }

    /**
     * Maps download events to state codes as the AR screen does, and also logs a completion event
     * labelled with the package name.
     */
    private DownloadCallback createDownloadListener() {
        return new DownloadCallbackAdapter(this) {
            @Override
            public void onProgress(BaseDownloadTask task, int progress) {
                updateDownloadState(progress, progressBar, downloadText, downloadLayout);
            }

            @Override
            public void onComplete(BaseDownloadTask task) {
                updateDownloadState(100, progressBar, downloadText, downloadLayout);
                TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(),"StickerDetailDownload", sticker.getPackageName());
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                updateDownloadState(-1, progressBar, downloadText, downloadLayout);
            }
        };
    }

    /**
     * Below 0 is failure, 0 to 99 is running and 100 or more is done; for example 100 re-enables
     * the button, hides the bar and shows the white apply label on store_btn_apply.
     */
    private void updateDownloadState(int stateCode, ProgressBar bar, TextView textView, View layout) {
        if (stateCode < 0) {
            layout.setEnabled(true);
            bar.setVisibility(View.GONE);
            setDownText(textView, CameraApp.getApplication().getString(R.string.edit_download),
                    R.drawable.store_btn_free, R.color.store_free_text_color);
        } else if (stateCode >= 0 && stateCode < 100) {
            // A disabled layout ignores taps, so the download cannot be started twice while one
            // runs.
            layout.setEnabled(false);
            bar.setVisibility(View.VISIBLE);
            String str = stateCode + "%";
            bar.setProgress(stateCode);
            setDownText(textView, str, R.drawable.store_btn_free, R.color.store_downloading_text_color);
        } else {
            layout.setEnabled(true);
            bar.setVisibility(View.GONE);
            setDownText(textView, CameraApp.getApplication().getString(R.string.store_apply),
                    R.drawable.store_btn_apply, R.color.white);
        }
    }

    public void setDownText(TextView textView, String text, int drawableStart, int color) {
        textView.setText(text);
        textView.setTextColor(CameraApp.getApplication().getResources().getColor(color));
        textView.setBackgroundResource(drawableStart);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.back) {
            finish();
        } else if (id == R.id.download_layout) {
            // Downloaded items are applied and logged; the tap never starts another download.
            if (sticker.isDownloaded()) {
                openStore();
                TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(),"StickerDetailApply", sticker.getPackageName());
            } else {
                // A user without VIP who taps a locked or VIP item is sent to the subscribe screen
                // with code 5 and nothing downloads; a VIP user can download any item.
                if (!VipManager.isVip()&&(sticker.isLocked()||sticker.isVip())){
                    SubscribeActivity.startActivity(this, 5);
                }else {
                    // No callback is passed here; the only callback this screen creates is
                    // downloadListener, registered in bindData.
                    DownloadManager.getInstance().startStoreDownload(sticker, null);
                    TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(),"StickerDetailDownloadCli", sticker.getPackageName());
                }

            }
        }
    }

    private void openStore() {
        ResourceTypeResolver.open(this, entrance, sticker.getPackageName());
    }

    /**
     * Puts the item and entrance under the keys onCreate reads, and starts this screen for a
     * result.
     */
    public static void startActivityForResult(Activity activity, StoreItem stickerItem, int entrance, int requestCode) {
        Intent intent = new Intent(activity, StickerDetailActivity.class);
        intent.putExtra(EXTRA_BEAN_DATA, stickerItem);
        intent.putExtra("extra_entrance", entrance);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the listeners registered against this activity, including the one added in
        // bindData.
        DownloadManager.getInstance().removeListenersOf(this);
    }
}
