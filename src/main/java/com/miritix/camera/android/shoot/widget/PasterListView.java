/*
 * Shows one sticker category as a five-column grid and forwards taps, downloads and position
 * changes from its PasterAdapter to the panel's PasterSelectListener, tagged with this page's
 * index. Ordinary categories get their items at construction. The recent (TITLE_LATELY) and
 * downloaded (TITLE_DOWNLOAD) pages build theirs on a worker thread in loadDatas, from the recent
 * store or from the downloaded stickers in the database. Until that load finishes, setSelectPaster
 * on a local page only stores the name, and the load's UI-thread step applies it. Name lookups and
 * updates search pasterInfos, the list the adapter shows, by package name.
 */
package com.miritix.camera.android.shoot.widget;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.sticker.ArStickerBean;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.plugin.info.PluginInfo;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.shoot.adapter.PasterAdapter;
import com.miritix.camera.android.shoot.storage.StickerRecentStore;
import com.miritix.camera.android.util.AsyncTask;

import java.util.ArrayList;
import java.util.List;

public class PasterListView extends RelativeLayout {
    private RecyclerView recyclerView;
    private PasterAdapter pasterAdapter;
    /**
     * The same list instance the adapter was given, so updatePaster edits it in place and then
     * notifies the adapter.
     */
    private List<StoreItem> pasterInfos;
    PasterControlView.PasterSelectListener listener;
    private FilterCategory storeTypeBean;
    private List<PluginInfo> dataList;
    /**
     * Name queued by setSelectPaster while a local page is still loading; loadDatas applies it
     * once the data is set.
     */
    String selectedName;
    /**
     * Index of this page in the panel, reported as viewPoaition with every tap.
     */
    private int position;
    /**
     * Category id copied by the five-argument constructor; the four-argument one leaves it 0,
     * which equals TITLE_LATELY.
     */
    int typeValue;
    List<PasterListView> siblingViews;
    /**
     * Set only by setSelectPaster on a local page whose data is not loaded yet, and cleared when
     * loadDatas replays the name or reSetMarks runs.
     */
    boolean pendingSelect = false;
    /**
     * Becomes true in the UI-thread step of a completed load; an empty recent list or a null
     * download query leaves it false.
     */
    boolean dataLoaded = false;

    public PasterListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasterListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.paster_ar_recycler_layout, this);
        recyclerView = (RecyclerView) findViewById(R.id.ar_list_recycler);
        GridLayoutManager layoutManager = new GridLayoutManager(context, 5);
        recyclerView.setLayoutManager(layoutManager);
        pasterAdapter = new PasterAdapter(context);
        recyclerView.setAdapter(pasterAdapter);
        pasterAdapter.setOnPasterActionListener(new PasterAdapter.OnPasterActionListener() {
            @Override
            public void onPasterClicked(StoreItem bean, int postion) {
                // Adds this page's index so the panel can tell which page the tap came from.
                listener.onPasterSelected(bean, postion, PasterListView.this.position);
            }

            @Override
            public void onPasterSelected(StoreItem bean) {
                listener.onPasterDownloaded(bean);
            }

            @Override
            public void onPositionChanged(int position) {
                listener.onPositionChanged(position);
            }
        });
    }

    /**
     * Leaves pasterInfos null and typeValue 0 and loads nothing; this page gets data only through
     * initData.
     */
    public PasterListView(Activity activity, int position, FilterCategory storeTypeBean, PasterControlView.PasterSelectListener listener) {
        this(activity, null);
        this.position = position;
        this.storeTypeBean = storeTypeBean;
        this.listener = listener;
    }


    /**
     * Local pages load asynchronously through initData; other categories show the given list
     * immediately, and that list is the same one held in the panel's tabDatas.
     */
    public PasterListView(Activity activity, int position, FilterCategory storeTypeBean, List<StoreItem> initialData, PasterControlView.PasterSelectListener listener) {
        this(activity, null);
        this.listener = listener;
        pasterInfos = initialData;
        this.position = position;
        this.storeTypeBean = storeTypeBean;
        typeValue = storeTypeBean.getCategoryId() ;
        if (storeTypeBean.getCategoryId() == PasterControlView.TITLE_LATELY||storeTypeBean.getCategoryId() == PasterControlView.TITLE_DOWNLOAD) {
            initData(activity, storeTypeBean.getCategoryId());
        } else {

            pasterAdapter.setData(pasterInfos, activity);

        }
    }

    public void clearPaster() {
        if (pasterAdapter != null) {
            // Position -1 removes the highlight without changing the list.
            pasterAdapter.setSelectedPosition(-1);
        }
    }

    public FilterCategory getStoreTypeBean() {
        return storeTypeBean;
    }

    /**
     * Ordinary pages select immediately. A local page selects only once loaded, and otherwise
     * keeps just the latest name, so a later call replaces an earlier queued one.
     */
    public void setSelectPaster(String pasterName) {
        if(typeValue != PasterControlView.TITLE_LATELY&&typeValue != PasterControlView.TITLE_DOWNLOAD){
            selectPasterByName(pasterName);
        }else {
            if(dataLoaded){
                selectPasterByName(pasterName);
            }else {
                pendingSelect = true;
                selectedName = pasterName;
            }
        }

    }

    /**
     * Scans by package name. With isAdd true, a local page removes the matching item and
     * re-highlights pastername, while other pages mark it not downloaded; with isAdd false the
     * item is marked downloaded. Exceptions are caught and printed.
     */
    public void updatePaster(String pasterName, boolean isAdd, String pastername) {
        try {
            if (pasterInfos != null && pasterInfos.size() > 0) {
                for (int i = 0; i < pasterInfos.size(); i++) {
                    StoreItem info = pasterInfos.get(i);
                    if (pasterName.equals(info.getPackageName())) {
                        if (isAdd) {
                            if (typeValue == PasterControlView.TITLE_LATELY||typeValue == PasterControlView.TITLE_DOWNLOAD) {
                                pasterInfos.remove(i);
                                pasterAdapter.notifyDataSetChanged();
                                pasterAdapter.selectByName(pastername);
                            } else {
                                pasterInfos.get(i).setDownloaded(false);
                            }
                        } else {
                            pasterInfos.get(i).setDownloaded(true);
                        }
                        pasterAdapter.notifyDataSetChanged();

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 根据名称选中
     */
    private void selectPasterByName(String applyName) {
        // Highlights each item whose package name matches; if several match, the last one ends up
        // as the selected position. A null name or an empty list does nothing.
        try {
            if (pasterInfos != null && applyName != null && pasterInfos.size() > 0) {
                for (int i = 0; i < pasterInfos.size(); i++) {
                    StoreItem info = pasterInfos.get(i);
                    if (applyName.equals(info.getPackageName())) {
                        pasterAdapter.notifyItemSelected(i);
                        pasterAdapter.setSelectedPosition(i);
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public PasterAdapter getAdapter() {
        return pasterAdapter;
    }

    public void setViewList(List<PasterListView> pasterListViews) {
        siblingViews = pasterListViews;
    }
    /**
     * The recent page reads the recent stickers again on every call; for the downloaded page
     * dataList is passed as it is, and loadDatas does not read it for that type.
     */
    public synchronized void initData(final Activity activity, final int type) {

        if (type == PasterControlView.TITLE_LATELY) {
            dataList = StickerRecentStore.getInstance().getRecentStickers();
        }
        loadDatas(activity, dataList, type);
    }

    /**
     * Marks the page as not loaded and drops any queued name, so the next setSelectPaster waits
     * for the following load.
     */
    public void reSetMarks() {
        dataLoaded = false;
        pendingSelect = false;
    }

    /**
     * Builds the list off the UI thread, then on the UI thread swaps it in, gives it to the
     * adapter, marks the page as loaded and replays any queued selection.
     */
    private void loadDatas(final Activity activity, final List<PluginInfo> dataList, final int type) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {

                // The list is built on the worker thread and replaces pasterInfos on the UI
                // thread together with the adapter data.
                final List<StoreItem> pasterInfos = new ArrayList<>();
                if (type == PasterControlView.TITLE_LATELY) {
                    if (dataList == null || dataList.size() <= 0) {
                        // An empty recent list clears the adapter, but dataLoaded stays false
                        // and any pending selection waits.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                PasterListView.this.pasterInfos = pasterInfos;
                                pasterAdapter.setData(pasterInfos, activity);
                            }
                        });
                        return;
                    }
                    // Recent entries whose package is not found in the sticker table are skipped,
                    // so the list can be shorter than the recent store.
                    for (int i = 0; i < dataList.size(); i++) {
                        PluginInfo pluginInfo = dataList.get(i);
                        ArStickerBean arStickerBean = ResourceDatabase.getInstance(getContext()).getArStickerDao().findByPackageName(pluginInfo.getPackageName());
                        if (arStickerBean != null) {
                            StoreItem info = new StoreItem();
                            info.setDownloaded(true);
                            info.setDownloadUrl(arStickerBean.getDownloadUrl());
                            info.setVersion(arStickerBean.getVersion());
                            info.setName(arStickerBean.getName());
                            info.setIconUrl(arStickerBean.getIconUrl());
                            info.setResourceType(ResourceType.AR_STICKER);
                            info.setPackageName(arStickerBean.getPackageName());
                            info.setPackageName(arStickerBean.getPackageName());
                            info.setResource(arStickerBean);
                            if (arStickerBean == null) {
                                return;
                            }
                            pasterInfos.add(info);
                        }
                    }

                }
                else if (type == PasterControlView.TITLE_DOWNLOAD) {

                    // The store entry goes first, so downloaded stickers start at adapter position
                    // 1.
                    StoreItem store = new StoreItem();
                    store.setItemType(PasterControlView.STORE_MORE_TYPE);
                    store.setName("gostore");
                    store.setPackageName("com.miritix.camera.android.arsticker.gostore");
                    store.setDownloaded(true);
                    pasterInfos.add(0, store);

                    List<ArStickerBean> loadDownArSticker = ResourceDatabase.getInstance(CameraApp.getApplication()).getArStickerDao().findByDownloaded(true);
                    // A null query result ends the worker here; the page keeps its old data and
                    // stays unloaded.
                    if (loadDownArSticker == null) {
                        return;
                    }
                    List<StoreItem> storeItems = new ArrayList<>();
                    for (int i = 0; i < loadDownArSticker.size(); i++) {
                        ArStickerBean arStickerBean = loadDownArSticker.get(i);
                        StoreItem info = new StoreItem();
                        info.setDownloaded(true);
                        info.setDownloadUrl(arStickerBean.getDownloadUrl());
                        info.setVersion(arStickerBean.getVersion());
                        info.setName(arStickerBean.getName());
                        info.setPackageName(arStickerBean.getPackageName());
                        info.setIconUrl(arStickerBean.getIconUrl());
                        info.setResourceType(ResourceType.AR_STICKER);
                        info.setPackageName(arStickerBean.getPackageName());
                        info.setResource(arStickerBean);
                        storeItems.add(info);

                    }
                    pasterInfos.addAll(storeItems);
                }
                // Five empty items pad the end of both local lists, as the panel does for the
                // loaded categories.
                pasterInfos.add(new StoreItem());
                pasterInfos.add(new StoreItem());
                pasterInfos.add(new StoreItem());
                pasterInfos.add(new StoreItem());
                pasterInfos.add(new StoreItem());
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dataLoaded = true;
                        PasterListView.this.pasterInfos = pasterInfos;
                        pasterAdapter.setData(pasterInfos, activity);
                        // Replaying through setSelectPaster now selects at once because dataLoaded
                        // was set just before.
                        if (pendingSelect) {
                            pendingSelect = false;
                            setSelectPaster(selectedName);
                            Logger.debug("TAG","----------------------loadDatas-:"+selectedName);
                        }
                    }
                });

            }
        });

    }
}
