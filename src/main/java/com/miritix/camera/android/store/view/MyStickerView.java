/*
 * Lists the normal sticker packs from the sticker table, through a DownloadManageAdapter.
 */
package com.miritix.camera.android.store.view;

import android.content.Context;

import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.sticker2.MaterialInfo;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.adapter.DownloadManageAdapter;
import com.miritix.camera.android.store.adapter.LocalResourceAdapter;

import java.util.ArrayList;

/**
 * The downloaded sticker packs, in their stored order.
 */
public class MyStickerView extends MyBaseLocalView {

    public MyStickerView(Context context) {
        super(context);
    }

    @Override
    protected LocalResourceAdapter getPageAdapter() {
        // Only ResourceType.NORMAL_STICKER is requested. Each call queries again and copies the
        // result into a new ArrayList for the adapter.
        return new DownloadManageAdapter(context, new ArrayList<MaterialInfo>(ResourceDatabase.getInstance(context)
                .getStickerDao().queryByType(ResourceType.NORMAL_STICKER, true)));
    }
}
