/*
 * Hosts the adjust tool strip and a small corner panel that shows an animated picture. When
 * onActivate runs with init, it fills a horizontal list from the registry's basic tools. Tapping
 * an item switches to that function id and logs a click event named after it. createBottomView
 * inflates the panel, loads a randomly chosen GIF with Glide, logs which kind of GIF was shown and
 * pins the panel to the bottom-right above the tab area. A stored preference records whether the
 * panel is expanded: onClick slides the panel in or out and updates the preference, and onActivate
 * re-applies the matching offset.
 */
package com.miritix.camera.android.edit.adjust;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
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
import com.miritix.camera.android.util.RandomGifPicker;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * 调整标签.
 */
public class AdjustTab extends BaseEditController<View, View, View> implements
        View.OnClickListener {
    /**
     * Horizontal list of tool entries, filled once when onActivate runs with init.
     */
    private RecyclerView tabList;
    /**
     * Resource id of the GIF picked in createBottomView, read again by onClick to choose which
     * gallery request and event label to use.
     */
    private int artResId;

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean hasBottomBar() {
        // Returning to the default function is a side effect of this query, in the same way as
        // canApply in the single-function tab.
        enterDefaultFunction();
        return true;
    }

    @Override
    public float getLargeTabHeight() {
        return getResources2().getDimension(R.dimen.edit_little_tab_list_Height);
    }

    @Override
    public float getDefaultTabHeight() {
        return getResources2().getDimension(R.dimen.edit_adjust_tab_Height);
    }

    @Override
    public boolean canApply() {
        return false;
    }

    @Override
    public boolean isBottomLineHidden() {
        // Logs a success event each time this is queried, then keeps the base class's answer.
        TalkingDataTracker.onEvent(getContext(), "AdjustSucc");
        return super.isBottomLineHidden();
    }

    @Override
    public boolean isFullScreen() {
        return false;
    }

    @Override
    public void onAttach(EditSession session) {

    }

    @Override
    public boolean acceptsIntent(Intent intent) {
        return false;
    }

    @Override
    public View createBottomView() {
        bottomView = LayoutInflater.from(getContext()).inflate(R.layout.edit_wallpaper_layout, null);
        bottomView.findViewById(R.id.rl_flow).setOnClickListener(this);
        bottomView.findViewById(R.id.edit_wallpaper_close).setOnClickListener(this);
        RoundImageView giffyImage = (RoundImageView) bottomView.findViewById(R.id.iv_gif);

        // Marks the panel as expanded every time the view is created, so onActivate shows it with
        // no horizontal offset.
        AppPrefs.setEditWallpaperSpanned(true);
        RequestOptions transform = new RequestOptions().diskCacheStrategy(DiskCacheStrategy.RESOURCE).transform(new ImageTransformation());

        // The pick is random, so the logged label below can differ between views.
        artResId = RandomGifPicker.getGifResId();
        com.bumptech.glide.Glide.with(CameraApp.getApplication()).asGif().load(Integer.valueOf(artResId)).apply(transform).into(giffyImage);


        // Both trackers get label 1 when the special gif_art resource was picked and 0 otherwise;
        // onClick uses the same test.
        if (artResId == R.mipmap.gif_art) {
            TalkingDataTracker.onEventWithLabel(getContext(), "EditAdIconShow", "1");
            AppsFlyerTracker.trackEventWithLabel(getContext(), "EditAdIconShow", "1");
        } else {
            TalkingDataTracker.onEventWithLabel(getContext(), "EditAdIconShow", "0");
            AppsFlyerTracker.trackEventWithLabel(getContext(), "EditAdIconShow", "0");
        }

        float heightPx = getContext().getResources().getDimension(R.dimen.edit_wallpaper_height);
        float widthPx = getContext().getResources().getDimension(R.dimen.edit_wallpaper_width);

        RelativeLayout.LayoutParams lparams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // -1 is RelativeLayout.TRUE, so the panel is anchored to the bottom-right corner of its
        // parent.
        lparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, -1);
        lparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
        // The bottom margin is the sum of both tab heights plus an extra margin, so the panel sits
        // above the tab list rather than behind it.
        int bottomHeight = Math.round(getDefaultTabHeight() +
                getLargeTabHeight() +
                getContext().getResources().getDimension(R.dimen.edit_wallpaper_bottommargin));
        lparams.setMargins(0, 0, 0, bottomHeight);

        // Fixed pixel sizes from the dimension resources replace the WRAP_CONTENT values given
        // above.
        lparams.width = (int) widthPx;
        lparams.height = (int) heightPx;
        bottomView.setLayoutParams(lparams);

        return bottomView;
    }


    @Override
    public void onActivate(EditSession session, boolean init) {

        if (init) {
            tabList = (RecyclerView) subView.findViewById(R.id.adjust_recyclerview);
            tabList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager
                    .HORIZONTAL, false));
            // Spacing uses separate start, end and centre margins.
            tabList.addItemDecoration(new ItemSpacingDecoration(
                    getResources2().getDimensionPixelSize(R.dimen.edit_second_tab_margin_start),
                    getResources2().getDimensionPixelSize(R.dimen.edit_second_tab_margin_end),
                    getResources2().getDimensionPixelSize(R.dimen.edit_second_tab_margin_center)));
            tabList.setAdapter(new FunctionAdapter(
                    getContext(),
                    EditFunctionRegistry.getBasicTools(),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EditFunctionRegistry.FunctionItem item
                                    = (EditFunctionRegistry.FunctionItem) v.getTag();
                            // Switches first and logs afterwards; ids without a branch below
                            // switch silently.
                            switchFunction(item.getFunctionId(), false, true);
                            if (item.getFunctionId() == 7) {
                                TalkingDataTracker.onEvent(getContext(), "CropCli");
                            } else if (item.getFunctionId() == 8) {
                                TalkingDataTracker.onEvent(getContext(), "RotateCli");
                            } else if (item.getFunctionId() == 9) {
                                TalkingDataTracker.onEvent(getContext(), "BrightnessCli");
                            } else if (item.getFunctionId() == 10) {
                                TalkingDataTracker.onEvent(getContext(), "ContrastCli");
                            } else if (item.getFunctionId() == 11) {
                                TalkingDataTracker.onEvent(getContext(), "VignetteCli");
                            } else if (item.getFunctionId() == 12) {
                                TalkingDataTracker.onEvent(getContext(), "BlurCli");
                            } else if (item.getFunctionId() == 13) {
                                TalkingDataTracker.onEvent(getContext(), "FadeCli");
                            } else if (item.getFunctionId() == 14) {
                                TalkingDataTracker.onEvent(getContext(), "TemperatureCli");
                            } else if (item.getFunctionId() == 15) {
                                TalkingDataTracker.onEvent(getContext(), "SaturationCli");
                            } else if (item.getFunctionId() == 16) {
                                TalkingDataTracker.onEvent(getContext(), "SharpenCli");
                            }
                        }
                    }
            ));
        }
        // Guards the case where no bottom view exists yet.
        if (bottomView != null) {
            // A collapsed panel is pushed right by the animation width so that only part of it
            // stays visible; an expanded panel is returned to offset 0.
            if (!AppPrefs.isEditWallpaperSpanned()) {
                float toX = getContext().getResources().getDimension(R.dimen
                        .edit_wallpaper_image_anim_width);
                bottomView.setTranslationX(toX);
            } else {
                bottomView.setTranslationX(0);
            }
        }
        setCompareEnable(true);
        // Logged on every activation, not just the first.
        TalkingDataTracker.onEvent(getContext(), "AdjustCli");
    }

    @Override
    public View createSubView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout
                .adjust_layout, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, getResources2()
                .getDimensionPixelSize(R.dimen.edit_adjust_tab_Height)));
        return contentView;
    }

    @Override
    public View createMainView() {
        return null;
    }

    @Override
    public boolean isCompareSupported() {
        return false;
    }

    @Override
    public boolean isTouchEnabled() {
        return true;
    }

    @Override
    public boolean keepsBitmap() {
        return true;
    }

    @Override
    public boolean loadsOnEnter() {
        return true;
    }

    @Override
    public void release() {

    }

    @Override
    public boolean needsConfirm() {
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.rl_flow) {
            // 顶图广告 touch
            if (!AppPrefs.isEditWallpaperSpanned()) {
                // The first tap on a collapsed panel only expands it; a gallery screen opens only
                // on a tap while the panel is already expanded.
                bottomView.animate().translationX(0).setDuration(300).start();
                AppPrefs.setEditWallpaperSpanned(true);
            } else {
                // Which gallery request is sent depends on the GIF picked in createBottomView.
                if (artResId == R.mipmap.gif_art) {
                    GalleryActivity
                            .startGalleryForResultActivity(getContext(), 36, 10002);
                    TalkingDataTracker.onEventWithLabel(getContext(), "EditAdIconCli", "1");
                    AppsFlyerTracker.trackEventWithLabel(getContext(), "EditAdIconCli", "1");
                } else {
                    TalkingDataTracker.onEventWithLabel(getContext(), "EditAdIconCli", "0");
                    AppsFlyerTracker.trackEventWithLabel(getContext(), "EditAdIconCli", "0");
                    GalleryActivity
                            .startGalleryForResultActivity(getContext(), 35, 10002);
                }
            }
        } else if (id == R.id.edit_wallpaper_close) {
            // 顶图广告 close
            float toX = getContext().getResources().getDimension(R.dimen
                    .edit_wallpaper_image_anim_width);
            // Slides out by the same width that onActivate applies, so the collapsed state looks
            // the same after reactivation.
            bottomView.animate().translationX(toX).setDuration(300).start();
            AppPrefs.setEditWallpaperSpanned(false);
        }
    }
}
