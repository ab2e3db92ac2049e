/*
 * Feeds the sticker strip. Position 0 is the "no sticker" cell (view type 0), and positions 1 to n
 * show stickerItems entries 0 to n-1. One selectedPosition is highlighted, and setSelectedPosition
 * redraws both the old and the new cell. Every cell shares one click listener, and its tag
 * identifies the cell: null for the no-sticker cell, the StickerItem otherwise. Icons load
 * asynchronously through StickerDecoder with the holder as callback, so setDecoder must be called
 * before sticker cells are bound.
 */
package com.miritix.camera.android.edit.body.sticker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.edit.body.sticker.model.StickerItem;
import com.miritix.camera.android.edit.photo.BitmapCallback;
import com.miritix.camera.android.edit.sticker.decode.StickerDecoder;
import com.miritix.camera.android.ui.RoundRectImageView;

import java.util.List;

public class StickerAdapter extends RecyclerView.Adapter {
    private final Context context;
    private List<StickerItem> stickerItems;
    private StickerDecoder stickerDecoder;
    private View.OnClickListener clickListener;

    /**
     * Starts at 0, so the no-sticker cell is highlighted until a sticker is chosen.
     */
    private int selectedPosition = 0;


    public StickerAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // Both layouts are inflated without a parent.
            View view = LayoutInflater.from(context).inflate(R.layout.body_sticker_no_item, null);
            return new NoItemHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.body_sticker_item, null);
            return new StickerItemHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StickerItemHolder) {
            StickerItemHolder itemHolder = (StickerItemHolder) holder;
            if (selectedPosition == position) {
                itemHolder.showSelected();
            } else {
                itemHolder.hideSelected();
            }
            // The index is offset by one because the no-sticker cell occupies position 0.
            StickerItem item = stickerItems.get(position - 1);
            // The key is set before loadAsync so isCacheKeyMatch refers to this item when the icon
            // arrives.
            itemHolder.bind(item);
            itemHolder.itemView.setTag(item);

            stickerDecoder.loadAsync(itemHolder, item.getIconName(), item.getPackageName(), item.getResources());
        } else {
            NoItemHolder noHolder = (NoItemHolder) holder;
            if (selectedPosition == position) {
                noHolder.showSelectedBackground();
            } else {
                noHolder.showUnselectedBackground();
            }
            noHolder.itemView.setTag(null);
        }

        // All cells share this one listener, and the tags set above tell the cells apart.
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        // The count always includes the no-sticker cell, so it is 1 before setItems and 4 for
        // three items.
        if (stickerItems == null) {
            return 1;
        } else {
            return 1 + stickerItems.size();
        }
    }

    public void setDecoder(StickerDecoder decoder) {
        stickerDecoder = decoder;
    }

    public void setItems(List<StickerItem> items) {
        stickerItems = items;
    }

    public void setSelectedPosition(int index) {
        // Notifying the old position before the new one makes the old highlight clear. Example:
        // moving from 0 to 3 redraws cells 0 and 3; the same index is simply redrawn twice.
        notifyItemChanged(selectedPosition);
        selectedPosition = index;
        notifyItemChanged(selectedPosition);
    }

    public void selectItem(StickerItem item) {
        // indexOf matches by equals. An item that is not in the list gives -1, which becomes
        // position 0.
        setSelectedPosition(stickerItems.indexOf(item) + 1);
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? 0 : 1;
    }

    class StickerItemHolder extends RecyclerView.ViewHolder implements BitmapCallback {
        RoundRectImageView iconView;
        ImageView selectIcon;
        /**
         * Holds the decoder key for the item currently bound here, and isCacheKeyMatch compares
         * incoming keys against it.
         */
        String stickerKey;

        public StickerItemHolder(@NonNull View itemView) {
            super(itemView);
            iconView = (RoundRectImageView) itemView.findViewById(R.id.sticker_icon);
            selectIcon = (ImageView) itemView.findViewById(R.id.sticker_select_icon);
        }

        public void showSelected() {
            selectIcon.setVisibility(View.VISIBLE);
        }

        public void hideSelected() {
            selectIcon.setVisibility(View.GONE);
        }

        public void bind(StickerItem item) {
            stickerKey = stickerDecoder.buildKey(item.getIconName(), item.getPackageName());
        }

        @Override
        public boolean isCacheKeyMatch(String key) {
            return stickerKey.equals(key);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            iconView.setImageBitmap(bitmap);
        }
    }


    class NoItemHolder extends RecyclerView.ViewHolder {
        ImageView originalImage;

        public NoItemHolder(@NonNull View itemView) {
            super(itemView);
            originalImage = (ImageView) itemView.findViewById(R.id.original_image);
        }

        public void showSelectedBackground() {
            // Selection is shown only by swapping the background drawable of the original-image
            // view.
            originalImage.setBackgroundResource(R.drawable.filter_item_select_original_cornor_bg);
        }

        public void showUnselectedBackground() {
            originalImage.setBackgroundResource(R.drawable.filter_item_no_select_original_cornor_bg);
        }
    }
}
