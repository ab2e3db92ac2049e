/*
 * Holds a group header row, finding its name text view once in the constructor and setting that
 * view to the group's name on each bind.
 */
package com.miritix.camera.android.gallery.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.gallery.model.AlbumGroup;

/**
 * 组视图 ViewHolder
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {

    private final TextView groupName;

    public GroupViewHolder(@NonNull View itemView) {
        super(itemView);

        groupName = itemView.findViewById(R.id.tv_group_name);
    }

    public void bind(Context context, int position, AlbumGroup group, boolean isEditMode){
        groupName.setText(group.getName());
    }
}
