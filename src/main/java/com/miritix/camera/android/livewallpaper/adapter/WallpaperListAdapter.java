/*
 * Backs a list of live filter items in which a fixed original item sits at index 0, ahead of the
 * caller's entries. Each bind shows the name, pro or lock mask, thumbnail and download state read
 * from DownloadManager, and lifts the selected cell by translationDistance. A tap either opens the
 * subscription screen, starts a download or selects the item; selecting builds a filter through
 * FilterFactory and reports it to the FilterSelectListener. selectedPosition and lastPosition
 * track the current and previous selection, so only those two cells need rebinding.
 */
package com.miritix.camera.android.livewallpaper.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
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
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.factory.FilterFactory;
import com.miritix.camera.android.edit.filter.controller.FilterSelectListener;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.livewallpaper.util.ThumbnailLoader;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FileUtil;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

import java.util.ArrayList;
import java.util.List;

public class WallpaperListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<LiveFilterBean> list;
    /**
     * Entry for the unfiltered look, inserted at originalIndex by updateList; selecting it reports
     * originalFilter, a plain GPUImageFilter.
     */
    private LiveFilterBean originalItem;
    private int selectedPosition;
    /**
     * Previous selection, -1 until the first change; used only to rebind the cell that loses the
     * highlight.
     */
    private int lastPosition;
    private GPUImageFilter originalFilter;
    private GPUImageFilter selectedFilter;
    private FilterSelectListener listener;
    private ThumbnailLoader wallpaperHelper;
    private final int originalIndex = 0;
    private final ResourceLockDialog downloadHelper;
    /**
     * 17 dp in pixels; the selected cell's content is moved up by this amount.
     */
    private final int translationDistance = DensityUtil.dpToPx(CameraApp.getApplication(), 17);

    /**
     * The list passed in is filtered in place by updateList before being copied, so the caller's
     * list also loses the stale entries.
     */
    public WallpaperListAdapter(Context context, List<LiveFilterBean> list, FilterSelectListener listener) {
        this.list = new ArrayList<>();
        originalItem = new LiveFilterBean("com.filter.plugins.livefilter.original", "original", StoragePaths.modeFront, 0, false,
                false, ResourceType.LIVEFILTER);
        selectedPosition = 0;
        lastPosition = -1;
        this.context = context;
        originalFilter = new GPUImageFilter();
        updateList(list);
        this.listener = listener;
        wallpaperHelper = new ThumbnailLoader();
        downloadHelper = new ResourceLockDialog(context);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_wallpaper_list, parent, false);
        return new WallpaperViewHolder(view);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final WallpaperViewHolder viewHolder = (WallpaperViewHolder) holder;
        final LiveFilterBean item = list.get(position);
        viewHolder.nameText.setText(item.getName());
        // The tag marks which item this holder currently shows; download callbacks compare against
        // it because holders are recycled.
        viewHolder.thumbnailView.setTag(item);
        viewHolder.proMaskView.setVisibility(item.isPro() || item.isLocked() ? View.VISIBLE : View.GONE);
        // A placeholder is set first so a recycled holder's previous thumbnail is replaced before
        // ThumbnailLoader displays the new one.
        viewHolder.thumbnailView.setImageResource(R.drawable.cornor_5dp_bg);
        viewHolder.imageLayout.setVisibility(View.VISIBLE);
        wallpaperHelper.display(viewHolder.thumbnailView, item);
        viewHolder.itemRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Check order: an item that is not installed and not in download state
                // FileDownloadStatus.progress first opens the subscription screen for non-VIP pro
                // or locked items, and otherwise starts a download.
                if (!item.isDownloaded() && !isDownloading(item)) {
                    if (!VipManager.isVip() && (item.isPro() || item.isLocked())) {
                        SubscribeActivity.startActivity(context, 11);
                    } else {
                        startDownload(item, viewHolder, position);
                    }
                    return;
                }
                // Items in download state FileDownloadStatus.progress ignore taps.
                if (isDownloading(item)) {
                    return;
                }
                // Tapping the already selected cell re-reports its filter with false as the last
                // argument instead of building a new one.
                if (position == selectedPosition) {
                    if (listener != null) {
                        listener.onFilterSelected(selectedPosition == originalIndex ? originalFilter : selectedFilter,
                                selectedPosition, false);
                    }
                    return;
                }
                // The old cell is rebound so its bind animates it back down, while this cell is
                // updated directly without a rebind.
                lastPosition = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(lastPosition);
                viewHolder.selectIcon.setVisibility(View.VISIBLE);
                viewHolder.nameText.setVisibility(View.GONE);
                viewHolder.contentLayout.animate()
                        .translationY(-translationDistance)
                        .setDuration(300)
                        .start();
                if (selectedPosition == originalIndex) {
                    selectedFilter = originalFilter;
                } else {
                    // A new filter is built from the downloaded files on each selection change.
                    selectedFilter = FilterFactory.createFilter(context, item.getLocalPath(), item.getPackageName());
                }
                if (listener != null) {
                    listener.onFilterSelected(selectedFilter, selectedPosition, true);
                }
            }
        });
        viewHolder.selectIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        viewHolder.nameText.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);
        viewHolder.downloadLayout.setVisibility(item.isDownloaded() ? View.GONE : View.VISIBLE);
        if (!item.isDownloaded()) {
            // Progress circle and download icon are exclusive: the circle shows only while the
            // status is progress, and the stored percentage is restored so a rebound cell shows
            // the current value.
            viewHolder.downloadProgress.setVisibility(isDownloading(item) ? View.VISIBLE : View.GONE);
            viewHolder.downloadIcon.setVisibility(!isDownloading(item) ? View.VISIBLE : View.GONE);
            if (isDownloading(item)) {
                viewHolder.downloadProgress.setProgress(
                        DownloadManager.getInstance().getProgress(ResourceType.LIVEFILTER, item.getDownloadUrl(),
                                item.getPackageName()));
            }
        }
        // The selected cell jumps straight to the lifted position, while every other cell animates
        // back to 0 over 300 ms, which is how the previous selection drops after
        // notifyItemChanged.
        if (selectedPosition == position) {
            viewHolder.contentLayout.setTranslationY(-translationDistance);
        } else {
            viewHolder.contentLayout.animate().translationY(0).setDuration(300).start();
        }
    }

    @Override public int getItemCount() {
        return list != null ? list.size() : 0;
    }

    private class WallpaperViewHolder extends RecyclerView.ViewHolder {
        private ImageView thumbnailView;
        private ImageView proMaskView;
        private TextView nameText;
        private ImageView selectIcon;
        private LinearLayout imageLayout;
        private RelativeLayout itemRootLayout;
        private RelativeLayout downloadLayout;
        private ImageView downloadIcon;
        private ProgressCircleView downloadProgress;
        private LinearLayout contentLayout;

        public WallpaperViewHolder(View view) {
            super(view);
            thumbnailView = (ImageView) view.findViewById(R.id.wallpaper_icon);
            proMaskView = (ImageView) view.findViewById(R.id.pro_mask);
            nameText = (TextView) view.findViewById(R.id.wallpaper_name);
            selectIcon = (ImageView) view.findViewById(R.id.wallpaper_select_icon);
            imageLayout = (LinearLayout) view.findViewById(R.id.image_layout);
            itemRootLayout = (RelativeLayout) view.findViewById(R.id.wallpaper_item_root_layout);
            downloadLayout = (RelativeLayout) view.findViewById(R.id.wallpaper_download_layout);
            downloadIcon = (ImageView) view.findViewById(R.id.wallpaper_download_icon);
            downloadProgress = (ProgressCircleView) view.findViewById(R.id.download_progress);
            contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        }
    }

    /**
     * Swaps the icon for the progress circle and starts the download; context must be an Activity
     * for the callback adapter cast. Progress reaches the holder only while its tag is still this
     * item, and completion or error rebinds the position so bind shows the final state.
     */
    public void startDownload(final LiveFilterBean item, final WallpaperViewHolder holder, final int position) {
        holder.downloadProgress.setVisibility(View.VISIBLE);
        holder.downloadIcon.setVisibility(View.GONE);
        DownloadManager.getInstance().startLiveFilterDownload(item, new DownloadCallbackAdapter((Activity) context) {
            @Override public void onProgress(BaseDownloadTask task, int progress) {
                if (holder.thumbnailView.getTag() == item) {
                    holder.downloadProgress.setProgress(progress);
                }
            }

            @Override public void onComplete(BaseDownloadTask task) {
                notifyItemChanged(position);
            }

            @Override public void onError(BaseDownloadTask task, Throwable throwable) {
                notifyItemChanged(position);
            }
        });
    }

    public void setLiveEnabled(boolean enable) {
        if (wallpaperHelper != null) {
            wallpaperHelper.setLiveEnabled(enable);
        }
    }

    /**
     * Returns the package name of the selected entry, or null when selectedPosition is outside the
     * list, for example when no list was given and the adapter is empty.
     */
    public String getSelectedName() {
        if (list.size() > selectedPosition) {
            return list.get(selectedPosition).getPackageName();
        }
        return null;
    }

    /**
     * Same range check as getSelectedName, returning the whole bean.
     */
    public LiveFilterBean getSelectedItem() {
        if (list.size() > selectedPosition) {
            return list.get(selectedPosition);
        }
        return null;
    }

    /**
     * Drops beans marked downloaded whose local path no longer exists, then rebuilds this.list as
     * originalItem followed by the rest. A null list leaves this.list unchanged, so after
     * construction the adapter stays empty, without even the original item.
     */
    private void updateList(List<LiveFilterBean> list) {
        ArrayList<LiveFilterBean> removeList = new ArrayList<>();
        if (list != null) {
            for (LiveFilterBean bean : list) {
                if (bean.isDownloaded()) {
                    if (!FileUtil.exists(bean.getLocalPath())) {
                        removeList.add(bean);
                    }
                }
            }
            list.removeAll(removeList);
            this.list.clear();
            this.list.add(originalItem);
            this.list.addAll(list);
        }
    }

    /**
     * True only when the download state is FileDownloadStatus.progress. The check uses
     * ResourceType.LIVEFILTER, the same type the progress shown on bind is read with.
     */
    private boolean isDownloading(LiveFilterBean item) {
        int state =
                DownloadManager.getInstance().getStatus(ResourceType.LIVEFILTER, item.getDownloadUrl(),
                        item.getPackageName());
        return FileDownloadStatus.progress == state;
    }
}
