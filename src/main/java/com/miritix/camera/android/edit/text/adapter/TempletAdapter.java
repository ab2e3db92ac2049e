/*
 * Shows text templates in a RecyclerView list, lifting the selected item upward and showing a
 * download overlay with a progress ring for templates not yet downloaded. The adapter keeps the
 * selected index, while the outer field selectedHolder points at the holder currently raised;
 * select() sets it, either during binding or on a click. Each holder keeps one download callback
 * that bind() re-registers for the bound template, so DownloadManager progress drives the overlay
 * of whichever item the holder shows. Logos load asynchronously through the StickerDecoder, with
 * the holder itself as the bitmap callback. setItems() and setDecoder() must be called before
 * items are bound.
 */
package com.miritix.camera.android.edit.text.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.database.text.TempletBean;
import com.miritix.camera.android.download.DownloadCallback;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.templet.model.TempletStyle;
import com.miritix.camera.android.edit.photo.BitmapCallback;
import com.miritix.camera.android.edit.sticker.decode.StickerDecoder;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.ui.RoundRectImageView;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.List;

public class TempletAdapter extends RecyclerView.Adapter {

    private StickerDecoder decoder;
    private Context context;
    private List<TempletBean> items;
    private View.OnClickListener clickListener;


    /**
     * Index of the raised item. It starts at 0, so the first template is selected until the index
     * changes.
     */
    private int selectedPosition;

    /**
     * Holder currently raised, assigned inside select(). A click lowers this holder before raising
     * its own.
     */
    private TempletViewHolder selectedHolder;


    public TempletAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        this.clickListener = clickListener;
        this.selectedPosition = 0;
    }

    public void setItems(List<TempletBean> items) {
        this.items = items;
    }

    public void setDecoder(StickerDecoder decoder) {
        this.decoder = decoder;
    }

    /**
     * Notifies both the old and the new index so each rebinds without animation. For example,
     * moving from 2 to 5 rebinds item 2 with deselect(false) and item 5 with select(false).
     */
    public void selectPosition(int position) {
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    /**
     * Changes the index without notifying, for the click path, which animates the two holders
     * itself instead of waiting for a rebind.
     */
    public void setSelectedPositionSilently(int position) {
        selectedPosition = position;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TempletViewHolder(LayoutInflater.from(context).inflate(R.layout.templet_item, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TempletViewHolder templetViewHolder = (TempletViewHolder) holder;
        TempletBean templetBean = items.get(position);
        templetViewHolder.bind(decoder, templetBean, clickListener, position);
        // Bound items jump straight to their offset without animation, so a recycled view shows
        // the right position at once.
        if (selectedPosition == position) {
            templetViewHolder.select(false);
        } else {
            templetViewHolder.deselect(false);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public class TempletViewHolder extends RecyclerView.ViewHolder implements BitmapCallback {

        ImageView downloadButton;
        ProgressCircleView progressView;
        RoundRectImageView logo;
        View downloadLayout;

        DownloadCallback downloadCallback;

        String boundKey;
        Context context;

        View.OnClickListener itemClickListener;
        int position;


        public TempletViewHolder(@NonNull View itemView) {
            super(itemView);
            downloadLayout = itemView.findViewById(R.id.download_layout);
            logo = (RoundRectImageView) itemView.findViewById(R.id.templet_logo);
            downloadButton = (ImageView) itemView.findViewById(R.id.download_button);
            progressView = (ProgressCircleView) itemView.findViewById(R.id.download_progress);
            context = logo.getContext();

            // Reads the template from the tag that bind() sets. No callback is passed because the
            // holder's registered downloadCallback reports progress, and the overlay switches to
            // the ring before the first progress event.
            downloadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TempletBean templet = (TempletBean) v.getTag();
                    DownloadManager.getInstance().startTempletDownload(templet, null);
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    downloadLayout.setVisibility(View.VISIBLE);
                }
            });

            // 父容器监听
            itemView.setOnClickListener(view -> {
                if (itemClickListener != null) {
                    itemClickListener.onClick(view);
                }
                selectedHolder.deselect(true);
                setSelectedPositionSilently(position);
                selectedHolder = TempletViewHolder.this;
                selectedHolder.select(true);
            });

            // Created once per holder and reused across binds, so removeListener in bind() can
            // find the earlier registration.
            downloadCallback = createDownloadCallback();
        }

        /**
         * Raises the item by the selected displacement dimension, since a negative Y moves it up.
         * It animates over 300 ms on clicks or jumps at once when binding, and either way becomes
         * selectedHolder.
         */
        public void select(boolean enableAnim) {
            selectedHolder = this;
            if (enableAnim) {
                itemView.animate().
                        translationY(-context.getResources().getDimension(R.dimen.edit_text_templet_selected_displacement)).
                        setDuration(300);
            } else {
                itemView.setTranslationY(-context.getResources().getDimension(R.dimen.edit_text_templet_selected_displacement));
            }
        }

        /**
         * Returns the item to zero translation; selectedHolder is left unchanged.
         */
        public void deselect(boolean enableAnim) {
            if (enableAnim) {
                itemView.animate().
                        translationY(0).
                        setDuration(300);
            } else {
                itemView.setTranslationY(0);
            }
        }

        /**
         * Stores the position for the click handler. boundKey lets isCacheKeyMatch() reject a logo
         * bitmap that arrives after the holder has been rebound to another item.
         */
        public void bind(StickerDecoder decoder, TempletBean templet, View.OnClickListener clickListener, int position) {
            this.position = position;
            TempletStyle style = templet.getStyle();
            boundKey = decoder.buildKey(style.getLogoPath(), style.getPackageName());
            itemView.setTag(templet);
            downloadButton.setTag(templet);
            this.itemClickListener = clickListener;

            // Downloaded templates hide the whole overlay; others show the button, with the ring
            // hidden until progress arrives.
            if (templet.isDownloaded()) {
                downloadButton.setVisibility(View.GONE);
                progressView.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.GONE);
            } else {
                downloadButton.setVisibility(View.VISIBLE);
                progressView.setVisibility(View.GONE);
                downloadLayout.setVisibility(View.VISIBLE);
            }

            // The holder is the BitmapCallback, so the decoded logo arrives in onBitmapLoaded.
            decoder.loadAsyncOriginal(this, style.getLogoPath(), style.getPackageName(), style.getLogoType());
            // The same callback instance is removed, then registered for this item's download,
            // so it follows the item now bound.
            DownloadManager.getInstance().removeListener(downloadCallback);
            DownloadManager.getInstance().addListener(templet.getType(), templet.getDownloadUrl(), templet.getPackageName(), downloadCallback);
        }


        /**
         * The view's context is cast to Activity, so holders must be inflated from an Activity
         * context.
         */
        private DownloadCallback createDownloadCallback() {
            return new DownloadCallbackAdapter((Activity) context) {

                @Override
                public void onProgress(BaseDownloadTask task, int progress) {
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    progressView.setProgress(progress);
                    downloadLayout.setVisibility(View.VISIBLE);
                }

                @Override
                public void onComplete(BaseDownloadTask task) {
                    downloadButton.setVisibility(View.GONE);
                    progressView.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.GONE);
                }

                @Override
                public void onError(BaseDownloadTask task, Throwable e) {
                    downloadButton.setVisibility(View.VISIBLE);
                    progressView.setProgress(0);
                    progressView.setVisibility(View.GONE);
                    downloadLayout.setVisibility(View.VISIBLE);

                }
            };
        }

        @Override
        public boolean isCacheKeyMatch(String tag) {
            if (boundKey == null) {
                return false;
            }
            return boundKey.equals(tag);
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            logo.setImageBitmap(bitmap);
        }
    }

}
