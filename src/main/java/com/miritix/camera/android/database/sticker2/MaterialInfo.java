package com.miritix.camera.android.database.sticker2;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;

import com.miritix.camera.android.database.BaseResource;
import com.miritix.camera.android.database.PackResources;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.plugin.info.StickerInfo;

import java.io.File;

/** A sticker package: normal, chest or abs stickers (tb_sticker). */
@Entity(tableName = "tb_sticker", indices = {@Index(value = "package_name", unique = true)})
public class MaterialInfo extends BaseResource {
    @ColumnInfo(name = "zip_path")
    public String localPath;
    @ColumnInfo(name = "need_pay")
    public boolean needPay;
    @Ignore
    private StickerInfo stickerInfo;
    /** Where the pack's pages sit in the sticker pager (set when the pages are built). */
    @Ignore
    public int pageCount;
    @Ignore
    public int startPage;
    @Ignore
    public int state;

    public MaterialInfo() {
    }

    @Ignore
    public MaterialInfo(String name, String packageName, ResourceType type, int orderIndex, boolean vip, boolean isNew, boolean locked) {
        init(name, packageName, type, orderIndex, vip, isNew, locked);
    }

    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }

    /**
     * The stickers of the stored pack (the zip at the local path): each picture is a sticker and
     * its own icon. Null while the pack file is missing.
     */
    public StickerInfo getStickerInfo() {
        if (stickerInfo == null && localPath != null && new File(localPath).isFile()) {
            PackResources resources = new PackResources(localPath);
            stickerInfo = new StickerInfo(name, packageName, resources, resources.getNames(), resources.getNames());
        }
        return stickerInfo;
    }
    public int getPageCount() { return pageCount; }
    public void setPageCount(int pageCount) { this.pageCount = pageCount; }
    public int getStartPage() { return startPage; }
    public void setStartPage(int startPage) { this.startPage = startPage; }
    public int getStatus() { return state; }
}
