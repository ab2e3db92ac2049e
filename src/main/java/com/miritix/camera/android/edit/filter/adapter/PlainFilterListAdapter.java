/*
 * Shows store filter entries (StoreItem) as RecyclerView cells, with a fixed "original" entry
 * always at index 0. Icons load through Glide with rounded corners, and downloads go through
 * startStoreDownload. Tapping a downloaded cell selects it, builds a GPUImageFilter through
 * FilterFactory and reports it to the FilterSelectListener. Tapping an undownloaded cell starts a
 * download or opens the subscription screen. loadFilters does not replace the list: it reads
 * downloaded filter records from FilterDatabase and marks each StoreItem as downloaded or not by
 * matching package names. selectedPosition and previousPosition (-1 for none) are shared by the
 * click handler, selectByKey, loadFilters and the getters.
 */
package com.miritix.camera.android.edit.filter.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.download.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.FilterDatabase;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.controller.FilterController;
import com.miritix.camera.android.edit.filter.factory.FilterFactory;
import com.miritix.camera.android.edit.filter.controller.FilterSelectListener;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FileUtil;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜列表的ADAPTER
 *
 */

public class PlainFilterListAdapter extends RecyclerView.Adapter implements FilterController {
    private Context context;
    /**
     * Entries shown by the list; setItems keeps originalItem at index 0 and loadFilters changes
     * their downloaded flags and local paths in place.
     */
    private List<StoreItem> items;
    private StoreItem originalItem;
    private GPUImageFilter originalFilter;
    private GPUImageFilter currentFilter;
    private ResourceLockDialog storage;
    /**
     * Index of the highlighted cell or -1; index 0 maps to originalFilter when clicked.
     */
    private int selectedPosition = -1;
    /**
     * Earlier selection, rebound together with the new one so its highlight is removed; -1 when
     * there was none.
     */
    private int previousPosition = -1;
    /**
     * Lift of the selected cell: 10dp in pixels.
     */
    private final int offset = DensityUtil.dpToPx(CameraApp.getApplication(), 10.0F);
    private FilterSelectListener listener;
    /**
     * Checked against 3 for re-tap handling and for whether resetSelection notifies the listener.
     */
    private int mode;

    public PlainFilterListAdapter(Context ctx, int mode, List<StoreItem> datas, FilterSelectListener listener) {
        items = new ArrayList<>();
        // Placeholder for the unfiltered choice. loadFilters recognises it by this package name
        // and always marks it downloaded when there is any database record.
        originalItem = new StoreItem("original", "com.filter.plugins.original");

        context = ctx;
        originalFilter = new GPUImageFilter();
        // Relies on items and originalItem being created above.
        setItems(datas);
        this.mode = mode;
        this.listener = listener;
        storage = new ResourceLockDialog(ctx);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_new_filter_list, parent, false);
        return new PlainFilterViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only creates PlainFilterViewHolder.
        final PlainFilterViewHolder viewHolder = (PlainFilterViewHolder) holder;
        final StoreItem item = items.get(position);
        viewHolder.nameView.setText(item.getName());
        // Clears any image left from a recycled cell before Glide loads the new one.
        viewHolder.iconView.setImageResource(R.drawable.cornor_5dp_bg);

        updateBadges(item, viewHolder);
        // Corners are rounded at 5dp, and store_default is shown while the image loads.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(
                new RoundedCorners(DensityUtil.dpToPx(
                        CameraApp.getApplication(), 5.0F))).placeholder(R.drawable.store_default);
        // Row 0 shows the bundled filter_original image instead of a URL; this relies on setItems
        // keeping originalItem first.
        if (position == 0) {
            com.bumptech.glide.Glide.with(context).load(Integer.valueOf(R.mipmap.filter_original)).apply(requestOptions).
                    into(viewHolder.iconView);
        } else {
            com.bumptech.glide.Glide.with(context).load(item.getIconUrl()).apply(requestOptions).
                    into(viewHolder.iconView);
        }
        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item that is neither downloaded nor downloading starts a download for a VIP
                // user or a free, unlocked item, and otherwise opens the subscription screen. The
                // selection is left alone either way.
                if (!item.isDownloaded() && !isDownloading(item)) {
                    if (VipManager.isVip() || (!item.isVip() && !item.isLocked())) {
                        startDownload(item, viewHolder, position);
                    } else {
                        // SubscribeActivity gets 3 for AR sticker packages and 2 otherwise.
                        ResourceType type = ResourceTypeResolver.resolve(item.getPackageName());
                        SubscribeActivity.startActivity(context,
                                type == ResourceType.AR_STICKER ? 3 : 2);
                    }
                    return;
                }
                if (isDownloading(item)) {
                    return;
                } else if (position == selectedPosition) {
                    if (mode != 3) {
                        return;
                    }
                    if (listener!= null) {
                        listener.onFilterSelected(selectedPosition == 0 ? originalFilter : currentFilter,
                                selectedPosition, false);
                    }
                    return;
                }
                // There is no VIP check on this path; any downloaded, idle item that is tapped
                // becomes the selection.
                previousPosition = selectedPosition;
                selectedPosition = position;
                // Rebinding the old row makes it drop its check mark and animate back down. The
                // new row is changed directly below.
                notifyItemChanged(previousPosition);
                viewHolder.selectIconView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setVisibility(View.GONE);
                viewHolder.contentLayout.animate()
                        .translationY(-offset)
                        .setDuration(200L)
                        .start();
                // Index 0 reuses the shared originalFilter; every other row gets a new filter
                // built from its local path and package name.
                if (selectedPosition == 0) {
                    currentFilter = originalFilter;
                } else {
                    currentFilter = FilterFactory.createFilter(context, item.getLocalPath(), item.getPackageName());
                }

                if (listener!= null) {
                    listener.onFilterSelected(currentFilter, selectedPosition, true);
                }
            }
        });
        // The selected cell shows the check icon in place of its name.
        viewHolder.nameView.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);
        viewHolder.selectIconView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // The download overlay is shown only for undownloaded items. The live status chooses
        // between the progress circle, filled from the manager, and the download icon.
        viewHolder.downloadLayout.setVisibility(item.isDownloaded() ? View.GONE : View.VISIBLE);
        if (!item.isDownloaded()) {
            viewHolder.progressView.setVisibility(isDownloading(item) ? View.VISIBLE : View.GONE);
            viewHolder.downloadIconView.setVisibility(isDownloading(item) ? View.GONE : View.VISIBLE);
            if (isDownloading(item)) {
                viewHolder.progressView.setProgress(DownloadManager.getInstance().getProgress
                        (ResourceType.FILTER, item.getDownloadUrl(), item.getPackageName()));
            }
        }
        // The selected cell is set to the lifted offset at once; every other cell animates back to
        // 0 over 200 ms.
        if (selectedPosition == position) {
            viewHolder.contentLayout.setTranslationY(-offset);
        } else {
            viewHolder.contentLayout.animate().translationY(0f).setDuration(200L).start();
        }
    }

    private void updateBadges(StoreItem item, PlainFilterViewHolder viewHolder) {
        // Locked and VIP items share one badge; proMaskView stays hidden in both branches.
        if(item.isLocked() || item.isVip()) {
            viewHolder.vipMaskView.setVisibility(View.VISIBLE);
            viewHolder.proMaskView.setVisibility(View.GONE);
        }else{
            viewHolder.vipMaskView.setVisibility(View.GONE);
            viewHolder.proMaskView.setVisibility(View.GONE);
        }
    }

    /**
     * The callback adapter casts context to Activity, so the adapter must be created with an
     * Activity context.
     */
    public void startDownload(StoreItem item, final PlainFilterViewHolder viewHolder,
                              final int position) {
        viewHolder.progressView.setVisibility(View.VISIBLE);
        viewHolder.downloadIconView.setVisibility(View.GONE);
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.startStoreDownload(item,
                new DownloadCallbackAdapter((Activity) context){
                    @Override
                    public void onProgress(com.liulishuo.filedownloader.BaseDownloadTask task, int process) {
                        // Progress is drawn only while this holder is still bound at the position
                        // captured when the download started; once it is recycled elsewhere,
                        // updates are skipped.
                        if (viewHolder.getAdapterPosition() == position) {
                            viewHolder.progressView.setProgress(process);
                        }
                    }

                    @Override
                    public void onComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        // Completion and failure both rebind the row at the captured position, so
                        // onBindViewHolder re-reads the item at that index and its live download
                        // status.
                        notifyItemChanged(position);
                    }

                    @Override
                    public void onError(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                        notifyItemChanged(position);
                    }
                });
    }
    /**
     * Rebinds the old and the new selected rows.
     */
    private void notifySelectionChanged() {
        notifyItemChanged(previousPosition);
        notifyItemChanged(selectedPosition);
    }

    @Override
    public int getItemCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void refreshFilter(boolean original) {
        if (listener != null) {
            if (original) {
                listener.onFilterSelected(originalFilter, selectedPosition, false);
            } else {
                currentFilter = getSelectedFilter();
                listener.onFilterSelected(currentFilter, selectedPosition, false);
            }
        }
    }

    @Override
    public void resetSelection() {
        clearSelection();
        notifyDataSetChanged();
        if (mode != 3 && listener != null) {
            listener.onFilterSelected(originalFilter, selectedPosition, true);
        }
    }

    @Override
    public void clearSelection() {
        selectedPosition = -1;
        previousPosition = -1;
    }

    @Override
    public GPUImageFilter getSelectedFilter() {
        // Covers both -1 and an index past the end of the list.
        if (items.size() <= selectedPosition || selectedPosition == -1) {
            return null;
        }
        StoreItem item = items.get(selectedPosition);
        // Builds a new filter per call and does not store it in currentFilter.
        return FilterFactory.createFilter(context,
                item.getLocalPath(), item.getPackageName());
    }

    @Override
    public String getSelectedFilterKey() {
        StoreItem item;
        if (items != null && selectedPosition != -1 && items.size() > selectedPosition) {
            item = items.get(selectedPosition);
            if (item != null) {
                return item.getPackageName();
            }
        }
        return null;
    }

    public StoreItem getSelectedItem() {
        if (selectedPosition != -1) {
            if (items != null && items.size() > selectedPosition) {
                return items.get(selectedPosition);
            }
        }
        return null;
    }

    @Override
    public void selectByKey(String key) {
        if (items != null) {
            boolean found = false;
            for (int i = 0; i < items.size(); i++) {
                if (key.equals(items.get(i).getPackageName())) {
                    previousPosition = selectedPosition;
                    selectedPosition = i;
                    found = true;
                    break;
                }
            }
            if (found && selectedPosition != previousPosition) {
                StoreItem item = items.get(selectedPosition);
                currentFilter = FilterFactory.createFilter(context, item.getLocalPath(), item.getPackageName());
                if (listener!= null && currentFilter != null) {
                    listener.onFilterSelected(currentFilter, selectedPosition, true);
                }
                notifySelectionChanged();
            }
        }
    }

    @Override
    public void loadFilters() {
        new AsyncTask<Void, Void, List<FilterItem>>() {
            @Override
            protected List<FilterItem> doInBackground(Void... params) {
                List<FilterItem> items = FilterDatabase.getAllFilters();
                List<FilterItem> elementsNeedRemoving = new ArrayList<>();
                if (items != null) {
                    for (FilterItem item : items) {
                        if (item.isDownloaded()) {
                            if (!FileUtil.exists(item.getLocalPath())) {
                                elementsNeedRemoving.add(item);
                            }
                        }
                    }
                    items.removeAll(elementsNeedRemoving);
                }
                return items;
            }

            @Override
            protected void onPostExecute(List<FilterItem> filterItems) {
                // For each StoreItem, the records are scanned until one has the same package name,
                // or until the StoreItem is the original entry. That item is marked downloaded
                // with the record's local path, and every record passed before the match marks it
                // not downloaded. Example: items [original, X, Y] with records [Y] → original
                // downloaded (first record's path), X not downloaded, Y downloaded. With no
                // records the inner loop does not run and the flags stay as they were.
                if (PlainFilterListAdapter.this.items != null &&
                        PlainFilterListAdapter.this.items.size() > 0) {
                    for (StoreItem storeItem : PlainFilterListAdapter.this.items) {
                        for (FilterItem filterItem : filterItems) {
                            if (storeItem.getPackageName().equals(filterItem.getPackageName()) ||
                                    storeItem.getPackageName().equals(PlainFilterListAdapter.this.originalItem.getPackageName())) {
                                storeItem.setDownloaded(true);
                                storeItem.setLocalPath(filterItem.getLocalPath());
                                break;
                            } else {
                                storeItem.setDownloaded(false);
                            }
                        }
                    }
                }
                // The key comes from the current selection, which loadFilters never moves, because
                // the list order is unchanged.
                String currentFilterKey = getSelectedFilterKey();
                // Selecting the original entry never counts as missing; any other key counts as
                // missing unless a record has the same package name.
                boolean isCurrentFilterMissing = !originalItem.getPackageName().equals(currentFilterKey);
                if (!TextUtils.isEmpty(currentFilterKey)) {
                    for (int i = 0; i < filterItems.size(); i++) {
                        if (currentFilterKey.equals(filterItems.get(i).getPackageName())) {
                            isCurrentFilterMissing = false;
                            break;
                        }
                    }
                }
                // The selected filter's file no longer exists, so the selection is cleared and the
                // listener gets originalFilter at position 0 with false.
                if (isCurrentFilterMissing && !TextUtils.isEmpty(currentFilterKey)) {
                    selectedPosition = -1;
                    previousPosition = -1;
                    if (listener != null) {
                        listener.onFilterSelected(originalFilter, 0, false);
                    }
                }
                notifyDataSetChanged();
            }
        }.execute(new Void[0]);
    }

    /**
     * Drops entries flagged downloaded whose file is gone, also from the caller's list through
     * removeAll, then puts originalItem first. Example: [A present, B flagged but missing] →
     * [original, A]. A null list leaves items unchanged.
     */
    private void setItems(List<StoreItem> datas) {
        if (datas != null) {
            List<StoreItem> lockedItems = new ArrayList<>();
            for (StoreItem item : datas) {
                if (item.isDownloaded() && !FileUtil.exists(item.getLocalPath())) {
                    lockedItems.add(item);
                }
            }
            datas.removeAll(lockedItems);
            items.clear();
            items.add(originalItem);
            items.addAll(datas);
        }
    }

    /**
     * Only status FileDownloadStatus.progress from DownloadManager counts as in progress.
     */
    private boolean isDownloading(StoreItem item) {
        // Looked up by url and package name under ResourceType.FILTER. Paused, pending or finished
        // downloads give false.
        return FileDownloadStatus.progress == DownloadManager.getInstance().getStatus(ResourceType.FILTER, item.getDownloadUrl(), item.getPackageName());
    }

    @Override
    public void setPreviewEnabled(boolean enable) {

    }

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Holds the subviews of adapter_new_filter_list, looked up once when the cell is created.
     */
    private class PlainFilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView vipMaskView;
        private ImageView proMaskView;
        private ImageView downloadIconView;
        private RelativeLayout downloadLayout;
        private ImageView selectIconView;
        private TextView nameView;
        private ProgressCircleView progressView;
        private LinearLayout contentLayout;

        public PlainFilterViewHolder(View item) {
            super(item);
            iconView = (ImageView) item.findViewById(R.id.filter_icon);
            proMaskView = (ImageView) item.findViewById(R.id.pro_mask);
            vipMaskView = (ImageView) item.findViewById(R.id.vip_mask);
            nameView = (TextView) item.findViewById(R.id.filter_name);
            selectIconView = (ImageView) item.findViewById(R.id.filter_select_icon);
            contentLayout = (LinearLayout) item.findViewById(R.id.content_layout);
            downloadLayout = (RelativeLayout) item.findViewById(R.id.filter_download_layout);
            downloadIconView = (ImageView) item.findViewById(R.id.filter_download_icon);
            progressView = (ProgressCircleView) item.findViewById(R.id.download_progress);
        }
    }
}
