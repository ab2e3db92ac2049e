/*
 * A horizontal picker of five fixed items, built from parallel arrays of icon resources and
 * labels, with exactly one item selected at a time. The selection starts at position 2. A selected
 * item shows its select icon, hides its label, and has its content shifted up by 17dp. Clicking
 * another item updates the selection and rebinds the old item through notifyItemChanged, which
 * slides that item back down. It then animates the clicked holder directly and reports the new
 * position to the TimeMachineListener.
 */
package com.miritix.camera.android.TimeMachine.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.TimeMachine.TimeMachineListener;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class TimeMachineAdapter extends RecyclerView.Adapter {
    /**
     * The 17dp offset is converted to pixels once, when the adapter is built, and is reused for
     * every upward shift of the selected item.
     */
    private final int translationOffset = DensityUtil.dpToPx(CameraApp.getApplication(), 17.0F);

    /**
     * iconResIds and labels are read at the same adapter position, so both arrays must keep the
     * same length and order; getItemCount counts only iconResIds.
     */
    private int[] iconResIds = {R.drawable.model_50,
            R.drawable.model_60,
            R.drawable.model_70,
            R.drawable.model_80,
            R.drawable.model_90};

    private String labels [] = {"50", "60", "70", "80", "90"};

    private Context context ;


    /**
     * Position 2 is preselected before any click, and the listener is not told of this initial
     * choice.
     */
    private int selectedPosition = 2;
    private final TimeMachineListener listener;
    /**
     * Stays -1 until the first click; only the click handler writes it.
     */
    private int previousPosition = -1;

    public TimeMachineAdapter(Context context, TimeMachineListener listener) {
        this.context = context;
        this.listener = listener;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_timemachine_list,parent,false);
        return new ItemViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position){
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        int iconResId = iconResIds[position];
        String name = labels[position];

        itemHolder.nameText.setText(name);
        itemHolder.icon.setImageResource(iconResId);

        // Glide replaces the plain resource set just above with a version that has 5dp rounded
        // corners, and shows the placeholder until the load is done.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 5.0F)))
                .placeholder(R.drawable.cornor_5dp_bg);
        Glide.with(context).load(iconResId).apply(options).into(itemHolder.icon);
        // The captured position is the one from bind time. Clicking the item that is already
        // selected returns early, so the listener fires only when the selection changes.
        itemHolder.rootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(position == selectedPosition?true:false){
                    return;
                }
                previousPosition = selectedPosition;

                selectedPosition = position;
                // Rebinding the old position runs the else branch below for it: the label shows
                // again, the select icon hides, and the content animates back to a translation of
                // 0.
                notifyItemChanged(previousPosition);

                // The clicked holder is updated and animated in place rather than rebound, so the
                // move up is visible as a 300ms animation.
                itemHolder.selectIcon.setVisibility(View.VISIBLE);
                itemHolder.nameText.setVisibility(View.GONE);
                itemHolder.contentLayout.animate().translationY(-translationOffset).setDuration(300).start();

                if(listener != null){
                    listener.onItemSelected(position);
                }
            }
        });

        // Visibility is set on every bind because holders are recycled between positions.
        itemHolder.selectIcon.setVisibility(position == selectedPosition ? View.VISIBLE : View.GONE);
        itemHolder.nameText.setVisibility(position == selectedPosition ? View.GONE : View.VISIBLE);

        // The selected item gets its offset at once, with no animation, so it appears already
        // raised when rebound or scrolled back into view. Other items animate to 0, which causes
        // no visible motion if they are already there.
        if(selectedPosition == position){
            itemHolder.contentLayout.setTranslationY(-translationOffset);
        }else{
            itemHolder.contentLayout.animate().translationY(0).setDuration(300).start();
        }
    }

    @Override
    public int getItemCount() {
        return iconResIds == null?0:iconResIds.length;
    }

    /**
     * Returns the internal array itself, so a caller that changes an entry also changes the label
     * shown at the next bind.
     */
    public String[] getLabels(){
        return labels;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder{
        private ImageView icon;
        private TextView nameText;
        private ImageView selectIcon;
        private RelativeLayout rootLayout;
        private LinearLayout contentLayout;
        public ItemViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.timemachine_icon);
            nameText = itemView.findViewById(R.id.timemachine_name);
            selectIcon = itemView.findViewById(R.id.timemachine_select_icon);
            rootLayout = itemView.findViewById(R.id.timemachine_item_root_layout);
            contentLayout = itemView.findViewById(R.id.content_layout);
        }
    }
}
