/*
 * Feeds a ViewPager with one page per PhotoSourceBean and builds each page's view when the pager
 * asks for it. The page at adPosition shows the NativeAd when one is set. Videos and GIF paths
 * load through Glide into an ImageView, and other images go to a TileImageView with the photo's
 * degree and the shared TileDecoder. A tap on a video page that has a Uri opens it in an external
 * player through ACTION_VIEW; any other tap goes to the OnPhotoTapListener. getItemPosition makes
 * every page be rebuilt on each notifyDataSetChanged.
 */
package com.miritix.camera.android.gallery.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.miritix.camera.android.image.source.MediaTypeUtil;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.image.tile.decoder.TileDecoder;
import com.miritix.camera.android.image.tile.view.TileImageView;

import java.util.ArrayList;

import mobi.melvono.nad.NativeAd;

/**
 * Pages of the full-screen viewer: a photo in a TileImageView, a GIF or a video's frame in an
 * ImageView (a tap on a video plays it in the system player), and the native ad at its position.
 */
public class PhotoPagerAdapter extends PagerAdapter {

    public interface OnPhotoTapListener {
        void onTap();
    }

    private final Context context;
    /**
     * Held by reference. setPhotos does not notify, so the caller must call notifyDataSetChanged
     * before the pager shows the new list.
     */
    private ArrayList<PhotoSourceBean> photos;
    private final TileDecoder tileDecoder;
    private OnPhotoTapListener tapListener;
    private NativeAd nativeAd;
    /**
     * -1 means no ad page. The ad replaces the photo at that index rather than being inserted, so
     * getCount stays equal to the number of photos.
     */
    private int adPosition = -1;
    private int currentPosition;

    public PhotoPagerAdapter(Context context, ArrayList<PhotoSourceBean> photos, TileDecoder tileDecoder) {
        this.context = context;
        this.photos = photos;
        this.tileDecoder = tileDecoder;
    }

    public void setPhotos(ArrayList<PhotoSourceBean> photos) {
        this.photos = photos;
    }

    public void setTapListener(OnPhotoTapListener tapListener) {
        this.tapListener = tapListener;
    }

    /**
     * Notifying makes the pager rebuild its pages, so the ad shows at once at that position.
     */
    public void setAdManager(NativeAd nativeAd, int position) {
        this.nativeAd = nativeAd;
        this.adPosition = position;
        notifyDataSetChanged();
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    @Override
    public int getCount() {
        return photos == null ? 0 : photos.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every existing page as stale, so notifyDataSetChanged destroys and
        // re-creates them all. This is what lets setAdManager and a new photo list take effect.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page;
        // The bean is read even for the ad page, so position must be a valid index into photos.
        final PhotoSourceBean bean = photos.get(position);
        if (position == adPosition && nativeAd != null) {
            FrameLayout adPage = new FrameLayout(context);
            nativeAd.showIn(adPage);
            page = adPage;
        } else if (MediaTypeUtil.isVideo(bean.getType()) || MediaTypeUtil.isGifPath(bean.getPath())) {
            ImageView imageView = new ImageView(context);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Glide.with(context).load(bean.getPath()).into(imageView);
            page = imageView;
        } else {
            TileImageView tileImageView = new TileImageView(context);
            tileImageView.setImage(bean.getPath(), bean.getDegree(), tileDecoder);
            page = tileImageView;
        }
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_GRANT_READ_URI_PERMISSION lets the receiving player read a content Uri it
                // has no permission of its own for. A video without a Uri falls through to the tap
                // listener.
                if (MediaTypeUtil.isVideo(bean.getType()) && bean.getUri() != null) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(bean.getUri(), "video/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } else if (tapListener != null) {
                    tapListener.onTap();
                }
            }
        });
        container.addView(page, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only TileImageView pages are recycled before removal; Glide and ad pages are just
        // detached.
        if (object instanceof TileImageView) {
            ((TileImageView) object).recycle();
        }
        container.removeView((View) object);
    }
}
