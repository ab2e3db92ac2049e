/*
 * Shows a list of store stickers (StoreItem), each with its icon, lock mask, download badge and
 * progress ring. Download state is not kept here; every bind asks DownloadManager for the
 * AR_STICKER status. A click either starts a download, sends a locked sticker to the subscription
 * screen, or selects a downloaded sticker and reports it, while the STORE_MORE_TYPE item is
 * reported directly. selectedPosition (-1 for none) drives the highlight frame, and outside code
 * moves it through setSelectedPosition, selectByName and notifyItemSelected.
 */
package com.miritix.camera.android.shoot.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.download.ResourceLockDialog;
import com.miritix.camera.android.database.sticker.ArStickerResources;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.shoot.widget.PasterControlView;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.vip.manager.VipManager;
import com.bumptech.glide.Glide;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.List;

public class PasterAdapter extends RecyclerView.Adapter {
    Activity activity;
    Context context;
    List<StoreItem> pasters;

    /**
     * Index of the highlighted sticker; -1 means none.
     */
    private int selectedPosition = -1;
    /**
     * Kept so that a click can redraw just the previously highlighted row.
     */
    private int previousPosition = -1;
    private OnPasterActionListener listener;
    private ResourceLockDialog downloadManager;
    boolean dataLoaded = false;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createPasterViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((PasterViewHolder) viewHolder, i);
    }

    public PasterAdapter(Context context) {
        this.context = context;
        this.downloadManager = new ResourceLockDialog(this.context);
    }

    /**
     * The activity is handed to each DownloadCallbackAdapter in startDownload, so setData must run
     * before any download begins.
     */
    public void setData(List<StoreItem> storeItems,Activity act) {
        this.pasters = storeItems;
        this.activity=act;
        this.dataLoaded = true;
        notifyDataSetChanged();
    }

    @NonNull
    public PasterViewHolder createPasterViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View paster_list_item_layout = LayoutInflater.from(context).inflate(R.layout.paster_list_item_layout, viewGroup, false);
        return new PasterViewHolder(paster_list_item_layout);
    }

    public void bindViewHolder(@NonNull PasterViewHolder pasterViewHolder, final int i) {
        // Null entries and entries without a name keep their slot but are drawn invisible, and
        // they get no click handler.
        StoreItem item = pasters.get(i);
        if (item == null || item.getName() == null) {
            pasterViewHolder.itemLayout.setVisibility(View.INVISIBLE);
        } else {
            pasterViewHolder.itemLayout.setVisibility(View.VISIBLE);
            updateMaskVisibility(item, pasterViewHolder);
            // A bundled icon resource looked up by package name takes precedence; otherwise the
            // icon is loaded from its URL with Glide.
            Integer storereId = ArStickerResources.iconResIds.get(item.getPackageName());
            if (storereId != null) {
                pasterViewHolder.icon.setImageResource(storereId);
            } else if (item.getIconUrl() != null) {
                Logger.debug("TAG", "-----:" + item.getIconUrl());
                Glide.with(context).load(item.getIconUrl()).into(pasterViewHolder.icon);
            }
            pasterViewHolder.undownloadIcon.setVisibility(
                    (!item.isDownloaded() && !isDownloading(item)) ? View.VISIBLE : View.GONE);
            final StoreItem storeItem = item;
            pasterViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Items of type PasterControlView.STORE_MORE_TYPE skip the download and selection
                    // logic and go straight to onPasterClicked.
                    if (storeItem.getItemType() != PasterControlView.STORE_MORE_TYPE) {
                        // For an item that is neither downloaded nor at status
                        // FileDownloadStatus.progress, VIP users and free items start a download.
                        // Locked items open the subscription screen, passing 3 for AR_STICKER
                        // resources and 2 otherwise. The listener is not called in either case.
                        if (!item.isDownloaded() && !isDownloading(item)) {
                            if (VipManager.isVip() || (!item.isVipOnly() && !item.isPaid())) {
                                startDownload(item, pasterViewHolder, i);
                            } else {
                                ResourceType type = ResourceTypeResolver.resolve(item.getPackageName());
                                SubscribeActivity.startActivity(context, type == ResourceType.AR_STICKER ? 3 : 2);
                            }
                            return;
                        } else if (i == selectedPosition || isDownloading(item)) {
                            return;
                        } else {
                            // Only the old and new rows are rebound to redraw their frames, and
                            // then the listener gets onPasterClicked.
                            previousPosition = selectedPosition;
                            selectedPosition = i;
                            notifyItemChanged(previousPosition);
                            notifyItemChanged(selectedPosition);
                        }
                    }
                    if (listener != null) {
                        listener.onPasterClicked(item, i);
                    }
                }
            });

            // Downloaded items hide the progress ring and the badge. The STORE_MORE_TYPE item
            // always gets the store frame, and other items get the select frame only while
            // selected.
            if (item.isDownloaded()) {
                pasterViewHolder.progressView.setVisibility(View.GONE);
                pasterViewHolder.undownloadIcon.setVisibility(View.GONE);
                if (item.getItemType() == PasterControlView.STORE_MORE_TYPE) {
                    pasterViewHolder.itemLayout.setBackgroundResource(R.drawable.paster_gostore_select_frame);
                } else {
                    if (selectedPosition == i) {
                        pasterViewHolder.itemLayout.setBackgroundResource(R.drawable.paster_item_select_frame);
                    } else {
                        pasterViewHolder.itemLayout.setBackgroundResource(0);
                    }
                }
            } else {
                pasterViewHolder.itemLayout.setBackgroundResource(0);
                // For an item not marked downloaded, status FileDownloadStatus.progress shows the
                // progress ring with DownloadManager's current progress and hides the download
                // icon.
                pasterViewHolder.progressView.setVisibility(isDownloading(item) ? View.VISIBLE : View.GONE);
                pasterViewHolder.undownloadIcon.setVisibility(isDownloading(item) ? View.GONE : View.VISIBLE);
                if (isDownloading(item)) {
                    pasterViewHolder.progressView.setProgress(DownloadManager.getInstance().getProgress(ResourceType.AR_STICKER, item.getDownloadUrl(), item.getPackageName()));
                }
            }
        }
    }

    /**
     * Vip-only or paid items show vipMask; proMask is hidden in both cases.
     */
    private void updateMaskVisibility(StoreItem item, PasterViewHolder pasterViewHolder) {
        boolean isNeedUnlock = item.isVipOnly() || item.isPaid();
        if (!isNeedUnlock) {
            pasterViewHolder.vipMask.setVisibility(View.GONE);
            pasterViewHolder.proMask.setVisibility(View.GONE);
        } else {
            pasterViewHolder.vipMask.setVisibility(View.VISIBLE);
            pasterViewHolder.proMask.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the progress ring at once, before DownloadManager reports any progress.
     */
    private void startDownload(final StoreItem storeItem, final PasterViewHolder holder, final int i) {
        holder.progressView.setVisibility(View.VISIBLE);
        holder.undownloadIcon.setVisibility(View.GONE);
        DownloadManager.getInstance().startStoreDownload(storeItem, new DownloadCallbackAdapter(activity) {
            @Override
            public void onProgress(BaseDownloadTask task, int progress) {
                // The holder may have been recycled for another row during the download, so
                // progress is drawn only while it still shows row i.
                if (holder.getAdapterPosition() == i) {
                    holder.progressView.setProgress(progress);
                }
            }

            @Override
            public void onComplete(BaseDownloadTask task) {
                // Rebinding row i rereads the status, which hides the ring. The listener then gets
                // onPasterSelected, but selectedPosition is not changed here.
                notifyItemChanged(i);
                if (listener != null) {

                    listener.onPasterSelected(storeItem);
                }
            }

            @Override
            public void onError(BaseDownloadTask task, Throwable e) {
                // On failure the row is rebound, so the ring goes away and the badge shows again
                // if the item is still not marked downloaded.
                notifyItemChanged(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pasters == null ? 0 : pasters.size();
    }

    private boolean isDownloading(StoreItem storeItem) {
        // Every item's status is looked up as an AR_STICKER resource, by download URL and package
        // name.
        int status = DownloadManager.getInstance().getStatus(ResourceType.AR_STICKER, storeItem.getDownloadUrl(), storeItem.getPackageName());
        // Only status FileDownloadStatus.progress counts; any other value returns false.
        return status == FileDownloadStatus.progress;
    }

    /**
     * Does not call the listener; the whole list is redrawn.
     */
    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        notifyDataSetChanged();
    }

    /**
     * Selects the first item whose name equals the given one and reports its index with
     * onPositionChanged. An empty name clears the selection without calling the listener. With no
     * match, the selection is cleared and reported only when a listener is set; otherwise it
     * stays. A null or empty list does nothing.
     */
    public void selectByName(String name) {
        if (pasters != null && pasters.size() > 0) {
            for (int i = 0; i < pasters.size(); i++) {
                // The empty check sits inside the loop but fires on the first pass, so it only
                // acts when the list is non-empty.
                if (name.isEmpty()) {
                    previousPosition = -1;
                    selectedPosition = -1;
                    notifyDataSetChanged();
                    return;
                } else if (name.equals(pasters.get(i).getName())) {
                    selectedPosition = i;
                    if (listener != null) {
                        listener.onPositionChanged(selectedPosition );
                    }
                    notifyDataSetChanged();
                    return;
                }
            }
            if (listener!=null){
                selectedPosition=-1;
                listener.onPositionChanged(selectedPosition);
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Replays a click for an index in range without changing selectedPosition; out-of-range
     * indexes and null entries are ignored.
     */
    public void notifyItemSelected(int item) {
        if (pasters != null) {
            if (item >= 0 && pasters.size() > item) {
                StoreItem storeItem = pasters.get(item);
                if (listener != null && storeItem != null) {
                    listener.onPasterClicked(storeItem, item);
                }
            }
        }
    }

    public void setOnPasterActionListener(OnPasterActionListener listener) {
        this.listener = listener;
    }

    class PasterViewHolder extends RecyclerView.ViewHolder {
        ProgressCircleView progressView;
        ImageView icon, undownloadIcon, vipMask, proMask;
        ConstraintLayout itemLayout;

        public PasterViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.paster_icon_iv);
            this.undownloadIcon = (ImageView) view.findViewById(R.id.paster_undownload_iv);
            this.vipMask = (ImageView) view.findViewById(R.id.vip_mask);
            this.proMask = (ImageView) view.findViewById(R.id.pro_mask);
            this.itemLayout = (ConstraintLayout) view.findViewById(R.id.paster_item_layout);
            this.progressView = (ProgressCircleView) view.findViewById(R.id.download_progress_paster);
        }
    }

    /**
     * onPasterSelected follows a finished download, onPasterClicked follows a click or
     * notifyItemSelected, and onPositionChanged follows a selectByName lookup.
     */
    public interface OnPasterActionListener {
        void onPasterSelected(StoreItem paramStoreItem);

        void onPasterClicked(StoreItem paramStoreItem, int paramInt);

        void  onPositionChanged(int position);
    }
}
