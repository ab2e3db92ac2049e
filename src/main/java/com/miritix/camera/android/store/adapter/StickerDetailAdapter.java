/*
 * Shows sticker preview images, one per URL in the array, as equal square cells with rounded
 * corners. The cell size is worked out once from the screen width and then applied to every cell's
 * layout size and to the image load size.
 */
package com.miritix.camera.android.store.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

/**
 * <br> ClassName:   StickerDetailAdapter
 * <br> Description: 贴图详情数据列表 适配器
 * <br>
 * <br>
 */
public class StickerDetailAdapter extends RecyclerView.Adapter {

    private final Context context;
    private String[] urls;
    private final int itemSize;
    private static final int margin = DensityUtil.dpToPx(CameraApp.getApplication(), 13);


    public StickerDetailAdapter(Context context, String[] urls) {
        this.context = context;
        this.urls = urls;
        // Four columns share the screen width minus five margins, one at each edge and three
        // between columns. For example, 1080 px with a 39 px margin gives (1080 - 195) / 4 = 221
        // px after integer division.
        itemSize = (ScreenUtil.screenWidth - margin * 5) / 4;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.adapter_sticker_detail_layout, parent, false);
        StickerDetailViewHolder holder = new StickerDetailViewHolder(v);
        return holder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        StickerDetailViewHolder itemHolder = (StickerDetailViewHolder) holder;
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) itemHolder.icon.getLayoutParams();
        layoutParams.width = itemSize;
        layoutParams.height = itemSize;
        itemHolder.icon.setLayoutParams(layoutParams);
        //加载图片
        String mUrl = urls[position];
        // Overriding the load size to the cell size makes the image decode at the size it is
        // shown, with corners rounded by 12 dp.
        RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12)))
                .override(itemSize, itemSize);
        Glide.with(context).load(mUrl).apply(options).into(itemHolder.icon);

    }

    @Override
    public int getItemCount() {
        // There is exactly one cell per URL.
        return urls.length;
    }

    private class StickerDetailViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;

        public StickerDetailViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
        }

    }
}
