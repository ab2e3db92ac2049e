/*
 * Room entity for tb_filter: adds the zip_path and need_pay columns to the shared BaseResource
 * ones. The listing constructor runs init and then sets the mode and downloaded flag from the
 * given mode.
 */
package com.miritix.camera.android.database.filter;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;

import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.BaseResource;
import com.miritix.camera.android.edit.base.ResourceType;

/** A filter package (tb_filter). */
@Entity(tableName = "tb_filter", indices = {@Index(value = "package_name", unique = true)})
public class FilterItem extends BaseResource {
    // Maps the inherited path accessors to the zip_path column.
    @ColumnInfo(name = "zip_path")
    public String localPath;
    @ColumnInfo(name = "need_pay")
    public boolean needPay;

    public FilterItem() {
    }

    @Ignore
    public FilterItem(String packageName, String name, int mode, int orderIndex, boolean isNew, boolean locked, ResourceType type) {
        init(name, packageName, type, orderIndex, false, isNew, locked);
        // Replaces the modeFront written by init, then recomputes downloaded from it: only a
        // modeFront filter counts as downloaded, so a modeBack store filter starts as not
        // downloaded.
        this.mode = mode;
        this.downloaded = mode == StoragePaths.modeFront;
    }

    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    /** The filter pack is stored on the device (bundled or downloaded). */
    public boolean isLocalResource() { return localPath != null; }
}
