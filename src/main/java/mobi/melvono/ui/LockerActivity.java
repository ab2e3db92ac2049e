/*
 * Shows the lock screen over the keyguard as a two-page pager that opens on the lock page. Swiping
 * to the blank first page finishes the activity. The lock page can turn swiping off through
 * setViewPagerCanScroll, and getAttachWindowSession gives the creation time in milliseconds.
 */
package mobi.melvono.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.WindowManager;

/**
 * The lock screen: a pager whose second page is LockerFragment; swiping to the empty first page
 * unlocks (closes it). The ad may stop the swipe (setViewPagerCanScroll).
 */
public class LockerActivity extends FragmentActivity {
    private LockPager pager;
    private long attachWindowSession;

    public static void start(Context context) {
        Intent intent = new Intent(context, LockerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this flag, the keyguard would hide the activity while the device is locked.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        attachWindowSession = System.currentTimeMillis();
        pager = new LockPager(this);
        // The fragment manager places the pages in the container by its id, so the pager needs
        // one.
        pager.setId(android.R.id.content + 1);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new Fragment() : LockerFragment.newInstance();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        // Starts on the lock page with the blank page to its left, so a rightward swipe is what
        // closes the screen.
        pager.setCurrentItem(1);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    finish();
                }
            }
        });
        setContentView(pager);
    }

    public void setViewPagerCanScroll(boolean canScroll) {
        pager.canScroll = canScroll;
    }

    public long getAttachWindowSession() {
        return attachWindowSession;
    }

    /**
     * Back does nothing, so only the swipe or the settings dialog closes the lock screen.
     */
    @Override
    public void onBackPressed() {
    }

    private static class LockPager extends ViewPager {
        boolean canScroll = true;

        LockPager(Context context) {
            super(context);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev) {
            // With scrolling off, both touch methods return false, so the pager neither takes nor
            // follows a swipe.
            return canScroll && super.onInterceptTouchEvent(ev);
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev) {
            return canScroll && super.onTouchEvent(ev);
        }
    }
}
