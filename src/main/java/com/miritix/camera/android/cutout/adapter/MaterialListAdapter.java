/*
 * Shows cutout templates in a grid of square, rounded cover images sized from the screen width.
 * setItems supplies the list together with a cutout type. A tap on a cover logs an analytics event
 * and opens CutoutCompoundActivity for a result. That launch passes the template's resource path,
 * name, list position and the stored cutout type.
 */
package com.miritix.camera.android.cutout.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.cutout.ui.CutoutCompoundActivity;
import com.miritix.camera.android.database.cutout.CutoutTemplate;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class MaterialListAdapter extends RecyclerView.Adapter{

    private Activity activity;
    List<CutoutTemplate> items;
    /**
     * Side length of each square cell in pixels, fixed at construction. Example: a 1080 px screen
     * with a 39 px gap gives (1080 - 117) / 2 = 481.5, cast down to 481.
     */
    private final int itemSize;
    private static final int gridSpacing = DensityUtil.dpToPx(CameraApp.getApplication(), 13.0F);
    /**
     * Forwarded unchanged to the launched activity; it is set together with the list so a tap
     * always reports the type of the list shown.
     */
    private int cutoutType;

    class MaterialViewHolder extends RecyclerView.ViewHolder {
        ImageView coverImage;
        public MaterialViewHolder(View itemView) {
            super(itemView);
            coverImage = itemView.findViewById(R.id.cutout_cover_img);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        bindView((MaterialViewHolder)holder, position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public MaterialListAdapter(Activity activity) {
        this.activity = activity;
        // Two columns separated by three gaps across the screen width
        this.itemSize = (int)( (ScreenUtil.screenWidth -  3 * gridSpacing) * 1f / 2 );
    }

    public void setItems(List<CutoutTemplate> items, int cutoutType) {
        this.items = items;
        this.cutoutType = cutoutType;
        notifyDataSetChanged();
    }

    @NonNull
    public MaterialViewHolder inflateViewHolder( @NonNull ViewGroup parent, int viewType) {
        View layout = LayoutInflater.from(activity).
                inflate(R.layout.cutout_material_list_item_layout, parent, false);
        return new MaterialViewHolder(layout);
    }

    public void bindView(@NonNull MaterialViewHolder holder,final int position) {
        final CutoutTemplate template = items.get(position);
        // The square size is applied before the null check, so even a null entry keeps its grid
        // cell. The cast requires the cover image's parent in the item layout to be a
        // RelativeLayout.
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.coverImage.getLayoutParams();
        lp.width = itemSize;
        lp.height = itemSize;
        holder.coverImage.setLayoutParams(lp);
        if (template != null) {
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    TalkingDataTracker.onEventWithLabel(activity, "CutoutTabCli", template.getName());
                    // The result comes back to the calling activity with request code 10002, so
                    // its result handler must match that code.
                    CutoutCompoundActivity.startCutoutForResultActivity(activity,
                            template.getResourcePath(), template.getName(), position, cutoutType, 10002);
                }
            });
            // override makes Glide decode at the cell size; the placeholder drawable is shown
            // until the cover loads or if it fails.
            RequestOptions options = RequestOptions
                    .bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12.0F)))
                    .placeholder(R.drawable.store_default)
                    .override(itemSize, itemSize);
            Glide.with(activity).load(template.getCoverPath()).apply(options).into(holder.coverImage);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0: items.size();
    }
}
