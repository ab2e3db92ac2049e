package com.miritix.camera.android.database.stickerparse;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.edit.base.ResourceType;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * An item of the store lists (tb_store): one filter, sticker or AR sticker package with its urls,
 * flags and categories. The local row it was downloaded into, if any, is its resource.
 */
@Entity(tableName = "tb_store", indices = {@Index(value = "package_name")})
public class StoreItem implements Serializable {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int uid;
    public String name;
    @ColumnInfo(name = "package_name")
    public String packageName;
    @ColumnInfo(name = "origin_url")
    public String origin;
    @ColumnInfo(name = "effect_url")
    public String effect;
    @ColumnInfo(name = "preview_url")
    public String preview;
    @ColumnInfo(name = "banner_url")
    public String bannerUrl;
    @ColumnInfo(name = "download_file_url")
    public String downloadUrl;
    @ColumnInfo(name = "tab_icon_url")
    public String iconUrl;
    @ColumnInfo(name = "zip_path")
    public String localPath;
    @ColumnInfo(name = "sticker_images")
    public String[] images;
    public float size;
    @ColumnInfo(name = "is_banner")
    public boolean banner;
    @ColumnInfo(name = "is_hot")
    public boolean hot;
    @ColumnInfo(name = "is_new")
    public boolean isNew;
    @ColumnInfo(name = "install")
    public boolean downloaded;
    @ColumnInfo(name = "type")
    public int mode;
    @ColumnInfo(name = "lock")
    public boolean locked;
    @ColumnInfo(name = "need_pay")
    public boolean vip;
    @ColumnInfo(name = "res_type")
    public ResourceType type;
    @ColumnInfo(name = "store_type")
    public int[] typeIds;
    @ColumnInfo(name = "order_index")
    public int order;
    @ColumnInfo(name = "page_index")
    public int pageIndex;
    @Ignore
    public ArrayList<FilterCategory> categories;
    @Ignore
    public transient Object resource;
    @Ignore
    public int state;
    /** Where the item's pages sit in the sticker pager (set when the pages are built). */
    @Ignore
    public int pageCount;
    @Ignore
    public int startPage;
    /** A cell of the AR sticker list that is no item (PasterControlView.STORE_MORE_TYPE: the store entry). */
    @Ignore
    public int itemType;
    @Ignore
    public int version;

    public StoreItem() {
    }

    @Ignore
    public StoreItem(String name, String packageName) {
        this.name = name;
        this.packageName = packageName;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPackageName() { return packageName; }
    public void setPackageName(String packageName) { this.packageName = packageName; }
    public ResourceType getType() { return type; }
    public void setResourceType(ResourceType type) { this.type = type; }
    public void setOrigin(String origin) { this.origin = origin; }
    /** The original picture a filter preview compares its effect with. */
    public String getTopImageUrl() { return origin; }
    public void setEffect(String effect) { this.effect = effect; }
    public String getPreviewUrl() { return preview; }
    public void setPreview(String preview) { this.preview = preview; }
    public String getBannerUrl() { return bannerUrl; }
    public void setBannerUrl(String bannerUrl) { this.bannerUrl = bannerUrl; }
    public void setBanner(boolean banner) { this.banner = banner; }
    /** Featured on the home page (a banner item): shown in the flow's banner header. */
    public boolean isFeatured() { return banner; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getDownloadUrl() { return downloadUrl; }
    public void setDownloadUrl(String downloadUrl) { this.downloadUrl = downloadUrl; }
    public String getLocalPath() { return localPath; }
    public void setLocalPath(String localPath) { this.localPath = localPath; }
    public String[] getPreviewImages() { return images; }
    public void setImages(String[] images) { this.images = images; }
    public float getSize() { return size; }
    public void setSize(float size) { this.size = size; }
    public void setHot(boolean hot) { this.hot = hot; }
    public void setNew(boolean isNew) { this.isNew = isNew; }
    public boolean isDownloaded() { return downloaded; }
    public void setDownloaded(boolean downloaded) { this.downloaded = downloaded; }
    public void setMode(int mode) { this.mode = mode; }
    public boolean isLocked() { return locked; }
    public void setLocked(boolean locked) { this.locked = locked; }
    /** The lock kind (unlocked by a subscription or an ad): the item's lock flag, as isLocked(). */
    public boolean isPro() { return locked; }
    public boolean isPremium() { return locked; }
    public boolean isPaid() { return locked; }
    public boolean isCharge() { return locked; }
    public boolean isPurchaseRequired() { return locked; }
    public boolean isVip() { return vip; }
    public void setVip(boolean vip) { this.vip = vip; }
    /** For subscribers only: the subscription flag, as isVip(). */
    public boolean isVipOnly() { return vip; }
    public void setTypeIds(int[] typeIds) { this.typeIds = typeIds; }
    public void setOrder(int order) { this.order = order; }
    public ArrayList<FilterCategory> getCategories() { return categories; }
    public void setCategories(ArrayList<FilterCategory> categories) { this.categories = categories; }
    public Object getAttachedResource() { return resource; }
    public void setResource(Object resource) { this.resource = resource; }
    public void setState(int state) { this.state = state; }
    /** A banner item is grouped apart (the unfold groups): the banner flag under its parser's name. */
    public boolean isUnfold() { return banner; }
    public int getPageCount() { return pageCount; }
    public void setPageCount(int pageCount) { this.pageCount = pageCount; }
    public int getStartPage() { return startPage; }
    public void setStartPage(int startPage) { this.startPage = startPage; }
    public int getItemType() { return itemType; }
    public void setItemType(int itemType) { this.itemType = itemType; }
    public void setVersion(int version) { this.version = version; }
}
