package com.miritix.camera.android.database.text;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;

import com.miritix.camera.android.database.BaseResource;
import com.miritix.camera.android.edit.base.ResourceType;

/** A text template: its templet zip and the folder its typefaces were copied to (tb_text_templet). */
@Entity(tableName = "tb_text_templet", indices = {@Index(value = "package_name", unique = true)})
public class TempletBean extends BaseResource {
    @ColumnInfo(name = "zip_path")
    public String localPath;
    @ColumnInfo(name = "typeface_base_path")
    public String typefaceBasePath;

    public TempletBean() {
    }

    @Ignore
    public TempletBean(String name, String packageName, ResourceType type, int orderIndex, boolean vip, boolean isNew, boolean locked) {
        init(name, packageName, type, orderIndex, vip, isNew, locked);
    }

    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String getTypefaceBasePath() { return typefaceBasePath; }
    public void setTypefaceBasePath(String typefaceBasePath) { this.typefaceBasePath = typefaceBasePath; }
}
