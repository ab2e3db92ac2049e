/*
 * Builds one banner page per StoreItem for a ViewPager and keeps each page's download state in
 * step with the DownloadManager. For each page, instantiateItem inflates the layout and loads the
 * banner image through Glide. If the item is not yet downloaded, it registers a callback that
 * drives that page's progress circle and download icon. Tapping a banner applies a downloaded
 * item, sends non-VIP users to the subscription screen for pro or VIP items, or starts the
 * download. setItems swaps the list and, because getItemPosition always returns POSITION_NONE,
 * every page is rebuilt.
 */
package com.miritix.camera.android.main.home;

import android.app.Activity;
import android.content.Context;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.download.ResourceLockDialog;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.download.DownloadCallback;
import com.miritix.camera.android.download.DownloadCallbackAdapter;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.ui.ProgressCircleView;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.store.http.ResourceTypeResolver;
import com.miritix.camera.android.store.http.StoreActionListener;
import com.miritix.camera.android.subscribe.ui.SubscribeActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.util.List;

/**
 * @Description : 运营位页面ViewPage的适配器
 * @File : BannerPagerAdapter.java
 */

public class BannerPagerAdapter  extends PagerAdapter {

    /**
     * itemCount caches items.size() in the constructor and in setItems, so the list passed in must
     * not be null there.
     */
    private List<StoreItem> items;
    private int itemCount;
    /**
     * The constructor casts the given Context to Activity, so passing any other kind of Context
     * throws ClassCastException.
     */
    private Activity activity;
    private StoreActionListener listener;

    /**
     * These three view fields are reassigned on every instantiateItem call, so they refer to the
     * most recently built page; download callbacks receive their own views as parameters instead.
     */
    private ImageView bannerImage;
    private ImageView downloadIcon;
    private ProgressCircleView progressView;
    private ResourceLockDialog imageLoader;

    //两边运营位占前后两个页面间隔15
    public final static int pageSpacing = DensityUtil.dpToPx(CameraApp.getApplication(), 15.0F);
    // 两边留出距离左右16
    public final static int horizontalMargin = DensityUtil.dpToPx(CameraApp.getApplication(), 16.0F);

    public BannerPagerAdapter(Context context, List<StoreItem> items, StoreActionListener listener) {
        this.activity = (Activity) context;
        this.items = items;
        this.itemCount = this.items.size();
        this.listener = listener;
        imageLoader = new ResourceLockDialog(context);

    }

    /**
     * 要显示的内容个数
     */
    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void finishUpdate(View container) {
    }

    /**
     * 是否用Object关联所显示View
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the inflated page View itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void startUpdate(View container) {
    }

//控制所显示View
    @Override
    public Object instantiateItem(View container, int position) {

        // The modulo keeps the index inside 0..itemCount-1; for example, position 4 with 3 items
        // reads index 1.
        final StoreItem item = items.get(position % itemCount);
        View view = View.inflate(activity, R.layout.home_banner_layout, null);
        bannerImage = (ImageView) view.findViewById(R.id.iv_ban);
        progressView = (ProgressCircleView) view.findViewById(R.id.pro_circle);
        downloadIcon = (ImageView) view.findViewById(R.id.iv_home_down);
        bannerImage.setScaleType(ImageView.ScaleType.FIT_XY);
        // Corners are rounded by 12 dp, and store_default shows while the image loads.
        RequestOptions options = RequestOptions
                .bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12.0F)))
                .placeholder(R.drawable.store_default);
        Glide.with(activity).load(item.getBannerUrl()).apply(options).into(bannerImage);
        view.setTag(R.id.tag, item);

        // The resource type is derived from the package name and tells the DownloadManager what
        // kind of resource the callback belongs to.
        final ResourceType resourceType = ResourceTypeResolver.resolve(item.getPackageName());
        // Downloaded items need no download icon and no progress callback.
        if (item.isDownloaded()) {
            downloadIcon.setVisibility(View.GONE);
        } else {
            downloadIcon.setVisibility(View.VISIBLE);
            DownloadCallback downloadListener = createDownloadListener(progressView, downloadIcon);
            // The callback is kept as the progress view's tag, so the page view holds a reference
            // to it.
            progressView.setTag(downloadListener);
            // The callback is registered under the item's download URL and package name, so
            // progress reported for that pair updates this page.
            DownloadManager.getInstance().addListener(resourceType, item.getDownloadUrl(), item.getPackageName(), downloadListener);
        }

        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    if (item.isDownloaded()) {
                        listener.applyStoreItem(item);
                    } else {
                        // Non-VIP users tapping a pro or VIP item open the subscription screen,
                        // with source 3 for AR stickers and 11 for every other resource type.
                        if (!VipManager.isVip()
                                && (item.isPro() || item.isVip())) {
                            ResourceType resourceType = ResourceTypeResolver.resolve(item.getPackageName());
                            SubscribeActivity.startActivity(activity, resourceType == ResourceType.AR_STICKER ? 3 : 11);

                        } else {
                            // No callback is passed here; progress reaches the page through the
                            // listener registered while the page was built.
                            DownloadManager.getInstance().startStoreDownload(item, null);

                        }
                    }
                }
            }
        });

        ((ViewPager) container).addView(view, 0);
        return view;
    }

    /**
     * The page's own progress view and icon are captured as final parameters, so updates land on
     * the right page even after the fields point to a newer one.
     */
    private DownloadCallback createDownloadListener(final ProgressCircleView progressView, final ImageView downloadIcon) {
        return new DownloadCallbackAdapter(activity){
            @Override
            public void onProgress(BaseDownloadTask baseDownloadTask, int progress) {
                updateProgress(progress, progressView, true);
            }

            @Override
            public void onComplete(BaseDownloadTask baseDownloadTask) {
                updateProgress(100, progressView, false);
                downloadIcon.setVisibility(View.GONE);
            }

            @Override
            public void onError(BaseDownloadTask baseDownloadTask, Throwable e) {
                // After an error the circle resets to 0 and hides, and the download icon reappears
                // so the user can tap again.
                updateProgress(0, progressView, false);
                downloadIcon.setVisibility(View.VISIBLE);
            }
        };
    }

    /**
     * The visible flag only toggles the circle; the progress value is applied in both cases.
     */
    private void updateProgress(int progress, ProgressCircleView progressView, boolean visible) {
        if (visible) {
            progressView.setVisibility(View.VISIBLE);
        } else {
            progressView.setVisibility(View.GONE);
        }
        progressView.setProgress(progress);
    }

    //销毁所显示View
    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public Parcelable saveState() {
        // Returning null means the ViewPager keeps no adapter state across a save and restore.
        return null;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {

    }

    /**
     * itemCount is refreshed before notifyDataSetChanged so the modulo in instantiateItem uses the
     * new size.
     */
    public void setItems(List<StoreItem> items) {
        this.items = items;
        this.itemCount = this.items.size();
        notifyDataSetChanged();
    }

    //  前端动态更改显示指定内容的方法:  重写getItemPosition()方法以及调用adapter的notifyDataSetChanged()方法
    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
        // notifyDataSetChanged, which is how setItems refreshes visible banners.
        return POSITION_NONE;
    }

}
