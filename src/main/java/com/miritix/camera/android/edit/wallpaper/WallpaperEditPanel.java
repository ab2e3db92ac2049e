/*
 * A full-screen panel with no main or sub view. Its bottom view is a floating card anchored
 * bottom-right that plays a randomly picked GIF through Glide. The card is either expanded, or
 * shifted right by edit_wallpaper_image_anim_width, and AppPrefs stores which. onActivate restores
 * that state, and clicks toggle it or open the gallery. Show and click events go to both analytics
 * trackers, labelled "1" when the GIF is gif_art and "0" otherwise. The panel also swaps the
 * activity's compare bitmap as it becomes active or inactive, and shows the exit dialog when the
 * bitmap has been modified.
 */
package com.miritix.camera.android.edit.wallpaper;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.AppsFlyerTracker;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.config2.AppPrefs;
import com.miritix.camera.android.edit.PhotoEditActivity;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.gallery.GalleryActivity;
import com.miritix.camera.android.gallery.view.ImageTransformation;
import com.miritix.camera.android.gallery.view.RoundImageView;
import com.miritix.camera.android.util.RandomGifPicker;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class WallpaperEditPanel extends BaseEditController<View, View, View> implements
    View.OnClickListener {


  /**
   * Holds the drawable id picked in createBottomView. onClick reads it to choose the gallery
   * argument and the analytics label.
   */
  private int adIconRes;
  /**
   * Null until createBottomView runs, which is why onActivate checks it.
   */
  private View wallpaperView;

  @Override
  public void onActivate(EditSession session, boolean firstTime) {
    // Compare is offered only once the bitmap differs from the original.
    setCompareEnable(bitmapSource.isModified());
    if (wallpaperView != null) {
      // This restores the persisted state. Collapsed pushes the card right by the animation width,
      // while expanded puts it at 0. createBottomView always stores expanded, so a freshly built
      // card starts open.
      if (!AppPrefs.isEditWallpaperSpanned()) {
        float translateWidth = getContext().getResources()
            .getDimension(R.dimen.edit_wallpaper_image_anim_width);
        wallpaperView.setTranslationX(translateWidth);
      } else {
        wallpaperView.setTranslationX(0);
      }
    }
  }

  @Override
  public boolean hasBottomBar() {
    // When the bitmap is modified, this shows the exit dialog and returns true instead of asking
    // the superclass. The navigator must be a PhotoEditActivity, or the cast throws.
    if (bitmapSource.isModified()) {
      EditSession session = getNavigator();
      if (session != null) {
        ((PhotoEditActivity) session).showExitDialog();
        return true;
      }
    }
    return super.hasBottomBar();
  }

  @Override
  public void onActiveChanged(boolean isActive) {
    EditSession session = getNavigator();
    if (session != null) {
      PhotoEditActivity activity = (PhotoEditActivity) session;
      // While active, the panel compares against the original bitmap. On deactivation it hands
      // back the current bitmap.
      if (isActive) {
        activity.changeCompareBitmap(bitmapSource.getOriginalBitmap());
      } else {
        activity.changeCompareBitmap(bitmapSource.getCurrentBitmap());
      }
    }
    super.onActiveChanged(isActive);
  }

  @Override
  public View createMainView() {
    return null;
  }

  @Override
  public void onAttach(EditSession session) {

  }

  @Override
  public View createSubView() {
    return null;
  }

  @Override
  public View createBottomView() {
    wallpaperView = LayoutInflater.from(getContext())
        .inflate(R.layout.edit_wallpaper_layout, null);
    wallpaperView.findViewById(R.id.rl_flow).setOnClickListener(this);
    wallpaperView.findViewById(R.id.edit_wallpaper_close).setOnClickListener(this);
    RoundImageView iconView = (RoundImageView) wallpaperView.findViewById(R.id.iv_gif);
    // Every creation marks the card expanded, overriding an earlier close.
    AppPrefs.setEditWallpaperSpanned(true);
    // RESOURCE disk caching stores the decoded, transformed GIF, so ImageTransformation is not
    // reapplied on later loads.
    RequestOptions options = new RequestOptions()
        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
        .transform(new ImageTransformation());
    adIconRes = RandomGifPicker.getGifResId();
    Glide
        .with(CameraApp.getApplication())
        .asGif()
        .load(Integer.valueOf(adIconRes))
        .apply(options)
            .into(iconView);
    if(adIconRes == R.mipmap.gif_art){
      TalkingDataTracker.onEventWithLabel(getContext(), "EditAdIconShow", "1");
      AppsFlyerTracker.trackEventWithLabel(getContext(), "EditAdIconShow", "1");
    }else {
      TalkingDataTracker.onEventWithLabel(getContext(), "EditAdIconShow", "0");
      AppsFlyerTracker.trackEventWithLabel(getContext(), "EditAdIconShow", "0");
    }
    float height = getContext().getResources()
        .getDimension(R.dimen.edit_wallpaper_height);
    float width = getContext().getResources()
        .getDimension(R.dimen.edit_wallpaper_width);
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
        RelativeLayout.LayoutParams.WRAP_CONTENT,
        RelativeLayout.LayoutParams.WRAP_CONTENT);
    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,
        RelativeLayout.TRUE);
    layoutParams
        .addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
    float margin = getContext().getResources()
        .getDimension(R.dimen.edit_wallpaper_bottommargin);
    // The card clears the tab bars. getDefaultTabHeight returns 0 here, so the margin is the large
    // tab height plus edit_wallpaper_bottommargin. For example, 150.4 + 12.3 rounds to 163 px.
    layoutParams.setMargins(0, 0, 0, Math.round(getDefaultTabHeight() + getLargeTabHeight() +
        margin));
    // The cast truncates, so a width of 120.7 becomes 120 px.
    layoutParams.width = (int) width;
    layoutParams.height = (int) height;
    wallpaperView.setLayoutParams(layoutParams);
    return wallpaperView;
  }

  @Override
  public boolean acceptsIntent(Intent intent) {
    return false;
  }

  @Override
  public boolean isAvailable() {
    // The panel never applies an edit, so availability and apply both report false.
    return false;
  }

  @Override
  public boolean canApply() {
    return false;
  }

  @Override
  public boolean needsConfirm() {
    return true;
  }

  @Override
  public boolean isFullScreen() {
    return true;
  }

  @Override
  public float getDefaultTabHeight() {
    // Returning 0 keeps the default tab out of the card's bottom margin.
    return 0;
  }

  @Override
  public boolean keepsBitmap() {
    return true;
  }

  @Override
  public boolean isTouchEnabled() {
    return true;
  }

  @Override
  public boolean loadsOnEnter() {
    return true;
  }

  @Override
  public boolean isCompareSupported() {
    return true;
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.rl_flow) {
      // A tap on a collapsed card only slides it back open over 300 ms and stores expanded. Only a
      // tap on an already expanded card opens the gallery.
      if (!AppPrefs.isEditWallpaperSpanned()) {
        wallpaperView.animate().translationX(0).setDuration(300).start();
        AppPrefs.setEditWallpaperSpanned(true);
      } else {
        if(adIconRes == R.mipmap.gif_art){
          // The second argument depends on the GIF shown: 36 for gif_art and 35 otherwise. Both
          // calls pass 10002.
          GalleryActivity
              .startGalleryForResultActivity(getContext(), 36, 10002);
          TalkingDataTracker.onEventWithLabel(getContext(), "EditAdIconCli", "1");
          AppsFlyerTracker.trackEventWithLabel(getContext(), "EditAdIconCli", "1");
        }else {
          TalkingDataTracker.onEventWithLabel(getContext(), "EditAdIconCli", "0");
          AppsFlyerTracker.trackEventWithLabel(getContext(), "EditAdIconCli", "0");
          GalleryActivity
              .startGalleryForResultActivity(getContext(), 35, 10002);
        }
      }
    } else if (id == R.id.edit_wallpaper_close) {
      // Closing slides the card right by the animation width and stores collapsed, which
      // onActivate then reapplies.
      float translateWidth = getContext().getResources()
          .getDimension(R.dimen.edit_wallpaper_image_anim_width);
      wallpaperView.animate().translationX(translateWidth).setDuration(300).start();
      AppPrefs.setEditWallpaperSpanned(false);
    }
  }

  @Override
  public void release() {

  }
}
