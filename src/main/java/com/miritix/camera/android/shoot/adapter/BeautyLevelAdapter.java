/*
 * Shows a fixed row of six beauty level buttons: position 0 has a clear icon and no label, and
 * positions 1 to 5 show their number. The selected level gets a red circle and the rest a gray
 * one. A click reports the level to OnLevelClickListener and moves the highlight, while
 * setSelectedLevel moves it from outside without a callback.
 */
package com.miritix.camera.android.shoot.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.R;

public class BeautyLevelAdapter extends RecyclerView.Adapter {
    private OnLevelClickListener onLevelClickListener;
    /**
     * Position of the highlighted item, from 0 to 5; it starts at 0, the clear item.
     */
    private int selectedLevel = 0;
    private Context context;

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return createLevelViewHolder(viewGroup, i);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        bindLevel((BeautyLevelViewHolder) viewHolder, i);
    }

    public BeautyLevelAdapter(Context context) {
        this.context = context;
    }

    @NonNull
    public BeautyLevelViewHolder createLevelViewHolder(@NonNull ViewGroup viewGroup, int i) {
        View beauty_level_item_background = LayoutInflater.from(context).inflate(R.layout.beauty_level_item_background, viewGroup, false);
        return new BeautyLevelViewHolder(beauty_level_item_background);
    }

    public void bindLevel(@NonNull BeautyLevelViewHolder beautyLevelViewHolder, int i) {
        // Kept in a local so each click listener reports the position it was bound at.
        int currentPosition=i;
        if (i==0){
            beautyLevelViewHolder.icon.setImageResource(R.mipmap.paster_clear_icon);
            beautyLevelViewHolder.label.setText("");
        }else {
            beautyLevelViewHolder.icon.setImageResource(0);
            beautyLevelViewHolder.label.setText(String.valueOf(i));
        }
        beautyLevelViewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a listener set, clicks neither report a level nor change the selection.
                if (onLevelClickListener != null) {
                    onLevelClickListener.onLevelClick(currentPosition);
                    selectedLevel = currentPosition;
                    // Rebinding every item redraws both the old and the new highlight.
                    notifyDataSetChanged();
                }
            }
        });
        if (selectedLevel == currentPosition) {
            beautyLevelViewHolder.layout.setBackgroundResource(R.drawable.red_circle_background);
        } else {
            beautyLevelViewHolder.layout.setBackgroundResource(R.drawable.gray_circle_background);
        }


    }

    @Override
    public int getItemCount() {
        // Fixed count covering levels 0 to 5.
        return 6;
    }
    class BeautyLevelViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;
        ConstraintLayout layout;
        public BeautyLevelViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.level_iv);
            this.label = (TextView) view.findViewById(R.id.level_tv);
            this.layout = (ConstraintLayout) view.findViewById(R.id.level_layout);
        }
    }

    public void setOnLevelClickListener(OnLevelClickListener listener) {
        this.onLevelClickListener = listener;
    }

    /**
     * Does not call the listener; values outside 0 to 5 leave no item highlighted.
     */
    public void setSelectedLevel(int level) {
        this.selectedLevel = level;
        notifyDataSetChanged();
    }
    public interface OnLevelClickListener {

        void onLevelClick(int level);
    }

}
