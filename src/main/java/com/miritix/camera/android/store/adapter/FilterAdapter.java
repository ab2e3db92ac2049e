/*
 * Shows store filter items in a RecyclerView, with one header row at position 0 when headerView is
 * non-null. Each filter row shows a rounded banner with a separately loaded top image, a VIP
 * badge, and a download button. The button's look comes from updateDownloadState in one of three
 * states: not downloaded, downloading, or downloaded. Binding a row removes the holder's previous
 * DownloadManager listener before registering a new one, so a recycled holder follows only the
 * item it now shows. Clicking the button applies a downloaded filter, starts a permitted download,
 * or opens the subscription screen.
 */
package com.miritix.camera.android.store.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.download.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.download.DownloadCallback;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.store.detail.FilterDetailActivity;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.store.view.FilterRenderingView;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;

/**
 * 滤镜详情列表adapter
 **/

public class FilterAdapter extends RecyclerView.Adapter {

    /**
     * Side margin in pixels, read once when the class loads. It is subtracted twice, once for each
     * side, from the screen width to size every banner.
     */
    private static final int BANNER_MARGIN = CameraApp.getApplication().getResources()
            .getDimensionPixelSize(R.dimen.filter_detail_banner_magin);

    /**
     * Backing list. When a header exists, row positions map into it shifted down by one.
     */
    private ArrayList<StoreItem> filters;
    private int itemWidth;
    private int itemHeight;
    private final FilterDetailActivity activity;
    private ResourceLockDialog downloadManager;
    /**
     * Passed through to the editor when a downloaded filter is applied.
     */
    private FilterCategory filterDao;
    private View headerView;

    public FilterAdapter(FilterDetailActivity activity, ArrayList<StoreItem> filters, FilterCategory filterDao) {
        this.activity = activity;
        this.filters = filters;
        this.filterDao = filterDao;
        // The banner fills the screen width minus both margins, and the height divides that by the
        // fixed ratio. For example, a 1080 px screen with a 30 px margin gives a width of 1020 px
        // and a height of 563 px after truncation.
        itemWidth = ScreenUtil.screenWidth - BANNER_MARGIN * 2;
        // banner 宽高比
        itemHeight = (int) (itemWidth / 1.8111111111111111d);
        downloadManager = new ResourceLockDialog(activity);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header row reuses the single headerView instance as it is; every other row inflates
        // a fresh filter layout.
        if (viewType == 2 && headerView != null) {
            return new PlaceholderHolder(headerView);
        }
        View layout = LayoutInflater.from(activity).inflate(R.layout.adapter_filter_detail_layout, parent, false);
        return new FilterHolder(layout);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header carries no data, so only filter rows are bound.
        if (getItemViewType(position) != 2) {
            final FilterHolder filterHolder = (FilterHolder) holder;
            // Skips the header slot. For example, adapter position 3 with a header reads
            // filters.get(2).
            int position1 = headerView != null ? position - 1 : position;
            // Size is reapplied on every bind so recycled views always take the computed banner
            // dimensions.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) filterHolder.banner.getLayoutParams();
            params.width = itemWidth;
            params.height = itemHeight;
            filterHolder.banner.setLayoutParams(params);

            final StoreItem item = filters.get(position1);
            updateButtons(item, filterHolder);

            RequestOptions requestOptions = RequestOptions.bitmapTransform(
                    new RoundedCorners(
                            DensityUtil.dpToPx(CameraApp.getApplication(), 12.0F))
            ).placeholder(R.drawable.store_default);

            // The banner itself gets the rounded banner image with store_default as placeholder.
            Glide.with(activity)
                    .load(item.getBannerUrl())
                    .apply(requestOptions)
                    .into(filterHolder.banner);
            // Cancels a recycled holder's earlier top-image request, so a late result for the old
            // item cannot overwrite this item's banner.
            if (filterHolder.topImageTarget != null) {
                Glide.with(activity).clear(filterHolder.topImageTarget);
            }
            filterHolder.topImageTarget = Glide.with(activity)
                    .load(item.getTopImageUrl())
                    .apply(requestOptions)
                    .into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            // The cast requires Glide to deliver a BitmapDrawable. The bitmap goes
                            // to the rendering view rather than to an ImageView.
                            Bitmap topBitmap = ((BitmapDrawable)resource).getBitmap();
                            filterHolder.banner.setTopImage(topBitmap);
                        }
                    });

            // Type is derived from the package name and is needed to register the download
            // listener below.
            ResourceType type = ResourceTypeResolver.resolve(item.getPackageName());

            // Drops the listener left from this holder's previous item. Without this, progress of
            // an older download would keep repainting the recycled row.
            if (filterHolder.getCallback() != null) {
                DownloadManager.getInstance().removeListener(filterHolder.getCallback());
            }

            // Downloaded items show the Apply state (100) and get no listener. Others start in the
            // Download state (-1) and follow progress through a fresh callback tied to this
            // holder.
            if (item.isDownloaded()) {
                updateDownloadState(100, filterHolder.progressBar, filterHolder.downloadText, filterHolder.downloadLayout);
            } else {
                DownloadCallback callback = createCallback(filterHolder);
                filterHolder.setCallback(callback);
                updateDownloadState(-1, filterHolder.progressBar, filterHolder.downloadText, filterHolder.downloadLayout);
                DownloadManager.getInstance().addListener(type, item.getDownloadUrl(), item.getPackageName(), callback);
            }

            // The item is captured per bind, so each click acts on the item currently shown in the
            // row.
            filterHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isDownloaded()) {
                        applyFilter(item);
                    } else {
                        // Download is allowed for VIP users, or for any item flagged neither VIP
                        // nor pro; otherwise the subscription screen opens.
                        if (VipManager.isVip() || (!item.isVip() && !item.isPro())) {
                            DownloadManager.getInstance().startStoreDownload(item, null);
                        } else {
                            SubscribeActivity.startActivity(activity, 4);
                        }
                    }
                }
            });
        }
    }

    /**
     * Opens the editor with this filter's package name, the activity's store entrance and the
     * category DAO.
     */
    private void applyFilter(StoreItem item) {
        ResourceTypeResolver.startEditWithFilter(activity, activity.getStoreEntrance(), item.getPackageName(), -1, filterDao);
    }

    /**
     * Items flagged VIP or pro both show vipMask; proMask ends up hidden in both branches.
     */
    private void updateButtons(StoreItem item, FilterHolder holder) {
        if (item.isVip() || item.isPro()) {
            holder.vipMask.setVisibility(View.VISIBLE);
            holder.proMask.setVisibility(View.GONE);
        } else {
            holder.vipMask.setVisibility(View.GONE);
            holder.proMask.setVisibility(View.GONE);
        }
    }

    /**
     * Callback bound to one holder that maps download events onto updateDownloadState. Progress
     * passes its percent, completion passes 100, and an error passes -1, which returns the button
     * to Download.
     */
    private DownloadCallback createCallback(final FilterHolder holder) {
        return new DownloadCallbackAdapter(activity) {
            @Override
            public void onProgress(BaseDownloadTask task, int percent) {
                updateDownloadState(percent, holder.progressBar, holder.downloadText, holder.downloadLayout);
            }

            @Override
            public void onComplete(BaseDownloadTask task) {
                updateDownloadState(100, holder.progressBar, holder.downloadText, holder.downloadLayout);
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                updateDownloadState(-1, holder.progressBar, holder.downloadText, holder.downloadLayout);
            }
        };
    }

    /**
     * Maps percent to a button state. Below 0 gives an enabled Download button; 0 to 99 disables
     * the button and shows the bar and text such as "42%"; 100 or more gives an enabled Apply
     * button. Disabling during download stops repeat clicks.
     */
    private void updateDownloadState(int percent, ProgressBar progressBar, TextView textView, RelativeLayout layout) {
        if (percent < 0) {
            layout.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            setButtonStyle(textView, CameraApp.getApplication().getString(R.string.edit_download),
                    R.drawable.store_btn_free, R.color.store_free_text_color);
        } else if (percent >= 0 && percent < 100) {
            layout.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            String percentText = percent + "%";
            progressBar.setProgress(percent);
            setButtonStyle(textView, percentText, R.drawable.store_btn_free, R.color.store_downloading_text_color);
        } else {
            layout.setEnabled(true);
            progressBar.setVisibility(View.GONE);

            setButtonStyle(textView, CameraApp.getApplication().getString(R.string.store_apply),
                    R.drawable.store_btn_apply, R.color.white);
        }
    }

    /**
     * textColor is a colour resource id, resolved through the application resources before it is
     * applied.
     */
    public void setButtonStyle(TextView textView, String text, int backgroundRes, int textColor) {
        textView.setText(text);
        textView.setTextColor(CameraApp.getApplication().getResources().getColor(textColor));
        textView.setBackgroundResource(backgroundRes);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header.
        if (headerView != null) {
            return filters.size() + 1;
        } else {
            return filters.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header, and only while headerView is set.
        if (position == 0 && headerView != null) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Holder for the header row; onBindViewHolder never binds it.
     */
    private class PlaceholderHolder extends RecyclerView.ViewHolder {
        public PlaceholderHolder(View view) {
            super(view);
        }
    }

    /**
     * Caches the row views plus two per-holder handles, the download callback and the top-image
     * target. Binding releases both before the holder is reused.
     */
    private class FilterHolder extends RecyclerView.ViewHolder {
        private FilterRenderingView banner;
        private RelativeLayout downloadLayout;
        private ProgressBar progressBar;
        private TextView downloadText;
        private ImageView vipMask;
        private ImageView proMask;
        private DownloadCallback callback;
        private SimpleTarget<Drawable> topImageTarget;

        public FilterHolder(View itemView) {
            super(itemView);
            banner = itemView.findViewById(R.id.banner_img);
            downloadLayout = itemView.findViewById(R.id.download_layout);
            progressBar = itemView.findViewById(R.id.store_progressBar);
            downloadText = itemView.findViewById(R.id.store_download_text);
            proMask = itemView.findViewById(R.id.pro_mask);
            vipMask = itemView.findViewById(R.id.vip_mask);
        }

        public void setCallback(DownloadCallback callback) {
            this.callback = callback;
        }

        public DownloadCallback getCallback() {
            return callback;
        }
    }


}
