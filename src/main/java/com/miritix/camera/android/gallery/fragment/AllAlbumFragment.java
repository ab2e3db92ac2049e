/*
 * Shows a list of albums and, after an album is tapped, that album's photos grouped by
 * GalleryAdapter2. Both lists are fetched on background tasks and applied to the adapters when
 * each task completes. Despite its name, photoList shows the album adapter in a 3-column grid, and
 * bucketList shows the photos in a 4-column grid. Whether bucketList is visible decides which
 * level check mode and deletion act on. Selections come in from the adapters' callbacks into
 * selectedBuckets or selectedPhotos, are reported to SelectionListener, are removed by
 * deleteSelected, and are cleared whenever the check mode of their level changes. initView must
 * run before loadData, because loadData uses the type and the views that initView sets.
 */
package com.miritix.camera.android.gallery.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.collage.callback.CollageCallback;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.DeleteProgressDialog;
import com.miritix.camera.android.gallery.adapter.DividerDecoration;
import com.miritix.camera.android.gallery.adapter.GalleryAdapter;
import com.miritix.camera.android.gallery.adapter.GalleryAdapter2;
import com.miritix.camera.android.gallery.adapter.GridDividerDecoration;
import com.miritix.camera.android.gallery.model.Album;
import com.miritix.camera.android.gallery.model.AlbumGroup;
import com.miritix.camera.android.image.source.MediaSourceBean;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.base.BaseFragment;
import com.miritix.camera.android.util.AlbumGroupingUtil;
import com.miritix.camera.android.util.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class AllAlbumFragment extends BaseFragment {

    /**
     * Replaced by a new adapter each time an album is opened; it stays null until the first
     * album's photos load.
     */
    private GalleryAdapter2 photoAdapter;
    /**
     * Built on the first loadData and reused after that; it stays null until that first load
     * completes.
     */
    private GalleryAdapter bucketAdapter;
    private RecyclerView photoList;
    /**
     * Shows the open album's photos; being VISIBLE marks the photo level as active and GONE marks
     * the album level.
     */
    private RecyclerView bucketList;

    private LinearLayout emptyView;

    private ArrayList<Album> buckets;
    /**
     * Once given to the photo adapter, this is the very list that adapter holds, so clearing it
     * here also empties the adapter's data.
     */
    private List<AlbumGroup> photoGroups;

    /**
     * Filled and emptied from the album adapter's select callback, and cleared whenever the album
     * check mode changes.
     */
    private ArrayList<Album> selectedBuckets = new ArrayList<>();
    /**
     * Filled and emptied from GalleryAdapter2's onItemChecked, and cleared whenever the photo
     * check mode changes.
     */
    private ArrayList<PhotoSourceBean> selectedPhotos = new ArrayList<>();
    /**
     * The open album's photos as one flat list, before grouping; the viewer's start index is taken
     * from it.
     */
    private ArrayList<PhotoSourceBean> photos;

    /**
     * Id of the album opened last. Hiding the photo list keeps it, so onResume goes on refreshing
     * that album. While it is empty, onResume does nothing.
     */
    private String bucketId;
    private boolean photoCheckMode;
    private boolean bucketCheckMode;
    private GridLayoutManager photoLayoutManager;
    private DividerDecoration itemDecoration;
    private CollageCallback collageCallback;
    private DeleteProgressDialog loadingDialog;
    private AlbumListener albumListener;
    private SelectionListener selectionListener;
    /**
     * Read from the arguments in initView; it is passed to every fetch and becomes the photo
     * adapter's sourceType.
     */
    private int type;

    public void setAlbumListener(AlbumListener albumListener) {
        this.albumListener = albumListener;
    }

    public void setSelectionListener(SelectionListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    public void setCollageCallback(CollageCallback collageCallback) {
        this.collageCallback = collageCallback;
    }

    public void deleteSelected() {
        // The visible level decides what is deleted: the open album's selected photos, or whole
        // albums. An empty selection returns before the dialog appears. The dialog is created once
        // and then reused.
        if (bucketList.getVisibility() == View.VISIBLE) {
            if (selectedPhotos.size() <= 0) {
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new DeleteProgressDialog(getHostActivity());
            }
            loadingDialog.show();
            deleteSelectedPhotos();
        } else {
            if (selectedBuckets.size() <= 0) {
                return;
            }
            if (loadingDialog == null) {
                loadingDialog = new DeleteProgressDialog(getHostActivity());
            }
            loadingDialog.show();
            deleteSelectedBuckets();
        }
    }

    private void deleteSelectedPhotos() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                for (PhotoSourceBean selectedPhoto : selectedPhotos) {
                    // Entries whose checked flag has been cleared are skipped.
                    if (selectedPhoto.isCheck()) {
                        selectedPhoto.delete(AllAlbumFragment.this.getHostActivity());
                    }
                }
                // The open album, its groups and the album list are fetched again in the same
                // background pass, so the screen shows the state after deletion.
                photos = PhotoSourceBean.fetchPhotoWithBucketId(getHostActivity(), bucketId, type);
                photoGroups = AlbumGroupingUtil.groupPhotos(AllAlbumFragment.this.getHostActivity(),
                        photos);

                buckets = MediaSourceBean.getGallList(getHostActivity(), type);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (photoAdapter != null) {
                    photoAdapter.setItems((ArrayList<AlbumGroup>) photoGroups);
                    photoAdapter.notifyDataSetChanged();
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // bucketList is still visible at this point, so this ends photo check mode and
                // empties selectedPhotos.
                setCheckMode(false);
                if (buckets != null) {
                    if (bucketAdapter != null) {
                        bucketAdapter.setItems(buckets);
                    }
                }
                updateEmptyView();
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                super.onCancelled(aBoolean);
            }
        }.execute();
    }

    private void deleteSelectedBuckets() {
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                for (Album bucket : selectedBuckets) {
                    if (bucket.isChecked()) {
                        // Deleting an album means fetching its photos now and deleting each one.
                        for (PhotoSourceBean photo : PhotoSourceBean.fetchPhotoWithBucketId(
                                getHostActivity(), bucket.getBucketId(), type)) {
                            photo.delete(getHostActivity());
                        }
                    }
                }
                buckets = MediaSourceBean.getGallList(getHostActivity(), type);
                return true;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                if (bucketAdapter != null) {
                    bucketAdapter.setItems(buckets);
                }
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // bucketList is hidden here, so this ends album check mode and empties
                // selectedBuckets.
                setCheckMode(false);
                updateEmptyView();
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                super.onCancelled(aBoolean);
            }
        }.execute();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.all_album_fragment_layout;
    }

    public boolean isPhotoCheckMode() {
        return photoCheckMode;
    }

    public boolean isBucketCheckMode() {
        return bucketCheckMode;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (!isVisibleToUser) {
            // When the page is hidden, check mode ends on whichever level is visible at that
            // moment, and the photo list then closes, so the page comes back at the album level.
            setCheckMode(false);
            hideBucketList();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Until an album has been opened there is nothing to refresh.
            if (TextUtils.isEmpty(bucketId)) {
                return;
            }
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    buckets = MediaSourceBean.getGallList(getHostActivity(), type);

                    photos = PhotoSourceBean.fetchPhotoWithBucketId(getHostActivity(), bucketId, type);
                    photoGroups = AlbumGroupingUtil.groupPhotos(AllAlbumFragment.this.getHostActivity(),
                            photos);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The adapters are updated only while the page is visible, but the empty view
                    // is updated either way.
                    if (getUserVisibleHint()) {
                        if (bucketAdapter != null) {
                            bucketAdapter.setItems(buckets);
                        }

                        if (photoAdapter != null) {
                            // If the open album has no photos left, for example after they were
                            // all removed elsewhere, the photo list closes and the listener is
                            // told "ALL ALBUM" to mark the return to the album level.
                            if (photoGroups.size() > 0) {
                                photoAdapter.setItems((ArrayList<AlbumGroup>) photoGroups);
                                photoAdapter.notifyDataSetChanged();
                            } else {
                                hideBucketList();
                                if (albumListener != null) {
                                    albumListener.onBucketSelected("ALL ALBUM");
                                }
                            }
                        }
                    }
                    updateEmptyView();
                }
            }.execute();
        } catch (Throwable e) {
            // If creating or starting the refresh throws, the photo adapter is just redrawn with
            // the data it already holds.
            if (photoAdapter != null) {
                photoAdapter.notifyDataSetChanged();
            }
        }
    }

    public interface AlbumListener {
        void onBucketSelected(String name);
    }

    @Override
    public void loadData() {
        try {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    buckets = MediaSourceBean.getGallList(getHostActivity(), type);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // The adapter is created only once; later calls give it the new list and
                    // reattach it and its listener.
                    if (bucketAdapter == null) {
                        bucketAdapter = new GalleryAdapter(getHostActivity(), buckets, type);
                    } else {
                        bucketAdapter.setItems(buckets);
                    }
                    photoList.setAdapter(bucketAdapter);
                    // The click listener is set again after each load.
                    setupBucketClicks();
                    updateEmptyView();
                }
            }.execute();
        } catch (Throwable e) {
        }
    }

    private void updateEmptyView() {
        // The empty view shows only when the album list has been fetched and holds no albums. A
        // null list, as before the first load, hides it.
        if (buckets != null) {
            if (buckets.size() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void setupBucketClicks() {
        bucketAdapter.setListener(new GalleryAdapter.OnItemActionListener() {
            @Override
            public void onItemClick(Album bucket) {

                if (itemDecoration != null) {
                    // The divider decoration is reset before a new album's photos are shown.
                    itemDecoration.reset();
                }
                bucketList.setVisibility(View.VISIBLE);
                if (albumListener != null) {
                    albumListener.onBucketSelected(bucket.getName());
                }
                if (photoGroups != null) {
                    // Clears the list the current photo adapter holds; the new album's groups
                    // arrive later as a new list from the background task.
                    photoGroups.clear();
                }
                bucketId = bucket.getBucketId();
                loadPhotosOfBucket(bucket);
            }

            @Override
            public void onItemSelect(Album bucket) {
                // A checked album is added and an unchecked one is removed, and the new count is
                // reported after each change.
                if (bucket.isChecked()) {
                    selectedBuckets.add(bucket);
                } else {
                    if (selectedBuckets.size() > 0) {
                        selectedBuckets.remove(bucket);
                    }
                }
                if (selectionListener != null) {
                    selectionListener.onSelectionCountChanged(selectedBuckets.size());
                }
            }
        });
    }

    private void loadPhotosOfBucket(final Album bucket) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                photos = PhotoSourceBean.fetchPhotoWithBucketId(getHostActivity(), bucket.getBucketId(),
                        type);
                photoGroups = AlbumGroupingUtil.groupPhotos(AllAlbumFragment.this.getHostActivity(),
                        photos);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // A fresh adapter starts with check mode off. The collage callback is handed over
                // here, so calling setCollageCallback after this affects only albums opened later.
                // The host activity must be a GalleryActivity, because the adapter's constructor
                // casts it.
                photoAdapter = new GalleryAdapter2((ArrayList<AlbumGroup>) photoGroups,
                        getHostActivity(), type);
                bucketList.setAdapter(photoAdapter);
                photoAdapter.setItemListener(new GalleryAdapter2.ItemListener() {
                    @Override
                    public void onItemChecked(PhotoSourceBean checkedItem) {
                        // GalleryAdapter2 has already flipped the flag, so the list follows the
                        // new state.
                        if (checkedItem.isCheck()) {
                            selectedPhotos.add(checkedItem);
                        } else {
                            selectedPhotos.remove(checkedItem);
                        }
                        if (selectionListener != null) {
                            selectionListener.onPhotosSelected(selectedPhotos.size(),
                                    selectedPhotos);
                        }
                    }

                    @Override
                    public void onItemOpened(PhotoSourceBean itemToOpen) {
                        Intent intent = new Intent(getHostActivity(), BigPhotoActivity.class);
                        // The index is taken in the flat photos list, not the grouped one; it is
                        // -1 if the photo is absent. The viewer reads the list from StoragePaths.photoSources, so
                        // it is set before the activity starts.
                        intent.putExtra("index", photos.indexOf(itemToOpen));
                        StoragePaths.photoSources = photos;
                        getHostActivity().startActivity(intent);
                    }
                });
                photoAdapter.setCollageCallback(collageCallback);
            }
        }.execute();
    }

    @Override
    public void initView(View view) {
        // The fragment must be created with arguments. A missing key reads as 0, which
        // GalleryAdapter2 treats as plain gallery mode.
        type = getArguments().getInt("type_album_or_edit");
        photoList = (RecyclerView) view.findViewById(R.id.rlv_all_list);
        GridDividerDecoration gridDividerDecoration = new GridDividerDecoration(CameraApp.getApplication());
        photoList.addItemDecoration(gridDividerDecoration);
        android.support.v7.widget.GridLayoutManager manager = new android.support.v7.widget.GridLayoutManager(
                getHostActivity(), 3);
        photoList.setLayoutManager(manager);
        bucketList = (RecyclerView) view.findViewById(R.id.rlv_bum_list);
        emptyView = (LinearLayout) view.findViewById(R.id.rl_no_photos);
        // One value serves as the item, header and footer divider height of the photo grid.
        final int spacing = 4;
        itemDecoration = new DividerDecoration.Builder(CameraApp.getApplication())
                .setItemDividerColor(R.color.white)
                .setItemDividerHeight(spacing)
                .setHeaderDividerColor(R.color.white)
                .setDrawHeader(false)
                .setDrawFooter(false)
                .setFooterDividerColor(R.color.white)
                .setFooterDividerHeight(spacing)
                .setDrawStateLayout(false)
                .setHeaderDividerHeight(spacing)
                .build();
        bucketList.addItemDecoration(itemDecoration);
        // Four columns, to match GalleryAdapter2's cells, which are a quarter of the screen width.
        photoLayoutManager = new android.support.v7.widget.GridLayoutManager(getHostActivity(), 4);

        bucketList.setLayoutManager(photoLayoutManager);

        // Starts hidden, so the album level is active first.
        bucketList.setVisibility(View.GONE);
    }

    public void setCheckMode(boolean checkMode) {
        // The level is chosen from visibility; a null bucketList, before initView, falls to the
        // photo branch. Asking for the mode already in force returns early and keeps the
        // selection, while any real change clears the selection of that level.
        if (bucketList != null && bucketList.getVisibility() == View.GONE) {
            if (checkMode == bucketCheckMode) {
                return;
            }
            bucketCheckMode = checkMode;
            if (bucketAdapter != null) {
                bucketAdapter.setSelectMode(checkMode);
            }
            selectedBuckets.clear();
        } else {
            if (checkMode == photoCheckMode) {
                return;
            }
            photoCheckMode = checkMode;
            if (photoAdapter != null) {
                // The adapter only stores the flag, so the refresh on the next line is what shows
                // the change.
                photoAdapter.setCheckMode(checkMode);
                photoAdapter.notifyDataSetChanged();
            }
            selectedPhotos.clear();
            if (itemDecoration != null) {
                itemDecoration.reset();
            }
        }
    }

    public boolean isBucketListVisible() {
        if (bucketList != null) {
            // Returns false before initView has run.
            return bucketList.getVisibility() == View.VISIBLE ? true : false;
        } else {
            return false;
        }
    }

    /**
     * Only the visibility changes; bucketId, the photo adapter and its groups are kept.
     */
    public void hideBucketList() {
        if (itemDecoration != null) {
            itemDecoration.reset();
        }
        if (bucketList != null && bucketList.getVisibility() == View.VISIBLE) {
            bucketList.setVisibility(View.GONE);
        }
    }
}
