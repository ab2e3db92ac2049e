/*
 * Shows cutout templates as a horizontal-style list of rounded thumbnails with a name, a VIP or
 * PRO badge and a selected state. The selected state is the shared field selectedPosition, which a
 * tap or setSelectedPosition changes and bindView reads. A tap records the old and new positions
 * and rebinds the old row. It also lifts the tapped row and then hands the template to the
 * CutoutItemSelector. The "pure" template is drawn as a solid-colour swatch instead of its cover
 * image.
 */
package com.miritix.camera.android.cutout.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.cutout.ui.CutoutCompoundActivity;
import com.miritix.camera.android.database.cutout.CutoutTemplate;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter {

    private Activity activity;
    CutoutCompoundActivity.CutoutItemSelector listener;
    /**
     * Pixel distance the selected row is lifted upward: 5 dp converted for the current screen
     * density.
     */
    private final int itemOffset = DensityUtil.dpToPx(CameraApp.getApplication(), 5.0F);
    /**
     * -1 means nothing is selected; no adapter position equals -1, so in that state bindView shows
     * no row as selected.
     */
    private int selectedPosition = -1;
    /**
     * Holds the selection before the latest change, so the click handler can rebind the row that
     * must drop its lift and select icon.
     */
    private int previousPosition = -1;
    /**
     * Only the value 0 changes behaviour: in mode 0, tapping position 0 passes true to the
     * selector.
     */
    private int mode;
    /**
     * Null until setItems is called; getItemCount reports 0 in that case, so no rows are bound.
     */
    List<CutoutTemplate> items;
    class FilterViewHolder extends RecyclerView.ViewHolder {
        private ImageView filterIcon, proMask, vipMask, selectIcon, downloadIcon;
        private TextView filterName;
        private LinearLayout contentLayout;
        private RelativeLayout downloadLayout;
        private ProgressCircleView downloadProgress;
        public FilterViewHolder(View itemView) {
            super(itemView);
            filterIcon = itemView.findViewById(R.id.filter_icon);
            proMask = itemView.findViewById(R.id.pro_mask);
            vipMask = itemView.findViewById(R.id.vip_mask);
            filterName = itemView.findViewById(R.id.filter_name);
            selectIcon = itemView.findViewById(R.id.filter_select_icon);
            contentLayout = itemView.findViewById(R.id.content_layout);
            downloadLayout = itemView.findViewById(R.id.filter_download_layout);
            downloadIcon = itemView.findViewById(R.id.filter_download_icon);
            downloadProgress = itemView.findViewById(R.id.download_progress);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindView((FilterViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent,viewType);
    }

    public FilterListAdapter(Activity activity, int mode, CutoutCompoundActivity.CutoutItemSelector listener) {
        this.activity = activity;
        this.listener = listener;
        this.mode = mode;
    }

    public void setItems(List<CutoutTemplate> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Selection set from outside the adapter; every row is redrawn rather than just the old and
     * new ones.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.previousPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    @NonNull
    public FilterViewHolder inflateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(activity).
                inflate(R.layout.adapter_new_filter_list, parent, false);
        return new FilterViewHolder(layout);
    }

    public void bindView( @NonNull final FilterViewHolder holder, final int position) {
        // A null entry skips all binding, so a recycled holder keeps whatever it showed for its
        // previous item.
        final CutoutTemplate item = items.get(position);
        if (item != null) {
            updateBadges(item, holder);
            holder.filterName.setText(item.getName());
            // The listener captures the position from bind time; any rebind replaces it with a
            // fresh listener.
            holder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    previousPosition = selectedPosition;
                    selectedPosition = position;
                    // Only the old row is rebound; the tapped row is updated in place so its lift
                    // animates instead of jumping.
                    notifyItemChanged(previousPosition);
                    holder.selectIcon.setVisibility(View.VISIBLE);
                    holder.filterName.setVisibility(View.GONE);
                    holder.contentLayout.animate().translationY(-itemOffset).setDuration(150).start();

                    // Example: mode 0 and the first item give selectItem(..., true, ...); any
                    // other mode or position gives false.
                    if (mode == 0 && position == 0) {
                        listener.selectItem(item, position, true, FilterListAdapter.this);
                    } else {
                        listener.selectItem(item, position, false, FilterListAdapter.this);
                    }
                }
            });

            // Corner radius of 5 dp, the same value as itemOffset, converted to pixels for Glide's
            // RoundedCorners.
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 5.0F)));
            // Compared by name, so any template literally named "pure" gets the colour swatch,
            // whatever its cover path.
            if ("pure".equals(item.getName())) {
                // Plain-colour swatch instead of a cover image
                Bitmap pureColorBitmap = Bitmap.createBitmap(640, 640, Bitmap.Config.ARGB_8888);
                pureColorBitmap.eraseColor(Color.parseColor("#ffbf00"));
                Glide.with(activity).load(pureColorBitmap).apply(options).into(holder.filterIcon);
            } else {
                Glide.with(activity).load(item.getCoverPath()).apply(options).into(holder.filterIcon);
            }

            holder.filterName.setVisibility((position == selectedPosition)? View.GONE: View.VISIBLE);
            holder.selectIcon.setVisibility((position == selectedPosition)? View.VISIBLE: View.GONE);

            // The selected row is snapped to the lifted offset with no animation. The others
            // animate back to 0 over 150 ms, which shows no movement on a row already at 0.
            if (selectedPosition == position) {
                holder.contentLayout.setTranslationY(-itemOffset);
                Logger.debug("TAG", "-------setTranslationY----------:" + selectedPosition);
            } else {
                holder.contentLayout.animate().translationY(0).setDuration(150).start();
            }
        }
    }

    /**
     * VIP takes precedence: a template that is both VIP and PRO shows only the VIP badge, and
     * neither flag hides both.
     */
    private void updateBadges(CutoutTemplate item, FilterViewHolder holder) {
        if (item.isVip()) {
            holder.vipMask.setVisibility(View.VISIBLE);
            holder.proMask.setVisibility(View.GONE);
        } else if (item.isPro()) {
            holder.vipMask.setVisibility(View.GONE);
            holder.proMask.setVisibility(View.VISIBLE);
        } else {
            holder.vipMask.setVisibility(View.GONE);
            holder.proMask.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0: items.size();
    }
}
