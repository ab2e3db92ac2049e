/*
 * Lists locally stored filters for the management screen, on top of LocalResourceAdapter's
 * selection, deletion and drag reordering. Each row gets a rounded icon that is built once per
 * package and kept in the shared thumbnail cache. Tapping the check image toggles selection, and
 * tapping the row opens the editor with that filter. Deletion removes each selected filter from
 * the database and disk and reports it. commitChanges sends one change notice after reorders or
 * deletions.
 */
package com.miritix.camera.android.store.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.filter.FilterItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.filter.factory.FilterFactory;
import com.miritix.camera.android.store.StoreAnalytics;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.util.BitmapUtils;
import com.miritix.camera.android.util.FileUtil;

import java.util.ArrayList;

public class LocalFilterAdapter extends LocalResourceAdapter<FilterItem> {

    public LocalFilterAdapter(Context context, ArrayList<FilterItem> items) {
        super(context, items);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final LocalViewHolder viewHolder = (LocalViewHolder) holder;
        final FilterItem item = items.get(position);
        viewHolder.vipMask.setVisibility(item.isVip() ? View.VISIBLE : View.GONE);

        // A cache hit skips decoding. On a miss the icon is loaded from the filter's local path
        // and rounded with radius 6. If no icon exists, nothing is cached and the null drawable
        // clears the view, so the lookup repeats on the next bind.
        RoundedBitmapDrawable drawable = thumbnailCache.get(item.getPackageName());
        if (drawable == null) {
            Drawable d = FilterFactory.getIconDrawable(activity, item.getLocalPath(), item.getPackageName());
            if (d != null) {
                Bitmap bitmap = ((BitmapDrawable)d).getBitmap();
                drawable = BitmapUtils.toRoundedDrawable(CameraApp.getApplication(), bitmap, 6.0F);
                thumbnailCache.put(item.getPackageName(), drawable);
            }
        }
        viewHolder.icon.setImageDrawable(drawable);
        viewHolder.nameText.setText(item.getName());
        // Recomputed on every bind because a recycled row may have shown a different item.
        viewHolder.selectImg.setImageResource(selectedItems.contains(item) ? R.mipmap.local_select :
                R.mipmap.local_unselect);
        viewHolder.selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems.contains(item)) {
                    selectedItems.remove(item);
                    viewHolder.selectImg.setImageResource(R.mipmap.local_unselect);
                } else {
                    selectedItems.add(item);
                    viewHolder.selectImg.setImageResource(R.mipmap.local_select);
                }
                // Keeps the delete button's look in step with whether anything is selected.
                localView.resetDeleteBtnBg(selectedItems.size() > 0);
            }
        });
        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceTypeResolver.startEditWithLocalFilter(activity, activity.getStoreEntrance(), item.getPackageName());
            }
        });
    }

    @Override
    public void deleteItems() {
        // For each selected filter it deletes the database row, notifies the store, deletes the
        // local files, then logs an event tagged with the filter type id.
        for (FilterItem item : selectedItems) {
            ResourceDatabase.getInstance(activity).getFilterDao().delete(item);
            StoreAnalytics.notifyResourceDeleted(activity, item.getPackageName());
            FileUtil.deleteFile(item.getLocalPath());
            TalkingDataTracker.onEventWithValue(activity, "DownloadManageDeleteCli",
                    item.getPackageName(), ResourceType.FILTER.getId() + "");
        }
        // List cleanup happens after the loop, since removing from selectedItems while iterating
        // it would break the for-each.
        items.removeAll(selectedItems);
        selectedItems.clear();
        localView.resetDeleteBtnBg(selectedItems.size() > 0);
        notifyDataSetChanged();
    }

    @Override
    protected void persistMove(int fromPosition, int toPosition) {
        // Positions past the end of the list are ignored.
        if (fromPosition >= items.size() || toPosition >= items.size()) {
            return;
        }

        FilterItem fromItem = items.get(fromPosition);
        FilterItem toItem = items.get(toPosition);
        // Exchanges the two items' stored order indexes, so indexes 5 and 8 become 8 and 5, and
        // saves both in one update. onItemMove has already swapped the list, but the exchange is
        // symmetric, so the result is the same.
        int temp = fromItem.getOrderIndex();
        fromItem.setOrderIndex(toItem.getOrderIndex());
        toItem.setOrderIndex(temp);
        ResourceDatabase.getInstance(activity).getFilterDao().update(fromItem, toItem);
    }

    @Override
    public void commitChanges() {
        // Sends a notice only if something changed since the last commit, then resets both flags
        // so a repeated call sends nothing.
        if (isOrderChanged() || deletePending) {
            StoreAnalytics.notifyResourceChanged(activity, ResourceType.FILTER.getId());
            orderChanged = false;
            deletePending = false;
        }
    }
}
