/*
 * Turns a store JSON response into grouped store items. Each entry of the "data" array that has a
 * "type" array becomes one StoreItem, and each type object becomes a FilterCategory. The item is
 * added to the list of every category it names, in the normal map or the unfold map depending on
 * its unfold flag, and non-unfold items also go into one flat list. When a map holds more than one
 * category, sortMapByKey rebuilds it in the categories' natural order. parseStickersWithDb does
 * the same parse and also copies download state and local path from the matching database table.
 */
package com.miritix.camera.android.database.stickerparse;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.filter.FilterDao;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.database.sticker.ArStickerBean;
import com.miritix.camera.android.database.sticker.ArStickerDao;
import com.miritix.camera.android.database.sticker2.MaterialInfo;
import com.miritix.camera.android.database.sticker2.StickerDao;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.http.ResourceTypeResolver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 特效配置文件解析
 */
public class StickerJsonParser {

    /**
     * 接口所有贴纸结果
     */
    public static FilterGroupData parseStickers(String jsonData) {
        // Insertion-ordered maps, so a map that is never sorted keeps categories in first-seen
        // order.
        Map<FilterCategory, List<StoreItem>> filterGroups = new LinkedHashMap<>();
        Map<FilterCategory, List<StoreItem>> unfoldFilterGroups = new LinkedHashMap<>();
        List<StoreItem> filters = new ArrayList<>();
        // orderCategories records each new key of filterGroups once, and orderCategories2 does the
        // same for unfoldFilterGroups, so sortMapByKey gets each key exactly once.
        List<FilterCategory> orderCategories = new ArrayList<>();
        List<FilterCategory> orderCategories2 = new ArrayList<>();
        // Any exception is caught and printed. Examples are unparsable text, a missing "data"
        // array (jsonArray stays null and length() throws) or a non-object element in "data" or
        // "type". The result then holds whatever was grouped before the failure, unsorted.
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.optJSONArray("data");
            // Counts only kept entries, so orders have no gaps. With three entries where the
            // second has no "type", the others get orders 1 and 2.
            int orderIndex = 1;
            for (int i = 0; i < jsonArray.length(); i++) {
                StoreItem storeItem = new StoreItem();
                JSONObject obj = (JSONObject) jsonArray.get(i);

                JSONArray types = obj.optJSONArray("type");
                // 去掉type项为空的item
                if (types == null) {
                    continue;
                }
                // Uses null rather than the library default when "package" is absent, and the
                // value goes to ResourceTypeResolver as is.
                String packageName = obj.optString("package", null);
                storeItem.setPackageName(packageName);
                ResourceType resourceType = ResourceTypeResolver.resolve(storeItem.getPackageName());
                storeItem.setResourceType(resourceType);
                storeItem.setName(obj.optString("name"));
                storeItem.setOrigin(obj.optString("origin"));
                storeItem.setEffect(obj.optString("effect"));
                storeItem.setPreview(obj.optString("preview"));
                storeItem.setBanner(obj.optInt("isbanner", 0) == 1);
                storeItem.setBannerUrl(obj.optString("banner"));
                storeItem.setIconUrl(obj.optString("icon"));
                storeItem.setDownloadUrl(obj.optString("file"));
                // The four arrays run parallel to "type", with a missing id or sort read as 0.
                // Each index yields one FilterCategory tagged with this item's resource type, and
                // the ids are also kept on the item as its type ids.
                final int size = types.length();
                final String[] names = new String[size];
                final int[] ids = new int[size];
                final String[] previews = new String[size];
                final int[] sorts = new int[size];
                final ArrayList<FilterCategory> catesl = new ArrayList<>(size);
                for (int j = 0; j < size; j++) {
                    JSONObject json = (JSONObject) types.get(j);
                    names[j] = json.optString("name");
                    ids[j] = json.optInt("id");
                    previews[j] = json.optString("preview");
                    sorts[j] = json.optInt("sort");
                    FilterCategory category = new FilterCategory(resourceType, ids[j], names[j], previews[j], sorts[j]);
                    catesl.add(category);
                }
                storeItem.setCategories(catesl);
                storeItem.setTypeIds(ids);

                // Images are optional; without the array, setImages is never called.
                JSONArray images = obj.optJSONArray("images");
                if (images != null) {
                    String[] sampleImages = new String[images.length()];
                    for (int j = 0; j < sampleImages.length; j++) {
                        sampleImages[j] = images.optString(j);
                    }
                    storeItem.setImages(sampleImages);
                }
                // Converts the byte count to megabytes rounded to two decimals. 1572864 bytes is
                // exactly 1.5. 1000000 bytes is about 0.9537, which scales to 95.37, rounds to 95
                // and becomes 0.95. A missing size gives 0.
                storeItem.setSize((Math.round(obj.optInt("size", 0) * 1.0f / (1024.0f * 1024.0f) * 100.0f)) / 100.0f);
                // Each flag is true only for the value 1; a missing key defaults to 0, which gives
                // false.
                storeItem.setHot(obj.optInt("hot", 0) == 1);
                storeItem.setNew(obj.optInt("new", 0) == 1);
                storeItem.setLocked(obj.optInt("lock", 0) == 1);
                storeItem.setVip(obj.optInt("subscribe", 0) == 1);
                storeItem.setOrder(orderIndex++);

                // State and mode are the same fixed values for every parsed item.
                storeItem.setState(1);
                storeItem.setMode(StoragePaths.modeBack);

                // An item with several categories is added to each category's list, so one
                // StoreItem object can sit in several groups. Categories that are equal as map
                // keys share one list.
                for (int categoryIndex = 0; categoryIndex < catesl.size(); ++categoryIndex) {
                    FilterCategory stroreCategory = catesl.get(categoryIndex);
                    // The item's unfold flag chooses the map. Unfold items are grouped here but
                    // left out of the flat filters list below.
                    if (!storeItem.isUnfold()) {
                        // 非展开类别
                        List<StoreItem> cate;
                        if (!filterGroups.containsKey(stroreCategory)) {
                            cate = new ArrayList<>();
                            filterGroups.put(stroreCategory, cate);
                            orderCategories.add(stroreCategory);
                        } else {
                            cate = filterGroups.get(stroreCategory);
                        }
                        cate.add(storeItem);
                    } else {
                        List<StoreItem> cate;
                        if (!unfoldFilterGroups.containsKey(stroreCategory)) {
                            // 展开类别
                            cate = new ArrayList<>();
                            unfoldFilterGroups.put(stroreCategory, cate);
                            orderCategories2.add(stroreCategory);
                        } else {
                            cate = unfoldFilterGroups.get(stroreCategory);
                        }
                        cate.add(storeItem);
                    }
                }

                if (!storeItem.isUnfold()) {
                    filters.add(storeItem);
                }
            }
            // Sorting is skipped for zero or one category, where order cannot change.
            if (filterGroups.size() > 1) {
                filterGroups = sortMapByKey(orderCategories, filterGroups);
            }
            if (unfoldFilterGroups.size() > 1) {
                unfoldFilterGroups = sortMapByKey(orderCategories2, unfoldFilterGroups);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Returned even after a caught exception, so callers get possibly empty maps and an empty
        // list rather than null.
        return new FilterGroupData(filterGroups, unfoldFilterGroups, filters, false);
    }

    /**
     * 按类别排序后重建分组
     *
     * @param orderCategories 需要排序的类别
     * @param unordered       未排序的filter group
     */

    private static Map<FilterCategory, List<StoreItem>> sortMapByKey(
            List<FilterCategory> orderCategories,
            Map<FilterCategory, List<StoreItem>> unordered) {
        // Rebuilds the map instead of sorting it, because a LinkedHashMap only keeps insertion
        // order. Putting keys in sorted order yields a map that iterates in sorted order.
        Map<FilterCategory, List<StoreItem>> ordered = new LinkedHashMap<>();
        // Sorts the caller's list in place using FilterCategory's natural ordering. Each key
        // appears once, because callers add a category to the list only when the map lacks it.
        Collections.sort(orderCategories);
        for (FilterCategory category : orderCategories) {
            ordered.put(category, unordered.get(category));
        }
        return ordered;
    }

    /**
     * 查询数据库,判断特效资源下载状态
     */
    public static FilterGroupData parseStickersWithDb(String jsonData) {
        Map<FilterCategory, List<StoreItem>> filterGroups = new LinkedHashMap<>();
        Map<FilterCategory, List<StoreItem>> unfoldFilterGroups = new LinkedHashMap<>();
        List<StoreItem> filters = new ArrayList<>();
        List<FilterCategory> orderCategories = new ArrayList<>();
        List<FilterCategory> orderCategories2 = new ArrayList<>();
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonArray = jsonObject.optJSONArray("data");

            // The DAOs are fetched once before the loop. Then, for each kept entry of a looked-up
            // type, one query runs on the calling thread.
            ResourceDatabase resourceDatabase = ResourceDatabase.getInstance(CameraApp.getApplication());
            StickerDao stickerDao = resourceDatabase.getStickerDao();
            FilterDao filterDao = resourceDatabase.getFilterDao();
            ArStickerDao arStickerDao = resourceDatabase.getArStickerDao();
            int orderIndex = 1;
            for (int i = 0; i < jsonArray.length(); i++) {
                StoreItem storeItem = new StoreItem();
                JSONObject obj = (JSONObject) jsonArray.get(i);

                JSONArray types = obj.optJSONArray("type");
                // 去掉type项为空的item
                if (types == null) {
                    continue;
                }
                String packageName = obj.optString("package", null);
                storeItem.setPackageName(packageName);
                ResourceType resourceType = ResourceTypeResolver.resolve(storeItem.getPackageName());
                storeItem.setResourceType(resourceType);
                storeItem.setName(obj.optString("name"));
                storeItem.setOrigin(obj.optString("origin"));
                storeItem.setEffect(obj.optString("effect"));
                storeItem.setPreview(obj.optString("preview"));
                storeItem.setBanner(obj.optInt("isbanner", 0) == 1);
                storeItem.setBannerUrl(obj.optString("banner"));
                storeItem.setIconUrl(obj.optString("icon"));
                // Only AR stickers, filters and normal stickers are looked up; every other type,
                // including chest and abs stickers, is marked not downloaded. When a row exists,
                // its local path, downloaded flag and the row itself are copied onto the item.
                // Without a row, only downloaded=false is set.
                if (resourceType == ResourceType.AR_STICKER) {
                    ArStickerBean arStickerBean = arStickerDao.findByPackageName(packageName);
                    if(arStickerBean != null) {
                        storeItem.setLocalPath(arStickerBean.getLocalPath());
                        storeItem.setDownloaded(arStickerBean.isDownloaded());
                        storeItem.setResource(arStickerBean);
                    }else{
                        storeItem.setDownloaded(false);
                    }
                } else if (resourceType == ResourceType.FILTER) {
                    FilterItem filterItem = filterDao.findByPackageName(packageName);
                    if(filterItem != null) {
                        storeItem.setLocalPath(filterItem.getLocalPath());
                        storeItem.setDownloaded(filterItem.isDownloaded());
                        storeItem.setResource(filterItem);
                    }else{
                        storeItem.setDownloaded(false);
                    }
                }else if (resourceType == ResourceType.NORMAL_STICKER){ // 普通贴纸
                    // The package name passed here may be null when the entry has no "package"
                    // key.
                    MaterialInfo info = stickerDao.findByPackageName(packageName);
                    if(info != null) {
                        storeItem.setLocalPath(info.getLocalPath());
                        storeItem.setDownloaded(info.isDownloaded());
                        storeItem.setResource(info);
                    }else{
                        storeItem.setDownloaded(false);
                    }
                }else{ // 其他未知的
                    // Reached for any type not named above, including whatever
                    // ResourceTypeResolver returns for an unknown package.
                    storeItem.setDownloaded(false);
                }

                // From here on the item is built the same way as in parseStickers, so a change to
                // parsing or grouping has to be made in both methods.
                storeItem.setDownloadUrl(obj.optString("file"));
                final int size = types.length();
                final String[] names = new String[size];
                final int[] ids = new int[size];
                final String[] previews = new String[size];
                final int[] sorts = new int[size];
                final ArrayList<FilterCategory> catesl = new ArrayList<>(size);
                for (int j = 0; j < size; j++) {
                    JSONObject json = (JSONObject) types.get(j);
                    names[j] = json.optString("name");
                    ids[j] = json.optInt("id");
                    previews[j] = json.optString("preview");
                    sorts[j] = json.optInt("sort");
                    FilterCategory category = new FilterCategory(resourceType, ids[j], names[j], previews[j], sorts[j]);
                    catesl.add(category);
                }
                storeItem.setCategories(catesl);
                storeItem.setTypeIds(ids);

                JSONArray images = obj.optJSONArray("images");
                if (images != null) {
                    String[] sampleImages = new String[images.length()];
                    for (int j = 0; j < sampleImages.length; j++) {
                        sampleImages[j] = images.optString(j);
                    }
                    storeItem.setImages(sampleImages);
                }
                // Same byte-to-megabyte rounding as parseStickers; for example, 1572864 bytes
                // gives 1.5.
                storeItem.setSize((Math.round(obj.optInt("size", 0) * 1.0f / (1024.0f * 1024.0f) * 100.0f)) / 100.0f);
                storeItem.setHot(obj.optInt("hot", 0) == 1);
                storeItem.setNew(obj.optInt("new", 0) == 1);
                storeItem.setLocked(obj.optInt("lock", 0) == 1);
                storeItem.setVip(obj.optInt("subscribe", 0) == 1);
                storeItem.setOrder(orderIndex++);

                storeItem.setState(1);
                storeItem.setMode(StoragePaths.modeBack);

                // Same grouping as parseStickers: the item joins every category it names, in the
                // map its unfold flag selects.
                for (int categoryIndex = 0; categoryIndex < catesl.size(); ++categoryIndex) {
                    FilterCategory stroreCategory = catesl.get(categoryIndex);
                    if (!storeItem.isUnfold()) {
                        // 非展开类别
                        List<StoreItem> cate;
                        if (!filterGroups.containsKey(stroreCategory)) {
                            cate = new ArrayList<>();
                            filterGroups.put(stroreCategory, cate);
                            orderCategories.add(stroreCategory);
                        } else {
                            cate = filterGroups.get(stroreCategory);
                        }
                        cate.add(storeItem);
                    } else {
                        List<StoreItem> cate;
                        if (!unfoldFilterGroups.containsKey(stroreCategory)) {
                            // 展开类别
                            cate = new ArrayList<>();
                            unfoldFilterGroups.put(stroreCategory, cate);
                            orderCategories2.add(stroreCategory);
                        } else {
                            cate = unfoldFilterGroups.get(stroreCategory);
                        }
                        cate.add(storeItem);
                    }
                }

                if (!storeItem.isUnfold()) {
                    filters.add(storeItem);
                }
            }
            // As in parseStickers, a map is sorted only when it holds more than one category.
            if (filterGroups.size() > 1) {
                filterGroups = sortMapByKey(orderCategories, filterGroups);
            }
            if (unfoldFilterGroups.size() > 1) {
                unfoldFilterGroups = sortMapByKey(orderCategories2, unfoldFilterGroups);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A database lookup that throws is caught by the same handler, so the result then holds
        // only the items grouped before that entry.
        return new FilterGroupData(filterGroups, unfoldFilterGroups, filters, false);
    }
}
