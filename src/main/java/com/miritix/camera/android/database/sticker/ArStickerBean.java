/*
 * Room entity for tb_arsticker that adds the sticker's file path, payment flag, icon background,
 * category id and store icon url to the shared resource fields. The unique index on package_name
 * keeps one row per package. The @Ignore fields are not columns, so rows read back from the table
 * leave them empty.
 */
package com.miritix.camera.android.database.sticker;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;

import com.miritix.camera.android.database.BaseResource;
import com.miritix.camera.android.edit.base.ResourceType;

/** An AR sticker (.bundle) and the tag it is listed under (tb_arsticker). */
@Entity(tableName = "tb_arsticker", indices = {@Index(value = "package_name", unique = true)})
public class ArStickerBean extends BaseResource {
    // Stored in the zip_path column, whose name differs from the Java field.
    @ColumnInfo(name = "zip_path")
    public String localPath;
    @ColumnInfo(name = "need_pay")
    public boolean needPay;
    @ColumnInfo(name = "icon_background_path")
    public String iconBackgroundPath;
    @ColumnInfo(name = "category_id")
    public int categoryId;
    /** The store's icon of a downloaded sticker (bundled ones use ArStickerResources.iconResIds). */
    @ColumnInfo(name = "icon_url")
    public String iconUrl;
    @Ignore
    public String thumbnailUrl;
    @Ignore
    public String subType;
    @Ignore
    public int version;

    // Room builds each row it reads through this no-argument constructor.
    public ArStickerBean() {
    }

    // @Ignore hides this constructor from Room; init fills the shared fields and categoryId is set
    // afterwards.
    @Ignore
    public ArStickerBean(String name, String packageName, ResourceType type, int orderIndex, boolean vip, boolean isNew,
                         boolean locked, int categoryId) {
        init(name, packageName, type, orderIndex, vip, isNew, locked);
        this.categoryId = categoryId;
    }

    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getIconUrl() { return iconUrl; }
    public String getThumbnailUrl() { return thumbnailUrl; }
    public String getSubType() { return subType; }
    public int getVersion() { return version; }
}
