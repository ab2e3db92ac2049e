/*
 * Hosts the cutout compositing screen, where a cutout sticker sits on a background. The background
 * can be a bundled template, a solid colour or a gallery photo, and the result can be saved.
 * onCreate reads the launch extras and shows the starting image, then waits until the cutout
 * template resource is ready before building four tabbed horizontal template lists. Each list is
 * filled from the database on a worker thread and bound on the UI thread. CutoutItemSelector is
 * handed to every list adapter; it swaps the background and moves the highlight between lists
 * through selectedAdapter and lastAdapter. Gallery results add a foreground sticker or replace the
 * background, and confirm, cancel and save work on the bitmaps kept in fields.
 */
package com.miritix.camera.android.cutout.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.base.BaseActivity;
import com.miritix.camera.android.cutout.adapter.CutoutPagerAdapter2;
import com.miritix.camera.android.cutout.adapter.FilterListAdapter;
import com.miritix.camera.android.cutout.dialog.BackDialog;
import com.miritix.camera.android.cutout.dialog.CloseDialog;
import com.miritix.camera.android.cutout.widget.CutoutEditView;
import com.miritix.camera.android.database.DataStateListener;
import com.miritix.camera.android.database.ResourceDatabase;
import com.miritix.camera.android.database.ResourceInitManager;
import com.miritix.camera.android.database.StringListConverter;
import com.miritix.camera.android.database.cutout.CutoutTemplate;
import com.miritix.camera.android.edit.base.EditIntentHelper;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.photo.ImageSaveCallback;
import com.miritix.camera.android.edit.photo.PhotoHelper;
import com.miritix.camera.android.edit.sticker.bean.AbstractStickerBean;
import com.miritix.camera.android.edit.sticker.util.StickerEditListener;
import com.miritix.camera.android.edit.text.view.ColorListView;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.image.source.PhotoSourceBean;
import com.miritix.camera.android.image.loader.PhotoBitmapLoader;
import com.miritix.camera.android.shoot.storage.StoragePaths;
import com.miritix.camera.android.ui.AcromMediumTextView;
import com.miritix.camera.android.util.AsyncTask;
import com.miritix.camera.android.util.ClickUtil;
import com.miritix.camera.android.util.ScreenUtil;
import com.miritix.camera.faceunity.util.FaceUnityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 合成抠图
 */

public class CutoutCompoundActivity extends BaseActivity implements View.OnClickListener {


    /**
     * Intent extra keys shared by the launcher and onCreate; CUTOUT_VIEW_POSITION carries a tab
     * index, not a list position.
     */
    public static final String CUTOUT_NAME="cutout_name";
    public static final String CUTOUT_VIEW_POSITION="cutout_view_position";
    public static final String CUTOUT_POSITION = "cutout_position";
    /**
     * Result codes the gallery sends back: RESULT_CUTOUT_CODE comes with a foreground image path
     * under "cutout_path", RESULT_BACKGROUND_CODE with a photo source for the background. Both
     * gallery launches use RESTART_REQUEST_CODE, so only the result code tells them apart.
     */
    public static final int RESULT_CUTOUT_CODE = 11001;
    public static final int RESTART_REQUEST_CODE=20001;
    public static final int RESULT_BACKGROUND_CODE=11002;
    /**
     * One tab per entry; tab i shows templates whose type id is i + 1, and tab 0 also gets a
     * "pure" entry prepended for solid colours.
     */
    private String[] tabNames={"Secne","Romantic","Fun","Art"};
    private List<RecyclerView>recyclerViews=new ArrayList<RecyclerView>();
    /**
     * cutoutPosition is the highlighted index in the current list; defaultPosition is the index
     * cancel restores, and it takes the previous cutoutPosition whenever a different template is
     * chosen.
     */
    private int cutoutPosition=-1;
    private int defaultPosition=-1;
    /**
     * Written by the tab listener; selectedTab also decides which list receives the first
     * highlight once its data arrives.
     */
    private int selectedTab=-1;
    private int unselectedTab=-1;
    private ImageView exitButton;
    /**
     * originalBitmap holds the template or launch image, coloredBitmap the latest solid colour
     * image, and savedBitmap a copy of coloredBitmap taken on confirm, which cancel restores
     * first.
     */
    private Bitmap originalBitmap;
    private Bitmap stickerBitmap;
    private Bitmap coloredBitmap;
    private Bitmap savedBitmap;
    private BackDialog exitDialog;
    private ImageView cancelButton;
    private ImageView confirmButton;

    private CutoutItemSelector itemSelector;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private CutoutPagerAdapter2 pagerAdapter;
    private TextView foregroundChooser;
    private TextView backgroundChooser;
    private ImageView saveButton;
    private String cutoutName;
    private CutoutEditView editView;
    private LinearLayout textSettingLayout;
   private int[] fontColors;
    private ColorListView colorListView;
    private String resPackageName;


    /**
     * selectedAdapter and lastAdapter keep the previous and the current list the user picked from,
     * so the old list's highlight can be cleared when the choice moves to another tab.
     */
    private FilterListAdapter selectedAdapter;

    /**
     * resPackageName is passed through to onCreate, where it is decoded as an image file path for
     * the starting background.
     */
    public static void startCutoutForResultActivity(Activity activity, String resPackageName,String cutoutName,int cutoutPosition,int selectedTab,int requestCode){
        Intent intent=new Intent(activity, CutoutCompoundActivity.class);
        intent.putExtra("res_package_name",resPackageName);
        intent.putExtra(CUTOUT_POSITION,cutoutPosition);
        intent.putExtra(CUTOUT_NAME,cutoutName);
        intent.putExtra(CUTOUT_VIEW_POSITION,selectedTab);
        activity.startActivityForResult(intent,requestCode);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cutout_compound_layout);
        Intent intent=getIntent();
        resPackageName= intent.getStringExtra("res_package_name");
        // Missing extras default to 0. On tab 0 the position is shifted by one because that list
        // gets "pure" inserted at index 0: a caller passing 2 ends up highlighting index 3, which
        // is also what cancel restores.
        cutoutPosition=intent.getIntExtra(CUTOUT_POSITION,0);
        selectedTab=intent.getIntExtra(CUTOUT_VIEW_POSITION,0);
        if(selectedTab==0){
            cutoutPosition++;
            defaultPosition=cutoutPosition;
        }
        cutoutName = intent.getStringExtra(CUTOUT_NAME);
        initView();
        checkInitDatasState();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Foreground result: the returned file becomes an extra sticker on top of the current
        // background.
        if(requestCode==RESTART_REQUEST_CODE && resultCode==RESULT_CUTOUT_CODE && data!=null){
            String path=data.getStringExtra("cutout_path");
            if(path!=null && editView!=null){
                stickerBitmap= BitmapFactory.decodeFile(path);
                editView.addNormalSticker("cuout","cuout",stickerBitmap,true);
            }
        }
        // The request code is not checked here, so any result carrying RESULT_BACKGROUND_CODE
        // switches the background to the returned photo and marks the choice as "album".
        if(resultCode==RESULT_BACKGROUND_CODE){
            selectedColor=-100;
            cutoutName="album";
            photoSource=EditIntentHelper.getPhotoSourceBean(data);
            if(photoSource!=null){
                editView.setImageBitmap(null);
                fromAlbum=true;
                // Only the reference is dropped, so that cancel reloads the album photo instead of
                // an earlier confirmed colour.
                if(savedBitmap!=null &&!savedBitmap.isRecycled()){
                    if(!savedBitmap.isRecycled()){
                        savedBitmap=null;
                    }
                }
                loadImage(photoSource);
                // Neither list keeps a highlight while a gallery photo is the background.
                if(lastAdapter!=null){
                    lastAdapter.setSelectedPosition(-1);
                }
                if(selectedAdapter!=null){
                    selectedAdapter.setSelectedPosition(-1);
                }
            }
        }
    }
    /**
     * True while the background comes from the gallery; cancel then reloads photoSource rather
     * than showing originalBitmap. Choosing a non-pure template resets it.
     */
    boolean fromAlbum=false;
    @Override
    public void onBackPressed() {
        if(exitDialog==null){
            exitDialog=new BackDialog(this);
        }
        exitDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistration runs even when checkInitDatasState never registered the listener.
        ResourceInitManager.getInstance().unregister(ResourceType.CUTOUT_TEMPLATE,templateListener);
    }

    /**
     * Decodes off the UI thread; a null source starts nothing at all.
     */
    private void loadImage(final PhotoSourceBean source){
        if(source!=null)
        new AsyncTask<Void,Void,Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... voids) {
                return PhotoBitmapLoader.loadBitmap(source);
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                super.onPostExecute(bitmap);
                // A failed decode closes the screen with a toast, unless it is already finishing.
                if(bitmap==null){
                    if(isFinishing()){
                        return;
                    }
                    Toast.makeText(CutoutCompoundActivity.this,R.string.load_image_failed,Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
                // The same four calls follow every background swap elsewhere: set the bitmap,
                // reinitialise, rescale, then redraw stickers against the new size.
                editView.setImageBitmap(bitmap);
                editView.onInit();
                editView.countScaleAndDo();
                editView.refreshSticker();
            }
        }.execute();
    }
    private PhotoSourceBean photoSource;
    private void initView() {
        tabLayout=(TabLayout)findViewById(R.id.cutout_tabs);
        viewPager=(ViewPager)findViewById(R.id.cutout_vp);
        foregroundChooser=(TextView) findViewById(R.id.choose_foreground);
        backgroundChooser = (TextView) findViewById(R.id.choose_background);
        editView=(CutoutEditView)findViewById(R.id.cutout_edit_view);
        textSettingLayout = (LinearLayout)findViewById(R.id.text_setting_layout);
        cancelButton = (ImageView)findViewById(R.id.edit_cancel);
        exitButton=(ImageView) findViewById(R.id.edit_exit);
        saveButton=(ImageView)findViewById(R.id.edit_save);
        colorListView = (ColorListView) findViewById(R.id.color_listview);
        confirmButton =(ImageView)findViewById(R.id.edit_confirm);
        confirmButton.setOnClickListener(this);
        backgroundChooser.setOnClickListener(this);
        foregroundChooser.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        exitButton.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        // The "res_package_name" extra is treated as a file path here.
        originalBitmap=BitmapFactory.decodeFile(resPackageName);
        editView.setImageBitmap(originalBitmap);
        fontColors = getResources().getIntArray(R.array.font_color_list);
        colorListView.setColorList(fontColors);
        // Index 1 is preselected; it is the colour applied the first time the "pure" entry is
        // picked.
        colorListView.setSelectedIndex(1, false);
        itemSelector=new CutoutItemSelector();
        colorListView.setSelectedColorListener(new ColorListView.ColorSelectListener() {
            @Override
            public void onColorSelected(int color) {
                applyBackgroundColor(color);
            }
        });
        editView.setListener(new StickerEditListener() {
            @Override
            public void onOperation(int event, AbstractStickerBean currentSticker) {
                super.onOperation(event, currentSticker);
                // Event 11 duplicates the current sticker's bitmap through copySutoutSticker; the
                // other handled codes only send analytics events.
                if (event == 11) {
                          Bitmap bitmap =editView.getCurrentSticker().getCurrentBitmap();
                          editView.copySutoutSticker("cuout","cuout",bitmap,true);
                    TalkingDataTracker.onEvent(CutoutCompoundActivity.this,"CutoutCopyCli");
                } else if(event==2){
                    TalkingDataTracker.onEvent(CutoutCompoundActivity.this,"CutoutDeleteCli");
                }else if(event ==7){
                    TalkingDataTracker.onEvent(CutoutCompoundActivity.this,"CutoutMirrorCli");
                }else if(event==1){
                    TalkingDataTracker.onEvent(CutoutCompoundActivity.this,"CutoutSizeCli");
                }

            }
        });
    }

    /**
     * -100 marks "no solid colour in use"; saveImage uses it to choose which analytics label to
     * send.
     */
    private int selectedColor=-100;
    private void applyBackgroundColor(int color){
        // Rebuilding runs only when the colour changes: picking the same colour twice keeps the
        // current bitmap. Because selectItem resets this field to -100 first, choosing "pure"
        // always rebuilds.
        if(color!=selectedColor){
            String coloredPath=colorBitmap(color);
            coloredBitmap=BitmapFactory.decodeFile(coloredPath);
            editView.setImageBitmap(coloredBitmap);
            editView.onInit();
        }
       selectedColor=color;
    }
    /**
     * Guards against building the tabs twice, since both checkInitDatasState and the resource
     * listener can call initTabs.
     */
    boolean tabsLoading=false;
    private void initTabs() {
        if (!tabsLoading) {
            tabsLoading = true;
        } else {
            return;
        }
        // Views are created on the UI thread because the resource listener may call initTabs from
        // another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Each list starts empty; getCutoutDatas attaches its adapter later, once the
                // query returns.
                for(int index=0;index<tabNames.length;index++){
                    RecyclerView recyclerView=new RecyclerView(CutoutCompoundActivity.this);
                    recyclerView.setLayoutManager(new LinearLayoutManager(CutoutCompoundActivity.this,LinearLayoutManager.HORIZONTAL,false));
                    recyclerViews.add(recyclerView);
                    getCutoutDatas(recyclerView,index);
                }
                pagerAdapter = new CutoutPagerAdapter2(recyclerViews,tabNames);
                viewPager.setAdapter(pagerAdapter);
                tabLayout.setupWithViewPager(viewPager);
                tabLayout.setTabsFromPagerAdapter(pagerAdapter);
                tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(TabLayout.Tab tab) {
                        selectedTab=tab.getPosition();
                        AcromMediumTextView textView=(AcromMediumTextView)tab.getCustomView();
                        textView.setTextColor(getResources().getColor(R.color.main_color));
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {
                        unselectedTab=tab.getPosition();
                        AcromMediumTextView textView=(AcromMediumTextView)tab.getCustomView();
                        textView.setTextColor(getResources().getColor(R.color.title_text_color));
                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }
                });
                // Custom text views replace the default tab labels so the listener above can
                // recolour them.
                for (int i = 0; i < tabLayout.getTabCount(); i++) {
                    TabLayout.Tab tab = tabLayout.getTabAt(i);
                    if (tab != null) {
                        AcromMediumTextView tabItemText = new AcromMediumTextView(CutoutCompoundActivity.this);
                        tabItemText.setText(tabNames[i]);
                        tabItemText.setTextSize(13);
                        tab.setCustomView(tabItemText);
                    }
                }
                viewPager.setCurrentItem(selectedTab);
                // The worker queries have not posted their results yet at this point, so this
                // lookup is usually null; getCutoutDatas fills both fields when the selected tab's
                // list arrives.
                selectedAdapter = (FilterListAdapter) recyclerViews.get(selectedTab).getAdapter();
                lastAdapter = selectedAdapter;
                TabLayout.Tab tab = tabLayout.getTabAt(selectedTab);
                if (tab != null) {
                    AcromMediumTextView tabItemText = (AcromMediumTextView) tab.getCustomView();
                    tabItemText.setTextColor(getResources().getColor(R.color.main_color));
                }
            }
        } );
    }

    private FilterListAdapter lastAdapter;

    public void checkInitDatasState() {
        // When the template data is ready, the tabs are built now; otherwise the build waits for
        // the listener below.
        if (ResourceInitManager.getInstance().isResourceReady(ResourceType.CUTOUT_TEMPLATE)) {
            initTabs();
        } else {
            ResourceInitManager.getInstance().register(ResourceType.CUTOUT_TEMPLATE, templateListener);
        }
    }

    /**
     * Tabs are built whether or not loading succeeded, so a failed load leaves empty lists.
     */
    private DataStateListener templateListener=new DataStateListener() {
        @Override
        public void onDataStateChanged(ResourceType resourceType, boolean success) {
            initTabs();
        }
    };


    /**
     * Queries templates with type id index + 1 on the thread pool, then binds them to recyclerView
     * on the UI thread.
     */
    public void getCutoutDatas(final RecyclerView recyclerView, final int index){
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final int[] ids={index+1};
                final List<CutoutTemplate> templates=  ResourceDatabase.getInstance(CameraApp.getApplication()).getCutoutTemplateDao().loadByTypes(StringListConverter.fromIntArray(ids));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FilterListAdapter adapter=new FilterListAdapter(CutoutCompoundActivity.this,index,itemSelector);
                        recyclerView.setAdapter(adapter);
                        // Tab 0 gets a blank "pure" template at the front, which shifts every
                        // other entry in it by one position.
                        if(index==0){
                            CutoutTemplate cutoutTemplate=new CutoutTemplate();
                            cutoutTemplate.setName("pure");
                            templates.add(0,cutoutTemplate);
                        }
                        adapter.setItems(templates);
                        // Only the list for the tab open at this moment receives the saved
                        // highlight, and it claims the adapter fields only if no list has claimed
                        // them yet.
                        if(selectedTab==index){
                            adapter.setSelectedPosition(cutoutPosition);
                            if(lastAdapter==null){
                                selectedAdapter=adapter;
                                lastAdapter=adapter;
                            }
                            // Scrolls only past index 5, so that a highlight further along the
                            // list is brought into view.
                            if(cutoutPosition>5){
                                recyclerView.scrollToPosition(cutoutPosition);
                            }
                        }
                    }
                });
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Repeated taps on the same view within the ClickUtil window are ignored.
        if(ClickUtil.isFastClick(v.getId())){
            return;
        }
        switch (v.getId()){
            case R.id.edit_confirm:
                // Confirm keeps the current colour: the copy is independent of coloredBitmap,
                // which the next colour change replaces. Highlighting index 0 of tab 0 marks the
                // "pure" entry as chosen.
                hideTextSettings();
                if (coloredBitmap != null && !coloredBitmap.isRecycled()) {
                    savedBitmap = coloredBitmap.copy(coloredBitmap.getConfig(), true);
                }
                // Throws if tapped before initTabs has added the lists; the adapter itself may
                // still be null while the data loads.
                FilterListAdapter filterListAdapter = (FilterListAdapter)recyclerViews.get(0).getAdapter();
                if(filterListAdapter!=null) {
                    filterListAdapter.setSelectedPosition(0);
                }
                if(selectedAdapter!=null&&selectedAdapter!=filterListAdapter) {
                    selectedAdapter.setSelectedPosition(-1);
                }
                break;
            case R.id.choose_foreground:
                TalkingDataTracker.onEvent(this,"CutoutPhotoCli");
                GalleryActivity.startGalleryForResultActivity(this,37,CutoutCompoundActivity.RESTART_REQUEST_CODE);
                break;
            case R.id.choose_background:
                TalkingDataTracker.onEvent(this,"CutoutBackgroundCli");
                GalleryActivity.startGalleryForResultActivity(this,38,CutoutCompoundActivity.RESTART_REQUEST_CODE);
                break;
            // Cancel restores, in order of preference: the confirmed colour, the gallery photo,
            // the template image, and finally photoSource again.
            case R.id.edit_cancel:
                hideTextSettings();
                if(savedBitmap!=null&&!savedBitmap.isRecycled()){
                    editView.setImageBitmap(savedBitmap);
                    editView.onInit();
                    editView.countScaleAndDo();
                    editView.refreshSticker();
                }else{
                    if(fromAlbum){
                        loadImage(photoSource);
                    }else if(originalBitmap!=null) {
                        editView.setImageBitmap(originalBitmap);
                        editView.onInit();
                        editView.countScaleAndDo();
                        editView.refreshSticker();
                    }else {
                        loadImage(photoSource);
                    }
                }
                // The highlight on tab 0 is cleared and defaultPosition is restored on the last
                // list picked from, or on tab 0 when no list has been picked from yet.
                FilterListAdapter filterListAdapter1 = (FilterListAdapter)recyclerViews.get(0).getAdapter();
                if(filterListAdapter1!=null) {
                    filterListAdapter1.setSelectedPosition(-1);
                }
                if(selectedAdapter!=null){
                    selectedAdapter.setSelectedPosition(defaultPosition);
                }else{
                    if(filterListAdapter1!=null) {
                        filterListAdapter1.setSelectedPosition(defaultPosition);
                    }

                }
                break;
            case R.id.edit_exit:
                if(exitDialog==null){
                    exitDialog=new BackDialog(this);
                }
                exitDialog.show();
                break;
            // The composed image comes from CutoutEditView, including stickers.
            case R.id.edit_save:
                Bitmap finalBitmap = editView.getFinalBitmap();
                TalkingDataTracker.onEvent(this,"CutoutSaveCli");
                saveImage(finalBitmap);
                break;
        }
    }


    /**
     * Nothing is reported on failure; on success the background kind is logged and the close
     * dialog is shown.
     */
    private void saveImage(Bitmap finalBitmap) {
        PhotoHelper.saveBitmap(this, finalBitmap,
                new ImageSaveCallback() {
                    @Override
                    public void onSaveResult(boolean success, Uri uri) {
                        // The callback may arrive on another thread, so the UI work is posted, and
                        // finishing is checked again once it runs.
                        if(isFinishing() || !success){
                            return;
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if(isFinishing()){
                                    return;
                                }
                                // A solid colour is logged by its index in the colour list,
                                // anything else by cutoutName, which is "album" for gallery
                                // photos.
                                if(selectedColor!=-100) {
                                    TalkingDataTracker.onEventWithLabel(CutoutCompoundActivity.this, "CutoutPureUsd", String.valueOf(colorListView.getSelectedIndex()));
                                }else{
                                    TalkingDataTracker.onEventWithLabel(CutoutCompoundActivity.this,"CutoutBackgroundUsed",cutoutName);
                                }
                                new CloseDialog(CutoutCompoundActivity.this).show();
                            }
                        });


                    }
                });
    }

    /**
     * Animates only on an actual change of visibility; clearAnimation stops any slide still
     * running before the new one starts.
     */
    private void showTextSetting() {
        if (textSettingLayout.getVisibility() == View.GONE) {
            textSettingLayout.setVisibility(View.VISIBLE);
            textSettingLayout.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            textSettingLayout.startAnimation(animation);
        }
    }

    private void hideTextSettings() {
        if (textSettingLayout.getVisibility() == View.VISIBLE) {
            textSettingLayout.setVisibility(View.GONE);
            textSettingLayout.clearAnimation();
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            textSettingLayout.startAnimation(animation);
        }
    }


    /**
     * Builds a square image, screen width on each side, filled with the colour, and returns the
     * path of its saved file.
     */
    public String colorBitmap(int color) {
        Bitmap bitmap = Bitmap.createBitmap(ScreenUtil.screenWidth, ScreenUtil.screenWidth, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(color);
        // Each call writes the same file name, so only the latest colour is kept on disk.
        String path = FaceUnityUtil.saveBitmapToFile(bitmap, StoragePaths.tempDirPath,
                "SampleCamera_cutout_temp.jpg");
        return path;
    }

    /**
     * Passed to every FilterListAdapter; it carries a tapped template back into the activity's
     * state.
     */
    public class CutoutItemSelector{
         public void selectItem(CutoutTemplate cutoutTemplate, int position, boolean isPure,FilterListAdapter adapter){
            String path=cutoutTemplate.getResourcePath();
            // Any template choice cancels the solid colour marker, so a later pure choice is
            // always redrawn.
            selectedColor=-100;
            // Only a new name moves the position history. Example: cutoutPosition 3 on tab 0, then
            // the item at 1 on tab 2 is picked: defaultPosition becomes 3, cutoutPosition becomes
            // 1, tab 0's adapter moves to selectedAdapter and loses its highlight.
            if(!cutoutTemplate.getName().equals(cutoutName)) {
                cutoutName = cutoutTemplate.getName();
                defaultPosition=cutoutPosition;
                cutoutPosition=position;
                selectedAdapter=lastAdapter;
                lastAdapter=adapter;
                if(selectedAdapter!=null&&selectedAdapter!=lastAdapter) {
                    selectedAdapter.setSelectedPosition(-1);
                }
            }
            // Template images are decoded straight from their resource path, and any confirmed
            // colour is dropped so cancel shows this template.
            if(!isPure) {
                fromAlbum=false;
                originalBitmap = BitmapFactory.decodeFile(path);
                editView.setImageBitmap(originalBitmap);
                if(savedBitmap!=null&&!savedBitmap.isRecycled()){
                    if(!savedBitmap.isRecycled()){
                        savedBitmap=null;
                    }
                }
                // Rescaling here happens only when the previous position was 0 and the last tab
                // left was tab 0.
                if(defaultPosition==0&&unselectedTab==0) {
                    editView.countScaleAndDo();
                    editView.refreshSticker();
                }
            }else{
                // Pure opens the colour panel and applies the colour at the panel's current index,
                // so tapping "pure" again shows the last selected colour.
                showTextSetting();
                applyBackgroundColor(fontColors[colorListView.getSelectedIndex()]);
                editView.countScaleAndDo();
                editView.refreshSticker();
            }
        }
    }



}
