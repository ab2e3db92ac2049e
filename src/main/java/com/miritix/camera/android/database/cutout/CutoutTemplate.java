/*
 * Room entity for tb_cutout with package_name unique, on top of the shared BaseResource columns.
 * It adds the pack, cover and photo paths and the store fields. hot and recommended are @Ignore,
 * so they exist only in memory and are false again on every row Room loads. The constructor for
 * bundled templates calls init and then replaces the built-in mode with the template's category.
 */
package com.miritix.camera.android.database.cutout;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;

import com.miritix.camera.android.database.BaseResource;
import com.miritix.camera.android.edit.base.ResourceType;

/**
 * A cut-out template (tb_cutout). A built-in package (e.g. "scene") holds one sub-package per
 * template; its mode column holds the category (tab 1-4) its templates are listed under.
 */
@Entity(tableName = "tb_cutout", indices = {@Index(value = "package_name", unique = true)})
public class CutoutTemplate extends BaseResource {
    // Maps the inherited path accessors to the zip_path column.
    @ColumnInfo(name = "zip_path")
    public String localPath;
    @ColumnInfo(name = "icon_path")
    public String coverPath;
    @ColumnInfo(name = "operation_photo_path")
    public String resourcePath;
    @ColumnInfo(name = "store_type")
    public String storeType;
    @ColumnInfo(name = "need_pay")
    public boolean needPay;
    @ColumnInfo(name = "page_index")
    public int pageIndex;
    // Not stored: set only on objects built in code.
    @Ignore
    public boolean hot;
    @Ignore
    public boolean recommended;

    public CutoutTemplate() {
    }

    @Ignore
    public CutoutTemplate(String name, String packageName, ResourceType type, int orderIndex, boolean vip, boolean isNew,
                          boolean hot, int category) {
        // locked is passed as false, so a template built with this constructor never starts
        // locked.
        init(name, packageName, type, orderIndex, vip, isNew, false);
        this.hot = hot;
        // Must come after init, which writes modeFront into mode; the category then replaces it
        // and is what CutoutTemplateDao.loadByTypes filters on.
        this.mode = category;
    }

    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getCoverPath() { return coverPath; }
    public void setCoverPath(String coverPath) { this.coverPath = coverPath; }
    public String getResourcePath() { return resourcePath; }
    public void setResourcePath(String resourcePath) { this.resourcePath = resourcePath; }
    // Unlike BaseResource, which only reads mode, this class exposes a setter so the category can
    // be changed.
    public void setMode(int mode) { this.mode = mode; }
    public void setHot(boolean hot) { this.hot = hot; }
    public void setRecommended(boolean recommended) { this.recommended = recommended; }
    /** The lock kind: the lock flag, as isLocked(). */
    public boolean isPro() { return locked; }
}
