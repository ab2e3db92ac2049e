/*
 * Shows one rounded banner per filter category, with an optional header view in row 0 that shifts
 * every category row down by one. For each banner it loads the preview of the category's first
 * item. Tapping the banner opens the filter detail screen with a copy of that category's items.
 * The category for a row is taken from filterGroups by index, but its items are taken from
 * groupedFilters in map iteration order, so both must list the categories in the same order.
 * updateItemState changes only the downloaded flags stored in the map.
 */
package com.miritix.camera.android.store.adapter;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.store.StoreActvity;
import com.miritix.camera.android.store.detail.FilterDetailActivity;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * <br> ClassName:   FilterListAdapter
 * <br> Description: 滤镜列表 适配器
 * <br>
 * <br>
 */
public class FilterListAdapter extends RecyclerView.Adapter {

    private StoreActvity activity;
    private Map<FilterCategory, List<StoreItem>> groupedFilters;
    private ArrayList<FilterCategory> filterGroups;
    /**
     * Horizontal margin of 13 dp, converted to pixels once when the class loads.
     */
    public static final int margin = DensityUtil.dpToPx(CameraApp.getApplication(), 13);
    private int bannerWidth;
    private int bannerHeight;

    private View headerView;

    public FilterListAdapter(StoreActvity activity, Map<FilterCategory, List<StoreItem>> groupedFilters,
                             ArrayList<FilterCategory> filterGroups) {
        this.activity = activity;
        this.groupedFilters = groupedFilters;
        this.filterGroups = filterGroups;
        // A banner spans the screen width minus one margin on each side. Its height keeps a
        // 815:450 width-to-height ratio, so a 1054 px width gives 1054 * 450 / 815 = 581.96, which
        // truncates to 581 px.
        bannerWidth = (ScreenUtil.screenWidth - margin * 2);
        bannerHeight = (int) (bannerWidth * 450 * 1.0f / 815);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // View type 2 is used only for row 0 when a header is set. Every other row gets a banner
        // holder.
        if (viewType == 2 && headerView != null) {
            return new FilterHeaderViewHolder(headerView);
        }
        View view = LayoutInflater.from(activity).inflate(R.layout.adapter_store_filter_specail_layout, parent, false);
        FilterBannerViewHolder bannerViewHolder = new FilterBannerViewHolder(view);
        return bannerViewHolder;
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int nextPosition) {
        int type = getItemViewType(nextPosition);
        if (type != 2) {
            final FilterBannerViewHolder itemHolder = (FilterBannerViewHolder) holder;
            // With a header present, adapter row 1 maps to category 0.
            int position = headerView != null ? nextPosition - 1 : nextPosition;
            // getFilterList returns a new list, so the detail screen gets its own copy of the
            // category's items.
            final ArrayList<StoreItem> storeItems = getFilterList(groupedFilters, position);
            final FilterCategory category = filterGroups.get(position);
            final String categoryName = category.getName();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) itemHolder.bannerImage.getLayoutParams();
            layoutParams.width = bannerWidth;
            layoutParams.height = bannerHeight;
            itemHolder.bannerImage.setLayoutParams(layoutParams);
            RequestOptions options = RequestOptions.bitmapTransform(new RoundedCorners(DensityUtil.dpToPx(CameraApp.getApplication(), 12)))
                    .placeholder(R.drawable.store_default);
            // No image request is made for a category that has no items.
            if (storeItems.size() > 0) {
                Glide.with(activity).load(
                        storeItems.get(0).getPreviewUrl())
                        .apply(options).into(itemHolder.bannerImage);
            }
            itemHolder.bannerImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Logger.debug("aasfsdf", "width : " + itemHolder.bannerImage.getWidth() + " height :  " + itemHolder.bannerImage.getHeight());
                    // Starts the detail screen for a result, using request code 2.
                    FilterDetailActivity.startActivityForResult(activity, storeItems, category, activity.getStoreEntrance(), 2);
//                    点击"滤镜列表"的专辑分组时,调用该方法
                    TalkingDataTracker.onEventWithLabel(activity, "FilterListCli", categoryName);

                }
            });
        }
    }


    /**
     * Walks the map's values in iteration order and counts up to position, so it finds the
     * position-th category's list. It returns null if the map has fewer entries than that.
     */
    private ArrayList<StoreItem> getFilterList(Map<FilterCategory, List<StoreItem>> filters, int position) {
        int index = 0;
        ArrayList<StoreItem> list = null;
        for (List<StoreItem> filterList : filters.values()) {
            if (position == index) {
                list = new ArrayList<>(filterList);
                break;
            }
            index++;
        }
        return list;
    }

    @Override
    public int getItemCount() {
        // The header adds one row on top of one row per category.
        return headerView != null ? groupedFilters.size() + 1 : groupedFilters.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only row 0 can be the header, and only when one is set. All other rows return type 1.
        if (position == 0 && headerView != null) {
            return 2;
        }
        return 1;
    }

    private class FilterBannerViewHolder extends RecyclerView.ViewHolder {
        private ImageView bannerImage;

        public FilterBannerViewHolder(View itemView) {
            super(itemView);
            bannerImage = itemView.findViewById(R.id.banner_img);
        }
    }


    private class FilterHeaderViewHolder extends RecyclerView.ViewHolder {
        public FilterHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Marks the item with this package name as downloaded or not in every category that contains
     * it; the first match per category wins. Only the data changes, and rows show it the next time
     * they are bound.
     */
    public void updateItemState(String sticker, boolean isLocked) {
        // Returns without doing anything when either collection is missing or the package name is
        // null or empty.
        if (filterGroups == null || groupedFilters == null || TextUtils.isEmpty(sticker)) {
            return;
        }
        Iterator iter = groupedFilters.keySet().iterator();
        while (iter.hasNext()) {
            FilterCategory category = (FilterCategory) iter.next();
            List<StoreItem> storeItems = (List<StoreItem>) groupedFilters.get(category);
            if (storeItems != null) {
                for (int i = 0; i < storeItems.size(); i++) {
                    StoreItem item = storeItems.get(i);
                    if (sticker.equals(item.getPackageName())) {
                        // Marking an item as locked makes it count as not downloaded, and
                        // unlocking marks it downloaded.
                        item.setDownloaded(!isLocked);
                        break;
                    }
                }
            }
        }
    }
}
