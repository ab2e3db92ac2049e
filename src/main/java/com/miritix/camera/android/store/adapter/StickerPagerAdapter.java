/*
 * Feeds a ViewPager with rounded preview images of store items in a looping sequence. The count is
 * reported as Integer.MAX_VALUE, and each page position wraps onto the item list with a modulo.
 * Pages are plain ImageViews created on demand and removed when the pager destroys them, with no
 * saved state. Tapping a normal sticker page opens its detail screen for a result, and updateItems
 * swaps in a new list and refreshes the pager.
 */
package com.miritix.camera.android.store.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.store.detail.StickerDetailActivity;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.store.http.StoreActionListener;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class StickerPagerAdapter extends PagerAdapter {

    /**
     * Paddings in pixels, computed once at class load from dp values.
     */
    public static final int SIDE_PADDING = DensityUtil.dpToPx(CameraApp.getApplication(), 13.0F);
    public static final int BOTTOM_PADDING = DensityUtil.dpToPx(CameraApp.getApplication(), 20.0F);

    private List<StoreItem> items;
    /**
     * Cached list size used as the modulo divisor. The list must be non-empty while pages are
     * created, since instantiateItem divides by this value.
     */
    private int itemCount;

    private StoreActvity activity;
    private StoreActionListener listener;


    public StickerPagerAdapter(Context context, List<StoreItem> storeItems, StoreActionListener listener) {
        activity = (StoreActvity) context;
        items = storeItems;
        itemCount = items.size();
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // Reports Integer.MAX_VALUE pages; instantiateItem folds each position back onto the real
        // list.
        return Integer.MAX_VALUE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void startUpdate(View view) {

    }

    @Override
    public Object instantiateItem(View container, int position) {
        // Wraps the page position; for example, with 4 items position 9 shows items.get(1).
        final StoreItem item = items.get(position % itemCount);

        ImageView imageView = new ImageView(activity);
        // Side and bottom padding inset the image inside the page; FIT_XY stretches the preview to
        // fill the rest.
        imageView.setPadding(SIDE_PADDING, 0, SIDE_PADDING, BOTTOM_PADDING);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        RequestOptions requestOptions = RequestOptions.bitmapTransform(
                new RoundedCorners(
                        DensityUtil.dpToPx(CameraApp.getApplication(), 12.0F))
        ).placeholder(R.drawable.store_default);

        Glide.with(activity)
                .load(item.getPreviewUrl())
                .apply(requestOptions)
                .into(imageView);

        imageView.setTag(R.id.tag, item);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    // Type comes from the package name; a normal sticker opens
                    // StickerDetailActivity for a result with request code 2.
                    ResourceType type = ResourceTypeResolver.resolve(item.getPackageName());
                    if (type == ResourceType.NORMAL_STICKER) {
                        StickerDetailActivity.startActivityForResult(activity, item, activity.getStoreEntrance(),
                                2);
                    } else if (type == ResourceType.AR_STICKER) {
                        item.isDownloaded();
                    }
                }
            }
        });

        ((ViewPager)container).addView(imageView, 0);

        return imageView;
    }

    /**
     * Detaches the page view so the pager holds only the pages it keeps alive.
     */
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager)container).removeView((View)object);
    }


    @Override
    public void finishUpdate(View view) {

    }

    @Override
    public void restoreState(Parcelable arg0, ClassLoader arg1) {

    }

    @Override
    public Parcelable saveState() {
        // Nothing is saved; pages are rebuilt from items when needed.
        return null;
    }

    /**
     * Replaces the list and its modulo count together so wrapped positions stay within the new
     * list.
     */
    public void updateItems(List<StoreItem> data) {
        items = data;
        itemCount = items.size();
        notifyDataSetChanged();
    }

}
