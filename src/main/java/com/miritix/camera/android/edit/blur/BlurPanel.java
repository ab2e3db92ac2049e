/*
 * Drives the blur editing panel, which offers three mutually exclusive modes: off, circular
 * (selective Gaussian) blur and linear (tilt-shift) blur. A mode change is applied live to the
 * shared AdjustGPUImageView by toggling its two blur flags and requesting a render, while the
 * icons and labels mirror the choice. isAvailable bakes the current mode into the source bitmap by
 * running it through a filter group. The adjust view must be supplied through setAdjustImageView
 * before onAttach, the mode listener or isAvailable run, because all of them dereference it.
 */
package com.miritix.camera.android.edit.blur;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.miritix.camera.R;
import com.miritix.camera.android.edit.adjust.AdjustGPUImageView;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditPanelCallback;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilterGroup;
import com.miritix.camera.android.filter.core.GPUImageGaussianSelectiveBlurFilter;
import com.miritix.camera.android.filter.core.GPUImageTiltShiftFilter;
import com.miritix.camera.android.ui.CheckableImageView;

public class BlurPanel extends BaseEditController<View, View, View>
    implements EditPanelCallback {

  /**
   * Plain GPUImageFilter created on the first activation and passed to setFilter in onAttach; the
   * blur modes themselves are switched on the adjust view.
   */
  private GPUImageFilter filter;
  private LinearLayout blurOffLayout;
  private TextView blurOffText;
  private CheckableImageView blurOffIcon;
  private LinearLayout blurCircleLayout;
  private TextView blurCircleText;
  private CheckableImageView blurCircleIcon;
  private LinearLayout blurLinearLayout;
  private TextView blurLinearText;
  private CheckableImageView blurLinearIcon;
  private AdjustGPUImageView adjustView;

  @Override
  protected void onActivate(EditSession session, boolean firstEnter) {
    // Views and the shared listener are bound only once, but every activation still reselects
    // circular blur below.
    if (firstEnter) {
      blurOffLayout = (LinearLayout) subView.findViewById(R.id.blur_off);
      blurOffText = (TextView) subView.findViewById(R.id.blur_off_text);
      blurOffIcon = (CheckableImageView) subView.findViewById(R.id.blur_off_icon);
      
      blurCircleLayout = (LinearLayout) subView.findViewById(R.id.blur_circle);
      blurCircleText = (TextView) subView.findViewById(R.id.blur_circle_text);
      blurCircleIcon = (CheckableImageView) subView.findViewById(R.id.blur_circle_icon);

      blurLinearLayout = (LinearLayout) subView.findViewById(R.id.blur_linear);
      blurLinearText = (TextView) subView.findViewById(R.id.blur_linear_text);
      blurLinearIcon = (CheckableImageView) subView.findViewById(R.id.blur_linear_icon);
      
     
      View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Each branch checks one option, gives its label the accent colour and resets the other
          // two, so exactly one option shows as selected.
          int highlight = getResources2().getColor(R.color.colorAccent);
          int normalColor = getResources2().getColor(R.color.edit_text_color);
          if (v == blurOffLayout) {
        	blurOffIcon.setChecked(true);
        	blurOffText.setTextColor(highlight);
            blurCircleIcon.setChecked(false);
            blurCircleText.setTextColor(normalColor);
            blurLinearIcon.setChecked(false);
            blurLinearText.setTextColor(normalColor);
            // Off clears both blur flags, so the preview renders without blur.
            adjustView.setSelectiveBlurEnable(false);
            adjustView.setTiltShiftEnable(false);
            adjustView.requestRender();
          } else if (v == blurLinearLayout) {
        	blurOffIcon.setChecked(false);
          	blurOffText.setTextColor(normalColor);
            blurCircleIcon.setChecked(false);
            blurCircleText.setTextColor(normalColor);
            blurLinearIcon.setChecked(true);
            blurLinearText.setTextColor(highlight);
            adjustView.setSelectiveBlurEnable(false);
            adjustView.setTiltShiftEnable(true);
            // Choosing linear enables only tilt-shift and sets its blur size to 4, so reselecting
            // the mode always starts from size 4.
            adjustView.setTiltShiftBlurSize(4f);
            adjustView.requestRender();
          } else if (v == blurCircleLayout) {
          	blurOffIcon.setChecked(false);
          	blurOffText.setTextColor(normalColor);
          	blurCircleIcon.setChecked(true);
          	blurCircleText.setTextColor(highlight);
          	blurLinearIcon.setChecked(false);
            blurLinearText.setTextColor(normalColor);
            adjustView.setSelectiveBlurEnable(true);
            adjustView.setTiltShiftEnable(false);
            // Choosing circular enables only selective blur and sets its size to 4, the state
            // every activation starts in through performClick.
            adjustView.setSelectiveBlurSize(4f);
            adjustView.requestRender();
          }
        }
      };
      blurOffLayout.setOnClickListener(listener);
      blurCircleLayout.setOnClickListener(listener);
      blurLinearLayout.setOnClickListener(listener);
      
      filter = new GPUImageFilter();
    }
    // circular blur is selected whenever the panel opens
    blurCircleLayout.performClick();
    setCompareEnable(true);
    setBottomBarName(R.string.edit_blur);
  }

  @Override
  protected void onAttach(EditSession session) {
    // Attaching installs the plain filter and clears both blur flags, which leaves the preview
    // unblurred until a mode is selected.
    setFilter(filter);
    adjustView.setSelectiveBlurEnable(false);
    adjustView.setTiltShiftEnable(false);
  }

  @Override
  public View createSubView() {
    View view = LayoutInflater.from(getContext()).inflate(R.layout.blur_layout, null);
    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
        getResources2().getDimensionPixelSize(R.dimen.edit_default_tab_Height)));
    return view;
  }

  @Override
  public View createMainView() {
    return null;
  }

  @Override
  public View createBottomView() {
    return null;
  }

  @Override
  public void release() {

  }

  @Override
  public boolean acceptsIntent(Intent intent) {
    return false;
  }

  @Override
  public boolean needsTabBar() {
    return true;
  }

  @Override
  public boolean isFullScreen() {
    return true;
  }

  @Override
  public boolean hasBottomBar() {
    // Delegates to canApply, which also calls enterDefaultFunction and always returns true.
    return canApply();
  }

  @Override
  public boolean isCompareSupported() {
    return true;
  }

  @Override
  public boolean isAvailable() {
    // The group starts with a plain filter and adds at most one blur: selective blur is checked
    // first, so it wins if both flags were set, and off adds nothing.
    GPUImageFilterGroup group = new GPUImageFilterGroup();
    group.addFilter(new GPUImageFilter());
    if (adjustView.isSelectiveBlurEnable()) {
      // The blur filter added to the group is built with copyFrom from the preview's current
      // filter, so it takes on the settings last used on screen.
      group.addFilter(GPUImageGaussianSelectiveBlurFilter.copyFrom(adjustView.getSelectiveBlurFilter()));
    }
    else if (adjustView.isTiltShiftEnable()){
      group.addFilter(GPUImageTiltShiftFilter.copyFrom(adjustView.getTiltShiftFilter()));
    }
    // The current source bitmap is rendered through the group and the result replaces the source,
    // so the chosen blur becomes part of the image.
    updateSrcBitmap(adjustView.getCurrentBitmap(bitmapSource.getCurrentBitmap(), group));
    enterDefaultFunction();
    return true;
  }

  @Override
  public void setAdjustImageView(AdjustGPUImageView adjustView) {
    this.adjustView = adjustView;
  }

  @Override
  public boolean canApply() {
    enterDefaultFunction();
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
  public void onActiveChanged(boolean isActive) {
    // The base image is shown while the panel is active and hidden when it becomes inactive.
    if (isActive) {
      setShowBaseImage(true);
    } else {
      setShowBaseImage(false);
    }
  }
}
