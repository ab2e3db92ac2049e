/*
 * Shows a horizontal list of art filters, each with a rounded thumbnail, a name and a selection
 * marker, and tells an ArtFilterListener which filter the user picked. Thumbnails and names come
 * from two parallel arrays indexed by adapter position. Positions 0 and 1 are free; a tap on any
 * later position by a non-VIP user only reports a pending choice and opens the subscription
 * screen. A successful tap updates selectedPosition and previousPosition, rebinds the old item so
 * it drops back down, and lifts the tapped item by iconOffset.
 */
package com.miritix.camera.android.artfilter.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.artfilter.ArtFilterListener;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.vip.manager.VipManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

public class ArtFilterAdapter extends RecyclerView.Adapter {

    /**
     * Used to inflate rows, for Glide requests, to start the subscription activity and to show
     * toasts.
     */
    private Context context;

    /**
     * 滤镜列表
     */
    private int[]   iconResIds  = new int[]{
            R.drawable.artfilter_oil,
            R.drawable.artfilter_cartoon,
            R.drawable.artfilter_wave,
            R.drawable.artfilter_watercolor,
            R.drawable.artfilter_paint1,
            R.drawable.artfilter_paint2,
            R.drawable.artfilter_comics,
            R.drawable.artfilter_pop1,
            R.drawable.artfilter_pop2,
            R.drawable.artfilter_retro,
            R.drawable.artfilter_grain,
            R.drawable.artfilter_gold,
            R.drawable.artfilter_coal,
            R.drawable.artfilter_scribble,
            R.drawable.artfilter_sketch,
    };


    /**
     * 滤镜列表ic对应的滤镜名称
     */
    private String[]   filterNames  = new String[]{
            "Oil",
            "Cartoon",
            "Wave",
            "Watercolor",
            "Paint 1",
            "Paint 2",
            "Comics",
            "POP1 ",
            "POP2",
            "Retro",
            "Grain",
            "Gold",
            "Coal",
            "Scribble",
            "Sketch",
    };
    //偏移量
    private final int iconOffset = DensityUtil.dpToPx(CameraApp.getApplication(), 17.0F);
    //滤镜回调
    private ArtFilterListener listener;
    /**
     * Starts at 0, so the first filter shows as selected before any tap; only a successful tap or
     * setSelectedPosition changes it, never a locked tap.
     */
    private int                       selectedPosition = 0;
    /**
     * Remembers the item selected before the latest change, so that exact item can be rebound and
     * slide back to its resting place.
     */
    private int previousPosition = 0;

    public ArtFilterAdapter(Context context, ArtFilterListener listener ) {
        this.context=context;
        this.listener=listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself; parent only supplies
        // layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_artfilter_list, parent, false);
        return new ItemViewHolder(view);
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;

        // Both arrays are read with the same position, so they must keep the same length and
        // order; getItemCount counts only iconResIds.
        final int    iconResId = iconResIds[position];
        String name = filterNames[position];

        //前两个不需要蒙版
        viewHolder.maskView.setVisibility(position>1?View.VISIBLE:View.GONE);

        viewHolder.nameView.setText(name);

        // The resource is set directly first, and Glide then replaces it with a rounded-corner
        // copy, showing the placeholder while it loads.
        viewHolder.iconView.setImageResource(iconResId);

        //设置圆角
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 5.0F)))
                                               .placeholder(R.drawable.cornor_5dp_bg);

        Glide.with(context)
             .load(iconResId)
             .apply(options)
             .into(viewHolder.iconView);


        // The handler captures the position of this bind; each rebind installs a new handler with
        // the current position.
        viewHolder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //一样的不记录
                if (position == selectedPosition) {
                    return;
                }
                //非免费滤镜且非会员，跳转订阅
                boolean needSubscribe = position > 1 && !VipManager.isVip();
                // Example: a non-VIP user tapping position 2 gets the pending callback, the
                // subscription screen and a toast, while selectedPosition stays unchanged; tapping
                // position 1 skips this branch.
                if (needSubscribe) {
                    if (listener != null) {
                        listener.onPendingFilterSelected(position);
                    }
                    SubscribeActivity.startActivity(context, 15);
                    Toast.makeText(context, R.string.time_machine_save_tip, Toast.LENGTH_SHORT).show();
                    return;
                }

                // previousPosition must be saved before selectedPosition is overwritten;
                // notifyItemChanged then rebinds the old item, which no longer matches
                // selectedPosition, so its name returns and it animates back to 0.
                previousPosition = selectedPosition;
                selectedPosition = position;
                notifyItemChanged(previousPosition);


                //显示选中标识，隐藏名称
                viewHolder.selectIconView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setVisibility(View.GONE);

                // The tapped row is changed directly instead of through a rebind, so its lift
                // plays at once; a later rebind keeps it lifted through the setTranslationY branch
                // below.
                viewHolder.contentLayout.animate()
                      .translationY(-iconOffset)
                      .setDuration(300)
                      .start();


                // Called only after the selection state is updated, so the listener sees the
                // adapter already pointing at the new filter.
                if (listener != null) {
                    listener.onFilterSelected(position);
                }
            }
        });

        viewHolder.selectIconView.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);


        viewHolder.nameView.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);

        //展示效果
        if (selectedPosition == position) {
            // The selected row is placed at once without animating, so rebinding it, for example
            // after scrolling back, doesn't replay the lift.
            viewHolder.contentLayout.setTranslationY(-iconOffset);
        } else {
            // Every other row animates to 0 over 300 ms; rows already at 0 show no movement, while
            // the previously selected row slides down.
            viewHolder.contentLayout.animate()
                  .translationY(0)
                  .setDuration(300)
                  .start();
        }

    }


    @Override
    public int getItemCount() {
        // With the fifteen drawables listed, this returns 15.
        return iconResIds != null ? iconResIds.length : 0;
    }

    /**
     * Rebinds every row via notifyDataSetChanged and neither checks VIP status nor calls the
     * listener; the value is not range-checked, so it must be a valid position for the highlight
     * to appear.
     */
    public void setSelectedPosition(int selectedPosition) {
        this.previousPosition = this.selectedPosition;
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    /**
     * Looks up each row's views once at creation so binding doesn't search the hierarchy again.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView        iconView;//封面/缩略图
        private TextView         nameView;//名称
        private ImageView        selectIconView;//选中标识
        private RelativeLayout   rootView;//item根布局
        private LinearLayout     contentLayout;//主内容
        private View             maskView;

        /**
         * 构造器，初始化
         */
        public ItemViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.artfilter_icon);
            nameView = (TextView) itemView.findViewById(R.id.artfilter_name);
            selectIconView = (ImageView) itemView.findViewById(R.id.artfilter_select_icon);
            rootView = (RelativeLayout) itemView.findViewById(R.id.artfilter_item_root_layout);
            contentLayout = (LinearLayout) itemView.findViewById(R.id.content_layout);
            maskView=itemView.findViewById(R.id.pro_mask);
        }
    }
}
