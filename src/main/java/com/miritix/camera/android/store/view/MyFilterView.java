/*
 * Lists every row of the filter table through a LocalFilterAdapter.
 */
package com.miritix.camera.android.store.view;

import android.content.Context;

import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.store.adapter.LocalFilterAdapter;
import com.miritix.camera.android.store.adapter.LocalResourceAdapter;

import java.util.ArrayList;

/**
 * The installed filters, in their stored order.
 */
public class MyFilterView extends MyBaseLocalView {

    public MyFilterView(Context context) {
        super(context);
    }

    @Override
    protected LocalResourceAdapter getPageAdapter() {
        // Unlike the AR sticker page, getAll is not limited to downloaded rows. Each call reads
        // the table again into a new ArrayList for the adapter.
        return new LocalFilterAdapter(context, new ArrayList<FilterItem>(
                ResourceDatabase.getInstance(context).getFilterDao().getAll()));
    }
}
