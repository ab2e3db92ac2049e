/*
 * Shows photos and videos full screen in a swipeable pager, with top and bottom bars for back,
 * delete, share, camera and edit. The list comes either from a background scan of the camera
 * folder (intent extra "index" of -1, starting at the first item) or from the shared static
 * StoragePaths.photoSources list at the given index. For non-VIP users a native ad is requested;
 * when it loads, a placeholder bean is inserted after the current page and the adapter is told the
 * ad's position. Each page change, and each finished delete, re-enables or disables delete, share
 * and edit from the current bean. onDestroy releases the tile decoder, recycles tile views and
 * clears the shared list.
 */
package com.miritix.camera.android.gallery;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.base.ActivityStack;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.cutout.ui.CutoutTemplateActivity;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.gallery.adapter.PhotoPagerAdapter;
import com.miritix.camera.android.image.source.MediaTypeUtil;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.image.tile.decoder.TileDecoder;
import com.miritix.camera.android.image.tile.view.TileImageView;
import com.miritix.camera.android.main.HomeActivity;
import com.miritix.camera.android.vip.manager.VipManager;
import com.miritix.camera.android.ui.AcromMediumTextView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.ShareHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mobi.melvono.nad.AdError;
import mobi.melvono.nad.NativeAd;
import mobi.melvono.nad.NativeAdLoader;

public class BigPhotoActivity extends AppCompatActivity implements View.OnClickListener, DeleteDialogFragment.OnDeleteListener{
    private ViewPager viewPager;
    /**
     * One decoder is handed to every PhotoPagerAdapter built in setupPager and is released in
     * onDestroy.
     */
    private TileDecoder tileDecoder = new TileDecoder();
    private RelativeLayout topLayout;
    private RelativeLayout bottomLayout;
    /**
     * Tracks whether the top and bottom bars are on screen; the adapter's tap listener flips it
     * after starting the matching animations.
     */
    private boolean barsVisible = true;
    private ConstraintLayout parentLayout;
    private ImageView deleteButton;
    private ImageView shareButton;
    /**
     * Start position from the intent; -1 means load the list from the camera folder instead of
     * using the shared list.
     */
    private int index;
    private PhotoPagerAdapter adapter;
    private ArrayList<PhotoSourceBean> photos;
    private DeleteProgressDialog loadingDialog;
    private AsyncTask<Void, Void, Boolean> deleteTask;
    /**
     * Static, so it is held weakly; that way the field does not keep a finished activity alive.
     * The background load reads it.
     */
    private static WeakReference<Activity> activityRef;
    private ObjectAnimator topHideAnimator;
    private ObjectAnimator topShowAnimator;
    private ObjectAnimator bottomHideAnimator;
    private ObjectAnimator bottomShowAnimator;
    private AcromMediumTextView countText;
    private RelativeLayout editButton;
    private View topLine;
    /**
     * Only the load and click callbacks act; errors are ignored, so the pager simply stays without
     * an ad page.
     */
    private NativeAdLoader.AdLoadListener adListener = new NativeAdLoader.AdLoadListener() {
        @Override
        public void onAdLoaded(NativeAd nativeAd) {

            if (photos != null && adapter != null) {
                // insert an ad page right after the current photo
                photos.add(viewPager.getCurrentItem()+1,new PhotoSourceBean());
                adapter.setAdManager(nativeAd, viewPager.getCurrentItem()+1);
                countText.setText(viewPager.getCurrentItem() + 1 + "/" + photos.size());
                adapter.setCurrentPosition(viewPager.getCurrentItem()+1);
            }
            // The show event is logged even when the list or adapter is not ready and no page was
            // inserted.
            TalkingDataTracker.onEventWithLabel(BigPhotoActivity.this, "AdShow", "big_photo_ad");
        }

        @Override
        public void onAdClicked() {
            TalkingDataTracker.onEventWithLabel(BigPhotoActivity.this, "AdCli", "big_photo_ad");
        }

        @Override
        public void onError(AdError adError) {

        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_photo);
        ActivityStack.getInstance().addActivity(this);
        activityRef = new WeakReference<>(this);
        viewPager = (ViewPager) findViewById(R.id.vp_big);
        parentLayout= (ConstraintLayout) findViewById(R.id.cs_parent);
        topLayout= (RelativeLayout) findViewById(R.id.rl_top);
        topLine=findViewById(R.id.top_line);
        bottomLayout= (RelativeLayout) findViewById(R.id.rl_btm);
        parentLayout.setOnClickListener(this);
        deleteButton= (ImageView) findViewById(R.id.iv_gall_delete);
        deleteButton.setOnClickListener(this);
        findViewById(R.id.iv_gall_back).setOnClickListener(this);
        shareButton= (ImageView) findViewById(R.id.iv_gall_share);
        shareButton.setOnClickListener(this);
        findViewById(R.id.iv_gall_cra).setOnClickListener(this);
        countText= (AcromMediumTextView) findViewById(R.id.tv_count);
        editButton= (RelativeLayout) findViewById(R.id.rl_edit);
        editButton.setOnClickListener(this);

        // Defaults to 0 when the extra is absent.
        index = getIntent().getIntExtra("index", 0);
        if(index == -1){
            loadPhotos();
            StoragePaths.saving = true;
        }else{
            // Shares the static list by reference, so removals made by delete() also change
            // StoragePaths.photoSources until onDestroy sets it to null.
            photos = StoragePaths.photoSources;
            setupPager(index, photos);
        }
        // VIP users never trigger an ad request, so no placeholder page is ever inserted for them.
        if(!VipManager.isVip()){
            requestAd(this);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Pages whose bean has an empty path get delete and share disabled, their disabled
                // icons shown and edit hidden; other pages get the normal icons, and edit follows
                // updateEditVisibility.
                PhotoSourceBean model = photos.get(position);
                if (model == null) {
                    return;
                }

                countText.setText(position+1 + "/" + photos.size());
                if (TextUtils.isEmpty(model.getPath())) {
                    deleteButton.setEnabled(false);
                    shareButton.setEnabled(false);
                    deleteButton.setImageDrawable(CameraApp.getApplication().getResources()
                            .getDrawable(R.mipmap.icon_gall_undelete));
                    shareButton.setImageDrawable(CameraApp.getApplication().getResources()
                            .getDrawable(R.mipmap.icon_gall_unshare));
                    editButton.setVisibility(View.GONE);
                }else {
                    deleteButton.setEnabled(true);
                    shareButton.setEnabled(true);
                    deleteButton.setImageDrawable(CameraApp.getApplication().getResources()
                            .getDrawable(R.mipmap.icon_gall_delete));
                    shareButton.setImageDrawable(CameraApp.getApplication().getResources()
                            .getDrawable(R.mipmap.icon_gall_share));
                    updateEditVisibility(model);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    private void loadPhotos() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Runs off the main thread; activityRef.get() returns null if the activity has
                // already been collected.
                photos = PhotoSourceBean.fetchPhotoWithPath(activityRef.get(), StoragePaths.dcimCameraPath);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A scanned list always opens at its first item.
                index=0;
                setupPager(index,photos);
            }
        }.execute();
    }

    /**
     * A null list closes the viewer. Otherwise a new adapter is bound, the pager jumps to index,
     * and the counter shows index + 1 over the size, e.g. index 0 of 10 gives "1/10". The edit
     * button is only updated when the list is non-empty.
     */
    private void setupPager(final int index,final ArrayList<PhotoSourceBean> photos) {
        if(photos != null){
            adapter = new PhotoPagerAdapter(this, photos, tileDecoder);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(index);
            if(photos.size()>0){
                PhotoSourceBean photoSourceBean = photos.get(index);
                updateEditVisibility(photoSourceBean);
            }
            countText.setText(index + 1 + "/" + photos.size());
            // A tap on a photo hides both bars when they are visible and shows them otherwise.
            adapter.setTapListener(new PhotoPagerAdapter.OnPhotoTapListener() {
                @Override
                public void onTap() {
                    if(barsVisible){
                        hideBottomView(bottomLayout);
                        hideTopView(topLayout);
                        barsVisible = false;
                    }else {
                        showBottomView(bottomLayout);
                        showTopView(topLayout);
                        barsVisible = true;
                    }
                }
            });
        }else {
            BigPhotoActivity.this.finish();
        }
    }

    /**
     * Edit is shown only for items that are neither videos nor GIFs; a null bean leaves the button
     * as it was.
     */
    private void updateEditVisibility(PhotoSourceBean photoSourceBean) {
        if (photoSourceBean != null) {
            if (MediaTypeUtil.isVideo(photoSourceBean.getType())) {
                editButton.setVisibility(View.GONE);
            } else {
                if (MediaTypeUtil.isGif(photoSourceBean.getPath())) {
                    // gif
                    editButton.setVisibility(View.GONE);
                } else {
                    editButton.setVisibility(View.VISIBLE);
                }

            }
        }
    }

    /**
     * Only direct children of the pager that are TileImageView instances are recycled; other page
     * views are left alone.
     */
    private void recycleTiles(){
        int count = viewPager.getChildCount();
        for(int i=0; i<count; i++){
            View view = viewPager.getChildAt(i);
            if(view instanceof TileImageView){
                TileImageView tileImageView = (TileImageView) view;
                tileImageView.recycle();
            }
        }
    }

    @Override
    public void delete() {
        // The dialog is created once and reused for later deletes.
        if(loadingDialog==null) {
            loadingDialog = new DeleteProgressDialog(this);
        }
        loadingDialog.show();
        deleteTask = new AsyncTask<Void, Void, Boolean>() {

            @Override
            protected Boolean doInBackground(Void... params) {
                // Picks the bean at the pager's current index; a null entry counts as a failed
                // delete.
                PhotoSourceBean curBean = photos.get(viewPager.getCurrentItem());
                if (curBean == null) {
                    return false;
                }
                return curBean.delete(BigPhotoActivity.this);
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // Looks the current bean up again on the main thread so that bean, and not a copy
                // held from the background step, is removed from the list.
                PhotoSourceBean curBean = photos.get(viewPager.getCurrentItem());
                if (curBean == null) {
                    return;
                }
                // Only a successful delete changes the list; on failure the dialog is still
                // dismissed and the buttons are refreshed for the unchanged page.
                if (aBoolean) {
                    photos.remove(curBean);
                    adapter.setPhotos(photos);
                    adapter.notifyDataSetChanged();
                    if (photos.size()<=0){
                        finish();
                    }
                }
                if (loadingDialog !=null&& loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
                // An empty list leaves nothing to show, so the viewer closes before it touches the
                // counter or reads an item.
                if (photos.size() <= 0) {
                    finish();
                    return;
                }

                countText.setText(viewPager.getCurrentItem() + 1 + "/" + photos.size());

                // Reapplies the onPageSelected button rules to whatever page is current after the
                // removal.
                int curIndex = viewPager.getCurrentItem();
                PhotoSourceBean model = photos.get(curIndex);
                if (TextUtils.isEmpty(model.getPath())) {
                    deleteButton.setEnabled(false);
                    shareButton.setEnabled(false);
                    deleteButton.setImageDrawable(CameraApp.getApplication().getResources()
                            .getDrawable(R.mipmap.icon_gall_undelete));
                    shareButton.setImageDrawable(CameraApp.getApplication().getResources()
                            .getDrawable(R.mipmap.icon_gall_unshare));
                    editButton.setVisibility(View.GONE);
                } else {
                    deleteButton.setEnabled(true);
                    shareButton.setEnabled(true);
                    deleteButton.setImageDrawable(CameraApp.getApplication().getResources()
                            .getDrawable(R.mipmap.icon_gall_delete));
                    shareButton.setImageDrawable(CameraApp.getApplication().getResources()
                            .getDrawable(R.mipmap.icon_gall_share));
                    updateEditVisibility(model);
                }
            }

            @Override
            protected void onCancelled(Boolean aBoolean) {
                super.onCancelled(aBoolean);

            }
        }.execute();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees decoder resources before recycling the tile views, then drops the shared list so a
        // later launch does not reuse stale data.
        tileDecoder.release();
        recycleTiles();
        StoragePaths.photoSources=null;
        if(loadingDialog!=null&&loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        ActivityStack.getInstance().removeActivity(this);
    }

    @Override
    public void onClick(View v) {
        // Repeated fast clicks on the same view id are ignored.
        if (ClickUtil.isFastClick(v.getId())) {
            return;
        }
        switch (v.getId()) {
            case R.id.iv_gall_back:
                finish();
                break;
            case R.id.iv_gall_delete:
                // The listener is attached right after show() is called, so the dialog can call
                // delete() on this activity.
                DeleteDialogFragment deleteDialog = DeleteDialogFragment.newInstance();
                deleteDialog.show(getSupportFragmentManager(),"");
                deleteDialog.setDeleteListener(BigPhotoActivity.this);
                TalkingDataTracker.onEvent(this, "DeletePhotoCli");
                break;
            case R.id.iv_gall_share:
                if (photos != null && photos.size() > 0) {
                    final PhotoSourceBean curBean = photos.get(viewPager.getCurrentItem());
                    if (curBean == null) {
                        return;
                    }

                    ArrayList<Uri> paths = new ArrayList<>();
                    paths.add(curBean.getUri());
                    // Shares the single item's Uri; videos and images pass the last two arguments
                    // in swapped order.
                    if (MediaTypeUtil.isVideo(curBean.mType)) {
                        ShareHelper.shareToApps(BigPhotoActivity.this, "", "", paths, 0, 1);
                    }else {
                        ShareHelper.shareToApps(BigPhotoActivity.this, "", "", paths, 1, 0);
                    }

                    TalkingDataTracker.onEvent(this, "SharePhotoCli");
                }
                break;
            case R.id.iv_gall_cra:
                Intent intent = new Intent(this, HomeActivity.class);
                // Opens the home screen with a function id extra of 1; this viewer stays open.
                intent.putExtra("fuction_id", 1);
                startActivity(intent);
                break;
            case R.id.rl_edit:
                if (photos == null || photos.size() <= 0) {
                    return;
                }
                PhotoSourceBean photoSourceBean = photos.get(viewPager.getCurrentItem());
                if (photoSourceBean == null) {
                    return;
                }
                TalkingDataTracker.onEvent(this, "EidtPageEnt");
                // Opens the editor on the current bean with a mode argument of 1.
                PhotoEditActivity.startPhotoEditActivity(this, photos.get(viewPager.getCurrentItem()), 1);
                break;


        }
    }


    private void hideTopView(final View view){
        view.clearAnimation();
        if(topHideAnimator!=null){
            topHideAnimator.cancel();
        }
        // Slides the top bar 55 dp up over 200 ms and cancels any earlier hide animation. The
        // listener is added after start() but still fires, because the animation ends later on the
        // main thread.
        topHideAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, -DensityUtil.dpToPx(BigPhotoActivity.this, 55));
        topHideAnimator.setDuration(200);
        topHideAnimator.start();
        topHideAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Once the bar is hidden, the background turns opaque black and the divider under
                // the bar is removed.
                parentLayout.setBackgroundColor(0xff000000);
                topLine.setVisibility(View.GONE);
            }
        });
    }

    private void showTopView(final View view){
        view.clearAnimation();
        if(topShowAnimator!=null){
            topShowAnimator.cancel();
        }
        // The reverse of hideTopView: slides the bar down from 55 dp above, then restores the
        // white background and the divider.
        topShowAnimator = ObjectAnimator.ofFloat(view, "translationY", -DensityUtil.dpToPx(BigPhotoActivity.this, 55), 0);
        topShowAnimator.setDuration(200);
        topShowAnimator.start();
        topShowAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                parentLayout.setBackgroundColor(0xffffffff);
                topLine.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideBottomView(final View view){
        view.clearAnimation();

        if (bottomHideAnimator != null) {
            bottomHideAnimator.cancel();
        }
        // Slides the bottom bar 52 dp down over 200 ms; it has no end listener, so only the top
        // animation changes the background.
        bottomHideAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, DensityUtil.dpToPx(BigPhotoActivity.this, 52));
        bottomHideAnimator.setDuration(200);
        bottomHideAnimator.start();
    }

    private void showBottomView(final View view){
        if (bottomShowAnimator != null) {
            bottomShowAnimator.cancel();
        }
        view.clearAnimation();

        // Slides the bottom bar back up from 52 dp below to its resting place.
        bottomShowAnimator = ObjectAnimator.ofFloat(view, "translationY", DensityUtil.dpToPx(BigPhotoActivity.this, 52), 0);
        bottomShowAnimator.setDuration(200);
        bottomShowAnimator.start();
    }

    /**
     * Closes any open cutout screen, then the existing viewer, or the gallery when no viewer is
     * open. It then starts a fresh viewer in scan mode (index -1) and finishes the calling
     * activity.
     */
    public static void finishAndStaBigAct(Activity a) {
        Activity bigAct = ActivityStack.getInstance().findActivity(BigPhotoActivity.class);
        Activity cutoutAct = ActivityStack.getInstance().findActivity(CutoutTemplateActivity.class);
        if (cutoutAct !=null){
            ActivityStack.getInstance().finishActivity(CutoutTemplateActivity.class);
        }
        if (bigAct!=null){
            ActivityStack.getInstance().finishActivity(BigPhotoActivity.class);
        }else {
            ActivityStack.getInstance().finishActivity(GalleryActivity.class);
        }
        Intent i = new Intent(a, BigPhotoActivity.class);
        i.putExtra("index", -1);
        a.startActivity(i);
        a.finish();
    }

    /**
     * Like finishAndStaBigAct, but closes only the cutout screen, leaving any open viewer or
     * gallery in place, before starting a scan-mode viewer and finishing the caller.
     */
    public static void startBigAct(Activity a) {
        Activity cutoutAct = ActivityStack.getInstance().findActivity(CutoutTemplateActivity.class);
        if (cutoutAct !=null){
            ActivityStack.getInstance().finishActivity(CutoutTemplateActivity.class);
        }
        Intent i = new Intent(a, BigPhotoActivity.class);
        i.putExtra("index", -1);
        a.startActivity(i);
        a.finish();
    }


    /**
     * Logs an ad request event and asks for one ad rendered with the given layout; the result
     * arrives in adListener.
     */
    private void requestAd(Context context) {
        TalkingDataTracker.onEventWithLabel(this, "AdRequest", "big_photo_ad");
        NativeAdLoader nativeAdLoader = new NativeAdLoader(context,"YOUR_AD_SLOT_ID", R.layout.layout_native_ad_view_sanple);
        nativeAdLoader.setAdLoadListener(adListener);
        nativeAdLoader.loadAd(1);
    }
}
