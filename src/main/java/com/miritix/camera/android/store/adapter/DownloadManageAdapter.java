/*
 * Lists the user's downloaded sticker materials so they can be ticked, deleted, reordered or
 * opened. The list, the selection set, the thumbnail cache, the host activity, the list view and
 * the change flags are not declared here, so they come from LocalResourceAdapter. deleteItems
 * removes every ticked material from the sticker table, from disk and from the list, then clears
 * the selection. persistMove writes a reordering back to the table. commitChanges sends one
 * resource-changed notice for normal stickers when the order changed or a delete is pending, and
 * then resets both flags.
 */
package com.miritix.camera.android.store.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.NonNull;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.sticker2.MaterialInfo;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.plugin.info.StickerInfo;
import com.miritix.camera.android.store.StoreAnalytics;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.util.BitmapUtils;
import com.miritix.camera.android.util.FileUtil;

import java.util.ArrayList;

/**
 * <br> ClassName:   DownloadManageAdapter
 * <br> Description: 远程素材管理界面
 * <br>
 * <br>
 */
public class DownloadManageAdapter extends LocalResourceAdapter<MaterialInfo> {
    public DownloadManageAdapter(Context context, ArrayList<MaterialInfo> items) {
        super(context, items);
    }

    /**
     * Each ticked material is removed in turn from the table, from the store's records and from
     * its local path, and the removal is logged. Only after the loop are all of them taken out of
     * the list in one call, so the loop never changes the list it depends on.
     */
    @Override
    public void deleteItems() {
        for (MaterialInfo info : selectedItems) {
            ResourceDatabase.getInstance(activity).getStickerDao().delete(info);
            StoreAnalytics.notifyResourceDeleted(activity, info.getPackageName());
            FileUtil.deleteFile(info.getLocalPath());
            //素材管理，删除了一个贴图
            TalkingDataTracker.onEventWithValue(activity, "DownloadManageDeleteCli", info.getPackageName(), ResourceType.NORMAL_STICKER.getId() + "");
        }
        items.removeAll(selectedItems);
        selectedItems.clear();
        // The selection was just cleared, so the size is 0 and the delete button always returns to
        // its no-selection state here.
        localView.resetDeleteBtnBg(selectedItems.size() > 0);
        notifyDataSetChanged();
    }

    /**
     * Swaps the stored order indexes of the two materials now at these positions instead of
     * renumbering the rows between them. For example, order values 3 and 7 become 7 and 3. Both
     * rows are written in one update call. If either position is at or past the end of the list,
     * the call does nothing.
     */
    @Override
    protected void persistMove(int fromPosition, int toPosition) {
        if (fromPosition < items.size() && toPosition < items.size()) {
            MaterialInfo from = items.get(fromPosition);
            MaterialInfo to = items.get(toPosition);
            int tmp = from.getOrderIndex();
            from.setOrderIndex(to.getOrderIndex());
            to.setOrderIndex(tmp);
            ResourceDatabase.getInstance(activity).getStickerDao().update(new MaterialInfo[]{from, to});
        }
    }

    @Override
    public void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder, int position) {
        final LocalViewHolder viewHolder = (LocalViewHolder) holder;
        final MaterialInfo material = items.get(position);
        viewHolder.vipMask.setVisibility(material.isVip() ? View.VISIBLE : View.GONE);
        // Thumbnails are cached by package name, so each icon is decoded only once while the cache
        // holds it.
        RoundedBitmapDrawable dr = thumbnailCache.get(material.getPackageName());
        if(dr == null) {
            StickerInfo info = material.getStickerInfo();
            if (info != null) {
                Resources resources = info.getResources();
                // Looks up the icon as a drawable resource by name inside the material's own
                // package, using that sticker's Resources.
                Bitmap bitmap = BitmapFactory.decodeResource(resources,
                        resources.getIdentifier(info.getIconName(), "drawable", material.getPackageName()));
                if (bitmap != null) {
                    dr = BitmapUtils.toRoundedDrawable(CameraApp.getApplication(), bitmap, 6.0F);
                    // The drawable is cached only when decoding succeeded. A failed decode leaves
                    // the icon empty and is tried again on the next bind.
                    thumbnailCache.put(material.getPackageName(), dr);
                }
            }
        }
        viewHolder.icon.setImageDrawable(dr);
        viewHolder.nameText.setText(material.getName());

        // The tick image is set again on every bind because holders are recycled and may still
        // show another material's state.
        viewHolder.selectImg.setImageResource(selectedItems.contains(material)
                ? R.mipmap.local_select : R.mipmap.local_unselect);

        viewHolder.selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems.contains(material)) {
                    selectedItems.remove(material);
                    viewHolder.selectImg.setImageResource(R.mipmap.local_unselect);
                } else {
                    selectedItems.add(material);
                    viewHolder.selectImg.setImageResource(R.mipmap.local_select);
                }
                // The delete button is enabled only while at least one material is ticked.
                localView.resetDeleteBtnBg(selectedItems.size() > 0);
            }
        });

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceTypeResolver.openResource(activity, activity.getStoreEntrance(), material.getPackageName());
            }
        });
    }

    @Override
    public void commitChanges() {
        if (isOrderChanged() || deletePending) {
            StoreAnalytics.notifyResourceChanged(activity, ResourceType.NORMAL_STICKER.getId());
            orderChanged = false;
            deletePending = false;
        }
    }
}
