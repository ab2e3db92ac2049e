/*
 * Shows store stickers as a grid of square tiles, with an optional banner header view at position
 * 0 that shifts every item down by one. Each bound tile loads its icon with Glide, shows a
 * download, progress or apply button, and registers a download callback with the shared
 * DownloadManager. A click on the button opens, downloads or sends the user to the subscribe
 * screen, depending on download and VIP state. A click on the icon asks the listener to apply the
 * item. When a resource's lock state changes, StateChange flips the item's downloaded flag and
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
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.store.http.StateChangeListener;
import com.miritix.camera.android.store.http.StoreActionListener;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter implements StateChangeListener {

    /**
     * Spacing of 13dp, converted to pixels once, when the class loads, through the application
     * context.
     */
    private static final int spacing = DensityUtil.dpToPx(CameraApp.getApplication(), 13f);

    private List<StoreItem> items;

    private final Context context;
    private StoreActionListener listener;
    /**
     * Side of each square icon in pixels: three tiles share the screen width left after four
     * spacing gaps.
     */
    private final int itemSize;
    private ResourceLockDialog resourceLoader;
    /**
     * When non-null, this view fills position 0 as view type 2, and getItemCount and the item
     * offset both count it.
     */
    private View headerView;

    public StickerAdapter(Context context, List<StoreItem> items, StoreActionListener listener) {
        this.context = context;
        this.items = items;
        this.listener = listener;
        // Worked example: with a 1080 px screen and a spacing of 39 px (13dp at density 3), the
        // side is (1080 - 156) / 3 = 308 px.
        itemSize = (ScreenUtil.screenWidth - spacing * 4) / 3;
        resourceLoader = new ResourceLockDialog(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The header holder is returned only when a header is set, so type 2 never appears without
        // one.
        if (viewType == 2 && headerView != null) {
            return new EmptyViewHolder(headerView);
        }
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_store_normal_layout, parent, false);
        ItemViewHolder vh = new ItemViewHolder(view);
        // The cast needs the icon layout's parent in the inflated layout to be a LinearLayout, or
        // it throws ClassCastException.
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) vh.iconLayout.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        vh.iconLayout.setLayoutParams(layoutParams);
        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 2) {
            return;
        }
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;
        // With a header, adapter position 1 maps to items index 0.
        int offset = headerView != null ? position - 1 : position;

        final StoreItem storeItem = items.get(offset);

        bindStoreItem(storeItem, viewHolder);

        // Icons get 12dp rounded corners and a placeholder, and are decoded at itemSize by
        // itemSize to match the tile.
        com.bumptech.glide.request.RequestOptions requestOptions = com.bumptech.glide.request.RequestOptions
                .bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12f)))
                .placeholder(R.drawable.store_default)
                .override(itemSize, itemSize);
        com.bumptech.glide.Glide.with(context).load(storeItem.getIconUrl())
                .apply(requestOptions)
                .into(viewHolder.iconView);
        final ResourceType type = ResourceTypeResolver.resolve(storeItem.getPackageName());
        // Holders are recycled, so the callback from the holder's last item is removed first. If
        // it stayed, its progress events would redraw a tile that now shows another item.
        if (viewHolder.getDownloadListener() != null) {
            DownloadManager.getInstance().removeListener(viewHolder.getDownloadListener());
        }
        // A downloaded item shows the apply state at once. Any other item shows the download
        // button, and a new callback keyed by type, URL and package name drives its progress.
        if (storeItem.isDownloaded()) {
            updateDownloadState(100, viewHolder.progressBar, viewHolder.downloadText, viewHolder.downloadLayout);
        } else {
            updateDownloadState(-1, viewHolder.progressBar, viewHolder.downloadText, viewHolder.downloadLayout);
            DownloadCallback listener = createDownloadListener(viewHolder);
            viewHolder.setDownloadListener(listener);
            DownloadManager.getInstance().addListener(type, storeItem.getDownloadUrl(), storeItem.getPackageName(), listener);
        }
        viewHolder.downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked at click time, so a download that finished after binding opens the item
                // rather than starting again.
                if (storeItem.isDownloaded()) {
                    listener.openStoreItem(storeItem);
                } else if (!VipManager.isVip() && (storeItem.isPro() || storeItem.isVipOnly())) {
                    ResourceType type = ResourceTypeResolver.resolve(storeItem.getPackageName());
                    // AR stickers pass 3 to the subscribe screen and every other type passes 2.
                    SubscribeActivity.startActivity(context, type == ResourceType.AR_STICKER ? 3 : 2);
                } else {
                    DownloadManager.getInstance().startStoreDownload(storeItem, null);
                }
            }
        });
        viewHolder.iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon click applies the item whether or not it is downloaded.
                listener.applyStoreItem(storeItem);
            }
        });
    }

    @Override
    public int getItemCount() {
        // One extra row for the header.
        if (headerView != null) {
            return items.size() + 1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can be the header; every other position is a normal item, type 1.
        if (position == 0 && headerView != null) {
            return 2;
        }
        return 1;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout iconLayout;
        private ImageView iconView;
        private RelativeLayout downloadLayout;
        private ProgressBar progressBar;
        private TextView downloadText;
        private ImageView proMaskView;
        private ImageView vipMaskView;
        /**
         * The callback now registered for this holder, kept so that rebinding can remove it from
         * DownloadManager.
         */
        private DownloadCallback downloadListener;

        public ItemViewHolder(View itemView) {
            super(itemView);
            iconLayout = (RelativeLayout) itemView.findViewById(R.id.icon_layout);
            iconView = (ImageView) itemView.findViewById(R.id.icon);
            downloadLayout = (RelativeLayout) itemView.findViewById(R.id.download_layout);
            progressBar = (ProgressBar) itemView.findViewById(R.id.store_progressBar);
            downloadText = (TextView) itemView.findViewById(R.id.store_download_text);
            proMaskView = (ImageView) itemView.findViewById(R.id.pro_mask);
            vipMaskView = (ImageView) itemView.findViewById(R.id.vip_mask);
        }

        public void setDownloadListener(DownloadCallback listener) {
            this.downloadListener = listener;
        }

        public DownloadCallback getDownloadListener() {
            return downloadListener;
        }
    }

    private class EmptyViewHolder extends RecyclerView.ViewHolder {

        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The constructor's context is cast to Activity here, so the adapter must be built with an
     * Activity context. Each callback redraws the given holder: progress shows the percentage,
     * completion shows apply, and an error returns to the download button.
     */
    private DownloadCallback createDownloadListener(final ItemViewHolder VH) {

        DownloadCallbackAdapter listener = new DownloadCallbackAdapter((Activity) context) {
            @Override
            public void onProgress(com.liulishuo.filedownloader.BaseDownloadTask task, int progress) {
                updateDownloadState(progress, VH.progressBar, VH.downloadText, VH.downloadLayout);
            }

            @Override
            public void onComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {
                updateDownloadState(100, VH.progressBar, VH.downloadText, VH.downloadLayout);
            }

            @Override
            public void onError(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                updateDownloadState(-1, VH.progressBar, VH.downloadText, VH.downloadLayout);
            }
        };
        return listener;
    }

    private void bindStoreItem(StoreItem item, ItemViewHolder VH) {
        // Pro and VIP-only items both show the VIP badge, and the pro badge stays hidden in every
        // case.
        if (item.isPro() || item.isVipOnly()) {
            VH.vipMaskView.setVisibility(View.VISIBLE);
            VH.proMaskView.setVisibility(View.GONE);
        } else {
            VH.vipMaskView.setVisibility(View.GONE);
            VH.proMaskView.setVisibility(View.GONE);
        }
    }

    /**
     * Progress picks one of three states. Any negative value shows an enabled download button.
     * Values 0 to 99 show a disabled button with a progress bar and percentage. A value of 100 or
     * more shows an enabled apply button.
     */
    private void updateDownloadState(int progress, ProgressBar progressBar, TextView downloadText,
                                     RelativeLayout downloadLayout) {
        if (progress < 0) {
            downloadLayout.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            setButtonState(downloadText, CameraApp.getApplication().getString(R.string.edit_download),
                    R.drawable.store_btn_free, R.color.store_free_text_color);
        } else if (progress >= 0 && progress < 100) {
            // Worked example: progress 42 disables the button, sets the bar to 42 and shows "42%".
            downloadLayout.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            String text = progress + "%";
            progressBar.setProgress(progress);
            setButtonState(downloadText, text, R.drawable.store_btn_free, R.color.store_downloading_text_color);
        } else {
            downloadLayout.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            setButtonState(downloadText, CameraApp.getApplication().getString(R.string.store_apply),
                    R.drawable.store_btn_apply, R.color.white);
        }
    }

    /**
     * The color argument is a color resource id, resolved through the application resources, and
     * bg is a drawable resource id.
     */
    public void setButtonState(TextView downloadText, String text, int bg, int color) {
        downloadText.setText(text);
        downloadText.setTextColor(CameraApp.getApplication().getResources().getColor(color));
        downloadText.setBackgroundResource(bg);
    }

    /**
     * Changes the item count and the position offset, so it is set before the adapter is attached.
     * Setting it later needs a data-change notification.
     */
    public void setHeaderView(View headerView) {
        this.headerView = headerView;
    }

    @Override
    public void StateChange(String key, boolean isLocked) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                StoreItem item = items.get(i);
                // Key must be non-null. Only the first item with a matching package name is
                // updated.
                if (key.equals(item.getPackageName())) {
                    item.setDownloaded(!isLocked);
                    break;
                }
            }
            // Redraws the whole list even when no item matched.
            notifyDataSetChanged();
        }

    }
}
