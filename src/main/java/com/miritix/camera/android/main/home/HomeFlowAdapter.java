/*
 * Feeds a RecyclerView grid of StoreItems with an optional header view at position 0. The header
 * has view type 2, items have type 1, and item positions shift by one when a header is set. Each
 * item cell gets a square icon area and a badge. On every bind, the holder's earlier download
 * callback is unregistered before a new one is registered, so the progress circle and download
 * icon follow only the item now shown. Tapping a cell applies, downloads or opens the subscription
 * screen, logging a TalkingData event. StateChange flips the locked flag of the item whose package
 * matches and refreshes the list.
 */
package com.miritix.camera.android.main.home;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.download.ResourceLockDialog;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.download.DownloadCallback;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.store.http.StateChangeListener;
import com.miritix.camera.android.store.http.StoreActionListener;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.ArrayList;

/**
 * @Description :  首页列表
 * @File : HomeFlowAdapter.java
 */

public class HomeFlowAdapter extends RecyclerView.Adapter implements StateChangeListener {

    private final Context context;
    /**
     * Adapter positions map to indexes here minus one whenever headerView is set.
     */
    private ArrayList<StoreItem> items;

    /**
     * This is the side length in pixels of each square icon area. For a 1080 px screen and a 39 px
     * itemGap, it is (1080 - 117) / 2 = 481.5, cast to 481.
     */
    private final int itemSize;
    /**
     * When non-null, this view occupies adapter position 0 and is counted in getItemCount.
     */
    private View headerView;
    private StoreActionListener listener;

    private static final int itemGap = DensityUtil.dpToPx(CameraApp.getApplication(), 13.0F);

    private ResourceLockDialog imageLoader;

    /**
     * The context must be an Activity, because createDownloadListener casts it to one.
     */
    public HomeFlowAdapter(Context context, ArrayList<StoreItem> items, StoreActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;

        //recyclerview 上下左右都需要各留出 图片间隔/2 ，所以总宽度-3*itemGap
        itemSize = (int) ((ScreenUtil.screenWidth - itemGap * 3) * 1f / 2);
        imageLoader = new ResourceLockDialog(context);
    }

    /**
     * Holds one cell's views plus the download callback currently registered for that cell.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout iconLayout;
        private ImageView icon;
        private ImageView proMask;
        private ImageView vipMask;
        private final ImageView downloadIcon;
        private final ProgressCircleView progressView;
        /**
         * This is kept so onBindViewHolder can unregister it when the holder is rebound to another
         * item.
         */
        private DownloadCallback downloadListener;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconLayout = (RelativeLayout) itemView.findViewById(R.id.icon_layout);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            proMask = (ImageView) itemView.findViewById(R.id.pro_mask);
            vipMask = (ImageView) itemView.findViewById(R.id.vip_mask);
            progressView = (ProgressCircleView) itemView.findViewById(R.id.pro_circle);
            downloadIcon = (ImageView) itemView.findViewById(R.id.iv_home_down);
        }

        public void setDownloadListener(DownloadCallback downloadListener) {
            this.downloadListener = downloadListener;
        }

        public DownloadCallback getDownloadListener() {
            return downloadListener;
        }
    }


    private class HeaderViewHolder extends RecyclerView.ViewHolder {
        public HeaderViewHolder(View headerView) {
            super(headerView);
        }
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 2 yields the header holder only if a header is set; otherwise an item cell is
        // inflated.
        if (viewType == 2 && null != headerView) {
            return new HeaderViewHolder(headerView);
        } else {
            // Inflating with the parent but without attaching gives the root proper RecyclerView
            // layout params.
            View view = LayoutInflater.from(context).inflate(R.layout.adapter_home_flow_layout, parent, false);
            ItemViewHolder holder = new ItemViewHolder(view);
            // 图标区域设为边长 itemSize 的正方形
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) holder.iconLayout.getLayoutParams();
            layoutParams.width = itemSize;
            layoutParams.height = itemSize;
            holder.iconLayout.setLayoutParams(layoutParams);
            return holder;
        }
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // The header needs no binding, so only item positions are filled in.
        if (getItemViewType(position) != 2) {
            final ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // With a header, adapter position 3 reads items index 2; without one, positions map
            // directly.
            int realPos = position;
            if (null != headerView) {
                realPos = position - 1;
            }

            final StoreItem item = items.get(realPos);

            updateBadges(item, itemHolder);

            // override decodes the icon at the cell size, and the corners are rounded by 12 dp.
            RequestOptions options = RequestOptions
                    .bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12.0F)))
                    .placeholder(R.drawable.store_default)
                    .override(itemSize, itemSize);
            Glide.with(context).load(item.getIconUrl()).apply(options).into(itemHolder.icon);

            ResourceType resourceType = ResourceTypeResolver.resolve(item.getPackageName());

            // A recycled holder may still have a callback for its previous item; removing it stops
            // that download from updating this cell.
            if (itemHolder.getDownloadListener() != null) {
                DownloadManager.getInstance().removeListener(itemHolder.getDownloadListener());
            }

            // There are three cases. A flagged item hides both the circle and the icon. An item
            // the manager already reports as downloaded shows the circle with no new callback. Any
            // other item resets to the icon and registers a fresh callback.
            if (item.isDownloaded()) {
                updateProgress(100, itemHolder.progressView, itemHolder.downloadIcon);
            } else {
                if (DownloadManager.getInstance().isDownloaded(item.getDownloadUrl(), item.getPackageName())) {
                    itemHolder.downloadIcon.setVisibility(View.GONE);
                    itemHolder.progressView.setVisibility(View.VISIBLE);
                } else {
                    // -1 hides the circle and shows the download icon.
                    updateProgress(-1, itemHolder.progressView, itemHolder.downloadIcon);
                    DownloadCallback downloadListener = createDownloadListener(itemHolder);
                    itemHolder.setDownloadListener(downloadListener);
                    DownloadManager.getInstance().addListener(resourceType, item.getDownloadUrl(), item.getPackageName(), downloadListener);
                }
            }

            itemHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (item.isDownloaded()) {
                        listener.applyStoreItem(item);
                        TalkingDataTracker.onEventWithLabel(context,"HomepageFlowApply",item.getPackageName());
                    } else {
                        TalkingDataTracker.onEventWithLabel(context,"HomepageFlowDownloadCli",item.getPackageName());
                        // VIP users, or anyone tapping an item that is neither VIP nor pro, start
                        // the download directly; everyone else opens the subscription screen with
                        // source 11.
                        if (VipManager.isVip()
                                || (!item.isVip() && !item.isPro())) {
                            DownloadManager.getInstance().startStoreDownload(item, null);
                        } else {
                            SubscribeActivity.startActivity(context, 11);
                        }
                    }
                }
            });
        }
    }

    /**
     * VIP or pro items show vipMask; proMask is set to GONE in both branches.
     */
    private void updateBadges(StoreItem item, ItemViewHolder itemHolder) {
        if (item.isVip()
                || item.isPro()) {
            itemHolder.vipMask.setVisibility(View.VISIBLE);
            itemHolder.proMask.setVisibility(View.GONE);
        } else {
            itemHolder.vipMask.setVisibility(View.GONE);
            itemHolder.proMask.setVisibility(View.GONE);
        }
    }

    /**
     * Visibility follows the value. Below 0 only the icon shows; 0 to 99 shows only the circle, so
     * 45 displays the circle at 45; 100 or more hides both.
     */
    private void updateProgress(int progress, ProgressCircleView progressView, ImageView downloadIcon) {
        if (progress < 0) {
            progressView.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.VISIBLE);
        } else if (progress < 100) {
            progressView.setVisibility(View.VISIBLE);
            downloadIcon.setVisibility(View.GONE);
        } else {
            progressView.setVisibility(View.GONE);
            downloadIcon.setVisibility(View.GONE);
        }
        progressView.setProgress(progress);
    }

    @Override
    public int getItemCount() {
        // The header, when present, adds one position ahead of the items.
        if (null != headerView) {
            return 1 + items.size();
        } else return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && null != headerView) {
            return 2;
        }
        return 1;
    }


    /**
     * The callback captures the holder rather than the item, so it writes to whatever that holder
     * shows until onBindViewHolder removes it on rebind.
     */
    private DownloadCallback createDownloadListener(final ItemViewHolder itemHolder) {
        return new DownloadCallbackAdapter((Activity) context) {
            @Override
            public void onProgress(BaseDownloadTask baseDownloadTask, int progress) {
                StoreItem item = (StoreItem) baseDownloadTask.getTag();
                updateProgress(progress, itemHolder.progressView, itemHolder.downloadIcon);
            }

            @Override
            public void onComplete(BaseDownloadTask baseDownloadTask) {
                // 100 hides both the circle and the icon once the download finishes.
                updateProgress(100, itemHolder.progressView, itemHolder.downloadIcon);
            }

            @Override
            public void onError(BaseDownloadTask baseDownloadTask, Throwable e) {
                // -1 means not started, so after an error the circle is hidden and the download
                // icon shows again.
                updateProgress(-1, itemHolder.progressView, itemHolder.downloadIcon);
            }
        };
    }

    /**
     * This only stores the view without notifying the adapter, so counts and view types change on
     * the next refresh.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void StateChange(String packetName, boolean isSubscribe) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                StoreItem item = items.get(i);
                if (packetName.equals(item.getPackageName())) {
                    item.setLocked(!isSubscribe);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }

}
