package com.miritix.camera.android.database.sticker2;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;

import com.miritix.camera.android.database.BaseResource;
import com.miritix.camera.android.edit.base.ResourceType;

/** A sticker package: normal, chest or abs stickers (tb_sticker). */
@Entity(tableName = "tb_sticker", indices = {@Index(value = "package_name", unique = true)})
public class MaterialInfo extends BaseResource {
    @ColumnInfo(name = "zip_path")
    public String localPath;
    @ColumnInfo(name = "need_pay")
    public boolean needPay;

    public MaterialInfo() {
    }

    @Ignore
    public MaterialInfo(String name, String packageName, ResourceType type, int orderIndex, boolean vip, boolean isNew, boolean locked) {
        init(name, packageName, type, orderIndex, vip, isNew, locked);
    }

    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
}
