/*
 * Shows the store's banner carousel, with dot indicators and timed auto-advance. The ViewPager is
 * started near the middle of a very large page range. Each page index is reduced modulo the banner
 * count, so swiping seems endless in both directions. One AutoScrollTask is posted 5 seconds after
 * setData and reposted on each page selection, which keeps the pager advancing until destroy
 * removes it.
 */
package com.miritix.camera.android.store.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.store.adapter.StickerPagerAdapter;
import com.miritix.camera.android.store.http.StoreActionListener;
import com.miritix.camera.android.util.ScreenUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class BannerHeaderView extends FrameLayout{

	private ViewPager bannerPager;
	private View.OnClickListener itemClickListener;
	private BannerClickListener bannerClickListener;
	private LinearLayout indicatorLayout;

	private List<StoreItem> banners;
	private StickerPagerAdapter adapter;
	
	private ViewPager.OnPageChangeListener pageChangeListener;
	private Runnable autoScrollTask = null;
	private StoreActionListener config;

	public BannerHeaderView(Context context, StoreActionListener config) {
		this(context, null, config);
	}

	public BannerHeaderView(Context context, AttributeSet attrs, StoreActionListener config) {
		this(context, attrs, 0, config);
	}

	public BannerHeaderView(Context context, AttributeSet attrs, int defStyleAttr, StoreActionListener config) {
		super(context, attrs, defStyleAttr);
		this.config = config;
		initViews();
	}

	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.store_banner_layout, this, true);
		setBackgroundColor(Color.WHITE);

		bannerPager = (ViewPager) findViewById(R.id.store_banner_pager);
		ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
		params.width = ScreenUtil.screenWidth;
		// Keeps a 450:815 height-to-width ratio plus the adapter's bottom padding, with integer
		// truncation: a width of 1080 gives 1080*450/815 = 596, plus the padding.
		params.height = (params.width *450 / 815 + StickerPagerAdapter.BOTTOM_PADDING);

		autoScrollTask = new AutoScrollTask(bannerPager);
		pageChangeListener = new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Maps the virtual pager position back to a banner index: position 1073741825 with
				// 5 banners gives dot 0.
				updateIndicators(position % banners.size());
				// Clears any pending advance before reposting, so a manual swipe restarts the
				// 5-second wait instead of adding another timer.
				bannerPager.removeCallbacks(autoScrollTask);
				bannerPager.postDelayed(autoScrollTask, 5000);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		};

		bannerPager.addOnPageChangeListener(pageChangeListener);
		indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
		banners = new ArrayList<StoreItem>();

		itemClickListener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bannerClickListener != null) {
					// The clicked view must carry its StoreItem under R.id.tag, and the listener
					// is called only when one has been set.
					StoreItem item = (StoreItem) v.getTag(R.id.tag);
					bannerClickListener.onBannerClick(item);
				}
			}
		};
	}

	/**
	 * Builds indicators and hands the list to the adapter, which is created on the first call and
	 * updated afterwards. It then jumps to a start page aligned to banner 0.
	 */
	public void setData(@NonNull List<StoreItem> bannersData) {
		this.banners = bannersData;
		int margin = getResources().getDimensionPixelSize(R.dimen.store_indicator_margin);
		int size = banners.size();
		
		if (size > 1) {
			indicatorLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < size; i++) {
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				layoutParams.gravity = Gravity.CENTER_VERTICAL;
				ImageView imageView = new ImageView(getContext());
				imageView.setScaleType(ImageView.ScaleType.CENTER);
				if (i == 0) {
					imageView.setImageResource(R.mipmap.store_indicator_current);
				} else {
					imageView.setImageResource(R.mipmap.store_indicator_not_current);
				}
				
				// The margin goes only between dots, so the last dot gets none on its right.
				if (i != size - 1) {
					layoutParams.rightMargin = margin;
				}
				indicatorLayout.addView(imageView, layoutParams);
			}
		} else {
			indicatorLayout.setVisibility(View.GONE);
		}

		if (adapter == null) {
			adapter = new StickerPagerAdapter(getContext(), banners, config);
		} else {
			adapter.updateItems(banners);
		}

		bannerPager.setAdapter(adapter);
		
		// start near the middle of the virtual range, aligned to the first banner
		int centerIndex = Integer.MAX_VALUE/2;
		int initValue ;
		// Rounds 1073741823 to the nearest multiple of size so the first page is banner 0. For
		// size 4 the remainder is 3 and the distance up is 1, giving 1073741824; size 3 divides
		// evenly and keeps the value.
		if (centerIndex % size != 0) {
			int startValue = size -( centerIndex % size);
			// Rounds down only when the next multiple is strictly farther than the previous one,
			// so a tie rounds up.
			if (startValue>(centerIndex % size)) {
				initValue = (centerIndex - (centerIndex % size));
			} else {
				initValue = centerIndex+startValue;
			}
		} else {
			initValue = centerIndex;
		}
		bannerPager.setCurrentItem(initValue, false);
		// Auto-scroll is scheduled from here only when there are at least two banners.
		if (size > 1) {
			bannerPager.postDelayed(autoScrollTask, 5000);
		}

	}

	/**
	 * Highlights the dot whose index equals position and resets all others; an index outside the
	 * child range leaves no dot highlighted.
	 */
	private void updateIndicators(int position) {
		int childCount = indicatorLayout.getChildCount();

		for (int i = 0; i < childCount; i++) {
			ImageView imageView = (ImageView) indicatorLayout.getChildAt(i);
			if (i == position) {
				imageView.setImageResource(R.mipmap.store_indicator_current);
			} else {
				imageView.setImageResource(R.mipmap.store_indicator_not_current);
			}
		}
	}

	public void setBannerClickListener(BannerClickListener listener) {
		this.bannerClickListener = listener;
	}

	/**
	 * Without this, the task keeps reposting itself through onPageSelected.
	 */
	public void destroy() {
		bannerPager.removeOnPageChangeListener(pageChangeListener);
		bannerPager.removeCallbacks(autoScrollTask);
	}

	/**
	 * It is static and holds only a weak reference, so a queued post does not keep the pager
	 * reachable. Once the pager is collected, run does nothing.
	 */
	static class AutoScrollTask implements Runnable {
		WeakReference<ViewPager> pagerRef = null;

		public AutoScrollTask(ViewPager pager) {
			pagerRef = new WeakReference<ViewPager>(pager);
		}

		@Override
		public void run() {
			if (pagerRef != null) {
				ViewPager pager = pagerRef.get();
				if (pager != null) {
					int curIndex = pager.getCurrentItem();
					curIndex++;
					// The animated advance fires onPageSelected, which posts this task again and
					// so forms the repeating loop.
					pager.setCurrentItem(curIndex, true);
				}
			}
		}
	}

	public interface BannerClickListener {
		void onBannerClick(StoreItem item);
	}

}
