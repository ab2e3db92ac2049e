/*
 * Loads the four preset cutout main packages on a background thread and stores their unpacked
 * sub-templates in the resource database. scheduleUpdate starts the work once. applyTemplates
 * first removes stale entries, then matches each preset to an asset item by name, sets its local
 * path and hands it to CutoutLoader. It finally notifies listeners.
 */
package com.miritix.camera.android.database.cutout;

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

public class CutoutManager {

    /**
     * The presets are changed in place: applyTemplates writes each one's local path before loading
     * it.
     */
    private static final List<CutoutTemplate> templates = new ArrayList<>();
    /**
     * Every entry here has its file and database rows removed at the start of each apply.
     */
    private static final List<CutoutTemplate> staleTemplates = new ArrayList<>();

    /**
     * Set before the task is queued and cleared when it ends, so calls made in between start no
     * second run.
     */
    private static boolean updating = false;

    static {
        // Preset the order here.
        templates.add(new CutoutTemplate("scene", "com.miritix.camera.android.cutout.scene", ResourceType.CUTOUT_TEMPLATE, 1, false, false, false, 1));
        templates.add(new CutoutTemplate("romantic", "com.miritix.camera.android.cutout.romantic", ResourceType.CUTOUT_TEMPLATE, 2, false, false, false, 2));
        templates.add(new CutoutTemplate("fun", "com.miritix.camera.android.cutout.fun", ResourceType.CUTOUT_TEMPLATE, 3, false, false, false, 3));
        templates.add(new CutoutTemplate("art", "com.miritix.camera.android.cutout.art", ResourceType.CUTOUT_TEMPLATE, 4, false, false, false, 4));
    }

    public static void scheduleUpdate() {
        if (!updating && !ResourceInitManager.getInstance().isResourceReady(ResourceType.CUTOUT_TEMPLATE)) {
            updating = true;
            ThreadUtil.execute(new Runnable() {

                @Override
                public void run() {
                    applyTemplates(CameraApp.getApplication(), ResourceType.CUTOUT_TEMPLATE, templates, staleTemplates);
                    // This flag is set even when no asset items were found and listeners were not
                    // notified.
                    AppPrefs.setCutoutInitialized(true);
                    updating = false;
                }
            });
        }
    }

    private static void applyTemplates(Context context, ResourceType type, List<CutoutTemplate> localTemplates, List<CutoutTemplate> staleTemplates) {
        deleteTemplates(staleTemplates);
        List<AssetItem> list = ResourceAssets.loadAssetItems(context, type);
        if (list != null && list.size() > 0) {
            for (int i = 0; i < localTemplates.size(); i++) {
                CutoutTemplate localTemplate = localTemplates.get(i);

                for (AssetItem assetItem : list) {
                    // The path must be set before loading, because the loader unpacks the package
                    // it names.
                    if (localTemplate.getName().equals(assetItem.getPackageName())) {
                        localTemplate.setLocalPath(assetItem.getLocalPath());
                        List<CutoutTemplate> cutoutTemplates = CutoutLoader.loadCutoutTemplates(localTemplate);
                        // A null result from the loader skips the insert for this preset only; the
                        // remaining presets are still processed.
                        if (cutoutTemplates != null) {
                            ResourceDatabase.getInstance(CameraApp.getApplication()).getCutoutTemplateDao().insertAll(cutoutTemplates);
                        }
                    }
                }
            }
            // Sent with true whenever asset items exist, even if some presets failed to load.
            ResourceInitManager.getInstance().notifyListeners(type, true);
        }
    }

    /**
     * For each stale entry, deletes the file at its local path and removes its database rows by
     * name.
     */
    private static void deleteTemplates(List<CutoutTemplate> staleTemplates) {

        for (int i = 0; i < staleTemplates.size(); i++) {
            CutoutTemplate staleTemplate = staleTemplates.get(i);

            FileUtil.deleteFile(staleTemplate.getLocalPath());
            ResourceDatabase.getInstance(CameraApp.getApplication()).getCutoutTemplateDao().deleteByName(staleTemplate.getName());
        }
    }

}
