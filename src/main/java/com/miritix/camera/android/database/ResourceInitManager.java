/*
 * Keeps one shared registry of DataStateListener lists keyed by each ResourceType's id, and
 * answers whether a resource type has finished its first load. Loaders call notifyListeners once
 * they have written a type's rows. That call hands the loop over the matching list to
 * CameraApp.postRunOnUiThread rather than running it at once. isResourceReady combines a check
 * that the ResourceDatabase file exists with a per-type flag read from AppPrefs.
 */
package com.miritix.camera.android.database;

import android.util.SparseArray;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

public class ResourceInitManager {
    
    /**
     * Keyed by ResourceType.getId(). A list is created on the first register for an id and is
     * never removed, even after it becomes empty.
     */
    private SparseArray<List<DataStateListener>> listeners = new SparseArray<List<DataStateListener>>();
    
    private ResourceInitManager() {
    }
    
    /**
     * Synchronized on the class, so concurrent first calls create one instance and every later
     * call returns that same object.
     */
    public synchronized static ResourceInitManager getInstance() {
        if (instance == null) {
            instance = new ResourceInitManager();
        }
        return instance;
    }
    
    /**
     * A null type throws NullPointerException at getId(). Registering the same listener twice adds
     * it twice, so it is then called twice for each notification.
     */
    public void register(ResourceType type, DataStateListener listener) {
        List<DataStateListener> list = listeners.get(type.getId());
        if (list == null) {
            list = new ArrayList<DataStateListener>();
            listeners.put(type.getId(), list);
        }
        list.add(listener);
    }
    
    /**
     * List.remove drops only the first equal entry, so a listener registered twice needs two
     * calls. An id that has no list is ignored.
     */
    public void unregister(ResourceType type, DataStateListener listener) {
        List<DataStateListener> list = listeners.get(type.getId());
        if (list == null) {
            return;
        }
        list.remove(listener);
    }
    
    /**
     * The list is looked up inside the Runnable, not at this call, so listeners registered after
     * this call but before the Runnable runs are still notified.
     */
    public void notifyListeners(final ResourceType type, final boolean ready) {
        CameraApp.postRunOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                List<DataStateListener> list = listeners.get(type.getId());
                if (list == null) {
                    return;
                }
                for (DataStateListener listener : list) {
                    listener.onDataStateChanged(type, ready);
                }
            }
        });
    }
    
    private static ResourceInitManager instance;
    
    private static String TAG = "ResourceInitManager";
    
    /**
     * Returns false when the database file is missing, whatever the prefs say. It also returns
     * false for a null type or any type without a branch below. For AR_STICKER the flag read here
     * is the one ArStickerResources sets after its sync.
     */
    public boolean isResourceReady(ResourceType type) {
        if (!FileUtil.exists(ResourceDatabase.databaseName)) {
            Logger.debug(TAG, "数据库文件不存在");
            return false;
        }
        if (type == ResourceType.FILTER) {
            if (AppPrefs.isFilterInitialized()) {
                Logger.debug(TAG, "滤镜初始化完成");
                return true;
            }
        } else if (type == ResourceType.NORMAL_STICKER) {
            if (AppPrefs.isStickerInitialized()) {
                Logger.debug(TAG, "贴纸初始化完成");
                return true;
            }
        } else if (type == ResourceType.CHEST_STICKER) {
            if (AppPrefs.isChestStickerInitialized()) {
                Logger.debug(TAG, "胸肌贴纸初始化完成");
                return true;
            }
        } else if (type == ResourceType.MALE_ABS_STICKER) {
            if (AppPrefs.isMaleAbsStickerInitialized()) {
                Logger.debug(TAG, "胸肌贴纸初始化完成");
                return true;
            }
        } else if (type == ResourceType.FEMALE_ABS_STICKER) {
            if (AppPrefs.isFemaleAbsStickerInitialized()) {
                Logger.debug(TAG, "腹肌贴纸初始化完成");
                return true;
            }
        } else if (type == ResourceType.AR_STICKER) {
            if (AppPrefs.isArStickerInitialized()) {
                Logger.debug(TAG, "AR贴纸初始化完成");
                return true;
            }
        } else if (type == ResourceType.LIVEFILTER) {
            if (AppPrefs.isLiveFilterInitialized()) {
                Logger.debug(TAG, "动态壁纸初始化完成");
                return true;
            }
        } else if (type == ResourceType.TEXT_TEMPLET) {
            if (AppPrefs.isTextTempletInitialized()) {
                Logger.debug(TAG, "文字模版初始化成功");
                return true;
            }
        } else if (type == ResourceType.TEXT_TYPEFACE) {
            if (AppPrefs.isTextTypefaceInitialized()) {
                Logger.debug(TAG, "文字字体初始化成功");
                return true;
            }
        } else if (type == ResourceType.CUTOUT_TEMPLATE) {
            if (AppPrefs.isCutoutInitialized()) {
                Logger.debug(TAG, "抠图资源初始化成功");
                return true;
            }
        }
        return false;
    }
    
}
