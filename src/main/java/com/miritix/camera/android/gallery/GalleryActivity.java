/*
 * Hosts a two-page photo gallery whose behaviour depends on an integer type taken from the
 * launching intent. The first page is an AlbumFragment and the second an AllAlbumFragment with a
 * browsable bucket list. Static starters put the type and optional resource extras into the
 * intent, and onCreate reads them back, builds or reuses both fragments, and wires their selection
 * callbacks so the activity tracks the selected count and photo list. Toolbar buttons switch
 * between a browse layout and a selection layout, and navigateBack, delete and page changes each
 * restore the browse layout and reset selectedCount. Types 30 and 31 route photo taps through
 * onCollagePhotoSelected: type 30 builds a strip of up to nine collage photos, and type 31 returns
 * one picked photo to the caller.
 */
package com.miritix.camera.android.gallery;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidkun.xtablayout.XTabLayout;
import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.ActivityStack;
import com.miritix.camera.android.collage.PhotoCollageActivity;
import com.miritix.camera.android.collage.callback.CollageCallback;
import com.miritix.camera.android.cutout.ui.CutoutActivity;
import com.miritix.camera.android.cutout.ui.CutoutCompoundActivity;
import com.miritix.camera.android.database.category.FilterCategory;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.gallery.adapter.TitledFragmentAdapter;
import com.miritix.camera.android.gallery.fragment.AllAlbumFragment;
import com.miritix.camera.android.gallery.fragment.AlbumFragment;
import com.miritix.camera.android.gallery.fragment.SelectionListener;
import com.miritix.camera.android.image.source.MediaTypeUtil;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ShareHelper;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements three callbacks: clicks for the toolbar and collage start button, CollageCallback for
 * photo taps in types 30 and 31, and OnDeleteListener so the confirm dialog can reach delete().
 */
public class GalleryActivity extends AppCompatActivity implements View.OnClickListener, CollageCallback,
                                                                  DeleteDialogFragment.OnDeleteListener {

    private XTabLayout tabLayout;
    private ViewPager viewPager;
    private ImageView backButton;
    private ImageView shareButton;
    private ImageView moreButton;
    private ImageView deleteButton;
    private ImageView cameraButton;

    private TextView titleView;
    private TextView selectedCountView;

    /**
     * Pages in tab order. onCreate adds only the AlbumFragment at index 0 and then the
     * AllAlbumFragment at index 1, and the tab listener relies on that order.
     */
    private List<Fragment> fragments = new ArrayList<>();
    /**
     * Tab titles kept parallel to fragments. navigateBack reads them to restore the title after a
     * bucket name has replaced it.
     */
    private List<String> titles;

    /**
     * Launch extras are read once in onCreate. pkgName and storeTypeBean are null when the starter
     * omits them.
     */
    private String pkgName;
    private int resType;
    private FilterCategory storeTypeBean;
    private TitledFragmentAdapter pagerAdapter;
    private AlbumFragment myAlbumFragment;
    private AllAlbumFragment allAlbumFragment;
    /**
     * Number of selected items reported by the fragments. The delete button does nothing while it
     * is 0, and every return to the browse layout sets it back to 0.
     */
    private int selectedCount;
    /**
     * Launch mode from the "type_album_or_edit" extra, 0 when absent. It picks the analytics
     * events, which buttons show and whether collage handling is on.
     */
    private int type;
    /**
     * Photos from the last onPhotosSelected call. The field holds the list object handed over
     * rather than a copy, and the share button reads it.
     */
    private ArrayList<PhotoSourceBean> selectedPhotos = new ArrayList<>();
    /**
     * Created on the first delete and reused for later ones.
     */
    private DeleteProgressDialog loadingDialog;
    private ImageView closeButton;
    private View collageLayout;
    private TextView collageStartView;
    /**
     * Collage photos in tap order. The list exists only in type 30, and onCollagePhotoSelected
     * caps it at nine.
     */
    private ArrayList<PhotoSourceBean> collagePhotos;
    private TextView collageNumberView;
    private HorizontalScrollView selectedScrollView;
    private LinearLayout selectedLayout;

    public GalleryActivity() {
    }

    /**
     * Starts without a result and sets only the type, so onCreate falls back to resType -1 and
     * null resource extras.
     */
    public static void startGalleryActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type_album_or_edit", type);
        activity.startActivity(intent);
    }

    /**
     * Same as above but with a request code, so the caller receives whatever setResult later
     * sends.
     */
    public static void startGalleryForResultActivity(Activity activity, int type, int request) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type_album_or_edit", type);
        activity.startActivityForResult(intent, request);
    }

    /**
     * Opens the gallery to pick a single photo for a collage.
     */
    public static void startGalleryToCollage(Activity activity, int request) {
        // Fixes the type at 31 and sends no resource extras, so onCreate reads resType -1.
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type_album_or_edit", 31);
        activity.startActivityForResult(intent, request);
    }

    /**
     * Full starter carrying the type, resource package, store bean and resource type that the
     * public getters later return.
     */
    public static void startGalleryActivity(Activity activity, int type, int resType, String pkgName, FilterCategory storeTypeBean) {
        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type_album_or_edit", type);
        intent.putExtra("res_package_name", pkgName);
        intent.putExtra("extra_res_store_type_bean", storeTypeBean);
        intent.putExtra("res_type", resType);
        activity.startActivity(intent);
    }

    /**
     * Overload that passes a null store bean and starts without a result.
     */
    public static void startGalleryActivity(Activity activity, int type, int resType, String pkgName) {
        startGalleryActivity(activity, type, resType, pkgName, null);
    }

    /**
     * Overload that passes a null store bean and keeps the request code.
     */
    public static void startGalleryForResultActivity(Activity activity, int type, int resType, String pkgName, int request) {
        startGalleryForResultActivity(activity, type, resType, pkgName, null, request);
    }

    public static void startGalleryForResultActivity(Activity activity, int type, int resType,
            String pkgName, FilterCategory storeTypeBean, int request) {

        Intent intent = new Intent(activity, GalleryActivity.class);
        intent.putExtra("type_album_or_edit", type);
        intent.putExtra("res_package_name", pkgName);
        intent.putExtra("extra_res_store_type_bean", storeTypeBean);
        intent.putExtra("res_type", resType);
        activity.startActivityForResult(intent, request);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_gallery);

        // Registered here and removed in onDestroy, so the two calls must stay paired.
        ActivityStack.getInstance().addActivity(this);
        Intent intent = getIntent();
        type = intent.getIntExtra("type_album_or_edit", 0);
        pkgName = intent.getStringExtra("res_package_name");
        storeTypeBean = (FilterCategory) intent.getSerializableExtra("extra_res_store_type_bean");
        // -1 marks a launch without a resource type.
        resType = intent.getIntExtra("res_type",-1);
        tabLayout = (XTabLayout) findViewById(R.id.tab_gall);
        viewPager = (ViewPager) findViewById(R.id.vp_gall);
        shareButton = (ImageView) findViewById(R.id.iv_gall_share);
        moreButton = (ImageView) findViewById(R.id.iv_gall_more);
        deleteButton = (ImageView) findViewById(R.id.iv_gall_delete);
        cameraButton = (ImageView) findViewById(R.id.iv_gall_cra);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_gall_back);
        selectedCountView = (TextView) findViewById(R.id.tv_select);
        closeButton = (ImageView) findViewById(R.id.iv_gall_close);

        collageLayout = findViewById(R.id.collage_select_photo_layout);
        collageStartView = (TextView) findViewById(R.id.collage_start);
        collageNumberView = (TextView) findViewById(R.id.collage_number);
        selectedScrollView = (HorizontalScrollView) findViewById(R.id.selected_photo_scrollview);
        selectedLayout = (LinearLayout) findViewById(R.id.selected_photos_layout);

        shareButton.setOnClickListener(this);
        cameraButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // One Bundle is shared by both fragments and carries only the type, so both pages see the
        // same mode.
        Bundle bundle = new Bundle();
        bundle.putInt("type_album_or_edit", type);
        // After the activity is recreated, the FragmentManager already holds the earlier
        // fragments. Reusing them keeps the pager from creating fresh instances next to restored
        // ones, and null entries are skipped.
        List<Fragment> sysfragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : sysfragments) {
            if (fragment != null) {
                if (fragment instanceof AlbumFragment) {
                    myAlbumFragment = (AlbumFragment) fragment;
                } else if (fragment instanceof AllAlbumFragment) {
                    allAlbumFragment = (AllAlbumFragment) fragment;
                }
            }
        }

        // Titles are added in the same order as the fragments, so index i names page i.
        titles = new ArrayList<>();
        titles.add(CameraApp.getApplication().getText(R.string.my_album).toString());

        if (myAlbumFragment == null) {
            myAlbumFragment = new AlbumFragment();
        }
        // setActivity and setArguments run on both new and reused fragments, so a restored
        // fragment also points at this instance.
        myAlbumFragment.setActivity(this);
        myAlbumFragment.setArguments(bundle);
        fragments.add(myAlbumFragment);

        titles.add(CameraApp.getApplication().getText(R.string.all_album).toString());
        if (allAlbumFragment == null) {
            allAlbumFragment = new AllAlbumFragment();
        }
        allAlbumFragment.setActivity(this);
        allAlbumFragment.setArguments(bundle);
        fragments.add(allAlbumFragment);

        // Selecting a bucket on the second page replaces the toolbar title with the bucket name.
        // navigateBack later puts the tab title back.
        allAlbumFragment.setAlbumListener(new AllAlbumFragment.AlbumListener() {
            @Override
            public void onBucketSelected(String name) {
                titleView.setText(name);
            }
        });
        // onPhotosSelected replaces both the count and the photo list, while
        // onSelectionCountChanged updates only the count. selectedPhotos therefore changes only on
        // the next onPhotosSelected.
        allAlbumFragment.setSelectionListener(new SelectionListener() {
            @Override
            public void onPhotosSelected(int count, ArrayList<PhotoSourceBean> photoSelectedArray) {
                selectedCountView.setText(count + " " + CameraApp.getApplication().getText(R.string.album_selected));
                selectedCount = count;
                selectedPhotos = photoSelectedArray;
            }

            @Override
            public void onSelectionCountChanged(int count) {
                selectedCountView.setText(count + " " +
                                                  CameraApp.getApplication().getText(R.string.album_selected));
                selectedCount = count;
            }
        });
        // The first page gets the same handling, registered through setListener instead of
        // setSelectionListener.
        myAlbumFragment.setListener(new SelectionListener() {
            @Override
            public void onPhotosSelected(int count, ArrayList<PhotoSourceBean> photoSelectedArray) {
                selectedCountView.setText(count + " " +
                                                  CameraApp.getApplication().getText(R.string.album_selected));
                selectedCount = count;
                selectedPhotos = photoSelectedArray;
            }

            @Override
            public void onSelectionCountChanged(int count) {
                selectedCount = count;
                selectedCountView.setText(count + " " +
                                                  CameraApp.getApplication().getText(R.string.album_selected));
            }
        });

        // The adapter gets the same fragments and titles lists, so their order decides the tab
        // order.
        pagerAdapter = new TitledFragmentAdapter(getSupportFragmentManager(), fragments, titles);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.addOnTabSelectedListener(new XTabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(XTabLayout.Tab tab) {
                // Events are logged only when the AllAlbumFragment page is chosen and type is 0, 1
                // or 5. Choosing the other page closes the bucket list of the fragment at index 1,
                // which is safe to cast because onCreate always puts the AllAlbumFragment there.
                int index = tab.getPosition();
                if (fragments.get(index) instanceof AllAlbumFragment) {
                    if (type == 0) {
                        TalkingDataTracker.onEvent(GalleryActivity.this, "GalleryAllAlbumsCli");
                    } else if (type == 1) {
                        TalkingDataTracker.onEvent(GalleryActivity.this, "AllAlbumsCli");
                    } else if (type == 3) {
                        // no event is logged for this type
                    } else if (type == 5) {
                        TalkingDataTracker.onEvent(GalleryActivity.this, "EffectAllAlbumsCli");
                    }
                } else {
                    ((AllAlbumFragment) fragments.get(1)).hideBucketList();
                }

                // The count restarts on every tab choice, so the text reads "0 " followed by the
                // album_selected string.
                selectedCount = 0;
                selectedCountView.setText(selectedCount + " " +
                                                  CameraApp.getApplication().getText(R.string.album_selected));
            }

            @Override
            public void onTabUnselected(XTabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(XTabLayout.Tab tab) {

            }
        });

        // The first title is that of the current page, which is page 0 on a fresh start.
        titleView.setText(pagerAdapter.getPageTitle(viewPager.getCurrentItem()));

        // The more button, which opens selection mode, stays visible only for type 0.
        if (isNotDefaultType()) {
            moreButton.setVisibility(View.GONE);
        }
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The page just selected may still be in a selection mode. If its user visible
                // hint is not set, that mode is switched off, and leaving photo selection also
                // empties selectedPhotos.
                titleView.setText(pagerAdapter.getPageTitle(position));
                if (fragments.get(viewPager.getCurrentItem()) instanceof AlbumFragment) {
                    AlbumFragment currentFragment = (AlbumFragment) fragments.get(viewPager.getCurrentItem());
                    if (!fragments.get(viewPager.getCurrentItem()).getUserVisibleHint()) {
                        if (currentFragment.isEditMode() == true) {
                            currentFragment.setEditMode(false);
                            selectedPhotos.clear();
                        }
                    }
                } else if (fragments.get(viewPager.getCurrentItem()) instanceof AllAlbumFragment) {
                    AllAlbumFragment currentFragment = (AllAlbumFragment) fragments.get(viewPager.getCurrentItem());
                    if (!fragments.get(viewPager.getCurrentItem()).getUserVisibleHint()) {
                        if (currentFragment.isBucketCheckMode() == true) {
                            currentFragment.setCheckMode(false);
                        } else if (currentFragment.isPhotoCheckMode() == true) {
                            currentFragment.setCheckMode(false);
                            selectedPhotos.clear();
                        }
                    }
                }

                // Whatever branch ran above, every page change then restores the same browse
                // layout that navigateBack shows.
                if (!isNotDefaultType()) {
                    moreButton.setVisibility(View.VISIBLE);
                }
                cameraButton.setVisibility(hidesCameraButton() ? View.GONE : View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                selectedCountView.setVisibility(View.GONE);
                backButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                selectedCount = 0;
                selectedCountView.setText(selectedCount + " " +
                                                  CameraApp.getApplication().getText(R.string.album_selected));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Applied once at start. Page changes, navigateBack and delete apply it again.
        cameraButton.setVisibility(hidesCameraButton() ? View.GONE : View.VISIBLE);

        // Type 30 shows the collage strip and routes taps from both pages to
        // onCollagePhotoSelected. Type 31 routes taps the same way without showing the strip.
        if (isCollageMode()) {
            collageLayout.setVisibility(View.VISIBLE);
            collageStartView.setOnClickListener(this);
            collageNumberView.setText("0");
            // The initial capacity of 9 matches the limit enforced in onCollagePhotoSelected.
            collagePhotos = new ArrayList<>(9);

            myAlbumFragment.setSelectionController(this);
            allAlbumFragment.setCollageCallback(this);
        } else if (isPickForCollage()) {
            myAlbumFragment.setSelectionController(this);
            allAlbumFragment.setCollageCallback(this);
        }
    }

    /**
     * Public so other classes holding this activity can read the launch type.
     */
    public int getType() {
        return this.type;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On resume only the first page reloads its photos, for example after returning from
        // HomeActivity; the second page is left as it is.
        if (fragments.get(viewPager.getCurrentItem()) != null) {
            if (fragments.get(viewPager.getCurrentItem()) instanceof AlbumFragment) {
                AlbumFragment currentFragment = (AlbumFragment) fragments.get(viewPager.getCurrentItem());
                currentFragment.refreshPhotos();
            }
        }
    }

    @Override
    public void onClick(View v) {

        // Back is handled before the fast-click check, so taps on it are never throttled. Its id
        // has no case in the switch below, so nothing else runs for it.
        if (v.getId() == R.id.iv_gall_back) {
            navigateBack();
        }

        // Ignore fast repeated clicks, keyed by the view id.
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }

        switch (v.getId()) {
            case R.id.iv_gall_share: {
                // share
                if (selectedPhotos.size() <= 0) {
                    return;
                }
                TalkingDataTracker.onEvent(GalleryActivity.this, "GalleryShareCli");
                ArrayList<Uri> uris = new ArrayList<>();
                int imageCount = 0;
                int videoCount = 0;
                // Videos and images are counted separately for ShareHelper, and the Uris keep the
                // list order. For example, two photos and one video give imageCount 2, videoCount
                // 1 and three Uris.
                for (PhotoSourceBean photoSource : selectedPhotos) {
                    if (MediaTypeUtil.isVideo(photoSource.mType)) {
                        videoCount++;
                    } else {
                        imageCount++;
                    }
                    uris.add(photoSource.getUri());
                }

                // When shareToApps reports success, navigateBack takes the page out of selection
                // mode.
                boolean share = ShareHelper.shareToApps(this, "", "", uris, imageCount, videoCount);
                if (share) {
                    navigateBack();
                }
                break;
            }
            case R.id.iv_gall_more: { // enter selection mode
                // The current page enters its selection mode. On the second page the resulting
                // mode is decided inside setCheckMode and read afterwards, and share appears only
                // when that mode is not bucket check mode.
                if (fragments.get(viewPager.getCurrentItem()) instanceof AlbumFragment) {
                    AlbumFragment currentFragment = (AlbumFragment) fragments.get(viewPager.getCurrentItem());
                    currentFragment.setEditMode(true);
                    shareButton.setVisibility(View.VISIBLE);
                } else if (fragments.get(viewPager.getCurrentItem()) instanceof AllAlbumFragment) {
                    AllAlbumFragment currentFragment = (AllAlbumFragment) fragments.get(viewPager.getCurrentItem());
                    currentFragment.setCheckMode(true);
                    if (currentFragment.isBucketCheckMode() == false) {
                        shareButton.setVisibility(View.VISIBLE);
                    }
                }

                TalkingDataTracker.onEvent(GalleryActivity.this, "GalleryMoreCli");
                // Switches to the selection layout: back, title, more and camera are hidden, while
                // delete, close and the count are shown.
                moreButton.setVisibility(View.GONE);
                cameraButton.setVisibility(View.GONE);
                deleteButton.setVisibility(View.VISIBLE);
                closeButton.setVisibility(View.VISIBLE);
                selectedCountView.setVisibility(View.VISIBLE);
                backButton.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                break;
            }
            case R.id.iv_gall_delete: { // delete selected
                // Delete is ignored with nothing selected. Otherwise a confirm dialog opens, with
                // this activity registered as its OnDeleteListener.
                if (selectedCount == 0) {
                    return;
                }
                DeleteDialogFragment dialogFragment = DeleteDialogFragment.newInstance();
                dialogFragment.show(getSupportFragmentManager(), "");
                dialogFragment.setDeleteListener(this);
                TalkingDataTracker.onEvent(GalleryActivity.this, "GalleryDelCli");
                break;
            }
            case R.id.iv_gall_cra: {
                // go to camera
                if (type == 0) {
                    TalkingDataTracker.onEvent(GalleryActivity.this, "GalleryCameraCli");
                } else if (type == 1) {
                    TalkingDataTracker.onEvent(GalleryActivity.this, "EditCameraCli");
                } else if (type == 3) {
                    TalkingDataTracker.onEvent(GalleryActivity.this, "BeautyCameraCli");
                } else if (type == 5) {
                    TalkingDataTracker.onEvent(GalleryActivity.this, "EffectsCameraCli");
                } else if (type == 35) {
                    TalkingDataTracker.onEvent(GalleryActivity.this, "GalleryTimeMachineCameraCli");
                } else if (type == 36) {
                    TalkingDataTracker.onEvent(GalleryActivity.this, "GalleryArtFilterCli");
                }

                // Only types 37 and 38 wait for a result from HomeActivity, with request
                // REQUSET_HOME_CODE, so onActivityResult can act on RESULT_HOME_FORE_CODE or
                // RESULT_HOME_BACKGROUND_CODE. The other types start it without a result.
                if (type == 37 || type == 38) {
                    // In both branches the type reaches HomeActivity under the "fuction_id" extra.
                    Intent i = new Intent(this, HomeActivity.class);
                    i.putExtra("fuction_id", type);
                    startActivityForResult(i, REQUSET_HOME_CODE);
                } else {
                    Intent i = new Intent(this, HomeActivity.class);
                    i.putExtra("fuction_id", type);
                    startActivity(i);
                }
                break;
            }
            case R.id.iv_gall_close:
                navigateBack();
                break;
            case R.id.collage_start:
                // A collage needs at least one photo. The event label is the photo count, for
                // example "4" for four photos, or "0" when the toast is shown instead.
                if (collagePhotos.size() > 0) {
                    PhotoCollageActivity.startPhotoCollageActivity(this, collagePhotos);
                    TalkingDataTracker.onEventWithLabel(this, "CollageStartCli",
                            String.valueOf(collagePhotos.size()));
                } else {
                    Toast.makeText(this, R.string.collage_no_photo_tips, Toast.LENGTH_SHORT).show();
                    TalkingDataTracker.onEventWithLabel(this, "CollageStartCli",
                            String.valueOf(0));
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // System back follows the same staged exit as the toolbar back and close buttons.
        navigateBack();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three result paths. Request CutoutActivity.REQUEST_CODE with result RESULT_CUTOUT_CODE
        // passes the data up and closes. REQUSET_HOME_CODE matches the camera launch for types 37
        // and 38. For that request, RESULT_HOME_FORE_CODE opens cutout with the returned photo and
        // RESULT_HOME_BACKGROUND_CODE hands the photo back as "res_bean" with result
        // RESULT_BACKGROUND_CODE. Any other pair is ignored.
        if (requestCode == CutoutActivity.REQUEST_CODE
            && resultCode == CutoutCompoundActivity.RESULT_CUTOUT_CODE) {
            // Forwards the cutout result code and its data unchanged to this activity's caller.
            setResult(CutoutCompoundActivity.RESULT_CUTOUT_CODE, data);
            finish();
            return;
        } else if (requestCode == REQUSET_HOME_CODE && resultCode == RESULT_HOME_FORE_CODE) {
            // The photo returned by HomeActivity opens in cutout, and this activity stays open
            // rather than finishing.
            CutoutActivity.startCutoutActivity(this, EditIntentHelper.getPhotoSourceBean(data));
            return;
        } else if (requestCode == REQUSET_HOME_CODE && resultCode == RESULT_HOME_BACKGROUND_CODE) {
            PhotoSourceBean photo = EditIntentHelper.getPhotoSourceBean(data);
            Intent intent = new Intent();
            // The photo goes back under "res_bean" with RESULT_BACKGROUND_CODE, not with the
            // result code it arrived with.
            intent.putExtra("res_bean", photo);
            setResult(CutoutCompoundActivity.RESULT_BACKGROUND_CODE, intent);
            finish();
            return;
        }
    }

    /**
     * Request and result codes shared with HomeActivity. The three values differ, so
     * onActivityResult can tell them apart.
     */
    public final static int REQUSET_HOME_CODE = 30001;
    public final static int RESULT_HOME_FORE_CODE = 30002;
    public final static int RESULT_HOME_BACKGROUND_CODE = 30003;

    /**
     * True for any type other than 0.
     */
    private boolean isNotDefaultType() {
        return this.type != 0;
    }

    /**
     * Selecting several photos to start a collage.
     */
    private boolean isCollageMode() {
        return type == 30;
    }

    /**
     * Types for which the camera button is hidden.
     */
    private boolean hidesCameraButton() {
        // True for types 5, 6, 22, 25, 27, 28, 30, 31 and 32. For example, type 1 keeps the camera
        // button while type 28 hides it.
        return isCollageMode() || isPickForCollage() || isTypeThirtyTwo() || isTypeSix()
                || isTypeFive() || isTypeTwentySevenOrEight() || isTypeTwentyTwo()|| isTypeTwentyFive() ;
    }

    /**
     * Picks a single photo and returns it as the result.
     */
    private boolean isPickForCollage() {
        return type == 31;
    }
    
    private boolean isTypeTwentyTwo(){
        return type == 22;
    }

    private boolean isTypeTwentySevenOrEight() {
        return type == 27 || type == 28;
    }

    private boolean isTypeSix() {
        return type == 6;
    }

    private boolean isTypeFive(){
        return type == 5;
    }
    private boolean isTypeThirtyTwo() {
        return type == 32;
    }
    
    
    private boolean isTypeTwentyFive() {
        return type == 25;
    }

    /**
     * Each call leaves one level: first a selection mode, then, on the second page, an open bucket
     * list, and only then the activity itself. For example, with the bucket list open and no check
     * mode, the first press closes the list and restores the tab title, and the second press
     * finishes.
     */
    private void navigateBack() {
        if (fragments.get(viewPager.getCurrentItem()) instanceof AlbumFragment) { // my album
            AlbumFragment currentFragment = (AlbumFragment) fragments.get(viewPager.getCurrentItem());
            if (currentFragment.isEditMode() == true) {
                currentFragment.setEditMode(false);
                moreButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(hidesCameraButton() ? View.GONE : View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                selectedCountView.setVisibility(View.GONE);
                // The text is reset to album_zero_selected rather than to the count-plus-suffix
                // string built elsewhere.
                selectedCountView.setText(CameraApp.getApplication().getText(R.string.album_zero_selected));
                backButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                selectedPhotos.clear();
            } else {
                super.onBackPressed();
            }
        } else if (fragments.get(viewPager.getCurrentItem()) instanceof AllAlbumFragment) { // all album
            AllAlbumFragment currentFragment = (AllAlbumFragment) fragments.get(viewPager.getCurrentItem());
            // Bucket check mode is left without clearing selectedPhotos, unlike photo check mode
            // below.
            if (currentFragment.isBucketCheckMode() == true) { // check mode for buckets
                currentFragment.setCheckMode(false);
                moreButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(hidesCameraButton() ? View.GONE : View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                selectedCountView.setVisibility(View.GONE);
                selectedCountView.setText(CameraApp.getApplication().getText(R.string.album_zero_selected));
                backButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
            } else if (currentFragment.isPhotoCheckMode() == true) { // check mode for photos
                currentFragment.setCheckMode(false);
                moreButton.setVisibility(View.VISIBLE);
                cameraButton.setVisibility(hidesCameraButton() ? View.GONE : View.VISIBLE);
                deleteButton.setVisibility(View.GONE);
                shareButton.setVisibility(View.GONE);
                closeButton.setVisibility(View.GONE);
                selectedCountView.setVisibility(View.GONE);
                selectedCountView.setText(CameraApp.getApplication().getText(R.string.album_zero_selected));
                backButton.setVisibility(View.VISIBLE);
                titleView.setVisibility(View.VISIBLE);
                selectedPhotos.clear();
            } else if (currentFragment.isBucketListVisible()) { // show bucket list
                currentFragment.hideBucketList();
                // Restores the tab title that onBucketSelected replaced.
                titleView.setText(titles.get(viewPager.getCurrentItem()));
            } else {
                super.onBackPressed();
            }
        }
        // Reset on every path, including when super.onBackPressed is finishing the activity.
        selectedCount = 0;
    }

    @Override
    public void delete() {

        // Runs once the confirm dialog accepts. The progress dialog is created the first time and
        // reused.
        if (loadingDialog == null) {
            loadingDialog = new DeleteProgressDialog(this);
        }

        loadingDialog.show();

        // Both checks run, but only the one matching the current page acts, and that page's own
        // method removes the items.
        if (fragments.get(viewPager.getCurrentItem()) instanceof AlbumFragment) { // my album
            AlbumFragment currentFragment = (AlbumFragment) fragments.get(viewPager.getCurrentItem());
            currentFragment.confirmDelete();
        }

        if (fragments.get(viewPager.getCurrentItem()) instanceof AllAlbumFragment) { // all album
            AllAlbumFragment currentFragment = (AllAlbumFragment) fragments.get(viewPager.getCurrentItem());
            currentFragment.deleteSelected();
        }

        // The dialog is dismissed as soon as the page's delete call returns. The browse layout is
        // then restored as in navigateBack, while selectedPhotos is left as it was.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }

        moreButton.setVisibility(View.VISIBLE);
        cameraButton.setVisibility(hidesCameraButton() ? View.GONE : View.VISIBLE);
        deleteButton.setVisibility(View.GONE);
        shareButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);
        selectedCountView.setVisibility(View.GONE);
        selectedCountView.setText(CameraApp.getApplication().getText(R.string.album_zero_selected));
        backButton.setVisibility(View.VISIBLE);
        titleView.setVisibility(View.VISIBLE);
        selectedCount = 0;
    }

    @Override
    public void onCollagePhotoSelected(Drawable drawable, final PhotoSourceBean photoBean) {
        // A null photo is ignored in both collage types.
        if (photoBean == null) {
            return;
        }

        if (isCollageMode()) {
            // At nine photos a toast is shown and the tap is dropped, so a tenth tap adds nothing.
            if (collagePhotos.size() >= 9) {
                Toast.makeText(this, R.string.collage_more_photo_tips, Toast.LENGTH_SHORT).show();
                return;
            } else {
                collagePhotos.add(photoBean);
            }

            int num = collagePhotos.size();
            collageNumberView.setText(String.valueOf(num));

            final View itemView = getLayoutInflater().inflate(R.layout.collage_photo_item, null, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The margin depends on position at insertion. The first thumbnail gets 12dp on the
            // left, the ninth 5dp on the right, and the second to eighth 3dp on the right.
            if (num == 1) {
                params.leftMargin = DensityUtil.dpToPx(this, 12.0f);
            } else if (num == 9){
                params.rightMargin = DensityUtil.dpToPx(this, 5.0f);
            } else {
                params.rightMargin = DensityUtil.dpToPx(this, 3.0f);
            }
            ImageView photoImageView = (ImageView) itemView.findViewById(R.id.photo);
            // A BitmapDrawable from the tapped page is shown directly. Anything else, including
            // null, is loaded from the photo path with Glide, which shows a tenth-size thumbnail
            // first.
            if (!(drawable instanceof BitmapDrawable)) {
                Glide.with(this)
                        .asBitmap()
                        .load(photoBean.getPath())
                        .thumbnail(0.1f)
                        .into(photoImageView);
            } else {
                photoImageView.setImageDrawable(drawable);
            }

            ImageView removeButton = (ImageView) itemView.findViewById(R.id.remove_photo);
            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the first entry equal to this photo and its thumbnail, then updates
                    // the count. The final photoBean and itemView let the listener find both
                    // later.
                    collagePhotos.remove(photoBean);
                    collageNumberView.setText(String.valueOf(collagePhotos.size()));
                    selectedLayout.removeView(itemView);
                }
            });

            selectedLayout.addView(itemView, params);
            // Posted so the scroll runs after the new thumbnail is laid out, which brings it into
            // view at the right end.
            selectedScrollView.post(new Runnable() {
                @Override
                public void run() {
                    selectedScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                }
            });
        } else if (isPickForCollage()) { // Pick for Collage view
            // Type 31 returns the single tapped photo under Intent.EXTRA_SUBJECT with RESULT_OK
            // and closes.
            Intent data = new Intent();
            data.putExtra(Intent.EXTRA_SUBJECT, photoBean);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityStack.getInstance().removeActivity(this);
    }

    /**
     * Return the launch extras. The setters below let other classes change pkgName and resType
     * after launch.
     */
    public String getPkgName() {
        return pkgName;
    }

    public FilterCategory getStoreTypeBean() {
        return storeTypeBean;
    }

    public void setPkgName(String s){
        pkgName = s;
    }
    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }
}
