/*
 * Shows filter entries as RecyclerView cells, with a fixed "original" entry always at index 0
 * followed by the given or database-loaded FilterItems whose local files still exist. Tapping a
 * cell does one of three things: starts a download, opens the subscription screen for VIP or
 * locked items, or selects the item. Selecting builds a GPUImageFilter through FilterFactory and
 * hands it to the FilterSelectListener. The selection is held in selectedPosition and
 * previousPosition, which the click handler, selectByKey, loadFilters and the getters all read and
 * write, and -1 means nothing is selected. Download state is not kept on the adapter but is
 * queried from the DownloadManager singleton on every bind.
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
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.download.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.FilterDatabase;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.FilterIconLoader;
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

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import java.util.ArrayList;
import java.util.List;

/**
 * 滤镜列表的ADAPTER
 * 
 */

public class FilterListAdapter extends RecyclerView.Adapter implements FilterController<FilterItem>{
    private Context context;
    private List<FilterItem> items;
    private FilterItem originalItem;
    private FilterIconLoader iconLoader;
    private GPUImageFilter originalFilter;
    private GPUImageFilter currentFilter;
    private ResourceLockDialog storage;
    /**
     * Index into items of the highlighted cell, or -1 for none; index 0 is the original entry,
     * which the click handler maps to originalFilter instead of a factory-built filter.
     */
    private int selectedPosition = -1;
    /**
     * Earlier selection, kept so the old row can be rebound after a change; it is -1 when there
     * was none.
     */
    private int previousPosition = -1;
    /**
     * The selected cell's content is lifted up by 10dp, converted here to pixels.
     */
    private final int offset = DensityUtil.dpToPx(CameraApp.getApplication(), 10.0F);
    private FilterSelectListener listener;
    /**
     * Compared against 3 in three places: whether re-tapping the selected cell re-sends its
     * filter, whether VIP items need a subscription to be selected, and whether resetSelection
     * notifies the listener.
     */
    private int mode;

    public FilterListAdapter(Context ctx, int mode, List<FilterItem> datas, FilterSelectListener listener) {
        items = new ArrayList<>();
        // Placeholder entry that setItems and loadFilters put at index 0; its package name is the
        // key reported when the unfiltered choice is selected.
        originalItem = new FilterItem("com.filter.plugins.original",
                "original", StoragePaths.modeFront,
                0, false, false, ResourceType.FILTER);
        context = ctx;
        originalFilter = new GPUImageFilter();
        // Must run after items and originalItem are created above, because setItems clears the
        // first and prepends the second.
        setItems(datas);
        this.mode = mode;
        storage = new ResourceLockDialog(ctx);
        this.listener = listener;
        iconLoader = new FilterIconLoader();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        final View contentView = LayoutInflater.from(context).inflate(R.layout.adapter_new_filter_list, parent, false);
        return new FilterViewHolder(contentView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // The cast holds because onCreateViewHolder only ever creates FilterViewHolder instances.
        final FilterViewHolder viewHolder = (FilterViewHolder)holder;
        final FilterItem item = items.get(position);
        viewHolder.nameView.setText(item.getName());
        // The tag records which item this possibly recycled holder currently shows, so the
        // download progress callback can skip updates meant for another item.
        viewHolder.iconView.setTag(item);
        // Resetting to the plain background first keeps a recycled cell from showing the previous
        // item's icon until the loader fills it in.
        viewHolder.iconView.setImageResource(R.drawable.cornor_5dp_bg);

        updateBadges(item, viewHolder);
        iconLoader.loadIcon(viewHolder.iconView, item);

        viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An item that is neither downloaded nor downloading either starts a download (VIP
                // user, or item neither VIP nor locked) or opens the subscription screen; in both
                // cases the click ends there without changing the selection.
                if (!item.isDownloaded() && !isDownloading(item)) {
                    if (VipManager.isVip() || (!item.isVip() && !item.isLocked())) {
                        startDownload(item, viewHolder, position);
                    } else {
                        // Chooses the screen argument passed to SubscribeActivity: 3 for AR
                        // sticker packages, 2 for everything else.
                        ResourceType type = ResourceTypeResolver.resolve(item.getPackageName());
                        SubscribeActivity.startActivity(context,
                                type == ResourceType.AR_STICKER ? 3 : 2);
                    }
                    return;
                }
                // A click while the item is downloading is ignored, so repeated taps never start a
                // second download.
                if (isDownloading(item)) {
                    return;
                }
                // Re-tapping the selected cell does nothing unless mode is 3. In mode 3 it
                // re-sends the current filter (originalFilter for index 0) with the last argument
                // false.
                if (position == selectedPosition) {
                    if (mode != 3) {
                        return;
                    }
                    if (listener != null) {
                        listener.onFilterSelected(selectedPosition == 0 ? originalFilter : currentFilter, selectedPosition, false);
                    }
                    return;
                }
                // Selection goes ahead unless mode is 3, the item is VIP and the user is not. That
                // case falls through to the subscription screen below.
                if (mode != 3 || !item.isVip() || VipManager.isVip()) {
                    previousPosition = selectedPosition;
                    selectedPosition = position;
                    // Rebinding the old row lets onBindViewHolder hide its check mark, show its
                    // name and animate it back down. The new row is changed directly here rather
                    // than through a notify.
                    notifyItemChanged(previousPosition);
                    viewHolder.selectIconView.setVisibility(View.VISIBLE);
                    viewHolder.nameView.setVisibility(View.GONE);
                    viewHolder.contentLayout.animate().translationY(-offset).setDuration(300L).start();
                    // Index 0 reuses the shared originalFilter; every other row gets a new filter
                    // built from its local path and package name.
                    if (selectedPosition == 0) {
                        currentFilter = originalFilter;
                    } else {
                        currentFilter = FilterFactory.createFilter(context, item.getLocalPath(), item.getPackageName());
                    }
                    if (listener != null) {
                        listener.onFilterSelected(currentFilter, selectedPosition, true);
                        return;
                    }
                    return;
                }
                SubscribeActivity.startActivity(context, 9);
            }
        });
        // Bind-time state follows selectedPosition: the selected cell shows the check icon instead
        // of its name.
        viewHolder.nameView.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);
        viewHolder.selectIconView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        // The download overlay appears only for items not yet downloaded. Within it, the live
        // status picks between the progress circle, set to the manager's current progress, and the
        // download icon.
        viewHolder.downloadLayout.setVisibility(item.isDownloaded() ? View.GONE : View.VISIBLE);
        if (!item.isDownloaded()) {
            viewHolder.progressView.setVisibility(isDownloading(item) ? View.VISIBLE : View.GONE);
            viewHolder.downloadIconView.setVisibility(isDownloading(item) ? View.GONE : View.VISIBLE);
            if (isDownloading(item)) {
                viewHolder.progressView.setProgress(DownloadManager.getInstance().getProgress(ResourceType.FILTER, item.getDownloadUrl(), item.getPackageName()));
            }
        }
        // The selected cell is placed at the lifted offset at once, so a rebound or recycled
        // selected cell never animates up again. Other cells animate back to 0 over 300 ms.
        if (selectedPosition == position) {
            viewHolder.contentLayout.setTranslationY(-offset);
        } else {
            viewHolder.contentLayout.animate().translationY(0f).setDuration(300L).start();
        }
    }

    private void updateBadges(FilterItem item, FilterViewHolder viewHolder) {
        // VIP and locked items get the same badge; proMaskView is hidden in both branches.
        if(item.isVip() || item.isLocked()) {
            viewHolder.vipMaskView.setVisibility(View.VISIBLE);
            viewHolder.proMaskView.setVisibility(View.GONE);
        }else{
            viewHolder.vipMaskView.setVisibility(View.GONE);
            viewHolder.proMaskView.setVisibility(View.GONE);
        }
    }

    /**
     * Switches the cell to the progress circle before the download is queued. The callback adapter
     * is built with context cast to Activity, so this adapter must be created with an Activity
     * context or a ClassCastException is thrown here.
     */
    public void startDownload(final FilterItem item, final FilterViewHolder viewHolder, final int position) {
        viewHolder.progressView.setVisibility(View.VISIBLE);
        viewHolder.downloadIconView.setVisibility(View.GONE);
        DownloadManager downloadManager = DownloadManager.getInstance();
        downloadManager.startFilterDownload(item,
                new DownloadCallbackAdapter((Activity) context) {
                    @Override
                    public void onProgress(com.liulishuo.filedownloader.BaseDownloadTask task, int process) {
                        // A compare by reference against the tag set in onBindViewHolder; once the
                        // holder is rebound to another item, progress for this download is no
                        // longer drawn into it.
                        if (viewHolder.iconView.getTag() == item) {
                            viewHolder.progressView.setProgress(process);
                        }
                    }

                    @Override
                    public void onComplete(com.liulishuo.filedownloader.BaseDownloadTask task) {
                        // The row is found again with indexOf instead of using the captured
                        // position, so the refresh follows the item if the list was reloaded. If
                        // indexOf returns -1, nothing is refreshed.
                        notifyItemChangedFor(item);
                    }

                    @Override
                    public void onError(com.liulishuo.filedownloader.BaseDownloadTask task, Throwable e) {
                        notifyItemChangedFor(item);
                    }
                });
    }

    private void notifyItemChangedFor(FilterItem item) {
        int index = items.indexOf(item);
        if (index != -1) {
            notifyItemChanged(index);
        }
    }

    /**
     * Rebinds both the old and the new selected rows so that the check mark and lift move from one
     * to the other.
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
    public void setPreviewEnabled(boolean enable) {
        if (iconLoader != null) {
            iconLoader.setEnabled(enable);
        }
    }

    @Override
    public void clearSelection() {
        // Only resets the indices and rebinds nothing; callers must notify the adapter themselves,
        // as resetSelection does.
        selectedPosition = -1;
        previousPosition = -1;
    }

    /**
     * Drops entries flagged downloaded whose local file is gone, then rebuilds items with
     * originalItem first. removeAll changes the caller's list too. Example: [A downloaded and
     * present, B downloaded but missing, C not downloaded] gives [original, A, C]. A null list
     * leaves items as they were.
     */
    private void setItems(List<FilterItem> datas) {
        if (datas != null) {
            List<FilterItem> lockedItems = new ArrayList<>();
            for (FilterItem item : datas) {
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
    private boolean isDownloading(FilterItem item) {
        // Paused, pending or finished statuses all give false, so such an undownloaded item shows
        // the download icon and a click starts a download.
        return FileDownloadStatus.progress == DownloadManager.getInstance().getStatus(ResourceType.FILTER, item.getDownloadUrl(), item.getPackageName());
    }

    @Override
    public GPUImageFilter getSelectedFilter() {
        // Guards both "no selection" and an index left past the end after the list shrank.
        if (selectedPosition == -1 || items.size() <= selectedPosition) {
            return null;
        }
        FilterItem item = items.get(selectedPosition);
        // Builds a new filter on every call; the result is not stored in currentFilter.
        return FilterFactory.createFilter(context, item.getLocalPath(), item.getPackageName());
    }

    @Override
    public String getSelectedFilterKey() {
        FilterItem item;
        if (items != null && selectedPosition != -1 && items.size() > selectedPosition) {
            item = items.get(selectedPosition);
            if (item != null) {
                return item.getPackageName();
            }
        }
        return null;
    }

    public FilterItem getSelectedItem() {
        if (items != null && selectedPosition != -1 && items.size() > selectedPosition) {
            return items.get(selectedPosition);
        }
        return null;
    }

    @Override
    public void selectByKey(String key) {
        if (items != null) {
            boolean found = false;
            for (int i = 0; i < items.size(); i++) {
                if (key.equals(items.get(i).getPackageName())) {
                    if (mode == 3) {
                        FilterItem item = items.get(i);
                        if (!VipManager.isVip() && item.isVip()) {
                            SubscribeActivity.startActivity(context, 9);
                            Toast.makeText(context, R.string.apply_lock_resource_tip,Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                    previousPosition = selectedPosition;
                    selectedPosition = i;
                    found = true;
                    break;
                }
            }
            // Example: selected 2, key found at 5 → previous 2, selected 5, filter built and sent,
            // rows 2 and 5 rebound. If the key is found at 2, both indices are 2 and nothing more
            // happens.
            if (found && selectedPosition != previousPosition) {
                FilterItem item = items.get(selectedPosition);
                currentFilter = FilterFactory.createFilter(context, item.getLocalPath(), item.getPackageName());
                if (listener != null) {
                    listener.onFilterSelected(currentFilter, selectedPosition, true);
                }
                notifySelectionChanged();
            }
        }
    }

    @Override
    public void loadFilters() {
        // The database read and the pruning of records flagged downloaded whose file is missing
        // run in doInBackground. The list is rebuilt in onPostExecute.
        new AsyncTask<Void, Void, List<com.miritix.camera.android.database.filter.FilterItem>>() {
            @Override
            protected List<com.miritix.camera.android.database.filter.FilterItem> doInBackground(Void... params) {
                List<com.miritix.camera.android.database.filter.FilterItem> items = FilterDatabase.getAllFilters();
                List<com.miritix.camera.android.database.filter.FilterItem> elementsNeedRemoving = new ArrayList<>();
                // A null result skips pruning and is passed on unchanged.
                if (items != null) {
                    for (com.miritix.camera.android.database.filter.FilterItem item : items) {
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
            protected void onPostExecute(List<com.miritix.camera.android.database.filter.FilterItem> filterItems) {
                boolean isCurrentFilterMissing = true;
                // Read before the list is cleared, because the key is looked up through
                // selectedPosition in the old list.
                String currentFilterKey = getSelectedFilterKey();
                FilterListAdapter.this.items.clear();
                FilterListAdapter.this.items.add(originalItem);
                FilterListAdapter.this.items.addAll(filterItems);
                if (!TextUtils.isEmpty(currentFilterKey)) {
                    int i = 0;
                    while (true) {
                        if (i >= items.size()) {
                            break;
                        } else if (currentFilterKey.equals(FilterListAdapter.this.items.get(i).getPackageName())) {
                            // The old selection is found again at its new index, and both indices
                            // are set to it, so the listener is not called again. Example: key at
                            // index 4 before the reload and at 2 after → selectedPosition =
                            // previousPosition = 2.
                            selectedPosition = i;
                            previousPosition = selectedPosition;
                            isCurrentFilterMissing = false;
                            break;
                        } else {
                            i++;
                        }
                    }
                }
                // The selected filter's key is gone after the reload, so the selection is cleared
                // and the listener gets originalFilter at position 0 with false. With no earlier
                // selection the key is empty and nothing is sent.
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

    @Override
    public int getSelectedPosition() {
        return selectedPosition;
    }

    /**
     * Holds the subviews of adapter_new_filter_list, looked up once per created cell so binds do
     * not search the layout again.
     */
    private class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private ImageView vipMaskView;
        private ImageView proMaskView;
        private ImageView downloadIconView;
        private RelativeLayout downloadLayout;
        private ImageView selectIconView;
        private TextView nameView;
        private ProgressCircleView progressView;
        private LinearLayout contentLayout;

        public FilterViewHolder(View item) {
            super(item);
            iconView = (ImageView)item.findViewById(R.id.filter_icon);
            proMaskView = (ImageView)item.findViewById(R.id.pro_mask);
            vipMaskView = (ImageView)item.findViewById(R.id.vip_mask);
            nameView = (TextView)item.findViewById(R.id.filter_name);
            selectIconView = (ImageView)item.findViewById(R.id.filter_select_icon);
            contentLayout = (LinearLayout)item.findViewById(R.id.content_layout);
            downloadLayout = (RelativeLayout)item.findViewById(R.id.filter_download_layout);
            downloadIconView = (ImageView)item.findViewById(R.id.filter_download_icon);
            progressView = (ProgressCircleView)item.findViewById(R.id.download_progress);
        }
    }
}
