/*
 * Drives the row of sticker tabs: position 0 is a fixed recent tab, and each later position shows
 * items[position - 1]. Selectable items get their icon from the StickerDecoder, matched back to
 * the holder by a cache key, while other store items load an icon URL through Glide. The selected
 * index is kept here, and setSelected redraws both the old and the new tab. Each tab's view tag
 * holds its item, or null for the recent tab, for the shared click listener.
 */
package com.miritix.camera.android.edit.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.database.sticker2.MaterialInfo;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.photo.BitmapCallback;
import com.miritix.camera.android.edit.sticker.decode.StickerDecoder;
import com.miritix.camera.android.edit.sticker.util.StickerUtils;

import java.util.List;

public class StickerTabAdapter extends RecyclerView.Adapter {

    private Context context;
    private StickerDecoder decoder;
    /**
     * Starts at 1, the first item after the recent tab.
     */
    private int selected;
    private List<Object> items;
    private View.OnClickListener clickListener;

    public StickerTabAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        selected = 1;
        this.clickListener = clickListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_tab_item, null);
        return new StickerTabHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StickerTabHolder tabHolder = (StickerTabHolder) holder;
        // Position 0 is the recent tab; the other positions map to items shifted by one
        if (position == 0) {
            // Clearing the key and the Glide request first stops results for this recycled
            // holder's earlier item from replacing the recent icon.
            tabHolder.clear();
            com.bumptech.glide.Glide.with(context).clear(tabHolder.icon);
            tabHolder.icon.setImageResource(R.mipmap.edit_sticker_recent);
            tabHolder.vipMask.setVisibility(View.GONE);
            tabHolder.itemView.setTag(null);
            tabHolder.itemView.setOnClickListener(clickListener);
            if (position == selected) {
                tabHolder.setSelected(true);
            } else {
                tabHolder.setSelected(false);
            }
        } else {
            Object item = items.get(position - 1);
            tabHolder.itemView.setTag(item);
            tabHolder.itemView.setOnClickListener(clickListener);
            if (position == selected) {
                tabHolder.setSelected(true);
            } else {
                tabHolder.setSelected(false);
            }
            if (StickerUtils.isSelectable(item)) {
                tabHolder.vipMask.setVisibility(
                        StickerUtils.isLocked(item) ? View.VISIBLE : View.GONE);
                com.bumptech.glide.Glide.with(context).clear(tabHolder.icon);
                // The key is bound and the icon emptied before loadAsyncOriginal runs, so the old
                // picture is not shown meanwhile and a result for the new key can land.
                tabHolder.bind(item);
                if (item instanceof StoreItem) {
                    StoreItem storeItem = (StoreItem) item;
                    tabHolder.icon.setImageDrawable(null);
                    // A StoreItem's attached resource is cast to MaterialInfo, so a selectable
                    // StoreItem must carry one. Its package and name then give the same key as a
                    // plain MaterialInfo for that sticker.
                    MaterialInfo materialInfo = (MaterialInfo) storeItem.getAttachedResource();
                    decoder.loadAsyncOriginal(tabHolder, materialInfo.getStickerInfo().getPackageName(),
                            materialInfo.getName(), materialInfo.getStickerInfo().getResources());
                } else if (item instanceof MaterialInfo) {
                    MaterialInfo materialInfo = (MaterialInfo) item;
                    tabHolder.icon.setImageDrawable(null);
                    decoder.loadAsyncOriginal(tabHolder, materialInfo.getStickerInfo().getPackageName(),
                            materialInfo.getName(), materialInfo.getStickerInfo().getResources());
                }
            } else {
                if (item instanceof StoreItem) {
                    StoreItem storeItem = (StoreItem) item;
                    // The key is cleared because this icon comes from Glide, so any decoder result
                    // still pending for the holder's earlier item fails isCacheKeyMatch.
                    tabHolder.clear();
                    tabHolder.icon.setImageDrawable(null);
                    com.bumptech.glide.Glide.with(context)
                            .load(storeItem.getIconUrl())
                            .into(tabHolder.icon);
                    tabHolder.vipMask.setVisibility(
                            storeItem.isVip() || storeItem.isPurchaseRequired()
                                    ? View.VISIBLE : View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        // With no items the row still has the recent tab, so the count is always the item count
        // plus one.
        if (items == null) {
            return 1;
        }
        return items.size() + 1;
    }

    public void setDecoder(StickerDecoder decoder) {
        this.decoder = decoder;
    }

    public void setItems(List<Object> items) {
        this.items = items;
    }

    /**
     * Notifying the old index before the change and the new one after makes both tabs rebind,
     * removing the old highlight and drawing the new one.
     */
    public void setSelected(int selected) {
        notifyItemChanged(this.selected);
        this.selected = selected;
        notifyItemChanged(this.selected);
    }

    public void select(Object item) {
        // An item's list index plus one gives its tab position. An item not in the list gives
        // indexOf -1, which selects the recent tab at 0.
        setSelected(items.indexOf(item) + 1);
    }

    public int getSelected() {
        return selected;
    }

    public class StickerTabHolder extends RecyclerView.ViewHolder implements BitmapCallback {

        ImageView icon;
        ImageView vipMask;
        String cacheKey;

        public StickerTabHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            vipMask = itemView.findViewById(R.id.vip_mask);
        }

        /**
         * The key order is package then sticker name; for any other item type the key is dropped
         * so no decoder result matches.
         */
        public void bind(Object item) {
            if (item instanceof MaterialInfo) {
                MaterialInfo materialInfo = (MaterialInfo) item;
                cacheKey = decoder.buildKey(materialInfo.getStickerInfo().getPackageName(),
                        materialInfo.getName());
            } else if (item instanceof StoreItem) {
                StoreItem storeItem = (StoreItem) item;
                MaterialInfo materialInfo = (MaterialInfo) storeItem.getAttachedResource();
                cacheKey = decoder.buildKey(materialInfo.getStickerInfo().getPackageName(),
                        materialInfo.getName());
            } else {
                clear();
            }
        }

        public void clear() {
            cacheKey = null;
        }

        public void setSelected(boolean selected) {
            if (selected) {
                icon.setBackgroundResource(R.color.edit_sticker_tab_selected_bg);
            } else {
                icon.setBackgroundResource(R.color.transparent);
            }
        }

        @Override
        public boolean isCacheKeyMatch(String key) {
            if (cacheKey == null) {
                return false;
            }
            return cacheKey.equals(key);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            icon.setImageBitmap(bitmap);
        }
    }
}
