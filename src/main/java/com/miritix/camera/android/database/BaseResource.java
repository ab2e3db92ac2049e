/*
 * Abstract Room base that maps the shared public fields to fixed column names, so every subclass
 * table has the same columns for them. Subclasses add their own path column through getLocalPath
 * and setLocalPath. init fills a bundled row. It sets the built-in storage mode, marks the row
 * downloaded and copies the display fields. The Java field mode is stored in the column "type",
 * while the ResourceType field is stored in "res_type", so a query on "type" filters by mode.
 */
package com.miritix.camera.android.database;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.PrimaryKey;

import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.edit.base.ResourceType;

/**
 * Columns shared by the resource tables that name them alike (tb_filter, tb_sticker, tb_arsticker,
 * tb_typeface, tb_text_templet, tb_cutout): one row per package.
 */
public abstract class BaseResource {
    /**
     * An object that is never given an id has uid 0, and Room assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int uid;
    @ColumnInfo(name = "package_name")
    public String packageName;
    public String name;
    /**
     * An enum column, which Room can only store through a type converter such as EnumConverter,
     * which maps it to its id.
     */
    @ColumnInfo(name = "res_type")
    public ResourceType type;
    /** Storage mode (StoragePaths.modeFront built in, modeBack from the store). */
    @ColumnInfo(name = "type")
    public int mode;
    @ColumnInfo(name = "order_index")
    public int orderIndex;
    /**
     * Left null by init; only set through setDownloadUrl.
     */
    @ColumnInfo(name = "download_url")
    public String downloadUrl;
    @ColumnInfo(name = "is_vip_resource")
    public boolean vip;
    @ColumnInfo(name = "is_new")
    public boolean isNew;
    @ColumnInfo(name = "lock_status")
    public boolean locked;
    @ColumnInfo(name = "is_download")
    public boolean downloaded;

    /** A bundled resource: stored on the device (built in) from the start. */
    protected void init(String name, String packageName, ResourceType type, int orderIndex,
                        boolean vip, boolean isNew, boolean locked) {
        // init always writes modeFront and downloaded true. A subclass that needs another mode
        // sets it after calling init, as FilterItem and CutoutTemplate do.
        this.mode = StoragePaths.modeFront;
        this.downloaded = true;
        this.name = name;
        this.packageName = packageName;
        this.type = type;
        this.orderIndex = orderIndex;
        this.vip = vip;
        this.isNew = isNew;
        this.locked = locked;
    }

    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public ResourceType getType() { return type; }
    public void setType(ResourceType type) { this.type = type; }
    public int getMode() { return mode; }
    public int getOrderIndex() { return orderIndex; }
    public void setOrderIndex(int orderIndex) { this.orderIndex = orderIndex; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public boolean isVip() { return vip; }
    public void setVip(boolean vip) { this.vip = vip; }
    public boolean isNew() { return isNew; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
    public boolean isDownloaded() { return downloaded; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }
    /**
     * Each subclass maps this to its own column, for example zip_path in FilterItem and
     * CutoutTemplate.
     */
    public abstract String getLocalPath();
    public abstract void setLocalPath(String localPath);
}
