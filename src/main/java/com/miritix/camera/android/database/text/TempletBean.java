package com.miritix.camera.android.database.text;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;

import com.miritix.camera.android.database.BaseResource;
import com.miritix.camera.android.database.PackResources;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.plugin.info.PluginInfo;
import com.miritix.camera.android.edit.templet.model.TempletStyle;

import java.io.File;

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

    /** The stored templet pack, or null while its file is missing. */
    public String getThumbPath() { return localPath != null && new File(localPath).isFile() ? localPath : null; }
    public PluginInfo getPluginInfo() { return new PluginInfo(name, packageName); }
    /** The templet's logo in its list: the pack's "thumb" picture. */
    public TempletStyle getStyle() { return new TempletStyle(packageName, "thumb", new PackResources(localPath)); }
}
