/*
 * Drives the beauty editing panel: on first activation it fills a horizontal list with the beauty
 * tools from EditFunctionRegistry, and tapping a tool switches to that function. Next to the list
 * it builds a bottom view that shows a randomly picked animated GIF, anchored bottom right above
 * both tab heights. That view slides off-screen or back in horizontally, and its expanded state is
 * stored in AppPrefs, which onActivate reads to restore the offset. Tapping the expanded GIF opens
 * the gallery with arguments chosen by which GIF was picked, and the shown and tapped events go to
 * two analytics trackers.
 */
package com.miritix.camera.android.edit.beauty;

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

/**
 * 美颜编辑面板
 */
public class BeautyPanel extends BaseEditController<View, View, View> implements View.OnClickListener {
    private RecyclerView beautyList;
    /**
     * Resource id of the GIF chosen in createBottomView; onClick compares it with R.mipmap.gif_art
     * to pick the gallery arguments and the analytics label.
     */
    private int wallpaperId;


    @Override
    public void onActivate(EditSession session, boolean firstEnter) {
        // The list, its spacing and its adapter are built only on the first entry; later
        // activations reuse them and only redo the offset and the event below.
        if (firstEnter) {
            beautyList = (RecyclerView) subView.findViewById(R.id.beauty_recyclerview);
            beautyList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
            int marginWidth = DensityUtil.dpToPx(getContext(), 50f) * 5;//边缘的大小
            // Gap left over after five 50dp items, split into five; e.g. at density 3 the items
            // take 150 * 5 = 750 px, so on a 1080 px screen space = 330 / 5 = 66 and each
            // decoration argument is 33.
            int space = (ScreenUtil.screenWidth - marginWidth) / 5;
            beautyList.addItemDecoration(new ItemSpacingDecoration(space / 2, space / 2, space / 2));
            FunctionAdapter adapter = new FunctionAdapter(getContext(), EditFunctionRegistry.getBeautyTools(), new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Each item view carries its FunctionItem as its tag; the cast fails if the
                    // tag is anything else.
                    EditFunctionRegistry.FunctionItem item = (EditFunctionRegistry.FunctionItem) v.getTag();
                    switchFunction(item.getFunctionId(), false,true);
                }
            });
            beautyList.setAdapter(adapter);
        }
        // bottomView stays null until createBottomView has run; when it exists, its offset is
        // restored from the stored state: shifted by the animation width when collapsed, zero when
        // expanded.
        if (bottomView != null) {
            if (!AppPrefs.isEditWallpaperSpanned()) {
                float wallpaperMarign = getContext().getResources().getDimension(R.dimen.edit_wallpaper_image_anim_width);
                bottomView.setTranslationX(wallpaperMarign);
            }else {
                bottomView.setTranslationX(0);
            }
        }
        TalkingDataTracker.onEvent(getContext(),"BeautyEditCli");
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public void onAttach(EditSession session) {

    }

    @Override
    public boolean canApply() {
        return false;
    }

    @Override
    public View createSubView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.beauty_layout, null);
        // Height is fixed to the adjust-tab dimension, the same value getDefaultTabHeight returns.
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources2().getDimensionPixelSize(R.dimen.edit_adjust_tab_Height)));
        return view;
    }

    @Override
    public View createMainView() {
        return null;
    }

    @Override
    public boolean hasBottomBar() {
        enterDefaultFunction();
        return true;
    }

    @Override
    public boolean isBottomLineHidden() {
        TalkingDataTracker.onEvent(getContext(),"BeautySucc");
        return super.isBottomLineHidden();
    }

    @Override
    public View createBottomView() {
        bottomView = LayoutInflater.from(getContext()).inflate(R.layout.edit_wallpaper_layout, null);
        // Both click targets go to this panel's onClick, which tells them apart by view id.
        bottomView.findViewById(R.id.rl_flow).setOnClickListener(this);
        bottomView.findViewById(R.id.edit_wallpaper_close).setOnClickListener(this);

        RoundImageView ivGif = (RoundImageView) bottomView.findViewById(R.id.iv_gif);
        // Every newly built bottom view starts expanded, so the stored state is reset to spanned;
        // a later onActivate keeps it at zero offset unless close is tapped first.
        AppPrefs.setEditWallpaperSpanned(true);
        RequestOptions opations = new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                .transform(new ImageTransformation());
        // A new random GIF is picked each time the bottom view is built, and its id is kept for
        // the click handler.
        wallpaperId = RandomGifPicker.getGifResId();
        com.bumptech.glide.Glide.with(CameraApp.getApplication())
                .asGif()
                .load(Integer.valueOf(wallpaperId))
                .apply(opations)
                .into(ivGif);
        // Label 1 means the picked GIF is R.mipmap.gif_art and 0 any other; onClick reports its
        // click event with the same pair of labels.
        if (wallpaperId == R.mipmap.gif_art) {
            TalkingDataTracker.onEventWithLabel(getContext(),"EditAdIconShow","1");
            AppsFlyerTracker.trackEventWithLabel(getContext(),"EditAdIconShow","1");
        }else {
            TalkingDataTracker.onEventWithLabel(getContext(),"EditAdIconShow","0");
            AppsFlyerTracker.trackEventWithLabel(getContext(),"EditAdIconShow","0");
        }

        float height = getContext().getResources().getDimension(R.dimen.edit_wallpaper_height);
        float witdh = getContext().getResources().getDimension(R.dimen.edit_wallpaper_width);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        // The bottom margin stacks the default tab height, the large tab height and an extra
        // margin so the view sits above both bars; e.g. 50 + 40 + 8.4 px rounds to 98.
        int bottomtabHeight = Math.round(getDefaultTabHeight() + getLargeTabHeight() + getContext().getResources().getDimension(R.dimen.edit_wallpaper_bottommargin));
        params.setMargins(0, 0, 0, bottomtabHeight);
        // Width and height are truncated from float dimensions and replace the WRAP_CONTENT values
        // given to the constructor.
        params.width = (int) witdh;
        params.height = (int) height;
        bottomView.setLayoutParams(params);
        return bottomView;
    }


    @Override
    public void release() {

    }

    @Override
    public boolean acceptsIntent(Intent intent) {
        return false;
    }

    @Override
    public boolean needsConfirm() {
        return true;
    }

    @Override
    public boolean needsTabBar() {
        return true;
    }

    @Override
    public boolean isTouchEnabled() {
        return true;
    }

    @Override
    public float getLargeTabHeight() {
        // Both tab heights feed the bottom-margin sum in createBottomView.
        return getResources2().getDimension(R.dimen.edit_little_tab_list_Height);
    }

    @Override
    public float getDefaultTabHeight() {
        return getResources2().getDimension(R.dimen.edit_adjust_tab_Height);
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
    public void onClick(View v) {
        int i = v.getId();
        // On the GIF area, a tap on a collapsed view only slides it back in over 300 ms and marks
        // it expanded; only taps on an expanded view open the gallery.
        if (i == R.id.rl_flow) {
            if (!AppPrefs.isEditWallpaperSpanned()) {
                bottomView.animate().translationX(0).setDuration(300).start();
                AppPrefs.setEditWallpaperSpanned(true);
            } else {
                if (wallpaperId == R.mipmap.gif_art) {
                    // The gallery opens for a result with 36 for the gif_art GIF and 35 otherwise,
                    // with 10002 in both cases.
                    GalleryActivity.startGalleryForResultActivity(getContext(), 36, 10002);
                    TalkingDataTracker.onEventWithLabel(getContext(),"EditAdIconCli","1");
                    AppsFlyerTracker.trackEventWithLabel(getContext(),"EditAdIconCli","1");
                } else{
                    TalkingDataTracker.onEventWithLabel(getContext(),"EditAdIconCli","0");
                    AppsFlyerTracker.trackEventWithLabel(getContext(),"EditAdIconCli","0");
                    GalleryActivity.startGalleryForResultActivity(getContext(), 35, 10002);
                }
            }
        } else if (i == R.id.edit_wallpaper_close) {
            // Close slides the view right by the animation width over 300 ms and stores the
            // collapsed state, which onActivate then reapplies without animation.
            float wallpaperMarign = getContext().getResources().getDimension(R.dimen.edit_wallpaper_image_anim_width);
            bottomView.animate().translationX(wallpaperMarign).setDuration(300).start();
            AppPrefs.setEditWallpaperSpanned(false);
        }
    }
}
