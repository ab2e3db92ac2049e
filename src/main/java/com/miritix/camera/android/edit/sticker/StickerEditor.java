/*
 * Runs the sticker editing tool: a bottom panel with a horizontal tab strip and a paged sticker
 * grid, shown over a StickerEditView that holds the placed stickers. Activation wires the panel
 * once and then loads data along two paths that can finish in either order. FilterLoader delivers
 * store packages through stickerListener, and loadStickerResources queries downloaded materials on
 * a pool thread and then returns to the UI thread. Both paths merge into pageItems, rebuild the
 * page list with buildPages and reselect the tab named by currentPackageName. pendingTasks,
 * pendingLoad and pendingLoadingDismiss decide which path does the final rebuild and hides the
 * loading view. Tapping a sticker decodes it, places it and records it in RecentStickers, whose
 * stickers fill the first tab.
 */
package com.miritix.camera.android.edit.sticker;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.AnalyticsTracker;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.DataStateListener;
import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.sticker2.MaterialInfo;
import com.miritix.camera.android.database.stickerparse.FilterGroupData;
import com.miritix.camera.android.database.stickerparse.FilterLoader;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.base.ItemSpacingDecoration;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.plugin.info.PluginInfo;
import com.miritix.camera.android.edit.plugin.info.StickerGroupPage;
import com.miritix.camera.android.edit.plugin.info.StickerItemPage;
import com.miritix.camera.android.edit.plugin.info.StickerPage;
import com.miritix.camera.android.edit.plugin.info.StickerSinglePage;
import com.miritix.camera.android.edit.sticker.adapter.StickerPagerAdapter;
import com.miritix.camera.android.edit.sticker.adapter.StickerTabAdapter;
import com.miritix.camera.android.edit.sticker.decode.StickerDecoder;
import com.miritix.camera.android.edit.sticker.function.RecentStickers;
import com.miritix.camera.android.edit.sticker.util.StickerEditListener;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;
import com.miritix.camera.android.edit.sticker.view.StickerEditView;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.vip.manager.VipManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * mainView is cast to StickerEditView throughout, which matches what createMainView returns;
 * subView and bitmapSource come from BaseEditController.
 */
public class StickerEditor extends BaseEditController {
    /**
     * Created on an activation that finds sticker resources not ready, reused on later entries,
     * and unregistered and nulled in onAttach.
     */
    private DataStateListener resourceListener;

    /**
     * Tab views carry their item as tag, and the recent tab has no tag. Setting scrollPending
     * first lets the selection below reopen a collapsed panel.
     */
    private View.OnClickListener tabClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollPending = true;
                    if (v.getTag() == null) {
                        selectRecentTab(true);
                        AnalyticsTracker.onEvent(getContext(),
                                "EffectsRecent");
                    } else {
                        Object tag = v.getTag();
                        selectItem(tag, true);
                        if (tag instanceof MaterialInfo) {
                            AnalyticsTracker.onEventWithLabel(getContext(),
                                    "EffectsTabCli",
                                    ((MaterialInfo) tag).getName());
                        } else if (tag instanceof StoreItem) {
                            AnalyticsTracker.onEventWithLabel(getContext(),
                                    "EffectsTabCli",
                                    ((StoreItem) tag).getName());
                        }
                    }
                }
            };
    /**
     * A sticker can be placed only by a VIP or when the selected tab is not locked. selectedItem
     * is the tab item last chosen and is null on the recent tab.
     */
    private View.OnClickListener stickerClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (VipManager.isVip()
                            || !StickerUtils.isLocked(selectedItem)) {
                        Object tag = v.getTag();
                        if (tag instanceof PluginInfo) {
                            PluginInfo info = (PluginInfo) tag;
                            // Decoding runs synchronously inside the click. A null bitmap means
                            // nothing is placed and nothing is recorded as recent.
                            Bitmap bitmap = stickerDecoder.decodeSync(
                                    info.getName(), info.getPackageName(), info.getResources());
                            if (bitmap != null) {
                                ((StickerEditView) mainView).addNormalSticker(
                                        info.getName(), info.getPackageName(), bitmap, true);
                                // Records the sticker as recent and refreshes stickerGroups, so
                                // the next buildPages shows it on the recent tab.
                                applyStickerPack(info.getName(), info.getPackageName(), info.getResources());
                                AnalyticsTracker.onEventWithLabel(getContext(),
                                        "StickersUsed",
                                        info.getPackageName() + ":" + info.getName());
                            }
                        }
                    } else {
                        SubscribeActivity.startActivity(getContext(), 7);
                    }
                }
            };
    private RecyclerView tabList;
    private StickerTabAdapter tabAdapter;
    private ViewPager viewPager;
    private LinearLayout indicatorLayout;
    private ViewPager.OnPageChangeListener pageChangeListener;
    private ImageView switchButton;

    /**
     * True while the panel is on screen. The switch button flips it and slides subView down by
     * panelHeight to hide it.
     */
    private boolean panelExpanded = true;
    private int panelHeight;

    private StickerPagerAdapter pagerAdapter;

    /**
     * Recent stickers shown on the first tab. loadStickerResources and applyStickerPack refresh it
     * from RecentStickers.
     */
    private List<PluginInfo> stickerGroups;
    /**
     * Tab items in tab order: visible MaterialInfo entries first, then the store package's
     * StoreItems. Tab index n refers to pageItems.get(n - 1), because tab 0 is the recent tab.
     */
    private List<Object> pageItems;
    /**
     * One entry per pager page, built by buildPages. A pager position indexes this list directly.
     */
    private List<StickerPage> pages;
    /**
     * Downloaded front-mode materials from the last database query. It stays null until the first
     * query is applied, which makes applyFilterData wait.
     */
    private List<MaterialInfo> resourceList;
    private FilterGroupData stickerPackage;
    /**
     * Package of the tab to restore after a rebuild. The string sticker_recent_packagename marks
     * the recent tab.
     */
    private String currentPackageName;
    /**
     * A new instance on each activation, released in onAttach and handed to both adapters.
     */
    private StickerDecoder stickerDecoder;
    private Object selectedItem;

    /**
     * Counts loadStickerResources runs whose UI step has not started yet. While it is above zero,
     * applyFilterData and selectPackage only store their request.
     */
    private AtomicInteger pendingTasks = new AtomicInteger(0);
    /**
     * True from loadStickerData until store sticker data arrives. selectPackageDeferred waits on
     * it as well.
     */
    private boolean pendingLoad;
    private FilterLoader.FilterLoadCallback stickerListener
            = new FilterLoader.FilterLoadCallback() {
        @Override
        public void onLoaded(ResourceType type, FilterGroupData group) {
            // Other resource types and empty groups are ignored, so pendingLoad stays true until
            // usable sticker data comes.
            if (type == ResourceType.NORMAL_STICKER && group.hasData()) {
                pendingLoad = false;
                applyFilterData(group);
            }
        }
    };

    /**
     * When true, the next selection expands a collapsed panel. Every selection clears it.
     */
    private boolean scrollPending = true;
    /**
     * Set by an intent-driven selection so that the loading view stays up until both data paths
     * have been applied.
     */
    private boolean pendingLoadingDismiss = false;

    @Override
    public View createMainView() {
        return createEditView();
    }

    @Override
    protected void onActivate(EditSession session, boolean firstEnter) {
        // One-time setup on the first entry: views, listeners, adapters and the store data
        // request. Later entries reuse all of them.
        if (firstEnter) {
            // The instance is fetched before panel setup, and the returned value is not used.
            RecentStickers.getInstance();
            // The distance the panel slides down when it collapses.
            panelHeight = getResources2().getDimensionPixelSize(
                    R.dimen.edit_sticker_pannel_height);
            tabList = (RecyclerView) subView.findViewById(R.id.sticker_tab_list);
            indicatorLayout = (LinearLayout) subView.findViewById(R.id.indicator_layout);
            subView.findViewById(R.id.sticker_store)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            StoreActvity.startActivityForResult(getContext(), 1, 3);
                        }
                    });
            tabList.setLayoutManager(new LinearLayoutManager(getContext(),
                    LinearLayoutManager.HORIZONTAL, false));
            tabList.addItemDecoration(new ItemSpacingDecoration(
                    DensityUtil.dpToPx(getContext(), 10),
                    DensityUtil.dpToPx(getContext(), 10),
                    DensityUtil.dpToPx(getContext(), 7.5f)));
            // With no item animator, tab list refreshes from notifyDataSetChanged are drawn
            // without item animations.
            tabList.setItemAnimator(null);
            viewPager = (ViewPager) subView.findViewById(R.id.sticker_view_pager);
            pageChangeListener = createPageListener();
            viewPager.addOnPageChangeListener(pageChangeListener);
            switchButton = (ImageView) subView.findViewById(R.id.sticker_switch);
            switchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Collapsing slides subView down by panelHeight and turns the arrow 180
                    // degrees, and expanding undoes both. Either way the edit view is told whether
                    // the panel is showing.
                    if (panelExpanded) {
                        panelExpanded = false;
                        subView.animate().translationY(panelHeight)
                                .setDuration(350).start();
                        switchButton.animate().rotation(180)
                                .setDuration(450).start();
                    } else {
                        panelExpanded = true;
                        subView.animate().translationY(0)
                                .setDuration(350).start();
                        switchButton.animate().rotation(0)
                                .setDuration(450).start();
                    }
                    ((StickerEditView) mainView).setHasPopView(panelExpanded);
                }
            });
            bindEditListener();

            tabAdapter = new StickerTabAdapter(getContext(), tabClickListener);
            tabList.setAdapter(tabAdapter);
            pagerAdapter = new StickerPagerAdapter(getContext(), stickerClickListener);
            loadStickerData();
        }
        // Both branches end with the panel expanded. When it is already expanded, the panel is
        // first placed hidden with the arrow turned and the flag cleared, so the click animates it
        // up from below. When it is collapsed, the click expands it directly.
        if (panelExpanded) {
            subView.setTranslationY(panelHeight);
            switchButton.setRotation(180);
            panelExpanded = false;
            switchButton.performClick();
        } else {
            switchButton.performClick();
        }

        ((StickerEditView) mainView).setImageBitmap(bitmapSource.getCurrentBitmap());
        // A fresh decoder on each entry, because onAttach released the previous one. The tab
        // adapter receives it when pages are built.
        stickerDecoder = new StickerDecoder();
        pagerAdapter.setDecoder(stickerDecoder);
        // Confirm stays off until onStickersChanged reports a placed sticker.
        setConfirmEnable(false);
        setCompareEnable(true);
        setBottomBarName(R.string.edit_stickers);
        // The loading view shows in both cases. When resources are not ready, loading starts only
        // after the listener reports success; on failure nothing is loaded here.
        if (!ResourceInitManager.getInstance()
                .isResourceReady(ResourceType.NORMAL_STICKER)) {
            showLoading();
            if (resourceListener == null) {
                resourceListener = new DataStateListener() {
                    @Override
                    public void onDataStateChanged(ResourceType resourceType, boolean success) {
                        if (success) {
                            loadStickerResources();
                        }
                    }
                };
            }
            ResourceInitManager.getInstance().register(ResourceType.NORMAL_STICKER, resourceListener);
        } else {
            showLoading();
            loadStickerResources();
        }
        AnalyticsTracker.onEvent(getContext(), "StickersEditCli");
    }

    private ViewPager.OnPageChangeListener createPageListener() {
        return new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Maps a pager position back to its tab: the page carries the tab index, and that
                // index minus one indexes pageItems. Choosing the recent tab clears selectedItem,
                // so the lock check in stickerClickListener sees null.
                StickerPage page = pages.get(position);
                int s = page.getTabIndex();
                tabAdapter.setSelected(s);
                tabList.scrollToPosition(tabAdapter.getSelected());

                // Passes the same page size that buildPages uses. With 10, the recent tab shows
                // two dots.
                updateIndicator(s, page.getPageIndex(), 10);

                if (s == 0) {
                    currentPackageName = "sticker_recent_packagename";
                    selectedItem = null;
                } else {
                    Object item = pageItems.get(s - 1);
                    currentPackageName = StickerUtils.getStickerId(item);
                    selectedItem = item;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
    }

    // Rebuilds the page dots for the given tab and highlights the current page.
    private void updateIndicator(int s, int subIndex, int pageSize) {
        int total;
        // The recent tab's page count is the ceiling of 20 over the page size. With 10 that is 20
        // / 10 = 2 with no remainder, so 2; with 8 it would be 2 plus 1 for the remainder, so 3.
        if (s == 0) {
            total = 20 / pageSize;
            if (20 % pageSize != 0) {
                total++;
            }
        } else {
            // Package tabs use the page count that buildPages stored on the item.
            Object object = pageItems.get(s - 1);
            if (object instanceof StoreItem) {
                StoreItem item = (StoreItem) object;
                total = item.getPageCount();
            } else if (object instanceof MaterialInfo) {
                MaterialInfo info = (MaterialInfo) object;
                total = info.getPageCount();
            } else {
                total = 1;
            }
        }

        // A single page shows no dots. Otherwise dots are removed from the front or appended until
        // the count matches, and only the dot at subIndex is highlighted. For example, 3 existing
        // dots and a total of 2 removes one dot and leaves dots 0 and 1.
        if (total != 1) {
            while (indicatorLayout.getChildCount() != total) {
                if (indicatorLayout.getChildCount() > total) {
                    indicatorLayout.removeViewAt(0);
                } else {
                    View view = new View(getContext());
                    view.setBackgroundResource(R.drawable.circle_indicator);
                    LinearLayout.LayoutParams lp =
                            new LinearLayout.LayoutParams(
                                    DensityUtil.dpToPx(getContext(), 9),
                                    DensityUtil.dpToPx(getContext(), 9));
                    lp.rightMargin = DensityUtil.dpToPx(getContext(), 7);
                    indicatorLayout.addView(view, lp);
                }
            }
            for (int i = 0, size = indicatorLayout.getChildCount(); i < size; i++) {
                View v = indicatorLayout.getChildAt(i);
                if (i == subIndex) {
                    v.setBackgroundResource(R.drawable.circle_indicator_selected);
                } else {
                    v.setBackgroundResource(R.drawable.circle_indicator);
                }
            }
        } else {
            indicatorLayout.removeAllViews();
        }
    }

    /**
     * Confirm follows whether any sticker is placed, and any dim change collapses an expanded
     * panel by simulating a tap on the switch.
     */
    private void bindEditListener() {
        ((StickerEditView) mainView).setListener(new StickerEditListener() {
            @Override
            public void onStickersChanged(boolean hasStickers) {
                setConfirmEnable(hasStickers);
            }

            @Override
            public void onDimChanged(float value) {
                if (panelExpanded) {
                    switchButton.performClick();
                }
            }
        });
    }

    private void loadStickerData() {
        // pendingLoad marks the store request as in flight until stickerListener receives sticker
        // data.
        pendingLoad = true;
        FilterLoader.getInstance().load(ResourceType.NORMAL_STICKER, true, stickerListener);
    }

    private void applyFilterData(FilterGroupData group) {
        // The group is always stored. It is applied here only when no database load is pending and
        // resourceList exists; otherwise that load's UI step merges the stored group.
        this.stickerPackage = group;
        if (pendingTasks.get() == 0 && resourceList != null) {
            pageItems = new ArrayList();
            pageItems.addAll(resourceList);
            pageItems.addAll(stickerPackage.getItems());
            // Recent pages come from the stickerGroups snapshot, and pages use size 10 to match
            // updateIndicator.
            pages = buildPages(stickerGroups, pageItems, 10);
            tabAdapter.setDecoder(stickerDecoder);
            tabAdapter.setItems(pageItems);
            tabAdapter.notifyDataSetChanged();

            // The pager adapter is refreshed in place here, whereas loadStickerResources sets it
            // on the pager anew.
            pagerAdapter.setItems(pages);
            pagerAdapter.notifyDataSetChanged();
            // Restores the previous tab: the recent tab by its marker, a saved package by name, or
            // else the first item.
            if (pageItems == null || pageItems.size() == 0) {
                selectRecentTab(false);
            } else {
                if ("sticker_recent_packagename".equals(currentPackageName)) {
                    selectRecentTab(false);
                } else if (currentPackageName != null) {
                    selectPackage(currentPackageName);
                } else {
                    selectItem(pageItems.get(0), false);
                }
            }
            // Hides the loading view that an intent-driven selection left up, then clears the
            // flag.
            if (pendingLoadingDismiss) {
                dismissLoading();
                pendingLoadingDismiss = false;
            }
        }
    }

    private void loadStickerResources() {
        // Goes up before the background work and down either when the controller is no longer
        // active or at the start of the UI step. Until then, applyFilterData and selectPackage
        // defer to this run.
        pendingTasks.incrementAndGet();
        // The snapshot is taken on the calling thread, and the worker then prunes and fills this
        // same list.
        stickerGroups = RecentStickers.getInstance().getRecentItems();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The query, pruning and filtering run on a pool thread. All adapter and view work
                // waits for runOnUiThread.
                final List<MaterialInfo> materials =
                        ResourceDatabase.getInstance(getContext()).getStickerDao()
                                .queryByType(ResourceType.NORMAL_STICKER, true);
                filterPackages(stickerGroups, materials);
                fillPackageIcons(stickerGroups, materials);

                final List<MaterialInfo> visible = filterResources(materials);

                // If the tool is no longer active, the results are dropped and only the counter is
                // restored.
                if (!isActive()) {
                    pendingTasks.decrementAndGet();
                    return;
                }

                getContext().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pendingTasks.decrementAndGet();
                        resourceList = visible;
                        pageItems = new ArrayList<>();
                        pageItems.addAll(resourceList);

                        // When store data has already arrived, its items take their download state
                        // from this query and are appended after the materials. If the store load
                        // has also finished, the deferred dismissal is no longer needed and its
                        // flag is cleared.
                        if (stickerPackage != null) {
                            mergeResourceStatus(stickerPackage.getItems(), materials);
                            pageItems.addAll(stickerPackage.getItems());

                            if (pendingLoadingDismiss && !pendingLoad) {
                                pendingLoadingDismiss = false;
                            }
                        }
                        pages = buildPages(stickerGroups, pageItems, 10);
                        tabAdapter.setDecoder(stickerDecoder);
                        tabAdapter.setItems(pageItems);
                        tabAdapter.notifyDataSetChanged();

                        pagerAdapter.setItems(pages);
                        // Setting the adapter again rebinds every page to the fresh list.
                        viewPager.setAdapter(pagerAdapter);
                        // While pendingLoadingDismiss is still set, selecting a tab and hiding the
                        // loading view are left to applyFilterData once store data arrives.
                        if (!pendingLoadingDismiss) {
                            if (pageItems == null || pageItems.size() == 0) {
                                selectRecentTab(false);
                            } else {
                                if ("sticker_recent_packagename"
                                        .equals(currentPackageName)) {
                                    selectRecentTab(false);
                                } else if (currentPackageName != null) {
                                    selectPackage(currentPackageName);
                                } else {
                                    selectItem(pageItems.get(0), false);
                                }
                            }
                            dismissLoading();
                        }
                    }
                });
            }
        });
    }

    private void applyStickerPack(String stickerName, String packageName, Resources resources) {
        // Records the sticker and its package as recent, attaches the package resources to that
        // entry, and refreshes stickerGroups.
        RecentStickers.getInstance()
                .addRecent(stickerName, packageName)
                .setResources(resources);
        stickerGroups = RecentStickers.getInstance().getRecentItems();
    }

    private void selectRecentTab(final boolean animated) {
        selectedItem = null;
        tabAdapter.setSelected(0);
        currentPackageName = "sticker_recent_packagename";
        // Posted so the page change runs after the current UI work, such as a just-set adapter,
        // has been handled. Pager page 0 is the first recent page.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(0, animated);
            }
        });
        // A collapsed panel reopens only for a selection that follows a tab tap or a deferred
        // request. In both cases scrollPending is consumed.
        if (!panelExpanded && scrollPending) {
            switchButton.performClick();
        }
        scrollPending = false;
    }

    private void selectItem(final Object item, final boolean smoothScroll) {
        selectedItem = item;
        // The first pager page of a package is the start page that buildPages stored, and other
        // objects use a fixed page. The package is also remembered so that a rebuild can restore
        // it.
        final int page;
        if (item instanceof StoreItem) {
            StoreItem storeItem = (StoreItem) item;
            currentPackageName = storeItem.getPackageName();
            page = storeItem.getStartPage();
        } else if (item instanceof MaterialInfo) {
            MaterialInfo materialInfo = (MaterialInfo) item;
            currentPackageName = materialInfo.getPackageName();
            page = materialInfo.getStartPage();
        } else {
            page = 2;
        }

        tabAdapter.select(item);
        // The tab list scrolls to the adapter's resulting selection instead of computing an index
        // here.
        tabList.scrollToPosition(tabAdapter.getSelected());
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                viewPager.setCurrentItem(page, smoothScroll);
            }
        });
        if (!panelExpanded && scrollPending) {
            switchButton.performClick();
        }
        scrollPending = false;
    }

    // Drops packages whose files are missing and forgets recent stickers of packages that are gone.
    private void filterPackages(List<PluginInfo> stickerGroups,
                                List<MaterialInfo> materials) {
        // Only downloaded materials are examined. Back-mode entries without sticker info are
        // marked not downloaded but kept. Others without sticker info get one try at copying the
        // package from assets and are kept only if that returns a non-empty string and sticker
        // info then exists. If not, they are removed, and the index and size step back so the next
        // entry is not skipped.
        int size = materials.size();
        List<String> packageNames = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            MaterialInfo info = materials.get(i);
            if (!info.isDownloaded()) {
                continue;
            }
            if (info.getStickerInfo() == null) {
                if (info.getMode() == StoragePaths.modeBack) {
                    info.setDownloaded(false);
                } else if (!TextUtils.isEmpty(ResourceAssets.copyAssetByName(getContext(),
                        ResourceType.NORMAL_STICKER, info.getPackageName()))
                        && info.getStickerInfo() != null) {
                    packageNames.add(info.getPackageName());
                } else {
                    materials.remove(i);
                    i--;
                    size--;
                }
            } else {
                packageNames.add(info.getPackageName());
            }
        }
        // Recent groups whose package is not among the kept names are removed, and the same index
        // is removed from RecentStickers. Back-mode and not-downloaded entries never join
        // packageNames, so their recent stickers are dropped too.
        for (int i = 0, size1 = stickerGroups.size(); i < size1; i++) {
            if (!packageNames.contains(stickerGroups.get(i).getPackageName())) {
                stickerGroups.remove(i);
                RecentStickers.getInstance().removeRecent(i);
                i--;
                size1--;
            }
        }
    }

    /**
     * Each recent group without Resources takes them from the first material with the same package
     * name. filterPackages runs first, so every remaining group has a kept package.
     */
    private void fillPackageIcons(List<PluginInfo> stickerGroups, List<MaterialInfo> materials) {
        for (PluginInfo pluginInfo : stickerGroups) {
            if (pluginInfo.getResources() == null) {
                String name = pluginInfo.getPackageName();
                for (MaterialInfo info : materials) {
                    if (name.equals(info.getPackageName())) {
                        pluginInfo.setResources(info.getStickerInfo().getResources());
                        break;
                    }
                }
            }
        }
    }

    private List<MaterialInfo> filterResources(List<MaterialInfo> materials) {
        // Keeps downloaded materials in front mode, in query order. They become the first tabs
        // after the recent tab.
        List<MaterialInfo> visible = new ArrayList<>();
        for (int i = 0, size = materials.size(); i < size; i++) {
            MaterialInfo info = materials.get(i);
            if (info.getMode() != StoragePaths.modeFront) {
                continue;
            }
            if (info.isDownloaded()) {
                visible.add(info);
            }
        }
        return visible;
    }

    private void mergeResourceStatus(List<StoreItem> items, List<MaterialInfo> resources) {
        // Indexes materials by package name, and a later duplicate replaces an earlier one.
        // Matching store items receive the resource, download flag and status. Store items with no
        // local record are marked not downloaded, so buildPages gives them a single page.
        Map<String, MaterialInfo> map = new HashMap<>();
        for (int i = 0, size = resources.size(); i < size; i++) {
            MaterialInfo info = resources.get(i);
            map.put(info.getPackageName(), info);
        }

        for (int i = 0, size = items.size(); i < size; i++) {
            StoreItem item = items.get(i);
            MaterialInfo info = map.get(item.getPackageName());
            if (info != null) {
                item.setResource(info);
                item.setDownloaded(info.isDownloaded());
                item.setState(info.getStatus());
            } else {
                item.setDownloaded(false);
            }
        }
    }

    // The recent tab holds up to 20 stickers; each package gets as many pages as its stickers need.
    private List<StickerPage> buildPages(List<PluginInfo> stickerGroups, List<Object> objects, int pageSize) {
        List<StickerPage> pages = new ArrayList();
        // Recent pages come first at tab index 0, and page i is built with offset i * pageSize
        // into stickerGroups.
        int count = 20 / pageSize;
        if (20 % pageSize != 0) {
            count += 1;
        }
        for (int i = 0; i < count; i++) {
            pages.add(new StickerGroupPage(stickerGroups, 0, i,
                    i * pageSize, pageSize));
        }
        // Item i becomes tab i + 1. Its start page is the current page count, so a tab tap lands
        // on its first page, and its page count feeds updateIndicator.
        for (int i = 0, size = objects.size(); i < size; i++) {
            Object object = objects.get(i);
            if (object instanceof MaterialInfo) {
                MaterialInfo info = (MaterialInfo) object;
                // A material that is not downloaded gets one page.
                if (!info.isDownloaded()) {
                    info.setPageCount(1);
                    info.setStartPage(pages.size());
                    pages.add(new StickerItemPage(info, i + 1, 0, 0, pageSize));
                } else {
                    // The page count is the ceiling of the sticker count over pageSize, and the
                    // last page holds the remainder. For example, 23 names with size 10 give count
                    // 3 and subCount 3, so pages at offsets 0, 10 and 20 hold 10, 10 and 3
                    // stickers. With 20 names the remainder is 0, so subCount becomes 10 and count
                    // stays 2.
                    count = info.getStickerInfo().getStickerNames().length / pageSize;
                    int subCount = info.getStickerInfo().getStickerNames().length % pageSize;
                    if (subCount != 0) {
                        count += 1;
                    } else {
                        subCount = pageSize;
                    }
                    info.setPageCount(count);
                    info.setStartPage(pages.size());

                    for (int j = 0; j < count; j++) {
                        if (j == count - 1) {
                            pages.add(new StickerItemPage(info, i + 1, j, pageSize * j, subCount));
                        } else {
                            pages.add(new StickerItemPage(info, i + 1, j, pageSize * j, pageSize));
                        }
                    }
                }
            } else if (object instanceof StoreItem) {
                StoreItem item = (StoreItem) object;
                // A store item gets full pages only when it is downloaded and carries an attached
                // MaterialInfo; otherwise a single StickerSinglePage is added. The page math
                // matches the material case.
                MaterialInfo info = (MaterialInfo) item.getAttachedResource();
                if (!item.isDownloaded() || info == null) {
                    item.setPageCount(1);
                    item.setStartPage(pages.size());
                    pages.add(new StickerSinglePage(item, i + 1, 0, 0, pageSize));
                } else {
                    count = info.getStickerInfo().getStickerNames().length / pageSize;
                    int subCount = info.getStickerInfo().getStickerNames().length % pageSize;
                    if (subCount != 0) {
                        count += 1;
                    } else {
                        subCount = pageSize;
                    }
                    item.setPageCount(count);
                    item.setStartPage(pages.size());

                    for (int j = 0; j < count; j++) {
                        if (j == count - 1) {
                            pages.add(new StickerItemPage(info, i + 1, j, pageSize * j, subCount));
                        } else {
                            pages.add(new StickerItemPage(info, i + 1, j, pageSize * j, pageSize));
                        }
                    }
                }
            }
        }
        return pages;
    }

    private void selectPackage(String packageName) {
        // While a database load is running, only the package name and scrollPending are stored for
        // the rebuild to use. Otherwise the first tab item with that package name is selected,
        // falling back to the first item, or to the recent tab when there are no items.
        if (pendingTasks.get() != 0) {
            currentPackageName = packageName;
            scrollPending = true;
        } else if (pageItems == null || pageItems.size() == 0) {
            selectRecentTab(false);
        } else {
            String id;
            for (int i = 0, size = pageItems.size(); i < size; i++) {
                Object object = pageItems.get(i);
                if (object instanceof StoreItem) {
                    id = ((StoreItem) object).getPackageName();
                } else if (object instanceof MaterialInfo) {
                    id = ((MaterialInfo) object).getPackageName();
                } else {
                    continue;
                }
                if (packageName.equals(id)) {
                    selectItem(object, false);
                    return;
                }
            }
            selectItem(pageItems.get(0), false);
        }
    }

    // Selects a package requested by an intent, or remembers it until loading has finished.
    private void selectPackageDeferred(String packageName) {
        // Unlike selectPackage, this also waits for the store load. It sets pendingLoadingDismiss
        // so the loading view stays up until both data paths are applied.
        pendingLoadingDismiss = true;
        if (pendingTasks.get() != 0 || pendingLoad) {
            currentPackageName = packageName;
            scrollPending = true;
        } else if (pageItems == null || pageItems.size() == 0) {
            selectRecentTab(false);
        } else {
            String id;
            for (int i = 0, size = pageItems.size(); i < size; i++) {
                Object object = pageItems.get(i);
                if (object instanceof StoreItem) {
                    id = ((StoreItem) object).getPackageName();
                } else if (object instanceof MaterialInfo) {
                    id = ((MaterialInfo) object).getPackageName();
                } else {
                    continue;
                }
                if (packageName.equals(id)) {
                    selectItem(object, false);
                    return;
                }
            }
            selectItem(pageItems.get(0), false);
        }
    }

    @Override
    protected void onAttach(EditSession session) {
        // Undoes onActivate's per-entry setup: drops the readiness listener, releases the decoder,
        // resets the edit view and detaches the pager adapter.
        if (resourceListener != null) {
            ResourceInitManager.getInstance().unregister(
                    ResourceType.NORMAL_STICKER, resourceListener);
            resourceListener = null;
        }

        stickerDecoder.release();

        ((StickerEditView) mainView).reset();
        viewPager.setAdapter(null);
    }

    @Override
    public boolean acceptsIntent(Intent intent) {
        // An intent that names a resource selects that package, now or after loading, and is
        // reported as accepted; any other intent is declined.
        final String packageName = EditIntentHelper.getResName(intent);
        if (!TextUtils.isEmpty(packageName)) {
            selectPackageDeferred(packageName);
            return true;
        }
        return false;
    }

    public StickerEditView createEditView() {
        StickerEditView view = new StickerEditView(getContext());
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return view;
    }

    @Override
    public View createSubView() {
        // Inflated without a parent, so the XML root supplies no layout params and they are set
        // here.
        View subView = LayoutInflater.from(getContext()).inflate(R.layout.sticker_layout, null);
        subView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return subView;
    }

    @Override
    public boolean isAvailable() {
        // Commits the edit: the view's final bitmap becomes the source and is shown again, the
        // default function is entered, and preview is turned on.
        updateSrcBitmap(((StickerEditView) mainView).getFinalBitmap());
        ((StickerEditView) mainView).setImageBitmap(bitmapSource.getCurrentBitmap());
        enterDefaultFunction();
        StoragePaths.previewEnabled = true;
        return true;
    }

    @Override
    public boolean canApply() {
        enterDefaultFunction();
        return true;
    }

    @Override
    public float getLargeTabHeight() {
        return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
    }

    @Override
    public float getDefaultTabHeight() {
        return getResources2().getDimension(R.dimen.edit_sticker_tab_height);
    }

    @Override
    public View createBottomView() {
        return null;
    }

    @Override
    public boolean hasBottomBar() {
        // Delegates to canApply, so asking this also enters the default function.
        return canApply();
    }

    @Override
    public void release() {
        // Clears the shared RecentStickers instance. onActivate asks for it again on a first
        // entry.
        RecentStickers.clearInstance();
    }

    @Override
    public void onActiveChanged(boolean active) {
        // When active, the original image is shown; when inactive, the edited one is shown. This
        // is the comparison that isCompareSupported reports.
        if (active) {
            ((StickerEditView) mainView).showOriginalBitmap();
        } else {
            ((StickerEditView) mainView).showEffect();
        }
    }

    @Override
    public boolean needsTabBar() {
        return true;
    }

    @Override
    public void onRelease() {
        // Shows the loading view and reruns the database load. The load hides the view once it is
        // applied, unless an intent selection is waiting for store data.
        showLoading();
        loadStickerResources();
    }

    @Override
    public boolean isCompareSupported() {
        return true;
    }
}
