/*
 * Shows the detail screen for one AR sticker store item, taken with an entrance code from the
 * launching intent, with its name, size and rounded banner, and turns one button into download or
 * apply. A tap on the button applies an item that is already downloaded through
 * ResourceTypeResolver. For a locked item it first runs ResourceLockDialog, and only on success
 * starts the download and shows the download dialog. For an unlocked item it starts the download
 * from the download dialog's callback. Download events reach a DownloadCallbackAdapter that calls
 * updateDownloadState, which maps a state code to the button's label, colours and enabled flag.
 */
package com.miritix.camera.android.store.detail;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.adloader.LockAdController;
import com.miritix.camera.android.ad.download.DownloadResourceDialog;
import com.miritix.camera.android.ad.download.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.download.DownloadCallback;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;

public class ArStickerDetailActivity extends ResourceInistallBaseActivity implements View.OnClickListener {

    /**
     * Intent extra key for the serialized StoreItem; onCreate and startActivityForResult must use
     * the same key.
     */
    public static final String EXTRA_BEAN_DATA = "data";

    private TextView nameView, sizeView, downloadText;
    private ImageView bannerView;
    private ProgressBar progressBar;
    private View downloadLayout;
    /**
     * Entrance code from the "extra_entrance" extra, 0 when absent, passed unchanged to
     * ResourceTypeResolver.open when the item is applied.
     */
    private int entrance;
    /**
     * Created in bindData only for an item that is not yet downloaded, and handed to
     * startStoreDownload when a download starts.
     */
    private DownloadCallback downloadListener;
    private StoreItem sticker;

    /**
     * Created at the end of onCreate; onClick checks it for null before showing it.
     */
    private ResourceLockDialog unlockChecker;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.arsticker_detail_activity);
        final Intent intent = getIntent();
        if (intent != null) {
            sticker = (StoreItem) intent.getSerializableExtra(EXTRA_BEAN_DATA);
            entrance = intent.getIntExtra("extra_entrance", 0);
            // Without an item there is nothing to show, and bindData would dereference sticker, so
            // the screen closes and returns before any view is bound.
            if (null == sticker) {
                finish();
                return;
            }
        }
        // initViews must run first because bindData writes into the views it looks up.
        initViews();
        bindData();
        unlockChecker = new ResourceLockDialog(this);
    }

    private void bindData() {

        nameView.setText(sticker.getName());
        // The stored size is shown as-is with a unit suffix; no conversion is done here.
        sizeView.setText(sticker.getSize() + " kb");
        // The 12 dp corner radius is converted to pixels so the rounding looks the same at any
        // screen density.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx
                (CameraApp.getApplication(), 12.0F)));
        Glide.with(this).load(sticker.getBannerUrl()).apply(requestOptions).into(bannerView);
        if (!sticker.isDownloaded()) {
            downloadListener = createDownloadListener();
        }
    }

    private void initViews() {
        nameView = findViewById(R.id.name);
        sizeView = findViewById(R.id.size);
        bannerView = findViewById(R.id.banner_img);
        progressBar = findViewById(R.id.progressBar);
        downloadText = findViewById(R.id.download_text);
        downloadLayout = findViewById(R.id.download_layout);

        findViewById(R.id.back).setOnClickListener(this);
        downloadLayout.setOnClickListener(this);
    }

    /**
     * Each download event becomes one state code: progress passes its percentage, completion
     * passes 100 and an error passes -1, so updateDownloadState handles all three.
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
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                updateDownloadState(-1, progressBar, downloadText, downloadLayout);
            }
        };
    }

    /**
     * Codes below 0 mean failure, 0 to 99 a running download, and 100 or more a finished one; for
     * example 42 disables the button, shows the bar at 42 and the text "42%".
     */
    private void updateDownloadState(int stateCode, ProgressBar bar, TextView textView, View layout) {
        if (stateCode < 0) {
            // After an error the button is re-enabled with the download label so the user can try
            // again.
            layout.setEnabled(true);
            bar.setVisibility(View.GONE);
            setDownText(textView, CameraApp.getApplication().getString(R.string.edit_download),
                    R.drawable.detail_btn_free, R.color.store_free_text_color);
        } else if (stateCode >= 0 && stateCode < 100) {
            // A disabled layout ignores taps, so a second download cannot be started while one
            // runs.
            layout.setEnabled(false);
            bar.setVisibility(View.VISIBLE);
            String str = stateCode + "%";
            bar.setProgress(stateCode);
            setDownText(textView, str, R.drawable.detail_btn_free, R.color.store_downloading_text_color);
        } else {
            // Finished: the bar hides and the button becomes the white apply button, which onClick
            // routes to openStore.
            layout.setEnabled(true);
            bar.setVisibility(View.GONE);
            setDownText(textView, CameraApp.getApplication().getString(R.string.store_apply),
                    R.drawable.detail_btn_apply, R.color.white);
        }
    }

    /**
     * Sets the label, resolves the colour resource through the application context, and applies
     * drawableStart as the view's background, not as a compound drawable.
     */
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
            // Downloaded items are applied at once; others go through the lock check or the
            // download dialog.
            if (sticker.isDownloaded()) {
                openStore();
            } else {
                if (sticker.isLocked()) {
                    if (unlockChecker != null) {
                        // On success the button switches to 0%, the download starts and the
                        // download dialog is shown with no callback of its own; on failure nothing
                        // changes.
                        unlockChecker.showWithResource(this, sticker, new LockAdController() {
                            @Override
                            public void onResult(boolean isSuccess) {
                                if (isSuccess) {
                                    // Setting state 0 before starting disables the button at once,
                                    // before the first progress event arrives.
                                    updateDownloadState(0, progressBar, downloadText, downloadLayout);
                                    DownloadManager.getInstance().startStoreDownload(sticker, downloadListener);
                                    newDownloadDialog().show(ArStickerDetailActivity.this, sticker, null);
                                }
                            }
                        });
                    }
                } else {
                    // For an unlocked item the download begins from the dialog's result callback.
                    newDownloadDialog().show(this, sticker, new LockAdController() {
                        @Override
                        public void onResult(boolean success) {
                            updateDownloadState(0, progressBar, downloadText, downloadLayout);
                            DownloadManager.getInstance().startStoreDownload(sticker, downloadListener);
                        }
                    });
                }

            }
        }
    }

    /** The download dialog, whose Apply applies the sticker as this screen's own apply button does. */
    private DownloadResourceDialog newDownloadDialog() {
        DownloadResourceDialog dialog = new DownloadResourceDialog();
        dialog.setApplyListener(new DownloadResourceDialog.ApplyListener() {
            @Override
            public void onApply() {
                openStore();
            }
        });
        return dialog;
    }

    /**
     * Applies the item by package name, passing the entrance code from the intent.
     */
    private void openStore() {
        ResourceTypeResolver.open(this, entrance, sticker.getPackageName());
    }

    /**
     * Puts the item and entrance under the keys onCreate reads, and starts this screen for a
     * result.
     */
    public static void startActivityForResult(Activity activity, StoreItem stickerItem, int entrance, int requestCode) {
        Intent intent = new Intent(activity, ArStickerDetailActivity.class);
        intent.putExtra(EXTRA_BEAN_DATA, stickerItem);
        intent.putExtra("extra_entrance", entrance);
        activity.startActivityForResult(intent, requestCode);
    }


}
