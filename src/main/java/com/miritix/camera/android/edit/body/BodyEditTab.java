/*
 * Runs the body editing tab: a horizontal list of body tools in the sub view, and a floating
 * animated card in the bottom view that can slide aside and opens the gallery. createSubView and
 * createBottomView build the views. onActivate wires the tool list on a user activation and
 * restores the card's slide state, and a tool tap goes to switchFunction. Whether the card is open
 * is stored in AppPrefs, written by createBottomView and onClick and read by onClick and
 * onActivate. Some queries, such as isAvailable, hasBottomBar and isBottomLineHidden, also have
 * side effects.
 */
package com.miritix.camera.android.edit.body;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config.StoragePaths;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditFunctionRegistry;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.base.FunctionAdapter;
import com.miritix.camera.android.edit.base.ItemSpacingDecoration;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.gallery.view.ImageTransformation;
import com.miritix.camera.android.gallery.view.RoundImageView;
import com.miritix.camera.android.util.DensityUtil;
import com.miritix.camera.android.util.RandomGifPicker;
import com.miritix.camera.android.util.ScreenUtil;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class BodyEditTab extends BaseEditController<View, View, View> implements View.OnClickListener {
    /**
     * These are read from the application's resources when the class loads, so CameraApp must be
     * set up before this class is first used.
     */
    public static final int editSecondTabMarginStart = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.edit_second_tab_margin_start);
    public static final int editSecondTabMarginEnd = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.edit_second_tab_margin_end);
    public static final int editSecondTabMarginCenter = CameraApp.getApplication().getResources().getDimensionPixelSize(R.dimen.edit_second_tab_margin_center);
    private RecyclerView recyclerView;
    private int gifId;

    @Override
    public boolean isAvailable() {
        // Besides answering, this sets the shared StoragePaths.loading flag on every call.
        StoragePaths.loading = true;
        return false;
    }

    @Override
    public float getDefaultTabHeight() {
        // Height of the sub view row; createSubView reads the same dimension in whole pixels.
        return this.getResources2().getDimension(R.dimen.edit_adjust_tab_Height);
    }

    @Override
    public View createSubView() {
        // Inflated with no parent, so the layout params are set by hand below.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.body_layout, null);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources2().getDimensionPixelSize(R.dimen.edit_adjust_tab_Height));
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    public View createMainView() {
        return null;
    }

    @Override
    public boolean hasBottomBar() {
        // Asking for the bottom bar also enters the default function, each time this is called.
        enterDefaultFunction();
        return true;
    }

    @Override
    public boolean isBottomLineHidden() {
        // Logs an event on every call before deferring to the base class.
        TalkingDataTracker.onEvent(getContext(), "BodySucc");
        return super.isBottomLineHidden();
    }

    @Override
    public float getLargeTabHeight() {
        return this.getResources2().getDimension(R.dimen.edit_little_tab_list_Height);
    }

    @Override
    public View createBottomView() {
        bottomView = LayoutInflater.from(getContext()).inflate(R.layout.edit_wallpaper_layout, null);
        bottomView.findViewById(R.id.rl_flow).setOnClickListener(this);
        bottomView.findViewById(R.id.edit_wallpaper_close).setOnClickListener(this);

        RoundImageView iv_gif = (RoundImageView) bottomView.findViewById(R.id.iv_gif);
        // Each newly built card starts open; onActivate later reads this flag to set the card's
        // offset.
        AppPrefs.setEditWallpaperSpanned(true);
        RequestOptions options = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new ImageTransformation());
        // The gif is picked at random on each build, and gifId decides both the analytics label
        // and the gallery arguments used in onClick.
        gifId = RandomGifPicker.getGifResId();
        com.bumptech.glide.Glide.with(CameraApp.getApplication()).asGif().load(Integer.valueOf(gifId)).apply(options).into(iv_gif);
        // Label "1" marks the gif_art card and "0" any other gif; onClick uses the same labels for
        // taps.
        if (gifId == R.mipmap.gif_art){
            TalkingDataTracker.onEventWithLabel(getContext(),"EditAdIconShow","1");
            AppsFlyerTracker.trackEventWithLabel(getContext(),"EditAdIconShow","1");
        }else {
            TalkingDataTracker.onEventWithLabel(getContext(),"EditAdIconShow","0");
            AppsFlyerTracker.trackEventWithLabel(getContext(),"EditAdIconShow","0");
        }
        float margin = getContext().getResources().getDimension(R.dimen.edit_wallpaper_bottommargin);
        float wallpaperheight = getContext().getResources().getDimension(R.dimen.edit_wallpaper_height);
        float wallpaperwidth = getContext().getResources().getDimension(R.dimen.edit_wallpaper_width);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // Lifts the card above both tab rows plus a margin; for example, heights of 48.0 and 90.0
        // px with a 12.5 px margin give Math.round(150.5) = 151 px.
        layoutParams.setMargins(0, 0, 0, Math.round(getDefaultTabHeight() + getLargeTabHeight() + margin));
        layoutParams.width = (int) wallpaperwidth;
        layoutParams.height = (int) wallpaperheight;
        bottomView.setLayoutParams(layoutParams);
        return bottomView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_flow:
                // A tap on a card that has slid aside only brings it back over 300 ms; only a tap
                // on an open card starts the gallery.
                if (!AppPrefs.isEditWallpaperSpanned()) {
                    bottomView.animate().translationX(0).setDuration(300).start();
                    AppPrefs.setEditWallpaperSpanned(true);
                } else {
                    if (gifId == R.mipmap.gif_art){
                        // The first argument is 36 for gif_art and 35 for any other gif; 10002 is
                        // passed in both cases.
                        GalleryActivity.startGalleryForResultActivity(getContext(), 36, 10002);
                        TalkingDataTracker.onEventWithLabel(getContext(),"EditAdIconCli","1");
                        AppsFlyerTracker.trackEventWithLabel(getContext(),"EditAdIconCli","1");
                    }else {
                        TalkingDataTracker.onEventWithLabel(getContext(),"EditAdIconCli","0");
                        AppsFlyerTracker.trackEventWithLabel(getContext(),"EditAdIconCli","0");
                        GalleryActivity.startGalleryForResultActivity(getContext(), 35, 10002);
                    }

                }
                break;
            case R.id.edit_wallpaper_close:
                // Slides the card right by this width over 300 ms and stores it as closed, so
                // later activations keep it aside.
                float margin = getContext().getResources().getDimension(R.dimen.edit_wallpaper_image_anim_width);
                bottomView.animate().translationX(margin).setDuration(300).start();
                AppPrefs.setEditWallpaperSpanned(false);
                break;
            default:
                break;
        }
    }

    @Override
    public boolean acceptsIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean canApply() {
        return false;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean loadsOnEnter() {
        return true;
    }

    @Override
    public boolean isCompareSupported() {
        return false;
    }

    @Override
    public void onActivate(EditSession session, boolean fromUser) {
        if (fromUser) {
            // The list is set up only for user activations; other activations go straight to the
            // card offset below.
            recyclerView = (RecyclerView) subView.findViewById(R.id.body_recyclerview);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setLayoutManager(layoutManager);
            ItemSpacingDecoration itemSpacingDecoration;
            int toolItems = 6;
            // Width needed with the fixed margins: start and end, two center gaps for each of the
            // five spaces between six items, and six 50 dp items.
            int requiredWidth = editSecondTabMarginStart + editSecondTabMarginEnd + (editSecondTabMarginCenter * (toolItems - 1) * 2) + (DensityUtil.dpToPx(getContext(), 50.0F) * toolItems);
            if (requiredWidth < ScreenUtil.screenWidth) {
                // When the row fits, the spare width is shared out; with a 1080 px screen and 50
                // dp = 150 px, (1080 - 900) / 6 = 30, so each decoration value is 15 px.
                int margin = (ScreenUtil.screenWidth - (DensityUtil.dpToPx(getContext(), 50.0F) * toolItems)) / toolItems;
                itemSpacingDecoration = new ItemSpacingDecoration(margin / 2, margin / 2, margin / 2);
            } else {
                // Otherwise the fixed dimens are used, and the row is then at least as wide as the
                // screen.
                itemSpacingDecoration = new ItemSpacingDecoration(editSecondTabMarginStart, editSecondTabMarginEnd, editSecondTabMarginCenter);
            }
            recyclerView.addItemDecoration(itemSpacingDecoration);

            recyclerView.setAdapter(new FunctionAdapter(getContext(), EditFunctionRegistry.getBodyTools(), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The clicked view's tag must hold a FunctionItem, and its id picks the tool
                    // to switch to.
                    EditFunctionRegistry.FunctionItem item = (EditFunctionRegistry.FunctionItem) v.getTag();
                    switchFunction(item.getFunctionId(), false, true);
                }
            }));
        }

        // bottomView is null until createBottomView has run; the offset is set to match the stored
        // open or closed state, with no animation.
        if (bottomView != null) {
            if (!AppPrefs.isEditWallpaperSpanned()) {
                float margin = getContext().getResources().getDimension(R.dimen.edit_wallpaper_image_anim_width);
                bottomView.setTranslationX(margin);
            } else {
                bottomView.setTranslationX(0);
            }
        }

        // Logged on every activation, whether from the user or not.
        TalkingDataTracker.onEvent(getContext(), "BodyEditCli");
    }

    @Override
    public void onAttach(EditSession session) {

    }

    @Override
    public boolean needsConfirm() {
        return true;
    }

    /**
     * Nothing is cleared here; recyclerView and bottomView stay referenced by this controller.
     */
    @Override
    public void release() {

    }

    @Override
    public boolean isTouchEnabled() {
        return true;
    }
}
