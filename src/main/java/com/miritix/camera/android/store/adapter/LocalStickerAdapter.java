/*
 * Lists locally stored AR stickers for management, on top of LocalResourceAdapter's selection,
 * deletion and reorder handling. Each row shows the sticker's name, VIP badge and an icon taken
 * from a URL or a bundled resource. Tapping a row opens the editor with that sticker. Deletion and
 * move persistence match the filter variant but use the AR sticker DAO and type id, and
 * commitChanges sends one change notice per batch of edits.
 */
package com.miritix.camera.android.store.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.sticker.ArStickerBean;
import com.miritix.camera.android.database.sticker.ArStickerResources;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.StoreAnalytics;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.FileUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

public class LocalStickerAdapter extends LocalResourceAdapter<ArStickerBean> {

    public LocalStickerAdapter(Context context, ArrayList<ArStickerBean> items) {
        super(context, items);
    }

    @Override
    public void deleteItems() {
        // Each selected sticker is removed from the database and disk, then store and analytics
        // notices go out with the AR sticker type id.
        for (ArStickerBean item : selectedItems) {
            ResourceDatabase.getInstance(activity).getArStickerDao().delete(item);
            FileUtil.deleteFile(item.getLocalPath());
            StoreAnalytics.notifyResourceDeleted(activity, item.getPackageName());
            TalkingDataTracker.onEventWithValue(activity, "DownloadManageDeleteCli",
                    item.getPackageName(), ResourceType.AR_STICKER.getId() + "");
        }
        // Runs after the loop so selectedItems is not changed while it is being iterated.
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

        ArStickerBean fromItem = items.get(fromPosition);
        ArStickerBean toItem = items.get(toPosition);
        // Exchanges the stored order indexes, for example 2 and 7 become 7 and 2, and writes both
        // items in one DAO update.
        int temp = fromItem.getOrderIndex();
        fromItem.setOrderIndex(toItem.getOrderIndex());
        toItem.setOrderIndex(temp);
        ResourceDatabase.getInstance(activity).getArStickerDao().update(fromItem, toItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        final ArStickerBean bean = items.get(position);
        final LocalViewHolder viewHolder = (LocalViewHolder) holder;
        // Built on each bind: 6 dp rounded corners, with store_default shown while loading.
        RequestOptions requestOptions = RequestOptions.bitmapTransform(new RoundedCorners(
                        DensityUtil.dpToPx(CameraApp.getApplication(), 6.0F)))
                .placeholder(R.drawable.store_default);
        viewHolder.vipMask.setVisibility(bean.isVip() ? View.VISIBLE : View.GONE);
        // Icon priority: iconUrl first, then thumbnailUrl, then a bundled resource keyed by
        // package name. If none applies, the icon is cleared here.
        if (bean.getIconUrl() != null) {
            Glide.with(this.activity)
                    .load(bean.getIconUrl())
                    .apply(requestOptions)
                    .into(viewHolder.icon);
        } else {
            if (bean.getThumbnailUrl() == null) {
                // Cancels any earlier Glide load into this recycled view, so it cannot replace the
                // bundled icon set next.
                Glide.with(this.activity).clear(viewHolder.icon);
                Integer resId = ArStickerResources.iconResIds.get(bean.getPackageName());
                if (resId != null) {
                    viewHolder.icon.setImageResource(resId);
                } else {
                    viewHolder.icon.setImageDrawable(null);
                }
            } else {
                Glide.with(this.activity)
                        .load(bean.getThumbnailUrl())
                        .apply(requestOptions)
                        .into(viewHolder.icon);
            }
        }
        viewHolder.nameText.setText(bean.getName());
        // Recomputed on every bind because a recycled row may have shown a different sticker.
        viewHolder.selectImg.setImageResource(selectedItems.contains(bean) ? R.mipmap.local_select :
                R.mipmap.local_unselect);
        viewHolder.selectImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedItems.contains(bean)) {
                    selectedItems.remove(bean);
                    viewHolder.selectImg.setImageResource(R.mipmap.local_unselect);
                } else {
                    selectedItems.add(bean);
                    viewHolder.selectImg.setImageResource(R.mipmap.local_select);
                }
                // Keeps the delete button's look in step with whether anything is selected.
                localView.resetDeleteBtnBg(selectedItems.size() > 0);
            }
        });

        viewHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stickers without a subtype pass 0 and all others pass -10, together with the
                // package name and store entrance.
                ResourceTypeResolver.startEditWithSticker(activity, activity.getStoreEntrance(),
                        bean.getSubType() == null ? 0 : -10, bean.getPackageName());
            }
        });
    }

    @Override
    public void commitChanges() {
        // Sends a notice only if something changed since the last commit, then resets both flags.
        if (isOrderChanged() || deletePending) {
            StoreAnalytics.notifyResourceChanged(activity, ResourceType.AR_STICKER.getId());
            orderChanged = false;
            deletePending = false;
        }
    }
}
