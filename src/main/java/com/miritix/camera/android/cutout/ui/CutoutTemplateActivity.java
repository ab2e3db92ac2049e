/*
 * Hosts the cutout template browser, a tab strip over a pager with one CutoutCategoryFragment per
 * title. onCreate inflates the views and shows the guide dialog on first entry only, clearing the
 * stored flag. It then either builds the tabs at once, when the cutout template resource is
 * already ready, or registers a listener with ResourceInitManager that builds them on the next
 * state change. The tabsLoaded flag limits construction to once per activity. onDestroy removes
 * the listener and closes the dialog.
 */
package com.miritix.camera.android.cutout.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.cutout.adapter.CutoutPagerAdapter;
import com.miritix.camera.android.cutout.dialog.DemoDialog;
import com.miritix.camera.android.database.DataStateListener;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.ui.AcromMediumTextView;
import com.miritix.camera.android.util.ClickUtil;

import java.util.ArrayList;
import java.util.List;

public class CutoutTemplateActivity extends BaseActivity {
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CutoutPagerAdapter pagerAdapter;
    private ImageView guideButton;
    private DemoDialog guideDialog;
    private ImageView backButton;
    /**
     * The length of this array sets the number of pages: entry i becomes both the label of tab i
     * and the category index given to fragment i.
     */
    private String[] tabTitles = {"SECNE", "ROMANTIC", "FUN","ART"};
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Set before the build is posted, so repeated calls from the ready check or the listener build
     * the pages only once.
     */
    boolean tabsLoaded = false;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout_template_layout);
        initViews();
        // The preference is cleared straight after showing, so later visits reach the guide only
        // through the guide button.
        if (AppPrefs.isFirstEnterCutout()) {
            guideDialog = new DemoDialog(this);
            guideDialog.show();
            AppPrefs.setFirstEnterCutout(false);
        }
        checkInitDatasState();
        TalkingDataTracker.onEvent(this,"CutoutEnt");
    }

    private void initViews() {
        tabLayout = (TabLayout) findViewById(R.id.cutout_tabs);
        viewPager = (ViewPager) findViewById(R.id.cutout_vp);
        guideButton = (ImageView) findViewById(R.id.guide_btn);
        backButton = (ImageView)findViewById(R.id.back_btn);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickUtil judges too quick for this view id are dropped before the
                // dialog is touched.
                if(ClickUtil.isFastClick(v.getId())){
                    return;
                }
                // On visits after the first, no dialog exists yet, so it is created on first use
                // and then reused.
                if(guideDialog == null)
                    guideDialog = new DemoDialog(CutoutTemplateActivity.this);
                // Each opening starts the guide from its first page, whatever page it was closed
                // on.
                guideDialog.setCurrentPage(0);
                guideDialog.show();
            }
        });
    }

    private void initTabs(){
        if(!tabsLoaded){
            tabsLoaded = true;
            // Pager and tab setup go through runOnUiThread so a call coming from the resource
            // listener still touches views on the UI thread. When already on the UI thread, the
            // block runs immediately.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for(int i = 0;i<tabTitles.length;i++){
                        CutoutCategoryFragment fragment = new CutoutCategoryFragment();
                        fragment.setActivity(CutoutTemplateActivity.this);
                        // The query starts before the fragment has a view; the fragment keeps the
                        // result and shows it once its view is created.
                        fragment.loadTemplates(i);
                        fragments.add(fragment);
                    }
                    pagerAdapter = new CutoutPagerAdapter(getSupportFragmentManager(), fragments, tabTitles);
                    viewPager.setAdapter(pagerAdapter);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabsFromPagerAdapter(pagerAdapter);
                    // A selected tab turns the main colour and logs its label as an analytics
                    // event; an unselected tab goes back to the title colour.
                    tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                        @Override
                        public void onTabSelected(TabLayout.Tab tab) {
                            // The cast relies on every tab carrying the AcromMediumTextView
                            // installed by the loop below.
                            AcromMediumTextView tabCustomView = (AcromMediumTextView)tab.getCustomView();
                            tabCustomView.setTextColor(getResources().getColor(R.color.main_color));
                            TalkingDataTracker.onEventWithLabel(CutoutTemplateActivity.this,"CutoutTabCli",String.valueOf(tabCustomView.getText()));
                        }

                        @Override
                        public void onTabUnselected(TabLayout.Tab tab) {
                            AcromMediumTextView tabCustomView = (AcromMediumTextView)tab.getCustomView();
                            tabCustomView.setTextColor(getResources().getColor(R.color.title_text_color));
                        }

                        @Override
                        public void onTabReselected(TabLayout.Tab tab) {

                        }
                    });
                    // Each default tab label is replaced by a 15-size custom text view. After
                    // setCustomView the view's layout params are treated as LinearLayout params so
                    // it can be centred in the tab.
                    for(int i = 0;i<tabLayout.getTabCount();i++){
                        TabLayout.Tab tab = tabLayout.getTabAt(i);
                        if(tab!=null){
                            AcromMediumTextView tabTextView =new AcromMediumTextView(CutoutTemplateActivity.this);
                            tabTextView.setText(tabTitles[i]);
                            tabTextView.setTextSize(15);
                            tab.setCustomView(tabTextView);

                            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tabTextView.getLayoutParams();
                            layoutParams.gravity = Gravity.CENTER;
                            tabTextView.setLayoutParams(layoutParams);
                        }
                    }
                }
            });
            // Tab 0 is coloured by hand because the listener is added after the tabs are set up,
            // so the first selection never reaches onTabSelected.
            viewPager.setCurrentItem(0);
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if(tab!=null){
                AcromMediumTextView tabCustomView = (AcromMediumTextView)tab.getCustomView();
                tabCustomView.setTextColor(getResources().getColor(R.color.main_color));
            }
        }

    }
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Either builds the tabs now or defers them until ResourceInitManager reports a change for the
     * cutout template resource.
     */
    public void checkInitDatasState() {
        if (ResourceInitManager.getInstance().isResourceReady(ResourceType.CUTOUT_TEMPLATE)) {
            initTabs();
        } else {
            ResourceInitManager.getInstance().register(ResourceType.CUTOUT_TEMPLATE, resourceListener);
        }
    }
    /**
     * Ignores the type and the isLoad flag: any reported change triggers initTabs, and tabsLoaded
     * stops a second build.
     */
    private DataStateListener resourceListener = new DataStateListener() {
        @Override
        public void onDataStateChanged(ResourceType type, boolean isLoad) {
            initTabs();
            Logger.info("TAG","----mResouceInitListener------");
        }
    };
    @Override
    protected void onDestroy() {
        // The dialog is dismissed before the activity is torn down so its window is not left
        // attached to a finished activity.
        if (guideDialog != null && guideDialog.isShowing()) {
            guideDialog.dismiss();
        }
        super.onDestroy();
        // Unregistering stops later resource changes from calling initTabs on a destroyed
        // activity.
        ResourceInitManager.getInstance().unregister(ResourceType.CUTOUT_TEMPLATE,
                resourceListener);
    }
}
