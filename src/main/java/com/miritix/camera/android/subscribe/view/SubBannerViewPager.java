/*
 * ViewPager whose pages are inflated from one layout and bound through BannerPageListener. The
 * images list only sets the page count, and the listener gets just each page's position. startRoll
 * posts a task that moves one page each interval, wraps from the last page to the first and posts
 * itself again, until stopRoll removes it.
 */
package com.miritix.camera.android.subscribe.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 订阅页底部的轮播 banner：每页由 layoutId 生成，内容由 BannerPageListener 绑定，按间隔自动翻页（末页后回到首页）
 */
public class SubBannerViewPager extends ViewPager
{
    
    public interface BannerPageListener
    {
        void onPageSelected(int position);
        
        void onBindPage(View view, int position);
        
        void onPageClick(int position);
    }
    
    /**
     * Delay between automatic page turns, set by startRoll and read each time the roll task posts
     * itself again.
     */
    private long rollInterval;
    
    private final Runnable rollTask = new Runnable()
    {
        @Override
        public void run()
        {
            // The task keeps posting itself even with no adapter or a single page, so it starts
            // moving pages once more exist. With 3 pages it goes 0, 1, 2, 0.
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1)
            {
                setCurrentItem((getCurrentItem() + 1) % adapter.getCount());
            }
            postDelayed(this, rollInterval);
        }
    };
    
    public SubBannerViewPager(Context context)
    {
        super(context);
    }
    
    public SubBannerViewPager(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
    
    /**
     * @param pageMarginDp 页与页之间的间距（dp）
     */
    public void setImages(final Context context, final List<Integer> images, final int layoutId,
            final BannerPageListener listener, int pageMarginDp)
    {
        // Converts dp to pixels with the display density, e.g. 8 dp at density 2.0 gives a 16 px
        // gap.
        setPageMargin((int) (pageMarginDp * context.getResources().getDisplayMetrics().density));
        setAdapter(new PagerAdapter()
        {
            @Override
            public int getCount()
            {
                return images.size();
            }
            
            @Override
            public boolean isViewFromObject(View view, Object object)
            {
                // instantiateItem returns the page view itself as the key, so comparing identities
                // is enough.
                return view == object;
            }
            
            @Override
            public Object instantiateItem(ViewGroup container, final int position)
            {
                View page = LayoutInflater.from(context).inflate(layoutId, container, false);
                // Binding runs on each instantiation, so a page that comes back into the kept
                // window is bound again.
                listener.onBindPage(page, position);
                page.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        listener.onPageClick(position);
                    }
                });
                container.addView(page);
                return page;
            }
            
            @Override
            public void destroyItem(ViewGroup container, int position, Object object)
            {
                container.removeView((View) object);
            }
        });
        // Each call to setImages adds another page-change listener, and earlier ones stay
        // registered.
        addOnPageChangeListener(new SimpleOnPageChangeListener()
        {
            @Override
            public void onPageSelected(int position)
            {
                listener.onPageSelected(position);
            }
        });
    }
    
    public void startRoll(long interval)
    {
        rollInterval = interval;
        // Removing the task first leaves only one pending task, so repeated startRoll calls
        // restart the delay and don't make pages turn faster.
        removeCallbacks(rollTask);
        postDelayed(rollTask, interval);
    }
    
    public void stopRoll()
    {
        // Only the pending roll task is removed; the current page stays where it is.
        removeCallbacks(rollTask);
    }
}
