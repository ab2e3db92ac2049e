/*
 * Copies the fields of a downloaded store item onto a resource row object and, for AR stickers,
 * reads back the row id. convert fills the caller's target and returns that same instance. refresh
 * then looks up the stored row by package name.
 */
package com.miritix.camera.android.store.http;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.BaseResource;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.sticker.ArStickerBean;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.config.StoragePaths;

/** Turns a downloaded store item into the row of its own resource table. */
public class StoreItemConverter {

    public static <T extends BaseResource> T convert(StoreItem item, T target) {
        target.setName(item.getName());
        target.setPackageName(item.getPackageName());
        target.setType(item.getType());
        target.setDownloadUrl(item.getDownloadUrl());
        target.setLocalPath(item.getLocalPath());
        target.setDownloaded(item.isDownloaded());
        target.setVip(item.isVip());
        target.setLocked(item.isLocked());
        target.setNew(item.isNew);
        target.setOrderIndex(item.order);
        // Set from StoragePaths.modeBack for every converted item, not taken from the store item.
        target.mode = StoragePaths.modeBack;
        // Only ArStickerBean rows carry an icon URL; other targets get the shared fields alone.
        if (target instanceof ArStickerBean) {
            ((ArStickerBean) target).iconUrl = item.getIconUrl();
        }
        return target;
    }

    /** Reads back the row id of a resource just inserted, so later updates of it reach its row. */
    public static void refresh(Object resource) {
        // Any other resource type is left unchanged.
        if (resource instanceof ArStickerBean) {
            ArStickerBean bean = (ArStickerBean) resource;
            ArStickerBean row = ResourceDatabase.getInstance(CameraApp.getApplication()).getArStickerDao()
                    .findByPackageName(bean.getPackageName());
            // When no row has this package name, the bean keeps its current uid.
            if (row != null) {
                bean.uid = row.uid;
            }
        }
    }
}
