/*
 * Room entity for tb_live_filter, standing on its own rather than extending BaseResource, with its
 * own column names. The package is in "packageName", the pack path in "zipPath" and the lock flag
 * in "lock", so queries written for the other resource tables don't fit this one. Both
 * constructors derive downloaded from the storage mode, and isPro reads need_pay.
 */
package com.miritix.camera.android.database.livefilter;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.edit.base.ResourceType;

/** A live (wallpaper) filter package (tb_live_filter). */
@Entity(tableName = "tb_live_filter", indices = {@Index(value = "packageName", unique = true)})
public class LiveFilterBean {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int uid;
    // No @ColumnInfo, so the column takes the field name, which is the name the unique index uses.
    public String packageName;
    public String name;
    /** Storage mode (StoragePaths.modeFront built in, modeBack downloaded). */
    @ColumnInfo(name = "type")
    public int mode;
    // Stored through a ResourceType converter such as EnumConverter.
    @ColumnInfo(name = "res_type")
    public ResourceType type;
    @ColumnInfo(name = "order_index")
    public int orderIndex;
    // The pack path column is "zipPath" here, not the zip_path used by tb_filter.
    @ColumnInfo(name = "zipPath")
    public String localPath;
    public boolean isNew;
    @ColumnInfo(name = "lock")
    public boolean locked;
    @ColumnInfo(name = "download_url")
    public String downloadUrl;
    @ColumnInfo(name = "is_download")
    public boolean downloaded;
    // isPro reads this flag, whereas CutoutTemplate.isPro reads the lock flag.
    @ColumnInfo(name = "need_pay")
    public boolean needPay;

    // No-argument constructor for Room; both others are @Ignore.
    public LiveFilterBean() {
    }

    @Ignore
    public LiveFilterBean(String packageName, String name, int mode, int orderIndex, boolean isNew, boolean locked, ResourceType type) {
        this.packageName = packageName;
        this.name = name;
        this.mode = mode;
        // Only modeFront counts as downloaded at construction; for any other mode downloaded
        // starts false.
        this.downloaded = mode == StoragePaths.modeFront;
        this.orderIndex = orderIndex;
        this.isNew = isNew;
        this.locked = locked;
        this.type = type;
    }

    @Ignore
    public LiveFilterBean(String packageName, String name, int mode, int orderIndex, boolean isNew, boolean locked, ResourceType type,
                      String downloadUrl) {
        // Same fields as the shorter constructor plus the download url, which the shorter form
        // leaves null.
        this(packageName, name, mode, orderIndex, isNew, locked, type);
        this.downloadUrl = downloadUrl;
    }

    public String getPackageName() { return packageName; }
    public String getName() { return name; }
    public ResourceType getType() { return type; }
    public String getDownloadUrl() { return downloadUrl; }
    public boolean isLocked() { return locked; }
    public boolean isDownloaded() { return downloaded; }
    // Changes only the flag; localPath is set separately through setLocalPath.
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }
    /** A paid (pro) filter. */
    public boolean isPro() { return needPay; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
}
