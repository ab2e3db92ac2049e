/*
 * Shows a store sticker that is not yet downloaded, with icon, name, a VIP mask and a download
 * button that becomes a progress bar. setStorePagerWrapper binds the page's sticker and registers
 * this view's one download listener with DownloadManager for it. A tap on the button either starts
 * the download or opens the subscription screen. Progress and error events from the listener
 * update the button, and destroy unregisters the listener. Because the click handler reads the
 * sticker from the button's tag, setStorePagerWrapper has to run before the button is used.
 */
package com.miritix.camera.android.edit.sticker.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.download.DownloadCallback;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.plugin.info.StickerSinglePage;
import com.miritix.camera.android.edit.sticker.util.Destroyable;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;

public class StickerUndownloadView extends FrameLayout implements Destroyable {
    private LinearLayout downloadLayout;

    private ProgressBar progressBar;

    private TextView downloadText;

    private View downloadBackground;

    private ImageView logoView;

    private ImageView maskView;

    private TextView nameView;

    private StickerSinglePage storePager;

    /**
     * Created once in initView and re-registered for each sticker bound to this view.
     */
    private DownloadCallback downloadListener;

    public StickerUndownloadView(Context context) {
        super(context);
        initView();
    }

    public StickerUndownloadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public StickerUndownloadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.sticker_undownload_layout, this, true);

        downloadLayout = (LinearLayout) findViewById(R.id.download_sticker_layout);

        // An empty listener still makes the layout clickable, so taps on it are consumed here and
        // do not reach views beneath it.
        downloadLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // do nothing
            }
        });

        downloadText = (TextView) findViewById(R.id.download_sticker);
        progressBar = (ProgressBar) findViewById(R.id.download_progress);
        downloadBackground = (View) findViewById(R.id.download_sticker_bg);
        logoView = (ImageView) findViewById(R.id.sticker_logo);
        maskView = (ImageView) findViewById(R.id.sticker_mask);
        nameView = (TextView) findViewById(R.id.sticker_name);

        downloadText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag is set by bindSticker.
                final StoreItem sticker = (StoreItem) v.getTag();
                // 会员中心下载付费贴纸
                if (VipManager.isVip() || (!sticker.isVip() && !sticker.isPaid())) {
                    startDownload(sticker);
                } else {
                    SubscribeActivity.startActivity(getContext(), 13);
                }
            }
        });

        downloadListener = createDownloadListener();
    }

    /**
     * Switches the button to the in-progress look with 0 and disables it before the download
     * starts, so a second tap cannot start it again; later progress arrives through
     * downloadListener.
     */
    private void startDownload(final StoreItem sticker) {
        downloadBackground.setBackgroundResource(R.drawable.sticker_download_bg_unselected);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(0);
        downloadText.setClickable(false);
        downloadText.setText(getResources().getString(R.string.edit_download_progress, 0));
        DownloadManager.getInstance().startStoreDownload(sticker, null);
    }

    private DownloadCallback createDownloadListener() {
        // The cast needs this view to be inflated with an Activity context.
        return new DownloadCallbackAdapter((Activity) getContext()) {
            @Override
            public void onProgress(BaseDownloadTask task, int progress) {
                downloadText.setText(String.valueOf(progress));
                // Overwrites the bare number set on the line above with the formatted progress
                // text.
                downloadText.setText(StickerUndownloadView.this.getResources().getString(R.string.edit_download_progress, progress));
                progressBar.setProgress(progress);
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                // Restores the same idle state that bindSticker shows when no download is running,
                // so the user can tap to try again.
                downloadText.setText(R.string.edit_download);
                downloadText.setClickable(true);
                progressBar.setVisibility(View.GONE);
                downloadBackground.setBackgroundResource(R.drawable.sticker_download_bg);
            }

            @Override
            public void onComplete(BaseDownloadTask task) {

            }
        };
    }

    public void setStorePagerWrapper(StickerSinglePage storePagerWrapper) {
        this.storePager = storePagerWrapper;

        bindSticker(storePager.getSticker());

        final StoreItem sticker = storePager.getSticker();
        // Removes this view's listener before adding it for the new sticker's type, URL and
        // package name, so a reused view does not keep reporting for the sticker it showed before.
        DownloadManager.getInstance().removeListener(downloadListener);
        DownloadManager.getInstance().addListener(sticker.getType(), sticker.getDownloadUrl(), sticker.getPackageName(), downloadListener);
    }

    private void bindSticker(final StoreItem sticker) {
        downloadText.setTag(sticker);
        downloadLayout.setVisibility(View.VISIBLE);

        // A download already running, for example one started before this view was rebound, is
        // shown at its current progress with the button disabled.
        boolean isDownloading = DownloadManager.getInstance().isDownloading(sticker.getType(), sticker.getDownloadUrl(), sticker.getPackageName());
        if (isDownloading) {
            int progress = DownloadManager.getInstance().getProgress(sticker.getType(), sticker.getDownloadUrl(), sticker.getPackageName());

            downloadBackground.setBackgroundResource(R.drawable.sticker_download_bg_unselected);
            downloadText.setText(getResources().getString(R.string.edit_download_progress, progress));
            downloadText.setClickable(false);
            progressBar.setProgress(progress);
            progressBar.setVisibility(View.VISIBLE);
        } else {
            downloadBackground.setBackgroundResource(R.drawable.sticker_download_bg);
            downloadText.setText(R.string.edit_download);
            downloadText.setClickable(true);
            progressBar.setVisibility(View.GONE);
        }

        nameView.setText(sticker.getName());
        // The mask appears for VIP or paid stickers, the same flags that gate downloading for
        // non-VIP users in the click handler.
        if (sticker.isVip() || sticker.isPaid()) {
            maskView.setVisibility(View.VISIBLE);
            maskView.setImageResource(R.mipmap.vip_10);
        } else {
            maskView.setVisibility(View.GONE);
        }
        Glide.with(getContext()).load(sticker.getIconUrl()).into(logoView);
    }

    @Override
    public void destroy() {
        // Unregisters the listener so later download events no longer update this view.
        DownloadManager.getInstance().removeListener(downloadListener);
    }
}
