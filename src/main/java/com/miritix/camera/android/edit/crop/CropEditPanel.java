/*
 * Runs the crop step of photo editing. The main view is a full-size CropImageView showing the
 * current bitmap. The sub view is a strip of six aspect-ratio options (free, 1:1, 9:16, 3:4, 16:9,
 * 4:3) inflated from crop_layout, and there is no bottom view. onActivate loads the bitmap, wires
 * the options once, and highlights free. A click on an option highlights it, sets that ratio on
 * the crop view and logs an analytics event. onAttach clears the image, crop rectangle, ratio and
 * highlight. isAvailable hands the crop view's cropped image to updateSrcBitmap.
 */
package com.miritix.camera.android.edit.crop;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.analytics.TalkingDataTracker;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.ui.CheckableImageView;
import com.theartofdev.edmodo.cropper.CropImageView;

public class CropEditPanel extends BaseEditController<CropImageView, View, View> {
  private View freeButton;
  private View crop11Button;
  private View crop916Button;
  private View crop34Button;
  private View crop169Button;
  private View crop43Button;

  private CheckableImageView freeIcon;
  private CheckableImageView crop11Icon;
  private CheckableImageView crop916Icon;
  private CheckableImageView crop34Icon;
  private CheckableImageView crop169Icon;
  private CheckableImageView crop43Icon;

  private TextView freeLabel;
  private TextView crop11Label;
  private TextView crop916Label;
  private TextView crop34Label;
  private TextView crop169Label;
  private TextView crop43Label;


  /**
   * The option currently highlighted. Both are null before the first selection and again after
   * onAttach, and they are always set together by selectAspect.
   */
  private CheckableImageView selectedIcon;
  private TextView selectedLabel;
  @Override
  protected void onActivate(EditSession session, boolean firstTime) {
    // This runs on every activation, not just the first, so the crop view always shows the latest
    // bitmap from bitmapSource.
    mainView.setImageBitmap(bitmapSource.getCurrentBitmap());
    // The sub view persists between activations, so lookups and listeners are set up once. Until
    // then every button, icon and label field is null.
    if (firstTime) {
      freeButton = subView.findViewById(R.id.crop_free);
      freeIcon = (CheckableImageView) subView.findViewById(R.id.crop_free_icon);
      freeLabel = (TextView) subView.findViewById(R.id.crop_free_text);
      crop11Button = subView.findViewById(R.id.crop_1_1);
      crop11Icon = (CheckableImageView) subView.findViewById(R.id.crop_1_1_icon);
      crop11Label = (TextView) subView.findViewById(R.id.crop_1_1_text);
      crop916Button = subView.findViewById(R.id.crop_9_16);
      crop916Icon = (CheckableImageView) subView.findViewById(R.id.crop_9_16_icon);
      crop916Label = (TextView) subView.findViewById(R.id.crop_9_16_text);
      crop34Button = subView.findViewById(R.id.crop_3_4);
      crop34Icon = (CheckableImageView) subView.findViewById(R.id.crop_3_4_icon);
      crop34Label = (TextView) subView.findViewById(R.id.crop_3_4_text);
      crop169Button = subView.findViewById(R.id.crop_16_9);
      crop169Icon = (CheckableImageView) subView.findViewById(R.id.crop_16_9_icon);
      crop169Label = (TextView) subView.findViewById(R.id.crop_16_9_text);
      crop43Button = subView.findViewById(R.id.crop_4_3);
      crop43Icon = (CheckableImageView) subView.findViewById(R.id.crop_4_3_icon);
      crop43Label = (TextView) subView.findViewById(R.id.crop_4_3_text);
      // A single listener serves all six buttons and tells them apart by comparing the clicked
      // view's identity with the stored fields.
      View.OnClickListener l = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (view == freeButton) {
            selectAspect(freeIcon,freeLabel);
            // Free removes any fixed ratio, so the crop rectangle can take any shape.
            mainView.clearAspectRatio();
            TalkingDataTracker.onEvent(getContext(), "CropFreeUsed");
          } else if (view == crop11Button) {
            selectAspect(crop11Icon,crop11Label);
            mainView.setAspectRatio(1, 1);
            TalkingDataTracker.onEvent(getContext(), "Crop1:1Used");
          } else if (view == crop916Button) {
            selectAspect(crop916Icon,crop916Label);
            // Ratios are passed as width then height, so 9,16 gives a crop box taller than it is
            // wide and 16,9 a wider one.
            mainView.setAspectRatio(9, 16);
            TalkingDataTracker.onEvent(getContext(), "Crop9:16Used");
          } else if (view == crop34Button) {
            selectAspect(crop34Icon,crop34Label);
            mainView.setAspectRatio(3, 4);
            TalkingDataTracker.onEvent(getContext(), "Crop3:4Used");
          } else if (view == crop169Button) {
            selectAspect(crop169Icon,crop169Label);
            mainView.setAspectRatio(16, 9);
            TalkingDataTracker.onEvent(getContext(), "Crop16:9Used");
          } else if (view == crop43Button) {
            selectAspect(crop43Icon,crop43Label);
            mainView.setAspectRatio(4, 3);
            TalkingDataTracker.onEvent(getContext(), "Crop4:3Used");
          }
        }
      };
      freeButton.setOnClickListener(l);
      crop11Button.setOnClickListener(l);
      crop916Button.setOnClickListener(l);
      crop34Button.setOnClickListener(l);
      crop169Button.setOnClickListener(l);
      crop43Button.setOnClickListener(l);
    }
    // Each activation highlights free again. The crop view's own ratio is cleared only in onAttach
    // or by a click on free.
    setConfirmEnable(true);
    selectAspect(freeIcon,freeLabel);
    setBottomBarName(R.string.edit_crop);
  }

  // Checks the given option and unchecks the previously selected one.
  private void selectAspect(CheckableImageView icon, TextView label) {
    // A null icon unchecks the previous option without checking a new one; this is how onAttach
    // clears the highlight. When the icon is non-null, the label must be non-null too, because it
    // is recoloured without a check.
    if (icon != null) {
      icon.setChecked(true);
      label.setTextColor(getResources2().getColor(R.color.colorAccent));
    }
    // Tapping the already selected option keeps it checked. For example, with free selected,
    // tapping 1:1 checks 1:1 and tints it colorAccent, returns free to edit_text_color, and stores
    // 1:1 as the selection.
    if (selectedIcon != icon) {
      if (selectedIcon != null){
        selectedIcon.setChecked(false);
        selectedLabel.setTextColor(getResources2().getColor(R.color.edit_text_color));
      }
      selectedIcon = icon;
      selectedLabel = label;
    }
  }

  @Override
  protected void onAttach(EditSession session) {
    mainView.clearImage();
    mainView.resetCropRect();
    mainView.clearAspectRatio();
    // Passing null for both leaves selectedIcon and selectedLabel null, so the next selectAspect
    // has nothing to uncheck.
    selectAspect(null,null);
  }

  @Override
  public CropImageView createMainView() {
    return createCropImageView();
  }

  public CropImageView createCropImageView() {
    CropImageView cropImageView = new CropImageView(getContext());
    cropImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT));
    return cropImageView;
  }

  @Override
  public View createSubView() {
    // The view is inflated without a parent, so its layout params are set explicitly. Its height
    // uses the same edit_default_tab_Height dimension that getDefaultTabHeight returns.
    View view = LayoutInflater.from(getContext()).inflate(R.layout.crop_layout, null);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        getResources2().getDimensionPixelSize(R.dimen.edit_default_tab_Height)));
    return view;
  }

  @Override
  public View createBottomView() {
    return null;
  }

  @Override
  public boolean acceptsIntent(Intent intent) {
    return false;
  }

  @Override
  public boolean isAvailable() {
    // Checking availability writes the crop back: the cropped image replaces the source bitmap
    // before control returns to the default function.
    updateSrcBitmap(mainView.getCroppedImage());
    enterDefaultFunction();
    return true;
  }

  @Override
  public boolean canApply() {
    enterDefaultFunction();
    return true;
  }

  @Override
  public boolean needsTabBar() {
    return true;
  }

  @Override
  public float getLargeTabHeight() {
    return getResources2().getDimension(R.dimen.edit_bottom_bar_height);
  }

  @Override
  public float getDefaultTabHeight() {
    return getResources2().getDimension(R.dimen.edit_default_tab_Height);
  }

  @Override
  public boolean hasBottomBar() {
    // This goes through canApply, so calling hasBottomBar also calls enterDefaultFunction.
    return canApply();
  }

  @Override
  public void release() {

  }
}
