/*
 * Shows the camera folder's photos grouped into albums in a four-column grid, with an edit mode
 * for checking and deleting photos. Each load runs in an AsyncTask. The background step fetches
 * the photos, groups them, and for pageType 35 puts a sample album first, then the post step hands
 * the albums to the adapter and updates the empty view. loadData always builds a new adapter,
 * while refreshPhotos reuses the existing one. The loading flag stops a second load from starting
 * while one is pending. initView must run before any load posts its result, because the post step
 * uses recyclerView and emptyView.
 */
package com.miritix.camera.android.gallery.fragment;

import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.collage.callback.CollageCallback;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.gallery.BigPhotoActivity;
import com.miritix.camera.android.gallery.DeleteProgressDialog;
import com.miritix.camera.android.gallery.adapter.DividerDecoration;
import com.miritix.camera.android.gallery.adapter.GalleryAdapter2;
import com.miritix.camera.android.gallery.model.AlbumGroup;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.base.BaseFragment;
import com.miritix.camera.android.util.AlbumGroupingUtil;
import com.miritix.camera.android.util.AsyncTask;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AlbumFragment extends BaseFragment {

    private GalleryAdapter2  adapter;
    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    /**
     * Flat list from the last load. It is used for the empty-view check and for the index passed
     * to BigPhotoActivity, and each load or delete replaces it.
     */
    private ArrayList<PhotoSourceBean> photos;
    private List<AlbumGroup> albums;
    /**
     * Read from the fragment arguments in initView. A value of 0 chooses fetchPhotoWithPath, any
     * other value chooses getPhotoWithPath, and 35 also adds the sample album.
     */
    private int pageType;
    private boolean editMode;
    private DeleteProgressDialog dialog;
    /**
     * Beans the user has checked. The adapter's item listener adds and removes them, and every
     * change of edit mode empties the list.
     */
    private ArrayList<PhotoSourceBean> selectedPhotos = new ArrayList<>();
    private GridLayoutManager layoutManager;
    private SelectionListener listener;
    /**
     * Only handed to the adapter inside setupAdapter, so a value set later reaches the adapter
     * only when a new adapter is built.
     */
    private CollageCallback selectionController;
    /**
     * Set once a load task has been started. It is cleared when the load finishes and in onPause,
     * so while it is true both loaders return without loading.
     */
    private boolean loading = false;


    /**
     * 内置的3张样图
     */
    private int sampleImageIds[] = {
            R.drawable.gallery_model1,
            R.drawable.gallery_model2,
            R.drawable.gallery_model3
    };


    public boolean isEditMode() {
        return editMode;
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }

    public void setSelectionController(CollageCallback selectionController) {
        this.selectionController = selectionController;
    }

    public void setEditMode(boolean editMode) {
        // Returns when the mode is unchanged, so the current selection survives a repeated call.
        if (editMode == this.editMode) return;
        this.editMode = editMode;
        if (adapter != null) {
            adapter.setCheckMode(editMode);
            adapter.notifyDataSetChanged();
        }
        // The selection is emptied even when there is no adapter yet.
        selectedPhotos.clear();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Each time the page becomes visible it leaves edit mode and reloads.
        if (isVisibleToUser) {
            setEditMode(false);
            refreshPhotos();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on resume only when this page is the visible one.
        if (getUserVisibleHint()) {
            refreshPhotos();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the flag so that the next resume or visibility change can start a load. A task
        // that is still running will still post its result.
        loading = false;
    }

    public void refreshPhotos(){
        try {
            // Skips while the fragment is not attached, since the background step needs the host
            // activity.
            if (!isAdded()) return;
            if (loading) return;
            AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    if (pageType == 0) {
                        photos = PhotoSourceBean.fetchPhotoWithPath(getHostActivity(), StoragePaths.dcimCameraPath);
                    } else {
                        photos = PhotoSourceBean.getPhotoWithPath(getHostActivity(), StoragePaths.dcimCameraPath);
                    }
                    // Grouping runs on the flat list; the sample album is then added at index 0,
                    // so it is never part of photos.
                    albums = AlbumGroupingUtil.groupPhotos(getHostActivity(), photos);
                    addSampleAlbum(albums);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // An existing adapter only gets the new albums. Otherwise the adapter is built
                    // for the first time.
                    if (adapter != null) {
                        // 只需要刷新数据
                        adapter.setItems((ArrayList<AlbumGroup>) albums);
                        adapter.notifyDataSetChanged();
                    } else {
                        setupAdapter();
                    }
                    updateEmptyView();
                    loading = false;
                }

            };
            loader.execute();
            // The flag is set right after the task is started; both loaders check it on entry.
            loading = true;
        } catch (Throwable e) {
            // If the task could not be started, the adapter just redraws the data it already has.
            if (adapter!=null){
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void loadData() {
        try {
            // Returns while another load is pending. Otherwise it loads and then always builds a
            // new adapter through setupAdapter.
            if (loading) return;
            AsyncTask<Void, Void, Void> loader = new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {
                    if (pageType == 0) {
                        photos = PhotoSourceBean.fetchPhotoWithPath(getHostActivity(), StoragePaths.dcimCameraPath);
                    } else {
                        photos = PhotoSourceBean.getPhotoWithPath(getHostActivity(), StoragePaths.dcimCameraPath);
                    }
                    albums = AlbumGroupingUtil.groupPhotos(getHostActivity(), photos);
                    addSampleAlbum(albums);
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    setupAdapter();
                    updateEmptyView();
                    loading = false;
                }

            };
            loader.execute();
            loading = true;
        } catch (Throwable e) {
        }
    }

    private void updateEmptyView() {
        // The empty view shows only when the list is non-null and empty; a null list hides it.
        // Sample beans are not in photos, so with pageType 35 and no camera photos the view still
        // shows.
        if (photos != null && photos.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        }else{
            emptyView.setVisibility(View.GONE);
        }
    }

    /**
     * Adds a white item divider of height 4, creates a GalleryAdapter2 over the albums, and wires
     * up selection and opening. The same selectionController field is passed to every adapter
     * built here.
     */
    private void setupAdapter(){
        DividerDecoration itemDecoration = new DividerDecoration.Builder(CameraApp.getApplication())
                .setItemDividerColor(R.color.white)
                .setItemDividerHeight(4)
                .setHeaderDividerColor(R.color.white)
                .setDrawHeader(false)
                .setDrawStateLayout(false)
                .setFooterDividerColor(R.color.white)
                .setFooterDividerHeight(4)
                .setDrawFooter(false)
                .setHeaderDividerHeight(4)
                .build();
        recyclerView.addItemDecoration(itemDecoration);
        adapter = new GalleryAdapter2((ArrayList<AlbumGroup>) albums,getHostActivity(),pageType);
        recyclerView.setAdapter(adapter);
        if (adapter!=null)
        adapter.setItemListener(new GalleryAdapter2.ItemListener() {
            @Override
            public void onItemChecked(PhotoSourceBean bean) {
                // isCheck() already holds the state after the tap, so the bean is added when it is
                // checked and removed when it is not.
                if (bean.isCheck()) {
                    selectedPhotos.add(bean);
                } else {
                    selectedPhotos.remove(bean);
                }
                if (listener != null) {
                    // The listener receives the count and the live selection list, not a copy.
                    listener.onPhotosSelected(selectedPhotos.size(), selectedPhotos);
                }
            }

            @Override
            public void onItemOpened(PhotoSourceBean bean) {
                Intent intent = new Intent(getHostActivity(), BigPhotoActivity.class);
                // The index is looked up in the flat photos list. Sample beans live only in
                // albums, so for them indexOf gives -1.
                intent.putExtra("index", photos.indexOf(bean));
                // The whole list reaches the next screen through the static
                // StoragePaths.photoSources field, not through the intent.
                StoragePaths.photoSources = photos;
                getHostActivity().startActivity(intent);
            }
        });
        adapter.setCollageCallback(selectionController);
    }

    public void confirmDelete() {
        // With nothing selected, no dialog is shown and no task is started.
        if (selectedPhotos.size() <= 0) {
            return;
        } else {
            deleteSelectedPhotos();
        }
    }

    private void deleteSelectedPhotos() {
        // The dialog is created on first use and reused for later deletes.
        if (dialog == null) {
            dialog = new DeleteProgressDialog(getHostActivity());
        }
        dialog.show();
        try {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                protected Boolean doInBackground(Void... params) {
                    Iterator<PhotoSourceBean> iterator = selectedPhotos.iterator();
                    while (iterator.hasNext()) {
                        PhotoSourceBean next = iterator.next();
                        // Only beans that are still checked are deleted.
                        if (next.isCheck()) {
                            next.delete(getHostActivity());
                        }
                    }
                    // The photos are reloaded in the same background task, so the grid shows what
                    // is left after the delete.
                    if (pageType == 0) {
                        photos = PhotoSourceBean.fetchPhotoWithPath(getHostActivity(), StoragePaths.dcimCameraPath);
                    } else {
                        photos = PhotoSourceBean.getPhotoWithPath(getHostActivity(), StoragePaths.dcimCameraPath);
                    }
                    albums = AlbumGroupingUtil.groupPhotos(getHostActivity(), photos);
                    addSampleAlbum(albums);
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean aBoolean) {
                    super.onPostExecute(aBoolean);
                    adapter.setItems((ArrayList<AlbumGroup>) albums);
                    adapter.notifyDataSetChanged();
                    // Turns off check mode in the adapter and empties selectedPhotos.
                    setEditMode(false);
                    updateEmptyView();
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }

                }

                @Override
                protected void onCancelled(Boolean aBoolean) {
                    super.onCancelled(aBoolean);
                }
            }.execute();
        } catch (Throwable e) {
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.my_album_fragment_layout;
    }

    @Override
    public void initView(View view) {
        // The arguments must be set before the view is created; a missing key reads as 0, which
        // chooses fetchPhotoWithPath.
        pageType = getArguments().getInt("type_album_or_edit");
        layoutManager = new GridLayoutManager(getHostActivity(), 4);
        recyclerView = (RecyclerView) view.findViewById(R.id.rlv_bum_list);
        recyclerView.setLayoutManager(layoutManager);
        emptyView = (LinearLayout) view.findViewById(R.id.rl_no_photos);
    }

    /**
     * 在列表头部加入内置样图分组
     */
    private void addSampleAlbum(List<AlbumGroup> albums) {
        // Only pageType 35 gets the sample album. Its time is 0 and it holds one type 4 bean per
        // entry in sampleImageIds.
        if (pageType == 35) {
            AlbumGroup sampleAlbum = new AlbumGroup();
            sampleAlbum.setName(getHostActivity().getString(R.string.example));
            sampleAlbum.setTime(0L);
            ArrayList<PhotoSourceBean> bundles = new ArrayList<>();
            for (int i = 0; i < sampleImageIds.length; i++) {
                PhotoSourceBean photoSourceBean = new PhotoSourceBean();
                // The empty path together with type 4 makes PhotoViewHolder load the image from
                // the resource id instead of a file.
                photoSourceBean.setPath("");
                photoSourceBean.setResouceId(sampleImageIds[i]);
                photoSourceBean.setType(4);
                bundles.add(photoSourceBean);
            }
            sampleAlbum.setPhotos(bundles);
            albums.add(0,sampleAlbum);
        }
    }
}
