/*
 * Full-screen walkthrough of four CutouDemoCardView pages in a ViewPager. Each card is built once
 * and given its page index and the shared pageListener. Its buttons report back the clicked view
 * id and page. The left button skips: it dismisses and logs an event. The right button advances
 * one page, or dismisses on the last page. Outside taps do not close the dialog.
 */
package com.miritix.camera.android.cutout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.miritix.camera.R;
import com.miritix.camera.android.cutout.widget.CutouDemoCardView;
import com.miritix.camera.android.analytics.TalkingDataTracker;

import java.util.ArrayList;
import java.util.List;

public class DemoDialog extends Dialog implements View.OnClickListener {

    Context context;
    private ViewPager viewPager;
    /**
     * Built once in bindViews and reused by the pager adapter, so page views are attached and
     * detached but never recreated.
     */
    private List<CutouDemoCardView> cards = new ArrayList<>();

    public DemoDialog(Context context) {
        super(context, R.style.tipsTheme);
        this.context = context;
        View layout = LayoutInflater.from(getContext()).
                inflate(R.layout.cutout_demo_dialog,null);
        setContentView(layout);
        setCanceledOnTouchOutside(false);
        bindViews(layout);
        configureWindow();
    }

    /**
     * Expects a page from 0 to 3; the null check only matters before bindViews has run.
     */
    public void setCurrentPage(int page) {
        if (viewPager != null) {
            viewPager.setCurrentItem(page);
        }
    }

    private void bindViews(View view) {
        viewPager = view.findViewById(R.id.viewpager);
        // The count of 4 must match DemoPagerAdapter.getCount and the last-page check (page == 3)
        // in pageListener.
        for (int i = 0; i < 4; i++) {
            CutouDemoCardView card = new CutouDemoCardView(context);
            // pageListener is a field initializer, so it is already set when the constructor calls
            // this method.
            card.setPagePosition(i, pageListener);
            cards.add(card);
        }
        DemoPagerAdapter pageAdapter = new DemoPagerAdapter();
        viewPager.setAdapter(pageAdapter);
    }

    /**
     * Stretches the dialog window to fill the screen; the window may be null, in which case the
     * dialog keeps its themed size.
     */
    private void configureWindow() {
        Window window = this.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
                lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                lp.gravity = Gravity.CENTER;
                window.setAttributes(lp);
            }
        }
    }

    DemoActionListener pageListener = new DemoActionListener() {
        @Override
        public void onAction(int id, int page) {
            if (id == R.id.left_tv) {
                DemoDialog.this.dismiss();
                TalkingDataTracker.onEvent(context, "CutoutSkipCli");
            } else if (id == R.id.right_tv) {
                // Page 3 is the last of the four, so "next" there closes the dialog instead of
                // moving past the end.
                if (page == 3) {
                    DemoDialog.this.dismiss();
                } else {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(page + 1);
                        TalkingDataTracker.onEvent(context, "CutoutNextCli");
                    }
                }
            }
        }
    };

    public interface DemoActionListener {
        void onAction(int id, int page);
    }

    public class DemoPagerAdapter extends PagerAdapter {

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Adds the prebuilt card for this page; destroyItem removes the same card, so a card
            // is never attached to the container twice.
            container.addView(cards.get(position));
            return cards.get(position);
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Pages are the card views themselves, so identity comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((CutouDemoCardView) object);
        }
    }

    /**
     * Empty: nothing in this dialog registers it as a click listener; button actions arrive
     * through pageListener instead.
     */
    @Override
    public void onClick(View view) {

    }
}
