/*
 * Room entity for tb_typeface: a font resource whose stored file path lives in typeface_path, with
 * package_name kept unique by its index.
 */
package com.miritix.camera.android.database.text;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;

import com.miritix.camera.android.database.BaseResource;
import com.miritix.camera.android.edit.base.ResourceType;

/** A typeface; its local path is the .ttf/.otf file (tb_typeface). */
@Entity(tableName = "tb_typeface", indices = {@Index(value = "package_name", unique = true)})
public class FontItem extends BaseResource {
    @ColumnInfo(name = "typeface_path")
    public String localPath;

    // Room builds each row it reads through this constructor.
    public FontItem() {
    }

    // @Ignore hides this constructor from Room; it fills the shared fields through init.
    @Ignore
    public FontItem(String name, String packageName, ResourceType type, int orderIndex, boolean vip, boolean isNew, boolean locked) {
        init(name, packageName, type, orderIndex, vip, isNew, locked);
    }

    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
}
