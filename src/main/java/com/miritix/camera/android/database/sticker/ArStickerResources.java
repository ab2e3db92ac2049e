/*
 * Holds a built-in catalogue of AR stickers in static lists and maps, which are filled once when
 * the class loads, and copies it into ResourceDatabase on a background thread. initStickers is the
 * entry point: it skips work while a sync is running or once ResourceInitManager reports AR
 * stickers ready. Otherwise it runs syncStickers through ThreadUtil.execute and then records
 * completion in AppPrefs. syncStickers removes obsolete tags and stickers, inserts the current
 * tag, fills each sticker's local path from the asset list ResourceAssets returns, inserts the
 * stickers and notifies listeners. The icon and background maps are public lookups keyed by
 * package name.
 */
package com.miritix.camera.android.database.sticker;

import android.content.Context;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.database.AssetItem;
import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.filter.FilterManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.util.FileUtil;
import com.miritix.camera.android.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * AR贴纸资源
 *
 */
public class ArStickerResources {
    
    /**
     * This list holds shared, mutable beans. syncStickers writes local paths into these objects,
     * so the values persist for later reads and later calls.
     */
    private static final List<ArStickerBean> stickers = new ArrayList<ArStickerBean>();
    
    /**
     * This list is private and nothing in this class adds to it, so deleteStickers receives an
     * empty list and deletes nothing.
     */
    private static final List<ArStickerBean> obsoleteStickers = new ArrayList<ArStickerBean>();
    
    /**
     * Guards initStickers against starting a second sync. It is set on the calling thread and
     * cleared on the worker thread at the end of run. If syncStickers throws, it stays true, so
     * every later initStickers call returns at once.
     */
    private static boolean initializing = false;
    
    /**
     * Public lookup from package name to icon drawable id. It covers more packages than the ten in
     * stickers (heart3 or cat12, for example), so callers can resolve icons for packages that this
     * class does not insert.
     */
    public static final HashMap<String, Integer> iconResIds = new HashMap<String, Integer>();
    
    /**
     * Uses the same package-name keys as iconResIds, but for background drawables. The gostore key
     * maps to the same drawable in both maps.
     */
    public static final HashMap<String, Integer> backgroundResIds = new HashMap<String, Integer>();
    
    /**
     * These are the current categories that syncStickers inserts. The static block adds exactly
     * one entry.
     */
    private static final List<FilterCategory> tags = new ArrayList<FilterCategory>();
    
    private static final List<FilterCategory> obsoleteTags = new ArrayList<FilterCategory>();
    
    static {
        // The 7 passed here is the same value given as the last argument of every ArStickerBean
        // below.
        tags.add(new FilterCategory(ResourceType.AR_STICKER, 7, "HOT", null, 1));
        // Ten stickers, one per package. The fourth argument runs from 1 to 10, while the three
        // false flags and the trailing 7 are identical for all of them.
        stickers.add(new ArStickerBean("heart1", "com.miritix.camera.android.arsticker.heart1", ResourceType.AR_STICKER, 1, false,
                false, false, 7));
        stickers.add(new ArStickerBean("heart2", "com.miritix.camera.android.arsticker.heart2", ResourceType.AR_STICKER, 2, false,
                false, false, 7));
        stickers.add(new ArStickerBean("hairpin2", "com.miritix.camera.android.arsticker.hairpin2", ResourceType.AR_STICKER, 3, false,
                false, false, 7));
        stickers.add(new ArStickerBean("animal1", "com.miritix.camera.android.arsticker.animal1", ResourceType.AR_STICKER, 4, false,
                false, false, 7));
        stickers.add(new ArStickerBean("animal4", "com.miritix.camera.android.arsticker.animal4", ResourceType.AR_STICKER, 5, false,
                false, false, 7));
        stickers.add(new ArStickerBean("cat1", "com.miritix.camera.android.arsticker.cat1", ResourceType.AR_STICKER, 6, false,
                false, false, 7));
        stickers.add(new ArStickerBean("hat1", "com.miritix.camera.android.arsticker.hat1", ResourceType.AR_STICKER, 7, false,
                false, false, 7));
        stickers.add(new ArStickerBean("cai1", "com.miritix.camera.android.arsticker.cai1", ResourceType.AR_STICKER, 8, false,
                false, false, 7));
        stickers.add(new ArStickerBean("bao", "com.miritix.camera.android.arsticker.bao", ResourceType.AR_STICKER, 9, false,
                false, false, 7));
        stickers.add(new ArStickerBean("glasses5", "com.miritix.camera.android.arsticker.glasses5", ResourceType.AR_STICKER, 10, false,
                false, false, 7));
        // Adds the same ten package names to FilterManager.filterNames, a list held outside this
        // class. This happens only once, when the class is first loaded.
        FilterManager.filterNames.add("com.miritix.camera.android.arsticker.heart1");
        FilterManager.filterNames.add("com.miritix.camera.android.arsticker.heart2");
        FilterManager.filterNames.add("com.miritix.camera.android.arsticker.hairpin2");
        FilterManager.filterNames.add("com.miritix.camera.android.arsticker.animal1");
        FilterManager.filterNames.add("com.miritix.camera.android.arsticker.animal4");
        FilterManager.filterNames.add("com.miritix.camera.android.arsticker.cat1");
        FilterManager.filterNames.add("com.miritix.camera.android.arsticker.hat1");
        FilterManager.filterNames.add("com.miritix.camera.android.arsticker.cai1");
        FilterManager.filterNames.add("com.miritix.camera.android.arsticker.bao");
        FilterManager.filterNames.add("com.miritix.camera.android.arsticker.glasses5");
        //图标
        iconResIds.put("com.miritix.camera.android.arsticker.gostore", R.mipmap.arsticker_go_store_icon);
        // Keys are package names and values are R.mipmap ids. The number in a key need not match
        // the number in its drawable name; for example, heart2 maps to heart_7_icon.
        iconResIds.put("com.miritix.camera.android.arsticker.heart1", R.mipmap.heart_1_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.heart2", R.mipmap.heart_7_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.heart3", R.mipmap.heart_2_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.heart4", R.mipmap.heart_4_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.heart5", R.mipmap.heart_9_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.heart6", R.mipmap.heart_3_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.heart7", R.mipmap.heart_8_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.heart8", R.mipmap.heart_6_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.heart9", R.mipmap.heart_5_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.heart10", R.mipmap.heart_10_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.hairpin1", R.mipmap.hairpin_5_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.hairpin2", R.mipmap.hairpin_4_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.hairpin3", R.mipmap.hairpin_1_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.hairpin4", R.mipmap.hairpin_2_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.hairpin5", R.mipmap.hairpin_3_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.animal1", R.mipmap.dog_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.animal2", R.mipmap.hu_li_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.animal3", R.mipmap.lu_han_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.animal4", R.mipmap.peng_ke_cat_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.animal5", R.mipmap.tu_zi_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.animal6", R.mipmap.whilte_cat_icon);
        // animal6 and animal7 resolve to the same icon drawable.
        iconResIds.put("com.miritix.camera.android.arsticker.animal7", R.mipmap.whilte_cat_icon);

        iconResIds.put("com.miritix.camera.android.arsticker.cat1", R.mipmap.cat_4_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cat2", R.mipmap.cat_11_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cat3", R.mipmap.cat_1_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cat4", R.mipmap.cat_3_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cat5", R.mipmap.cat_6_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cat6", R.mipmap.cat_12_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cat7", R.mipmap.cat_10_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cat8", R.mipmap.cat_5_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cat9", R.mipmap.cat_8_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cat10", R.mipmap.cat_9_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cat11", R.mipmap.cat_2_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cat12", R.mipmap.cat_7_icon);

        iconResIds.put("com.miritix.camera.android.arsticker.hat1", R.mipmap.haidao_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.hat2", R.mipmap.jincha_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.hat3", R.mipmap.qinwa_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.hat4", R.mipmap.wuhui_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.hat5", R.mipmap.mofa_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.hat6", R.mipmap.xiaohongmao_icon);


        iconResIds.put("com.miritix.camera.android.arsticker.cai1", R.mipmap.cai_2_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cai2", R.mipmap.cai_5_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cai3", R.mipmap.cai_3_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cai4", R.mipmap.cai_4_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cai5", R.mipmap.cai_1_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cai6", R.mipmap.cai_6_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.cai7", R.mipmap.cai_7_icon);



        iconResIds.put("com.miritix.camera.android.arsticker.bao", R.mipmap.bao_1_icon);

        iconResIds.put("com.miritix.camera.android.arsticker.glasses1", R.mipmap.glassles_9_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses2", R.mipmap.glassles_8_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses3", R.mipmap.glassles_1_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses4", R.mipmap.glassles_2_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses5", R.mipmap.glassles_3_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses6", R.mipmap.glassles_5_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses7", R.mipmap.glassles_7_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses8", R.mipmap.glassles_4_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses9", R.mipmap.glassles_10_icon);
        iconResIds.put("com.miritix.camera.android.arsticker.glasses10", R.mipmap.glassles_6_icon);


        // 背景
        backgroundResIds.put("com.miritix.camera.android.arsticker.gostore", R.mipmap.arsticker_go_store_icon);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart1", R.mipmap.background_heart1);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart2", R.mipmap.background_heart2);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart3", R.mipmap.background_heart3);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart4", R.mipmap.background_heart4);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart5", R.mipmap.background_heart5);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart6", R.mipmap.background_heart6);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart7", R.mipmap.background_heart7);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart8", R.mipmap.background_heart8);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart9", R.mipmap.background_heart9);
        backgroundResIds.put("com.miritix.camera.android.arsticker.heart10", R.mipmap.background_heart10);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hairpin1", R.mipmap.background_hairpin1);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hairpin2", R.mipmap.background_hairpin2);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hairpin3", R.mipmap.background_hairpin3);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hairpin4", R.mipmap.background_hairpin4);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hairpin5", R.mipmap.background_hairpin5);
        backgroundResIds.put("com.miritix.camera.android.arsticker.animal1", R.mipmap.background_animal1);
        backgroundResIds.put("com.miritix.camera.android.arsticker.animal2", R.mipmap.background_animal2);
        backgroundResIds.put("com.miritix.camera.android.arsticker.animal3", R.mipmap.background_animal3);
        backgroundResIds.put("com.miritix.camera.android.arsticker.animal4", R.mipmap.background_animal4);
        backgroundResIds.put("com.miritix.camera.android.arsticker.animal5", R.mipmap.background_animal5);
        backgroundResIds.put("com.miritix.camera.android.arsticker.animal6", R.mipmap.background_animal6);

        backgroundResIds.put("com.miritix.camera.android.arsticker.cat1", R.mipmap.background_cat1);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat2", R.mipmap.background_cat2);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat3", R.mipmap.background_cat3);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat4", R.mipmap.background_cat4);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat5", R.mipmap.background_cat5);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat6", R.mipmap.background_cat6);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat7", R.mipmap.background_cat7);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat8", R.mipmap.background_cat8);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat9", R.mipmap.background_cat9);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat10", R.mipmap.background_cat10);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat11", R.mipmap.background_cat11);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cat12", R.mipmap.background_cat12);

        backgroundResIds.put("com.miritix.camera.android.arsticker.hat1", R.mipmap.background_hat1);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hat2", R.mipmap.background_hat2);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hat3", R.mipmap.background_hat3);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hat4", R.mipmap.background_hat4);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hat5", R.mipmap.background_hat5);
        backgroundResIds.put("com.miritix.camera.android.arsticker.hat6", R.mipmap.background_hat6);

        backgroundResIds.put("com.miritix.camera.android.arsticker.cai1", R.mipmap.background_cai1);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai2", R.mipmap.background_cai2);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai3", R.mipmap.background_cai3);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai4", R.mipmap.background_cai4);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai5", R.mipmap.background_cai5);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai6", R.mipmap.background_cai6);
        backgroundResIds.put("com.miritix.camera.android.arsticker.cai7", R.mipmap.background_cai7);


        backgroundResIds.put("com.miritix.camera.android.arsticker.bao", R.mipmap.background_bao);

        // Here too, key and drawable suffixes differ: glasses1 maps to background_glasses2, and so
        // on up to glasses10, which maps to background_glasses11.
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses1", R.mipmap.background_glasses2);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses2", R.mipmap.background_glasses3);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses3", R.mipmap.background_glasses4);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses4", R.mipmap.background_glasses5);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses5", R.mipmap.background_glasses6);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses6", R.mipmap.background_glasses7);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses7", R.mipmap.background_glasses8);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses8", R.mipmap.background_glasses9);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses9", R.mipmap.background_glasses10);
        backgroundResIds.put("com.miritix.camera.android.arsticker.glasses10", R.mipmap.background_glasses11);


    }
    
    /**
     * 初始化AR贴纸
     */
    
    public static void initStickers() {
        // Returns without doing any work if a sync is already running, or if the database file
        // exists and the AppPrefs flag says AR stickers are ready.
        if (initializing
                || ResourceInitManager.getInstance().isResourceReady(ResourceType.AR_STICKER)) {
            return;
        }
        // The flag is set before the work is handed to ThreadUtil, so a second call made before
        // run starts sees it and returns.
        initializing = true;
        ThreadUtil.execute(new Runnable() {
            
            @Override
            public void run() {
                // Passes the static lists themselves, so the sync mutates the shared beans in
                // place.
                syncStickers(CameraApp.getApplication(), ResourceType.AR_STICKER, tags, obsoleteTags, stickers,
                        obsoleteStickers);
                // Also reached when syncStickers returned early for lack of asset items. In that
                // case the type is marked initialized even though no stickers were inserted and no
                // listeners were notified.
                AppPrefs.setArStickerInitialized(true);
                // Cleared last, after the pref is stored, so any later call finds isResourceReady
                // true (as long as the database file exists) instead of starting a new sync.
                initializing = false;
            }
        });
    }
    
    /**
     * Order: obsolete tags are deleted, obsolete stickers are deleted, then current tags are
     * inserted, asset paths are attached, stickers are inserted and listeners are notified.
     * Deleting comes before inserting, so a package that is in both lists ends up present.
     */
    private static void syncStickers(Context context, ResourceType type, List<FilterCategory> tags,
                                     List<FilterCategory> obsoleteTags, List<ArStickerBean> stickers, List<ArStickerBean> obsoleteStickers) {
        deleteTags(obsoleteTags);
        deleteStickers(obsoleteStickers);
        // Tags are inserted before the asset check, so they are stored even when no assets are
        // found and the method returns at the next step.
        ResourceDatabase.getInstance(CameraApp.getApplication()).getCategoryDao().insertAll(tags);
        // The context parameter is used only here; the database calls use
        // CameraApp.getApplication() instead.
        List<AssetItem> assetItems = ResourceAssets.loadAssetItems(context, type);
        // A null or empty asset list ends the sync here. No stickers are inserted and
        // notifyListeners is not called, so listeners waiting on AR_STICKER get no ready event
        // from this run.
        if (assetItems == null || assetItems.size() <= 0) {
            return;
        }
        // 按包名把资源路径写入对应贴纸
        for (int i = 0; i < stickers.size(); i++) {
            // Every asset item is compared against each sticker. If several items share a package,
            // the last match's path wins, and a sticker with no match keeps the path it already
            // held. For example, ten stickers and twenty items make two hundred comparisons.
            ArStickerBean sticker = stickers.get(i);
            for (AssetItem assetItem : assetItems) {
                if (sticker.getPackageName().equals(assetItem.getPackageName())) {
                    sticker.setLocalPath(assetItem.getLocalPath());
                }
            }
        }
        // Inserts all ten stickers, including any that matched no asset item.
        ResourceDatabase.getInstance(CameraApp.getApplication()).getArStickerDao().insertAll(stickers);
        // Listeners are invoked from the Runnable that ResourceInitManager posts, not on this
        // worker thread.
        ResourceInitManager.getInstance().notifyListeners(type, true);
    }
    
    /**
     * For each obsolete sticker, this deletes the file at its local path first and then deletes
     * its database row by package name.
     */
    private static void deleteStickers(List<ArStickerBean> list) {
        for (int i = 0; i < list.size(); i++) {
            ArStickerBean sticker = list.get(i);
            FileUtil.deleteFile(sticker.getLocalPath());
            ResourceDatabase.getInstance(CameraApp.getApplication()).getArStickerDao().deleteByPackageName(sticker.getPackageName());
        }
    }
    
    private static void deleteTags(List<FilterCategory> list) {
        for (int i = 0; i < list.size(); i++) {
            FilterCategory tag = list.get(i);
            // Each obsolete tag is deleted by its type and name. Nothing in this file fills
            // obsoleteTags, so this loop runs zero times here.
            ResourceDatabase.getInstance(CameraApp.getApplication()).getCategoryDao().deleteByTypeAndName(tag.getType(), tag.getName());
        }
    }
}
