/*
 * Supplies the cells of one sticker page's grid. Each position is read from the StickerPage given
 * to setProvider, and the cell gets a cache key and a click tag. Its bitmap is then requested from
 * the shared StickerDecoder, which reports back through the holder's BitmapCallback methods. Both
 * setters must run before the grid binds, because onBindViewHolder reads the provider and the
 * decoder directly.
 */
package com.miritix.camera.android.edit.sticker.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.edit.photo.BitmapCallback;
import com.miritix.camera.android.edit.plugin.info.PluginInfo;
import com.miritix.camera.android.edit.plugin.info.StickerPage;
import com.miritix.camera.android.edit.sticker.decode.StickerDecoder;

public class StickerGridAdapter extends RecyclerView.Adapter {

    private StickerPage provider;
    private StickerDecoder decoder;
    private Context context;
    private View.OnClickListener clickListener;

    public StickerGridAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
    }

    public void setProvider(StickerPage provider) {
        this.provider = provider;
    }

    public void setDecoder(StickerDecoder decoder) {
        this.decoder = decoder;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.sticker_item, null);
        return new StickerGridHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StickerGridHolder gridHolder = (StickerGridHolder) holder;
        // All three values come from the same position, so the key, the tag and the load request
        // all describe one sticker.
        String pluginPackage = provider.getPackageName(position);
        String sticker = provider.getStickerName(position);
        Resources resources = provider.getResources(position);
        // The key is set before loadAsync, so the holder already reports the new sticker's key by
        // the time a load for it can finish. The arguments reach buildKey as package then sticker
        // name, the same order StickerTabAdapter uses.
        gridHolder.bind(pluginPackage, sticker);
        // The tag carries package, sticker name and resources, because the shared click listener
        // receives only the clicked view.
        gridHolder.icon.setTag(new PluginInfo(pluginPackage, sticker, resources));
        gridHolder.icon.setOnClickListener(clickListener);
        decoder.loadAsync(gridHolder, pluginPackage, sticker, resources);
    }

    @Override
    public int getItemCount() {
        if (provider == null) {
            return 0;
        }
        return provider.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so it follows the page order rather than the sticker
        // shown there.
        return position;
    }

    public class StickerGridHolder extends RecyclerView.ViewHolder implements BitmapCallback {

        ImageView icon;
        String cacheKey;

        public StickerGridHolder(@NonNull View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }

        public void bind(String sticker, String pluginPackage) {
            cacheKey = decoder.buildKey(sticker, pluginPackage);
        }

        /**
         * A recycled holder can receive a result meant for its earlier sticker. Comparing against
         * the current key tells whether a result belongs to the sticker now shown, and a holder
         * never bound matches nothing.
         */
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
