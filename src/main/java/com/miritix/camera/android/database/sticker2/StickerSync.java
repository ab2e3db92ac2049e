/*
 * Seeds four groups of built-in stickers (normal, chest, male abs and female abs) and writes them
 * into the sticker table on a background thread. Each public download method checks its own
 * loading flag and the resource-ready check, then passes its fixed list and its stale list to
 * syncStickers. syncStickers deletes the stale entries' files and rows, then fills local paths
 * from the asset config for that resource type. It then inserts the whole fixed list and notifies
 * listeners. Afterwards the task sets the matching initialized preference and clears its loading
 * flag.
 */
package com.miritix.camera.android.database.sticker2;

import android.content.Context;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.database.AssetItem;
import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.util.FileUtil;
import com.miritix.camera.android.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

public class StickerSync {
    /**
     * Built once in the static block and shared across calls: syncStickers changes these objects'
     * local paths and then inserts them.
     */
    private static final List<MaterialInfo> normalStickers = new ArrayList<>(); // 3个普通贴纸
    /**
     * Only deleteStickers reads this list, before each normal sync, and the static block leaves it
     * empty.
     */
    private static final List<MaterialInfo> normalStaleStickers = new ArrayList<>(); // 废弃的普通贴纸
    /**
     * Set before the task is queued and cleared at the end of the task, so a second call while a
     * sync is pending returns at once.
     */
    private static boolean normalLoading = false;
    /**
     * The chest, male abs and female abs groups use the same trio as the normal group: a fixed
     * list with one entry, a stale list and a loading flag.
     */
    private static final List<MaterialInfo> chestStickers = new ArrayList<>(); // 胸部
    private static final List<MaterialInfo> chestStaleStickers = new ArrayList<>(); // 胸部
    private static boolean chestLoading = false;
    private static final List<MaterialInfo> maleAbsStickers = new ArrayList<>(); // 男
    private static final List<MaterialInfo> maleAbsStaleStickers = new ArrayList<>(); // 男
    private static boolean maleAbsLoading = false;
    private static final List<MaterialInfo> femaleAbsStickers = new ArrayList<>(); // 女
    private static final List<MaterialInfo> femaleAbsStaleStickers = new ArrayList<>(); // 女
    private static boolean femaleAbsLoading = false;

    static {
        // The numeric argument differs per entry: 1, 2 and 3 for the normal stickers, and 10, 11
        // and 12 for chest, male abs and female abs. The three false flags are the same for all
        // six entries.
        MaterialInfo material = new MaterialInfo("Face Deco", "com.miritix.camera.android.sticker.facedeco",
                ResourceType.NORMAL_STICKER, 1, false, false, false);
        normalStickers.add(material);

        // 第二个
        MaterialInfo material2 = new MaterialInfo("Girl Crush", "com.miritix.camera.android.sticker.girlcrush",
                ResourceType.NORMAL_STICKER, 2, false, false, false);
        normalStickers.add(material2);

        // 第三个
        MaterialInfo material3 = new MaterialInfo("Tattoo-1", "com.miritix.camera.android.sticker.tattoo1",
                ResourceType.NORMAL_STICKER, 3, false, false, false);
        normalStickers.add(material3);

        MaterialInfo chestInfo = new MaterialInfo("Chest", "com.miritix.camera.android.sticker.chest",
                ResourceType.CHEST_STICKER, 10, false, false, false);
        chestStickers.add(chestInfo);

        MaterialInfo maleAbs = new MaterialInfo("MaleAbs", "com.miritix.camera.android.sticker.maleabs",
                ResourceType.MALE_ABS_STICKER, 11, false, false, false);
        maleAbsStickers.add(maleAbs);

        MaterialInfo femaleAbs = new MaterialInfo("FemaleAbs", "com.miritix.camera.android.sticker.femaleabs",
                ResourceType.FEMALE_ABS_STICKER, 12, false, false, false);
        femaleAbsStickers.add(femaleAbs);
    }

    /**
     * Returns without work if a normal sync is already queued or running, or if the resource
     * manager reports NORMAL_STICKER ready. Otherwise it runs the sync on ThreadUtil's executor.
     */
    public static void downloadNormalStickers() {
        if (normalLoading) {
            return;
        }
        if (ResourceInitManager.getInstance().isResourceReady(ResourceType.NORMAL_STICKER)) {
            return;
        }
        normalLoading = true;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                syncStickers(CameraApp.getApplication(), ResourceType.NORMAL_STICKER,
                        normalStickers, normalStaleStickers);
                // Also runs when syncStickers returned early on an empty asset list, so the flag
                // is set even when no rows were inserted.
                AppPrefs.setStickerInitialized(true); // 仅仅说明初始化数据已经准备好
                // Cleared last, so another download call can start only after the preference is
                // written.
                normalLoading = false;
            }
        });
    }

    /**
     * Same flow as downloadNormalStickers, keyed to CHEST_STICKER, the chest lists and the chest
     * preference.
     */
    public static void downloadChestStickers() {
        if (chestLoading) {
            return;
        }
        if (ResourceInitManager.getInstance().isResourceReady(ResourceType.CHEST_STICKER)) {
            return;
        }
        chestLoading = true;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                syncStickers(CameraApp.getApplication(), ResourceType.CHEST_STICKER,
                        chestStickers, chestStaleStickers);
                AppPrefs.setChestStickerInitialized(true); // 仅仅说明初始化数据已经准备好
                chestLoading = false;
            }
        });
    }

    /**
     * Same flow as downloadNormalStickers, keyed to MALE_ABS_STICKER and its lists and preference.
     */
    public static void downloadMaleAbsStickers() {
        if (maleAbsLoading) {
            return;
        }
        if (ResourceInitManager.getInstance().isResourceReady(ResourceType.MALE_ABS_STICKER)) {
            return;
        }
        maleAbsLoading = true;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                syncStickers(CameraApp.getApplication(), ResourceType.MALE_ABS_STICKER,
                        maleAbsStickers, maleAbsStaleStickers);
                AppPrefs.setMaleAbsStickerInitialized(true); // 仅仅说明初始化数据已经准备好
                maleAbsLoading = false;
            }
        });
    }

    /**
     * Same flow as downloadNormalStickers, keyed to FEMALE_ABS_STICKER and its lists and
     * preference.
     */
    public static void downloadFemaleAbsStickers() {
        if (femaleAbsLoading) {
            return;
        }
        if (ResourceInitManager.getInstance().isResourceReady(ResourceType.FEMALE_ABS_STICKER)) {
            return;
        }
        femaleAbsLoading = true;
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                syncStickers(CameraApp.getApplication(), ResourceType.FEMALE_ABS_STICKER,
                        femaleAbsStickers, femaleAbsStaleStickers);
                AppPrefs.setFemaleAbsStickerInitialized(true); // 仅仅说明初始化数据已经准备好
                femaleAbsLoading = false;
            }
        });
    }

    /**
     * Deletion runs before the asset check, so stale entries are removed even when the asset list
     * turns out to be null or empty.
     */
    private static void syncStickers(Context context, ResourceType resourceType,
                                            List<MaterialInfo> oriList, List<MaterialInfo> staleStickers) {
        // 先清除废弃的贴纸
        deleteStickers(staleStickers);
        // 解析配置文件
        List<AssetItem> stickers = ResourceAssets.loadAssetItems(context, resourceType);
        // This early return skips both the insert and notifyListeners.
        if (stickers == null || stickers.size() <= 0) {
            return;
        }
        // 将assets目录的下载配置更新到刚建立的对象中，比如名字和路径意外的数据
        for (int j = 0; j < oriList.size(); j++) {
            MaterialInfo material = oriList.get(j);
            for (AssetItem info : stickers) {
                if (material.getPackageName().equals(info.getPackageName())) {
                    material.setLocalPath(info.getLocalPath());
                }
            }
        }
        // 保存贴纸
        ResourceDatabase db = ResourceDatabase.getInstance(CameraApp.getApplication());
        // Inserts every entry of the fixed list, whether or not an asset item matched it.
        db.getStickerDao().insertAll(oriList);

        // Listeners are notified with true only after the insert has returned.
        ResourceInitManager.getInstance().notifyListeners(resourceType, true);
    }

    /**
     * For each entry, deletes the file at its local path and then its row by package name; an
     * empty list does nothing.
     */
    private static void deleteStickers(List<MaterialInfo> stickers) {
        MaterialInfo material;
        for (int i = 0; i < stickers.size(); i++) {
            material = stickers.get(i);
            FileUtil.deleteFile(material.getLocalPath());
            ResourceDatabase db = ResourceDatabase.getInstance(CameraApp.getApplication());
            db.getStickerDao().deleteByPackageName(material.getPackageName());
        }
    }
}
