/*
 * Lists the AR stickers whose database rows are marked downloaded, through a LocalStickerAdapter.
 */
package com.miritix.camera.android.store.view;

import android.content.Context;

import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.sticker.ArStickerBean;
import com.miritix.camera.android.store.adapter.LocalResourceAdapter;
import com.miritix.camera.android.store.adapter.LocalStickerAdapter;

import java.util.ArrayList;

/**
 * The downloaded AR stickers, in their stored order.
 */
public class MyArStickerView extends MyBaseLocalView {

    public MyArStickerView(Context context) {
        super(context);
    }

    @Override
    protected LocalResourceAdapter getPageAdapter() {
        // Each call queries the database again and copies the result into a new ArrayList for the
        // adapter.
        return new LocalStickerAdapter(context, new ArrayList<ArStickerBean>(
                ResourceDatabase.getInstance(context).getArStickerDao().findByDownloaded(true)));
    }
}
