/*
 * Hosts a two-page pager, with the home feed at index 0 and the camera control page at index 1,
 * and sends launch extras, push extras, store results and resource install or delete events to
 * those two fragments. onCreate reads the function id and sticker extras, reuses any fragments
 * that were restored, makes this activity the delegate of both, and picks the starting page.
 * onStart then checks storage, camera and audio permissions without prompting. Prompts go out
 * through requestPermission, and their answers come back in onRequestPermissionsResult, which
 * finishes setup, moves to the camera page, or opens an explanation or settings dialog. functionId
 * is shared state that otherIn, setupCurrentPage and onBackPressed all branch on.
 */
package com.miritix.camera.android.main;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.ad.StartPageAdLoader;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.base.ResourceInistallBaseActivity;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.database.stickerparse.StoreItem;
import com.miritix.camera.android.download.DownloadManager;
import com.miritix.camera.android.edit.beauty.hair.callback.HairResourceLoader;
import com.miritix.camera.android.log.Logger;
import com.miritix.camera.android.main.base.HomeListener;
import com.miritix.camera.android.main.base.HomePagerAdapter;
import com.miritix.camera.android.main.fragment.HomeFragment;
import com.miritix.camera.android.push.PushNotificationManager;
import com.miritix.camera.android.shoot.fragment.BaseFragment;
import com.miritix.camera.android.shoot.fragment.ControlFragment;
import com.miritix.camera.android.store.http.StoreApi;
import com.miritix.camera.android.ui.ControlScrollViewPager;
import com.miritix.camera.android.util.PermissionSettings;
import com.miritix.camera.android.util.PrefsUtil;
import com.miritix.camera.android.vip.manager.VipManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 主界面
 */

public class HomeActivity extends ResourceInistallBaseActivity implements HomeListener {

    /**
     * 获取存储权限
     */
    String[] storagePermissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    /**
     * 摄像机权限
     */
    String[] cameraPermissions = new String[] {
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    };
    /**
     * 所有权限
     */
    String[] allPermissions = new String[] {
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.CAMERA,
        Manifest.permission.RECORD_AUDIO
    };
    /**
     * 所有权限请求码
     */
    private static final int RC_ALL_PERMISSION = 10004;
    /**
     * 摄像机权限请求码
     */
    private static final int RC_CAEMEAR_PERMISSION = 10003;
    public static final String COUNTRY_FILE_VER = "country_file_ver";
    /**
     * Assigned only on the OpenGL ES 2 path of onCreate, so it stays null on devices that get the
     * not-supported dialog. onNewIntent and onBackPressed test it for null.
     */
    public ControlScrollViewPager mVpMain;
    /**
     * Holds home first and then control, so a list index equals a pager index. onPageSelected and
     * onPageScrollStateChanged look fragments up by pager position here.
     */
    private List<BaseFragment> fragments;
    private ControlFragment controlFragment;
    private HomeFragment homeFragment;
    /**
     * A value of the EXTRA_PAGE_ID extra, not a pager index: home sits at pager index 0.
     */
    public static final int PAGE_HOME = 2;
    /**
     * Read from EXTRA_PAGE_ID at creation. It is used only by setupCurrentPage, for the 102 check
     * against PAGE_HOME.
     */
    private int pageId;
    /**
     * Starts from the "fuction_id" extra, or -1 when that extra is absent. onCreate changes it to
     * 5 when a sticker package name arrives, applyHotAR sets it to 101, and setCameraType can set
     * any value.
     */
    private int functionId;
    private boolean permissionChecked = false;
    private StartPageAdLoader adLoader;

    private View splashLayout;
    /**
     * 设置弹窗
     */
    private AlertDialog settingDialog;
    /**
     * Set when the settings dialog is shown and cleared by that dialog's dismiss listener, so a
     * second denial cannot show the same dialog again while it is open.
     */
    boolean settingDialogShown = false;
    /**
     * 权限弹窗
     */
    private AlertDialog permissionDialog;

    /**
     * 切换到相机页面
     */
    public static final int PAGE_CAMERA = 1;
    /**
     * Request code for a store screen opened from home. onActivityResult uses it both to apply a
     * returned store item and to run the country dialog check.
     */
    public static final int RESTART_REQUEST_CODE = 10002;
    public static final String IS_COUNTRY = "isCountry";
    /**
     * ARSTICKER 主页resource 实体类的code
     */
    public static final int STORE_ARSTICKER_REQUEST_CODE = 10005;
    /**
     * 主页resource 实体类的code
     */
    public static final int STORE_FILTER_REQUEST_CODE = 10001;
    public static final String EXTRA_ARTYLE_ID = "extra_artyle_id";
    public static final String EXTRA_PAGE_ID = "extra_page_id";
    /**
     * Equals the default that onCreate uses when reading EXTRA_ARTYLE_ID, so a launch without that
     * extra counts as a store entry too.
     */
    public static final int STORE_IN_TYPE = -2;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra key is spelled exactly as startActivity writes it. -1 means no function was
        // requested.
        functionId = getIntent().getIntExtra("fuction_id", -1);
        // When the extra is absent, -2 comes back, which equals STORE_IN_TYPE and is checked
        // below.
        int artyleId = getIntent().getIntExtra(EXTRA_ARTYLE_ID, -2);
        String artyleName = getIntent().getStringExtra("extra_artyle_pkgname");
        pageId = getIntent().getIntExtra(EXTRA_PAGE_ID, -1);
        // The storage permission state is read once here and reused further down to decide whether
        // the home feed can start right away.
        int i = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        adLoader = StartPageAdLoader.getInstance();//实例化广告

        getIntent().getCategories();
        // The "frist_subs_show" preference is stored as false only for a user who is not VIP, came
        // in directly rather than from another page, and has the store-type artyle id. For
        // example, a plain launch with no extras gives -2 and does this.
        if(!otherIn() && !VipManager.isVip() && artyleId == STORE_IN_TYPE){
            PrefsUtil.putBoolean(this,"frist_subs_show",false);
        }
        setContentView(R.layout.activity_main);
        TalkingDataTracker.onEvent(this,"HomepageEnt");
        // After the activity is recreated, the fragment manager already holds the earlier
        // fragments. Taking them from here means the delegate and page-type setup below reaches
        // the instances that are actually attached.
        final List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
        for (Fragment fragment:fragmentList){
            // The support fragment list can contain null slots, so those are skipped.
            if (null == fragment){
                continue;
            }
            if(fragment instanceof ControlFragment) {
                controlFragment = (ControlFragment) fragment;
            } else if(fragment instanceof HomeFragment) {
                homeFragment = (HomeFragment) fragment;
            }
        }

        fragments = new ArrayList<>();
        // The pager is built only when the device reports OpenGL ES 2.0 or newer. Otherwise the
        // user sees a dialog whose only button closes the screen.
        if(supportsOpenGlEs2(this)) {

            if(controlFragment == null){
                controlFragment = new ControlFragment();
            }
            controlFragment.setControllerDelegate(this);
            // With no function id, the control page gets page type 100.
            controlFragment.setPageType(functionId == -1 ? 100 : functionId);
            controlFragment.setActivity((BaseActivity) this);

            // A sticker package name forces function 5, which otherIn counts as an outside entry,
            // unless the id is 102. Example: fuction_id -1 plus a name gives functionId 5,
            // setPageType(5), and a preselected sticker.
            if(artyleName != null) {
                if (functionId != 102){
                    functionId = 5;
                }
                controlFragment.setPageType(functionId);
                controlFragment.setArSticker(artyleId, artyleName);
            }

            if(homeFragment == null){
                homeFragment = new HomeFragment();
            }
            homeFragment.setControllerDelegate(this);
            homeFragment.setActivity((BaseActivity) this);

            // This order fixes the pager layout: home is page 0 and control is page 1. That
            // matches every setCurrentItem(0) and setCurrentItem(1) call in the class.
            fragments.add(homeFragment);
            fragments.add(controlFragment);

            mVpMain = findViewById(R.id.vp_home);
            splashLayout = findViewById(R.id.splash_layout);

            HomePagerAdapter adapter = new HomePagerAdapter(getSupportFragmentManager(), fragments);
            mVpMain.setAdapter(adapter);
            mVpMain.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {
                    // Only the fragment at the chosen position is marked selected. The others are
                    // unmarked only if they were selected, so a fragment that was already
                    // unselected gets no extra callback.
                    for (int i = 0; i < fragments.size(); i++) {
                        final BaseFragment fragment = fragments.get(i);
                        if (i == position) {
                            fragment.markSelected();
                        } else {
                            if (fragment.isSelected()) {
                                fragment.markUnselected();
                            }
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                      // This reads the page that is current when the drag begins, so the
                      // camera-slide event is logged only for drags that start from the home page.
                      final Fragment fragment = fragments.get(mVpMain.getCurrentItem());
                    if((ViewPager.SCROLL_STATE_DRAGGING == state)
                            && !(fragment instanceof ControlFragment)){
                        TalkingDataTracker.onEvent(HomeActivity.this,"SlideToCamera");
                    }
                }
            });

            // Passing false means no system prompt here. Once all permissions are answered,
            // onRequestPermissionsResult calls this again with true.
            setupCurrentPage(false);

            // handlePushIntent acts only when storage is already granted, so push extras on a
            // first launch without that permission are not processed.
            handlePushIntent(this, getIntent());
            preloadStoreResources();

            // The home feed starts now only if storage was granted before launch. Otherwise
            // lazyInit runs after the grant in onRequestPermissionsResult.
            if(homeFragment != null && i == PackageManager.PERMISSION_GRANTED) {
                homeFragment.lazyInit();
            }
            //首页加载完成后显示订阅弹框
            if (!showHomeFragmentAd() && !otherIn()){
                VipManager.isVip();
            }

            CameraApp.postDelayedRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                }
            },5000);
        } else {
            // No dialog is built once the activity is already finishing.
            if (isFinishing()){
                return;
            }
            AlertDialog.Builder dialog  = new AlertDialog.Builder(this);
            dialog.setMessage(getResources().getString(R.string.not_supported))
                    .setNegativeButton(getResources().getString(R.string.close_app), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
            dialog.create().show();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
        // This is a non-prompting check. Each time the activity starts with all three permissions
        // granted, it refreshes the resource database and copies the hair resources again.
        checkAllPermissons(false);
    }

    /**
     * 有可能显示订阅，直接判断是否需要显示。
     * 若是需要显示，订阅弹窗，展示弹框
     * @return true：订阅显示, false: 订阅不显示
     */
    private boolean showHomeFragmentAd() {
        // The prompting permission check waits until the subscribe dialog is dismissed, so the
        // system prompt appears only after the dialog closes. If no dialog is needed, or no home
        // fragment is available, the check runs at once.
        if(homeFragment != null && !isFinishing()){
            boolean showSubDialog = homeFragment.showSubscribeDialog(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    checkAllPermissons(true);
                }
            });
            if(!showSubDialog){
                //home页面无需弹出订阅框
                checkAllPermissons(true);
            }
            return showSubDialog;
        }else{
            checkAllPermissons(true);
        }
        return false;
    }

    /**
     * 处理不同页面的类型,
     */
    private void setupCurrentPage(boolean isRequest){
        // Picks the starting page. A direct entry marks home as selected and logs the first-home
        // event. From another page, functionId 102 with pageId 2 stays on home, and any other id
        // goes through the camera permission check. Example: functionId 5 moves to page 1 if
        // camera and audio are already granted.
        if (!otherIn()){
            if (functionId == 36){
                //跳转至拍摄页面
                checkCameraPermissons(isRequest);
            }else{
                homeFragment.markSelected();
                TalkingDataTracker.onEvent(this,"FirstHomeEnt");
            }
        }else{
            if (functionId != -1){
                if (functionId == 102 && pageId == PAGE_HOME){
                    homeFragment.markSelected();
                }else{
                    //跳转至对应page
                    checkCameraPermissons(isRequest);
                }
            }else{
                homeFragment.markSelected();
            }
        }
    }

    /**
     * 请求权限
     * @param permissions the permission you want
     * @param request the request code
     * @param isControl whether to request the missing permissions
     * @return true has permission, false not have permission
     */
    @TargetApi(Build.VERSION_CODES.M)
    public boolean requestPermission(@NonNull String[] permissions, int request, boolean isControl) {
        // Collects only the permissions not yet granted, so a system prompt lists just those.
        // Example: CAMERA granted and RECORD_AUDIO not gives a request for RECORD_AUDIO alone,
        // under the given code.
        final List<String> mPermissionList = new ArrayList<>();//请求当前权限列表
        for (final String permissionItem : permissions) {
            if (ContextCompat.checkSelfPermission(this, permissionItem) != PackageManager.PERMISSION_GRANTED) {
                mPermissionList.add(permissionItem);
            }
        }
        // True only when nothing is missing. When a request is sent, false is returned and the
        // answer arrives later in onRequestPermissionsResult with the same request code.
        if (mPermissionList.isEmpty()) {//未授予的权限为空，表示都授予了
            return true;
        } else {//请求权限方法
            if (isControl) {
                ActivityCompat.requestPermissions(this, mPermissionList.toArray(new String[mPermissionList.size()]), request);//请求权限方法
            } else {
                return false;
            }
            return false;
        }
    }

    public void applyHotAR(int id, String name, boolean isHotAR) {
        if(controlFragment != null){
            hideBottomUIMenu();
            if(isHotAR){
                controlFragment.lazyInit();
            }
            // Any id other than -1 becomes -10 before it reaches the control fragment. -1 is
            // passed on unchanged.
            if (id != -1){
                 id = -10;
            }else{
                 id = -1;
            }
            controlFragment.setArSticker(id, name);
            // 101 is not in otherIn's list, so after a hot AR apply the back key and page logic
            // treat the session as a direct entry.
            functionId = 101;
            controlFragment.setPageType(functionId);
            // Prompts for camera and audio if needed. If both are already granted, it switches
            // straight to page 1.
            checkCameraPermissons(true);
        }
    }

    public void setCameraType(int type) {
        functionId = type;
    }


    /**
     *  在后台线程加载商店数据
     */
    private void preloadStoreResources(){
        // Both store fetches run in order on a plain background thread, and nothing waits for them
        // to finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StoreApi.fetchAppIconConfig(CameraApp.getApplication());
                StoreApi.fetchGuideCountries();
            }
        }).start();
    }


    @Override
    public void onArStickerDelete(String name) {
        if(null != homeFragment){
            // true marks a deletion and false an install. Sticker changes go to both fragments,
            // while filter and sticker-store changes further down go to home only.
            homeFragment.onOptionChanged(name,true);
        }
        if(null != controlFragment){
            controlFragment.onOptionChanged(name,true);
        }
    }

    @Override
    public void onArStickerInstalled(String name) {
        if(homeFragment != null){
            homeFragment.onOptionChanged(name,false);
            TalkingDataTracker.onEventWithLabel(this,"HomepageFlowDownload",name);
        }
        if(null != controlFragment){
            controlFragment.onOptionChanged(name,false);
        }
    }

    @Override
    public void onUpdateResource(int type) {
        Logger.debug("onUpdateResource", "homeActivity  type  : " + type);
        if(null != controlFragment){
            controlFragment.onResourceUpdate(type);
        }
    }

    @Override
    public void onFilterDelete(String name) {
        if(null != homeFragment){
            homeFragment.onOptionChanged(name,true);
        }
    }

    @Override
    public void onFilterInstalled(String name) {
        if(homeFragment != null){
            homeFragment.onOptionChanged(name,false);
            TalkingDataTracker.onEventWithLabel(this,"HomepageFlowDownload",name);
        }
    }

    @Override
    public void onStickerDelete(String name) {
        if(null != homeFragment){
            homeFragment.onOptionChanged(name,true);
        }
    }

    @Override
    public void onStickerInstalled(String name) {
        if(homeFragment != null){
            homeFragment.onOptionChanged(name,false);
            TalkingDataTracker.onEventWithLabel(this,"HomepageFlowDownload",name);
        }
    }

    @Override
    public void enableScroll(Fragment fragment) {
        // Only a control-fragment caller can trigger the system prompt; any other caller just
        // tests. Paging is switched on only when camera and audio are both granted already, so
        // while a prompt is pending the scroll state stays as it was.
        boolean isControlFragment = fragment instanceof  ControlFragment;
        boolean hasPermission = requestPermission(cameraPermissions, RC_CAEMEAR_PERMISSION, isControlFragment);
        if(hasPermission) {
            Logger.info("TAG","-enableScroll------requestPermission");
            mVpMain.setScroll(true);
        }
    }

    @Override
    public void unEnableScroll() {
        mVpMain.setScroll(false);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if(intent != null && mVpMain != null) {
            // This local pageId hides the field, so the stored pageId from onCreate does not
            // change. Example: 1 runs the camera check with a prompt, and 2 moves to page 0.
            int pageId = intent.getIntExtra(EXTRA_PAGE_ID, -1);
            if(pageId == PAGE_CAMERA ){
                checkCameraPermissons(true);
            }else if(pageId == 2){
                mVpMain.setCurrentItem(0);
            }
        }
        // Push extras are processed even when the pager was never built.
        handlePushIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A result consumed by homeFragment's subscribe dialog goes no further. Store codes
        // reach controlFragment only with non-null data. RESTART_REQUEST_CODE is checked only when
        // the store branch did not match.
        if(null != homeFragment && homeFragment.getSubscribeDialog() != null && homeFragment.getSubscribeDialog().handleActivityResult(requestCode, resultCode, data)){
            return;
        }
        // An item applied in the store that home opened goes where the home feed sends it.
        if (null != data && null != homeFragment && requestCode == RESTART_REQUEST_CODE && data.hasExtra("res_package_name")) {
            homeFragment.applyStoreItem(new StoreItem(null, data.getStringExtra("res_package_name")));
        }
        if (null != data && null != controlFragment && (requestCode == STORE_FILTER_REQUEST_CODE || requestCode == STORE_ARSTICKER_REQUEST_CODE)) {
            controlFragment.onEditResult(requestCode,data);
        } else
        if (null != homeFragment && requestCode == RESTART_REQUEST_CODE){
            // Runs for every RESTART_REQUEST_CODE result, including results with null data, after
            // any store item was applied above.
            homeFragment.showCountryDialogIfNeeded(requestCode);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideBottomUIMenu();

    }

    public void checkAllPermissons(boolean isControl){
        // When all three are granted, the resource database is refreshed and the hair resource
        // copy starts. With isControl true, the missing ones are requested under
        // RC_ALL_PERMISSION.
        boolean hasPermission = requestPermission(allPermissions, RC_ALL_PERMISSION, isControl);
        if(hasPermission) {
            hideBottomUIMenu();
            ResourceDatabase.clearAndRefresh();
            HairResourceLoader.copyHairResourceAsync();
        }
    }

    public void checkCameraPermissons(boolean isControl){
        boolean hasPermission = requestPermission(cameraPermissions, RC_CAEMEAR_PERMISSION, isControl);
        if(hasPermission) {
            // Switches to the camera page only if both permissions are granted now. After a
            // prompt, the switch happens in onRequestPermissionsResult instead.
            mVpMain.setCurrentItem(1);
        }
    }

    private boolean handlePushIntent(Activity activity, Intent intent){
        boolean handled = false;
        // Extras are passed to the push manager only when storage is granted and an intent exists.
        // The return value tells whether that manager handled them.
        int storagePermCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if(storagePermCheck == PackageManager.PERMISSION_GRANTED && intent != null) {
            handled = PushNotificationManager.getInstance().handleBundle(activity, intent.getExtras());
        }
        return handled;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == RC_ALL_PERMISSION) {
            // An empty result array, as when a request is interrupted, is ignored.
            if (grantResults.length > 0) {
              List<String> mPermissionList = new ArrayList<>();//未获得的权限
                for (int i = 0; i < grantResults.length; i++) {//遍历权限授予结果
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//未通过权限申请
                        mPermissionList.add(permissions[i]);
                    }
                }
                // Setup goes ahead whenever storage is granted, even if camera or audio was
                // denied. The string form of the denied list is searched for the storage name; for
                // example, "[android.permission.CAMERA]" does not contain it, so initialization
                // runs.
                if (mPermissionList.isEmpty() || !mPermissionList.toString().contains("WRITE_EXTERNAL_STORAGE")) {//存储权限已通过，初始化数据
                    hideBottomUIMenu();
                    ResourceDatabase.clearAndRefresh();
                    HairResourceLoader.copyHairResourceAsync();
                    // Called with true, so the starting page may now prompt for camera and audio.
                    setupCurrentPage(true);
                    if (homeFragment != null){
                        homeFragment.lazyInit();
                    }
                } else if(shouldShowRequestPermissionRationale(storagePermissions[0])) {//非首次请求权限
                    showDialog(Arrays.asList(storagePermissions));
                }else {
                    showSettingsDialog(Arrays.asList(storagePermissions));
                }
            }
        } else if (requestCode == RC_CAEMEAR_PERMISSION) {
             if (grantResults.length > 0) {
                 List<String> mPermissionList = new ArrayList<>();//未获得的权限
                 for (int i = 0; i < grantResults.length; i++) {//遍历权限授予结果
                     if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {//未通过权限申请
                         mPermissionList.add(permissions[i]);
                     }
                 }
                 if (mPermissionList.isEmpty()) {//全部通过
                     mVpMain.setCurrentItem(1);
                 } else {
                     List<String> rational_permission = new ArrayList<>();
                     List<String> setting_permission = new ArrayList<>();
                     // Each denied permission is sorted: those Android still allows an explanation
                     // for go to the re-request dialog. The settings dialog is used only when none
                     // are left. Example: CAMERA explainable and RECORD_AUDIO not gives showDialog
                     // with [CAMERA].
                     for (String permission : mPermissionList) {
                         if(shouldShowRequestPermissionRationale(permission)){
                             rational_permission.add(permission);
                         }else{
                             setting_permission.add(permission);
                         }
                     }
                     if (!rational_permission.isEmpty()) {
                         showDialog(rational_permission);
                     }else{
                         showSettingsDialog(setting_permission);
                     }
                 }
             }
        }
    }

    @Override
    public void onBackPressed() {

        // The subscribe dialog is dismissed even when a visible splash layout then swallows
        // the press.
        if(homeFragment != null && homeFragment.getSubscribeDialog() != null){
            homeFragment.getSubscribeDialog().dismiss();
        }
        if(splashLayout != null && splashLayout.getVisibility() == View.VISIBLE){
            return;
        }
        if(mVpMain != null){
            int currentItem = mVpMain.getCurrentItem();
            // On the home page, or when entered from another page, the default back behavior runs.
            // On the camera page, the control fragment handles the key instead.
            if(currentItem == 0  || otherIn()){
                super.onBackPressed();
            }else{
                if (null != controlFragment && controlFragment.isAdded()) {
                    controlFragment.onBackPressed();
                }
            }
        }else{
            super.onBackPressed();
        }
    }

    /**
     * 是否从其他页面进入
     * @return true：是
     * false：否
     */
    public boolean otherIn(){
        // These function ids count as an entry from another page. -1, 100 and 101 are not in the
        // list, so launches without an id and hot AR applies count as direct entries.
        if (functionId == 1 || functionId == 3 || functionId == 5 || functionId == 0
                || functionId == 32 || functionId == 35
                || functionId == 102 || functionId == 38
                || functionId == 37 || functionId == 36){
            return true;
        }
        return false;
    }

    public void enterCanmeraArsticker() {
        if (null == controlFragment){
            return;
        }
        // Opens the sticker panel on the control fragment without changing the pager page.
        controlFragment.showPasterPanel();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the download listeners that were registered for this activity.
        DownloadManager.getInstance().removeListenersOf(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * 回到home页
     */
    public void navigationToHome() {
        mVpMain.setCurrentItem(0);
    }
    /**
     * 回到home页
     */
    public void navigationToHome(String filterName) {
        mVpMain.setCurrentItem(0);
        // The given name is shown as a short toast after switching to the home page.
        Toast.makeText(this,filterName,Toast.LENGTH_SHORT).show();
    }

    /**
     *  启动HomeActivity的方法
     * @param context 启动上下文
     * @param pageId 作为extra_artyle_id传入
     * @param category store 分类 如果不是Category传null
     */
    public static void startActivity(Activity context, int pageId, String filter, FilterCategory category){
        // -1 means no function, the same value onCreate uses when fuction_id is missing.
        startActivity(context, pageId, filter, category, -1);
    }


    /**
     *  启动HomeActivity的方法
     * @param context 启动上下文
     * @param pageId 作为extra_artyle_id传入
     * @param category store 分类 如果不是Category传null
     * @param function 作为fuction_id传入
     */
    public static void startActivity(Activity context, int pageId, String filter, FilterCategory category, int function){
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(EXTRA_ARTYLE_ID, pageId);
        // onCreate uses this package name to preselect a sticker and to force function 5.
        intent.putExtra("extra_artyle_pkgname", filter);
        intent.putExtra("EXTRA_STORE_TYPE_BEAN", category);
        intent.putExtra("fuction_id",function);
        Logger.info("TAG", "---------------------startActivity:" + filter);
        context.startActivity(intent);
    }

    public static void startActivity(Activity context, int pageId, String filter){
        // Passes a null category along with no function id.
        startActivity(context,pageId,filter,null);
    }
    /**
     * 启动HomeActivity，已存在时清除其上的Activity并复用该实例
     * @param context 启动上下文
     * @param pageId 传入的pageId
     */
    public static void startActivityWithSingleTop(Activity context, int pageId){
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(EXTRA_PAGE_ID, pageId);
        // When an instance already exists, SINGLE_TOP hands this intent to onNewIntent, where
        // EXTRA_PAGE_ID chooses the page.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                Intent.FLAG_ACTIVITY_SINGLE_TOP |
                Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 以新任务方式启动HomeActivity
     * @param context 启动上下文
     * @param pageId 传入的pageId
     */
    public static void startActivityForRecommend(Activity context, int pageId){
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(EXTRA_PAGE_ID, pageId);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        context.startActivity(intent);
    }

    public static void startActivity(Activity context, String filter, FilterCategory category){
        // -1 differs from STORE_IN_TYPE (-2), so this launch is not treated as a store entry in
        // onCreate.
        startActivity(context, -1 , filter, category);
    }

    @Override
    public void subSuccess() {
        super.subSuccess();
    }

    public void showSplashAd() {
    }

    private boolean supportsOpenGlEs2(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null) {
            ConfigurationInfo configurationInfo = activityManager.getDeviceConfigurationInfo();
            // reqGlEsVersion keeps the major version in the high 16 bits and the minor version in
            // the low 16 bits, so 0x20000 is 2.0. Example: 0x30001, which is 3.1, passes.
            return configurationInfo.reqGlEsVersion >= 0x20000;
        }
        // Without the activity service the check fails, and onCreate shows the not-supported
        // dialog.
        return false;
    }

    public void showDialog(final List<String> permissions) {
        // Only one explanation dialog is shown at a time, and none is shown while the activity is
        // finishing.
        if((permissionDialog != null && permissionDialog.isShowing()) || isFinishing()){
            return;
        }
        AlertDialog.Builder dialog  = new AlertDialog.Builder(this);
        dialog.setMessage(CameraApp.getApplication().getText(R.string.home_check_app_per));
        dialog.setPositiveButton(CameraApp.getApplication().getText(R.string.home_open_per), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The request code depends on whether storage is in the list, so the answer
                // returns to the matching branch of onRequestPermissionsResult.
                if(permissions.toString().contains("WRITE_EXTERNAL_STORAGE")){
                    ActivityCompat.requestPermissions(HomeActivity.this, permissions.toArray(new String[permissions.size()]), RC_ALL_PERMISSION);
                }else{
                    ActivityCompat.requestPermissions(HomeActivity.this, permissions.toArray(new String[permissions.size()]), RC_CAEMEAR_PERMISSION);
                }

            }
        });
        // With storage in the list, the negative button closes the activity. For camera or audio,
        // it only dismisses the dialog.
        if(permissions.toString().contains("WRITE_EXTERNAL_STORAGE")){
            dialog.setNegativeButton(CameraApp.getApplication().getText(R.string.home_close_app), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }else{
            dialog.setNegativeButton(CameraApp.getApplication().getText(R.string.back), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        permissionDialog = dialog.create();
        // Not cancelable, so the dialog closes only through one of its two buttons.
        permissionDialog.setCancelable(false);
        permissionDialog.show();
    }


    private void showSettingsDialog(List<String> permission) {
        if((settingDialog != null && settingDialog.isShowing()) || isFinishing()){
            return;
        }
            // The dialog is built once and reused. Each time it is shown, only its message
            // changes.
            if(settingDialog == null){
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getResources().getString(R.string.open_permission),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    PermissionSettings.openAppSettings(HomeActivity.this);
                    dialog.dismiss();
                }
            }).setNegativeButton(getResources().getString(R.string.back), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    settingDialogShown = false;
                }
            });
            settingDialog = builder.create();
        }
        if(!settingDialogShown){
            // Storage is checked first, then audio, then camera. Example: [CAMERA, RECORD_AUDIO]
            // gets the audio message.
            if(permission.toString().contains("WRITE_EXTERNAL_STORAGE")){
                settingDialog.setMessage(getResources().getString(R.string.home_open_setting));
            }else if(permission.toString().contains("RECORD_AUDIO")){
                settingDialog.setMessage(getResources().getString(R.string.record_audio_permission));
            }else{
                settingDialog.setMessage(getResources().getString(R.string.camera_permission));
            }

            settingDialog.setCancelable(false);
            settingDialog.show();
            settingDialogShown = true;
        }
    }


}
