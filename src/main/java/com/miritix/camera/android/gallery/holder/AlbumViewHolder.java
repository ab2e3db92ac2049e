/*
 * Binds one album tile. The cover is loaded through Glide with a tenth-size thumbnail first, and
 * the label joins the name and count, so "Camera" with count 12 shows "Camera(12)". The check icon
 * is shown only in edit mode.
 */
package com.miritix.camera.android.gallery.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.gallery.model.Album;
import com.bumptech.glide.Glide;

/**
 * 相册 ViewHolder
 */
public class AlbumViewHolder extends RecyclerView.ViewHolder {

    private final ImageView albumCover;
    private final TextView albumName;
    private final ImageView checkIcon;

    public AlbumViewHolder(@NonNull View itemView) {
        super(itemView);

        albumCover = itemView.findViewById(R.id.iv_gall);
        albumName =  itemView.findViewById(R.id.tv_gall_name);
        checkIcon = itemView.findViewById(R.id.iv_check);
    }

    public void bind(Context context, int position, Album album, boolean isEditMode, int pageType){
        Glide.with(context)
                .asBitmap()
                .thumbnail(0.1f)
                .load(album.getCoverPath())
                .into(albumCover);
        albumName.setText(album.getName()+"(" + album.getCount() + ")");

        if (isEditMode) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.GONE);
            // Leaving edit mode clears the album's checked flag, so the next selection starts with
            // nothing checked.
            album.setChecked(false);
        }

        if (album.isChecked()) {
            checkIcon.setImageResource(R.mipmap.icon_gall_ischeck);
        } else {
            checkIcon.setImageResource(R.mipmap.icon_gall_uncheck);
        }
    }
}
