/*
 * Lists store items as square preview cells, with an optional header view in row 0 that shifts
 * item rows down by one. Each cell shows a VIP badge and a download button whose label and state
 * follow the item's downloaded flag and the progress reported by DownloadManager. Each time a cell
 * is bound, the holder's earlier download callback is removed before a new one is registered for
 * an item that is not yet downloaded, so a recycled holder stops showing progress for the item it
 * showed before. StateChange is the listener entry point that flips an item's downloaded flag and
 * redraws the whole list.
 */
package com.miritix.camera.android.store.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.download.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.download.DownloadCallback;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.store.http.StateChangeListener;
import com.miritix.camera.android.store.http.StoreActionListener;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.List;

/**
 * <br> ClassName:   StoreItemAdapter
 * <br> Description: 商城主界面数据列表 适配器
 * <br>
 * <br>
 */
public class StoreItemAdapter extends RecyclerView.Adapter implements StateChangeListener {

    private final Context context;
    private List<StoreItem> items;
    private final int imageSize;
    private static final int margin = DensityUtil.dpToPx(CameraApp.getApplication(), 13);
    private StoreActionListener listener;

    private ResourceLockDialog downloadManager;
    private View headerView;

    public StoreItemAdapter(Context context, List<StoreItem> items, StoreActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Two columns share the screen width minus three margins, one at each edge and one
        // between. For example, 1080 px with a 39 px margin gives (1080 - 117) / 2 = 481.5, which
        // becomes 481 px.
        imageSize = (int) ((ScreenUtil.screenWidth - (margin * 3)) * 1.0f / 2);
        downloadManager = new ResourceLockDialog(context);
        Logger.debug("RecyclerViewSpacesIte", "imgeWidth : " + imageSize);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 2 is used only for row 0 when a header is set.
        if (viewType == 2 && headerView != null) {
            return new StoreHeaderViewHolder(headerView);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_store_normal_layout, parent, false);
        StoreItemViewHolder holder = new StoreItemViewHolder(view);
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int nextPosition) {
        int type = getItemViewType(nextPosition);
        if (type != 2) {
            // With a header present, adapter row 1 maps to items index 0.
            int position =  headerView != null ? nextPosition - 1 : nextPosition;
            final StoreItemViewHolder itemHolder = (StoreItemViewHolder) holder;
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemHolder.iconLayout.getLayoutParams();
            layoutParams.width = imageSize;
            layoutParams.height = imageSize;
            itemHolder.iconLayout.setLayoutParams(layoutParams);
            final StoreItem item = items.get(position);
            updateBadges(item, itemHolder);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12)))
                    .placeholder(R.drawable.store_default).override(imageSize, imageSize);
            Glide.with(context).load(
                    item.getPreviewUrl())
                    .apply(options).into(itemHolder.icon);

            // The resource type is derived from the package name and is used to register the
            // download listener.
            ResourceType resourceType = ResourceTypeResolver.resolve(item.getPackageName());

            // Removes the callback this holder registered for the item it showed before, so that
            // download's progress no longer updates this row.
            if (itemHolder.getTask() != null) {
                DownloadManager.getInstance().removeListener(itemHolder.getTask());
            }
            // A downloaded item shows the finished "apply" state and needs no listener. Any other
            // item shows the idle download button and gets a new callback registered under its
            // type, URL and package name.
            if (item.isDownloaded()) {
                updateDownloadState(100, itemHolder.progressBar, itemHolder.downloadText, itemHolder.downloadLayout);
            } else {
                updateDownloadState(-1, itemHolder.progressBar, itemHolder.downloadText, itemHolder.downloadLayout);
                DownloadCallback task = createDownloadListener(itemHolder);
                itemHolder.setTask(task);
                DownloadManager.getInstance().addListener(resourceType, item.getDownloadUrl(), item.getPackageName(), task);
            }
            itemHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The same button opens a downloaded item. For an item that is not downloaded
                    // it either starts the download or sends the user to subscribe.
                    if (item.isDownloaded()) {
                        listener.openStoreItem(item);
                    } else {
                        // Locked items open the subscription page for users without VIP
                        if (!VipManager.isVip() && (item.isVip() || item.isPremium())) {
                            ResourceType type = ResourceTypeResolver.resolve(item.getPackageName());
                            // Passes 3 to the subscription screen for AR stickers and 2 for every
                            // other type.
                            SubscribeActivity.startActivity(context, (type == ResourceType.AR_STICKER) ? 3 : 2);
                        } else {
                            // No callback is passed here. Progress reaches the row through the
                            // listener registered at bind time.
                            DownloadManager.getInstance().startStoreDownload(item, null);
                        }
                    }
                }
            });
            itemHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the preview hands the item to the listener to apply, whether or not
                    // it has been downloaded.
                    listener.applyStoreItem(item);
                }
            });
        }
    }


    /**
     * VIP and premium items both show the VIP badge. The pro badge is hidden in both branches.
     */
    private void updateBadges(StoreItem item, StoreItemViewHolder holder) {
        if (item.isVip() || item.isPremium()) {
            holder.vipMask.setVisibility(View.VISIBLE);
            holder.proMask.setVisibility(View.GONE);
        } else {
            holder.vipMask.setVisibility(View.GONE);
            holder.proMask.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // The header adds one row on top of one row per item.
        return headerView != null ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0 && headerView != null) {
            return 2;
        }
        return 1;
    }

    /**
     * Builds a callback that drives updateDownloadState for the given holder's views. onProgress
     * casts the task tag to StoreItem, so every task that reports here must carry a StoreItem tag.
     */
    private DownloadCallback createDownloadListener(final StoreItemViewHolder holder) {
        DownloadCallback listener = new DownloadCallbackAdapter((Activity) context) {
            @Override
            public void onProgress(BaseDownloadTask task, int progress) {
                updateDownloadState(progress, holder.progressBar, holder.downloadText, holder.downloadLayout);
                Logger.debug("asasasss", "tag : " + ((StoreItem)task.getTag()).getPackageName());
            }

            @Override
            public void onComplete(BaseDownloadTask task) {
                updateDownloadState(100, holder.progressBar, holder.downloadText, holder.downloadLayout);
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable throwable) {
                updateDownloadState(-1, holder.progressBar, holder.downloadText, holder.downloadLayout);
            }
        };
        return listener;
    }

    /**
     * Maps progress to three button states. A negative value shows the idle download button,
     * enabled and without a progress bar. Values from 0 to 99 disable the button and show the bar
     * with a percent label, so 42 shows "42%". Values of 100 or more show the enabled "apply"
     * button.
     */
    private void updateDownloadState(int progress, final ProgressBar progressBar, final TextView downloadText, final RelativeLayout downloadLayout) {
        if (progress < 0) {
            downloadLayout.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            setButton(downloadText, CameraApp.getApplication().getString(R.string.edit_download), R.drawable.store_btn_free, R.color.store_free_text_color);
        } else if (progress >= 0 && progress < 100) {
            downloadLayout.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            String value = progress + "%";
            progressBar.setProgress(progress);
            setButton(downloadText, value, R.drawable.store_btn_free, R.color.store_downloading_text_color);
        } else {
            downloadLayout.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            setButton(downloadText, CameraApp.getApplication().getString(R.string.store_apply), R.drawable.store_btn_apply, R.color.white);
        }
    }


    /**
     * Sets the label text, the text color from a color resource id and the background from a
     * drawable resource id.
     */
    public void setButton(TextView downloadText, String value, int containerRes, int textColorRes) {
        downloadText.setText(value);
        downloadText.setTextColor(CameraApp.getApplication().getResources().getColor(textColorRes));
        downloadText.setBackgroundResource(containerRes);
    }

    private class StoreItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private ImageView proMask;
        private ImageView vipMask;
        private RelativeLayout iconLayout;
        private RelativeLayout downloadLayout;
        private ProgressBar progressBar;
        private TextView downloadText;
        /**
         * The download callback currently registered for this holder, kept so the next bind can
         * remove it.
         */
        private DownloadCallback task;

        public StoreItemViewHolder(View itemView) {
            super(itemView);
            iconLayout = itemView.findViewById(R.id.icon_layout);
            icon = itemView.findViewById(R.id.icon);
            proMask = itemView.findViewById(R.id.pro_mask);
            vipMask = itemView.findViewById(R.id.vip_mask);
            downloadLayout = itemView.findViewById(R.id.download_layout);
            progressBar = itemView.findViewById(R.id.store_progressBar);
            downloadText = itemView.findViewById(R.id.store_download_text);
        }

        public void setTask(DownloadCallback task) {
            this.task = task;
        }

        public DownloadCallback getTask() {
            return task;
        }
    }

    private class StoreHeaderViewHolder extends RecyclerView.ViewHolder {
        public StoreHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Setting or clearing the header changes the item count and shifts every item position by one,
     * so rows already shown need a refresh afterwards.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void StateChange(String itemData, boolean isrequest) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                StoreItem item = items.get(i);
                if (itemData.equals(item.getPackageName())) {
                    item.setDownloaded(!isrequest);
                    break;
                }
            }
            notifyDataSetChanged();
        }
    }
}
