/*
 * Runs resource downloads through the FileDownloader library and fans their events out to
 * registered callbacks. Each download is keyed by the id that FileDownloadUtils derives from the
 * URL and a target path built from resource type and package name, and that id indexes both the
 * task cache and the callback lists. startTask creates or restarts a task with one listener whose
 * completed handler marks the tagged item downloaded, writes it through the matching DAO and
 * reports analytics before notifying callbacks. addListener registers a callback and replays the
 * state of a download that has already progressed, completed or failed. The query methods look up
 * status and byte counts by the same id.
 */
package com.miritix.camera.android.download;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.database.livefilter.LiveFilterBean;
import com.miritix.camera.android.database.sticker.ArStickerBean;
import com.miritix.camera.android.database.sticker2.MaterialInfo;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.database.text.FontItem;
import com.miritix.camera.android.database.text.TempletBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.StoreAnalytics;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.store.http.StoreItemConverter;
import com.miritix.camera.android.util.AsyncTask;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadList;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.util.FileDownloadUtils;

import java.util.ArrayList;
import java.util.List;

public class DownloadManager {

    /**
     * Task cache keyed by download id. Entries are only added here, so a task that has left the
     * library's running list can still be found for restart and byte counts.
     */
    private SparseArray<BaseDownloadTask> tasks = new SparseArray<>();

    /**
     * Callback lists keyed by the same download id. No duplicate check is made, so a callback
     * added twice is notified twice.
     */
    private SparseArray<List<DownloadCallback>> listeners = new SparseArray<>();

    private DownloadManager() {
    }

    private static DownloadManager instance;

    /**
     * Creates the single instance lazily on the first call and returns that same instance
     * afterwards.
     */
    public static DownloadManager getInstance() {
        if (instance == null) {
            instance = new DownloadManager();
        }
        return instance;
    }

    /**
     * Each typed starter passes the item itself as the tag, so the completed handler can update
     * and persist that exact object.
     */
    public int startFilterDownload(FilterItem filterItem, DownloadCallback callback) {
        return startTask(filterItem, filterItem.getType(), filterItem.getDownloadUrl(), filterItem.getPackageName(), callback);
    }

    public int startLiveFilterDownload(LiveFilterBean item, DownloadCallback callback) {
        return startTask(item, item.getType(), item.getDownloadUrl(), item.getPackageName(), callback);
    }

    public int startFontDownload(FontItem item, DownloadCallback callback) {
        return startTask(item, item.getType(), item.getDownloadUrl(), item.getPackageName(), callback);
    }

    public int startTempletDownload(TempletBean item, DownloadCallback callback) {
        return startTask(item, item.getType(), item.getDownloadUrl(), item.getPackageName(), callback);
    }

    /**
     * The type is resolved from the package name; AR sticker, normal sticker and filter downloads
     * log a click event first, and any other type just downloads.
     */
    public int startStoreDownload(StoreItem item, DownloadCallback callback) {
        ResourceType type = ResourceTypeResolver.resolve(item.getPackageName());
        if (type == ResourceType.AR_STICKER) {
            TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(),
                    "ARStickerDownloadCli", item.getPackageName());
        } else if (type == ResourceType.NORMAL_STICKER) {
            TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(),
                    "StickerDownloadCli", item.getPackageName());
        } else if (type == ResourceType.FILTER) {
            TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(),
                    "ShopFilterDownloadCli", item.getPackageName());
        }
        return startTask(item, type, item.getDownloadUrl(), item.getPackageName(), callback);
    }

    /**
     * Returns the id computed from url and path, whether a new task was created or a cached one
     * was reused. A callback, when given, is registered in both branches.
     */
    public int startTask(Object tag, ResourceType type, String url, String fileName, final DownloadCallback callback) {
        String path = buildFilePath(type, fileName);
        // The id depends on both URL and path, so the same URL saved under a different type or
        // name gets a separate task and callback list.
        int id = FileDownloadUtils.generateId(url, path);
        if (tasks.get(id) == null) {
            BaseDownloadTask task = FileDownloader.getImpl().create(url).setPath(path)
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable e) {
                            // Only callbacks registered for this task's id hear the error; with
                            // none registered, the failure is dropped.
                            List<DownloadCallback> set = listeners.get(task.getId());
                            if (set != null) {
                                for (DownloadCallback s: set) {
                                    s.onError(task, e);
                                }
                            }
                        }

                        @Override
                        protected void completed(BaseDownloadTask task) {
                            // The tag is the object passed to startTask, and the handler branches
                            // on its runtime type to decide which DAO record to write.
                            Object tag = task.getTag();
                            if (tag instanceof FilterItem) {
                                FilterItem item = (FilterItem) tag;
                                item.setLocalPath(task.getPath());
                                item.setDownloaded(true);
                                ResourceDatabase.getInstance(CameraApp.getApplication())
                                        .getFilterDao().update(item);
                                StoreAnalytics.reportDownload(CameraApp.getApplication(), item.getPackageName());
                            } else if (tag instanceof MaterialInfo) {
                                MaterialInfo item = (MaterialInfo) tag;
                                item.setDownloaded(true);
                                item.setLocalPath(task.getPath());
                                ResourceDatabase.getInstance(CameraApp.getApplication())
                                        .getStickerDao().update(item);
                                StoreAnalytics.reportDownload(CameraApp.getApplication(), item.getPackageName());
                            } else if (tag instanceof ArStickerBean) {
                                ArStickerBean item = (ArStickerBean) tag;
                                item.setDownloaded(true);
                                item.setLocalPath(task.getPath());
                                ResourceDatabase.getInstance(CameraApp.getApplication())
                                        .getArStickerDao().update(item);
                            } else if (tag instanceof LiveFilterBean) {
                                LiveFilterBean item = (LiveFilterBean) tag;
                                // Live filters are inserted rather than updated, unlike filters,
                                // stickers and AR stickers above.
                                item.setLocalPath(task.getPath());
                                item.setDownloaded(true);
                                ResourceDatabase.getInstance(CameraApp.getApplication())
                                        .getLiveFilterDao().insert(item);
                            } else if (tag instanceof StoreItem) {
                                // A store item is resolved to its type again, converted into a
                                // type-specific record and inserted. For AR stickers, the new
                                // record is also attached back to the store item and refreshed.
                                StoreItem item = (StoreItem) tag;
                                item.setDownloaded(true);
                                item.setLocalPath(task.getPath());
                                ResourceType type = ResourceTypeResolver.resolve(item.getPackageName());
                                if (type == ResourceType.AR_STICKER) {
                                    ArStickerBean arSticker = StoreItemConverter.convert(item, new ArStickerBean());
                                    ResourceDatabase.getInstance(CameraApp.getApplication())
                                            .getArStickerDao().insert(arSticker);
                                    item.setResource(arSticker);
                                    StoreItemConverter.refresh(item.getAttachedResource());
                                    TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(),
                                            "ARStickerDownload", item.getPackageName());
                                } else if (type == ResourceType.NORMAL_STICKER) {
                                    MaterialInfo material = StoreItemConverter.convert(item, new MaterialInfo());
                                    ResourceDatabase.getInstance(CameraApp.getApplication())
                                            .getStickerDao().insert(material);
                                    TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(),
                                            "StickerDownload", item.getPackageName());
                                } else if (type == ResourceType.FILTER) {
                                    FilterItem filter = StoreItemConverter.convert(item, new FilterItem());
                                    ResourceDatabase.getInstance(CameraApp.getApplication())
                                            .getFilterDao().insert(filter);
                                    TalkingDataTracker.onEventWithLabel(CameraApp.getApplication(),
                                            "ShopFilterDownload", item.getPackageName());
                                }
                                StoreAnalytics.reportDownload(CameraApp.getApplication(), item.getPackageName());
                            } else if (tag instanceof FontItem) {
                                final FontItem item = (FontItem) tag;
                                // Font zips are extracted on AsyncTask. An empty target path means
                                // the item is neither marked downloaded nor saved.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String targetPath = ResourceAssets.extractTypefaceFromZip(task.getPath());
                                        if (!TextUtils.isEmpty(targetPath)) {
                                            item.setDownloaded(true);
                                            item.setLocalPath(targetPath);
                                            ResourceDatabase.getInstance(CameraApp.getApplication())
                                                    .getTypefaceDao().insert(item);
                                        }
                                    }
                                });
                            } else if (tag instanceof TempletBean) {
                                final TempletBean item = (TempletBean) tag;
                                // Templates are imported from the downloaded file on AsyncTask
                                // under the same rule: nothing is saved unless a non-empty path
                                // comes back.
                                AsyncTask.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        String targetPath = ResourceAssets.importTempletFile(item, task.getPath());
                                        if (!TextUtils.isEmpty(targetPath)) {
                                            item.setDownloaded(true);
                                            item.setLocalPath(targetPath);
                                            ResourceDatabase.getInstance(CameraApp.getApplication())
                                                    .getTextTempletDao().insert(item);
                                        }
                                    }
                                });
                            }

                            // Callbacks hear onComplete right after the tag handling. For fonts
                            // and templates, that is before the background extraction has finished
                            // and the row exists.
                            List<DownloadCallback> set = listeners.get(task.getId());
                            if (set != null) {
                                for (DownloadCallback s: set) {
                                    s.onComplete(task);
                                }
                            }
                        }

                        @Override
                        protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                            List<DownloadCallback> set = listeners.get(task.getId());
                            if (set != null) {
                                for (DownloadCallback s: set) {
                                    // Percent is rounded from the byte ratio; 512 of 2048 bytes
                                    // gives 0.25 × 100 = 25.
                                    s.onProgress(task, Math.round(soFarBytes * 1.0f / totalBytes * 100));
                                }
                            }
                        }

                        @Override
                        protected void warn(BaseDownloadTask task) {

                        }

                        @Override
                        protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }
                    });
            // The tag is set only when one is given; with a null tag, completed updates no record
            // but still notifies callbacks.
            if (tag != null) {
                task.setTag(tag);
            }
            // The task is cached under the id returned by start().
            tasks.put(task.start(), task);
            if (callback != null) {
                addListener(type, url, fileName, callback);
            }
        } else {
            // A cached task is restarted and retagged only when reuse() succeeds. Otherwise it is
            // left as it is, and only the callback is added.
            if (tasks.get(id).reuse()) {
                tasks.get(id).start();
                if (tag != null) {
                    tasks.get(id).setTag(tag);
                }
            }
            if (callback != null) {
                addListener(type, url, fileName, callback);
            }
        }
        return id;
    }

    // true once the download status is FileDownloadStatus.completed
    public boolean isDownloaded(String url, String fileName) {
        // The type is resolved from the package name, which yields the same path
        // startStoreDownload builds for store items.
        return FileDownloadStatus.completed == getStatus(ResourceTypeResolver.resolve(fileName), url, fileName);
    }

    public byte getStatus(ResourceType type, String url, String fileName) {
        return FileDownloader.getImpl().getStatus(url, buildFilePath(type, fileName));
    }

    /**
     * Returns 0 when nothing has been received or no task is known; otherwise the rounded percent,
     * e.g. 300 of 1000 bytes gives 30.
     */
    public int getProgress(ResourceType type, String url, String fileName) {
        int soFarBytes = getSoFarBytes(type, url, fileName);
        int totalBytes = getTotalBytes(type, url, fileName);
        if (soFarBytes == 0) {
            return 0;
        } else {
            return Math.round(soFarBytes * 1.0f / totalBytes * 100);
        }
    }

    /**
     * True only while the library's running list holds this id, whatever the local task cache
     * contains.
     */
    public boolean isDownloading(ResourceType type, String url, String fileName) {
        int id = FileDownloadUtils.generateId(url, buildFilePath(type, fileName));
        return FileDownloadList.getImpl().get(id) != null;
    }

    /**
     * Prefers the running task's origin, falls back to the cached task, and returns 0 when neither
     * exists.
     */
    public int getSoFarBytes(ResourceType type, String url, String fileName) {
        int id = FileDownloadUtils.generateId(url, buildFilePath(type, fileName));
        BaseDownloadTask.IRunningTask runningTask = FileDownloadList.getImpl().get(id);
        BaseDownloadTask task;
        if (runningTask == null) {
            task = tasks.get(id);
        } else {
            task = runningTask.getOrigin();
        }
        if (task == null) {
            return 0;
        } else {
            return task.getSmallFileSoFarBytes();
        }
    }

    /**
     * Same lookup order as getSoFarBytes, returning the total size instead.
     */
    public int getTotalBytes(ResourceType type, String url, String fileName) {
        int id = FileDownloadUtils.generateId(url, buildFilePath(type, fileName));
        BaseDownloadTask.IRunningTask runningTask = FileDownloadList.getImpl().get(id);
        BaseDownloadTask task;
        if (runningTask == null) {
            task = tasks.get(id);
        } else {
            task = runningTask.getOrigin();
        }
        if (task == null) {
            return 0;
        } else {
            return task.getSmallFileTotalBytes();
        }
    }

    /**
     * The directory comes from ResourceAssets.dirByType; AR stickers named x go to dir + x.bundle,
     * and every other type to dir + x.zip.
     */
    private String buildFilePath(ResourceType type, String fileName) {
        if (type == ResourceType.AR_STICKER) {
            return ResourceAssets.dirByType.get(type) + fileName + ".bundle";
        } else {
            return ResourceAssets.dirByType.get(type) + fileName + ".zip";
        }
    }

    /**
     * The callback is stored before the status check, so later events reach it too, and the replay
     * below goes to this callback alone.
     */
    public void addListener(ResourceType type, String url, String fileName, DownloadCallback callback) {
        int id = FileDownloadUtils.generateId(url, buildFilePath(type, fileName));
        List<DownloadCallback> set = listeners.get(id);
        if (set == null) {
            set = new ArrayList<>();
            listeners.put(id, set);
        }
        set.add(callback);

        // The task for the replay is looked up the same way as in the byte-count methods: running
        // origin first, then the cache.
        BaseDownloadTask.IRunningTask runningTask = FileDownloadList.getImpl().get(id);
        BaseDownloadTask task;
        if (runningTask == null) {
            task = tasks.get(id);
        } else {
            task = runningTask.getOrigin();
        }
        // Status is queried by id and path, so it also reflects a download finished in an earlier
        // run.
        byte status = FileDownloader.getImpl().getStatus(id, buildFilePath(type, fileName));
        // Status error replays an error with no cause, completed a completion, and progress the
        // current percentage. Any other status sends nothing until the task itself reports.
        if (status == FileDownloadStatus.error) {
            callback.onError(task, null);
        } else if (status == FileDownloadStatus.completed) {
            callback.onComplete(task);
        } else  if (status == FileDownloadStatus.progress) {
            callback.onProgress(task, Math.round(task.getSmallFileSoFarBytes() * 1.0f / task.getSmallFileTotalBytes() * 100));
        }
    }

    /**
     * Removes every occurrence of the callback, compared by identity, from every id's list, and
     * leaves emptied lists in place; the result is true in every case. After a removal, j is not
     * advanced, because the next element has shifted into slot j.
     */
    public boolean removeListener(DownloadCallback callback) {
        int size = listeners.size();
        for (int i = 0; i < size; i++) {
            List<DownloadCallback> set = listeners.valueAt(i);
            int innerSize = set.size();
            int j = 0;
            while (j < innerSize) {
                DownloadCallback s = set.get(j);
                if (s == callback) {
                    set.remove(s);
                    innerSize--;
                    continue;
                }
                j++;
            }
        }
        return true;
    }

    /**
     * Drops each callback whose getHashCode() equals the activity's hashCode(), scanning all lists
     * with the same index handling as removeListener.
     */
    public void removeListenersOf(Activity activity) {
        int size = listeners.size();
        int hashCode = activity.hashCode();
        for (int i = 0; i < size; i++) {
            List<DownloadCallback> set = listeners.valueAt(i);
            int innerSize = set.size();
            int j = 0;
            while (j < innerSize) {
                DownloadCallback s = set.get(j);
                if (s.getHashCode() == hashCode) {
                    set.remove(s);
                    innerSize--;
                    continue;
                }
                j++;
            }
        }
    }
}
