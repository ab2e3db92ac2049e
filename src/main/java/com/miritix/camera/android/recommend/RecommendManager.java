package com.miritix.camera.android.recommend;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.stickerparse.FilterGroupData;
import com.miritix.camera.android.database.stickerparse.FilterLoader;
import com.miritix.camera.android.database.stickerparse.StickerJsonParser;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.push.NotificationIcon;
import com.miritix.camera.android.store.http.StoreApi;

import java.io.IOException;

/**
 * Recommends a store resource the user has not downloaded: a notification with the next copy of its
 * type that opens RecommendActivity with the item. The types take turns in the copy order: filter,
 * sticker, AR sticker.
 */
public class RecommendManager {
    private static final String CHANNEL_ID = "recommend";
    private static final int NOTIFICATION_ID = 1001;
    private static RecommendManager instance;

    public static synchronized RecommendManager getInstance() {
        if (instance == null) {
            instance = new RecommendManager();
        }
        return instance;
    }

    /**
     * Loads the store list of the next type (on the caller's thread); the first item not downloaded
     * is recommended. Nothing is shown when the list can't be loaded.
     */
    public void refresh() {
        ResourceType type = nextType(RecommendConfig.getCopyIndex());
        FilterGroupData data;
        try {
            data = StickerJsonParser.parseStickersWithDb(StoreApi.get(FilterLoader.pathOf(type)));
        } catch (IOException e) {
            Logger.warn("RecommendManager", "store list failed", e);
            return;
        }
        for (StoreItem item : data.getItems()) {
            if (!item.isDownloaded()) {
                showNotification(type, item);
                return;
            }
        }
    }

    /** The type after the one whose copy was used last. */
    private static ResourceType nextType(int copyIndex) {
        if (copyIndex < 0) {
            return ResourceType.FILTER;
        } else if (copyIndex < RecommendCopy.filterTitles.length) {
            return ResourceType.NORMAL_STICKER;
        } else if (copyIndex < RecommendCopy.filterTitles.length + RecommendCopy.stickerTitles.length) {
            return ResourceType.AR_STICKER;
        }
        return ResourceType.FILTER;
    }

    private void showNotification(ResourceType type, StoreItem item) {
        Context context = CameraApp.getApplication();
        String[] copy = RecommendCopy.pickCopy(type);
        Intent intent = new Intent().setClassName(context, "com.miritix.camera.android.recommend.RecommendActivity");
        intent.putExtra("intent_extra_bean", item);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, NOTIFICATION_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_ID,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        manager.notify(NOTIFICATION_ID, new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(NotificationIcon.getNotificationIcon())
                .setContentTitle(copy[0])
                .setContentText(copy[1])
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build());
    }
}
