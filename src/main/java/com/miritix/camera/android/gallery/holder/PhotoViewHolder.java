/*
 * Binds one grid cell for a photo or video. Type 4 beans load their built-in image from the
 * resource id with a 0.2 thumbnail; all others load from their file path with a 0.1 thumbnail. The
 * check icon shows only in edit mode, and at most one of the video and GIF badges is shown.
 */
package com.miritix.camera.android.gallery.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.image.source.MediaTypeUtil;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.bumptech.glide.Glide;

/**
 * 图片 ViewHolder
 */
public class PhotoViewHolder extends RecyclerView.ViewHolder {

    private final ImageView photoImage;
    private final ImageView gifIcon;
    private final ImageView videoIcon;
    private final ImageView checkIcon;

    public PhotoViewHolder(@NonNull View itemView) {
        super(itemView);

        photoImage = itemView.findViewById(R.id.iv_gall);
        checkIcon = itemView.findViewById(R.id.iv_check);
        gifIcon = itemView.findViewById(R.id.iv_gif);
        videoIcon = itemView.findViewById(R.id.iv_vde);
    }

    public void bind(
            Context context,
            int position,
            int pageType,
            PhotoSourceBean photoSourceBean,
            boolean isEditMode,
            int index){
        // 类型 4 为内置资源图
        if (photoSourceBean.getType()==4){
            Glide.with(context)
                    .asBitmap()
                    .load(Integer.valueOf(photoSourceBean.getResouceId()))
                    .thumbnail(0.2f)
                    .into(photoImage);
        }else {
            Glide.with(context)
                    .asBitmap()
                    .load(photoSourceBean.getPath())
                    .thumbnail(0.1f)
                    .into(photoImage);
        }

        if (isEditMode) {
            checkIcon.setVisibility(View.VISIBLE);
        } else {
            checkIcon.setVisibility(View.GONE);
            // Outside edit mode the bean's check flag is cleared, so a later selection does not
            // bring back old checks.
            photoSourceBean.setCheck(false);
        }

        if (photoSourceBean.isCheck()) {
            checkIcon.setImageResource(R.mipmap.icon_gall_ischeck);
        } else {
            checkIcon.setImageResource(R.mipmap.icon_gall_uncheck);
        }

        // The type is tested before the path, so a bean whose type is a video gets only the video
        // badge even if its path passes isGifPath.
        if (MediaTypeUtil.isVideoType(photoSourceBean.getType())){
            gifIcon.setVisibility(View.GONE);
            videoIcon.setVisibility(View.VISIBLE);
        }else if (MediaTypeUtil.isGifPath(photoSourceBean.getPath())){
            gifIcon.setVisibility(View.VISIBLE);
            videoIcon.setVisibility(View.GONE);
        }else {
            gifIcon.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
        }
    }
}
