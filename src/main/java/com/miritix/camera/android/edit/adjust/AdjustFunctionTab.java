/*
 * Drives one slider-based image adjustment, picked by the current function id: brightness,
 * contrast, vignette, fade, temperature, saturation or sharpen. When onActivate runs with reset,
 * it wires the seek bar and builds the single GPU filter for that id. Every activation then
 * installs that filter and moves the slider to its neutral start. Each slider move maps progress
 * 0–100 onto the filter's own range through interpolate and requests a render. onAttach and
 * onActiveChanged(true) swap in an unmodified pass-through filter, and onActiveChanged(false) puts
 * the live filter back. isAvailable builds a fresh, equal filter from the slider position, applies
 * it to the current bitmap and stores the result as the new source.
 */
package com.miritix.camera.android.edit.adjust;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.miritix.camera.R;
import com.miritix.camera.android.edit.base.BaseEditController;
import com.miritix.camera.android.edit.base.EditSession;
import com.miritix.camera.android.edit.ui.NumberSeekBar;
import com.miritix.camera.android.filter.core.GPUImageBaseAdjustFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageLookupFilter;
import com.miritix.camera.android.filter.core.GPUImageSharpenFilter;
import com.miritix.camera.android.filter.core.GPUImageTemperatureAndToneCurveFilter;
import com.miritix.camera.android.filter.core.GPUImageVignetteFilter;

public class AdjustFunctionTab extends
        BaseEditController<View, View, View> {
    /**
     * Plain filter with no adjustment, used whenever the image must be shown without the live
     * edit.
     */
    private GPUImageFilter passThroughFilter;
    private GPUImageVignetteFilter vignetteFilter;
    private GPUImageTemperatureAndToneCurveFilter temperatureFilter;
    private GPUImageSharpenFilter sharpenFilter;
    private GPUImageLookupFilter lookupFilter;
    /**
     * Function ids 9, 10 and 15 share this one filter type and differ only in the setter the
     * slider drives. Only the filter for the id current at reset is constructed; the other filter
     * fields stay null.
     */
    private GPUImageBaseAdjustFilter baseFilter;
    private NumberSeekBar seekBar;

    @Override
    protected void onActivate(EditSession session, boolean reset) {

        if (reset) {
            seekBar = (NumberSeekBar) subView.findViewById(R.id.number_seekbar);
            // A maximum of 100 matches the divisor in interpolate, so progress 100 lands exactly
            // on the end of each range.
            seekBar.setMax(100);
            seekBar.setOnSeekbarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar1, int progress, boolean fromUser) {
                    // Reads the function id on every change, so one listener serves every
                    // adjustment and updates only the filter built for that id.
                    int functionId = getFunctionId();
                    if (functionId == 9) {
                        // -0.5 - 0.5.
                        baseFilter.setBrightness(interpolate(seekBar.getProgress(), -0.5f, 0.5f));
                        requestRender();
                    } else if (functionId == 10) {
                        // 0.4 - 1.6
                        baseFilter.setContrast(interpolate(seekBar.getProgress(), 0.4f, 1.6f));
                        requestRender();
                    } else if (functionId == 11) {
                        // The range runs backwards: progress 0 gives a start of 0.70, the
                        // constructor default, and progress 100 gives 0.0. Moving the slider right
                        // therefore pulls the vignette start toward the centre.
                        vignetteFilter.setVignetteStart(interpolate(seekBar.getProgress(),
                                0.70f, 0.0f));
                        requestRender();
                    } else if (functionId == 13) {
                        lookupFilter.setIntensity(interpolate(seekBar.getProgress(), 0.0f, 1.0f));
                        requestRender();
                    } else if (functionId == 14) {
                        // Progress maps linearly onto 4000–6000, so the neutral progress 50 gives
                        // 5000.
                        temperatureFilter.setTemperature(interpolate(seekBar.getProgress(), 4000f, 6000f));
                        requestRender();
                    } else if (functionId == 15) {
                        baseFilter.setSaturation(interpolate(seekBar.getProgress(), 0f, 2f));
                        requestRender();
                    } else if (functionId == 16) {
                        sharpenFilter.setSharpness(interpolate(seekBar.getProgress(), 0.0f, 1.5f));
                        requestRender();
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // Built on every reset so onAttach and onActiveChanged always have a filter to fall
            // back to.
            passThroughFilter = new GPUImageFilter();

            int functionId = getFunctionId();
            if (functionId == 9) {
                baseFilter = new GPUImageBaseAdjustFilter(1.0f, 0.0f, 1.0f);
            } else if (functionId == 10) {
                baseFilter = new GPUImageBaseAdjustFilter(1.0f, 0.0f, 1.0f);
            } else if (functionId == 11) {
                PointF centerPoint = new PointF(0.5f, 0.5f);
                vignetteFilter = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f,
                        0.0f, 0.0f}, 0.70f, 1.0f);
            } else if (functionId == 13) {
                lookupFilter = new GPUImageLookupFilter();
                // The fade effect is a lookup table decoded from a raw resource, and buildFilter
                // decodes it again for its own filter.
                lookupFilter.setBitmap(BitmapFactory.decodeResource(getResources2(), R.raw
                        .filter_fade));
                // Starting at intensity 0 leaves the image unchanged until the slider moves, which
                // matches the initial progress of 0 set below.
                lookupFilter.setIntensity(0f);
            } else if (functionId == 14) {
                temperatureFilter = new GPUImageTemperatureAndToneCurveFilter();

            } else if (functionId == 15) {
                baseFilter = new GPUImageBaseAdjustFilter(1.0f, 0.0f, 1.0f);

            } else if (functionId == 16) {
                sharpenFilter = new GPUImageSharpenFilter(0f);

            }
        }
        // Brightness is the default title if the id matches none of the branches below.
        int titleRes = R.string.edit_brightness;
        int functionId = getFunctionId();
        if (functionId == 9) {
            setFilter(baseFilter);
            titleRes = R.string.edit_brightness;
            // Progress 50 is the midpoint of a centred range, for example brightness -0.5 + 1.0 ×
            // 50 / 100 = 0 and contrast 0.4 + 1.2 × 0.5 = 1.0, so the image starts unchanged.
            seekBar.setProgress(50);
            seekBar.setMinValue(-50);
        } else if (functionId == 10) {
            setFilter(baseFilter);
            titleRes = R.string.edit_constrast;
            seekBar.setProgress(50);
            seekBar.setMinValue(-50);
        } else if (functionId == 11) {
            setFilter(vignetteFilter);
            titleRes = R.string.edit_vignette;
            // One-sided effects start at progress 0, which interpolate maps to the unmodified end
            // of their range.
            seekBar.setProgress(0);
        } else if (functionId == 13) {
            setFilter(lookupFilter);
            titleRes = R.string.edit_fade;
            seekBar.setProgress(0);
        } else if (functionId == 14) {
            setFilter(temperatureFilter);
            titleRes = R.string.edit_temperature;
            seekBar.setProgress(50);
            seekBar.setMinValue(-50);
        } else if (functionId == 15) {
            setFilter(baseFilter);
            titleRes = R.string.edit_saturation;
            seekBar.setProgress(50);
            seekBar.setMinValue(-50);
        } else if (functionId == 16) {
            setFilter(sharpenFilter);
            titleRes = R.string.edit_sharpen;
            seekBar.setProgress(0);
        }
        setBottomBarName(titleRes);
        setConfirmEnable(true);
        setCompareEnable(true);
    }

    @Override
    protected void onAttach(EditSession session) {
        // Shows the image without the adjustment until activation installs the real filter.
        setFilter(passThroughFilter);
    }

    @Override
    public View createMainView() {
        return null;
    }

    @Override
    public View createSubView() {
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout
                .adjust_function_layout, null);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, getResources2().getDimensionPixelSize(R.dimen
                .edit_default_tab_Height)));
        return contentView;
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
        // Applies the current slider position for good. A new filter is built instead of reusing
        // the live one, its output is written back through updateSrcBitmap, and the controller
        // then returns to the default function.
        GPUImageFilter filter = buildFilter();
        Bitmap original = bitmapSource.getCurrentBitmap();
        Bitmap dst = getExternalBitmapWithFilterApplied(original, filter);
        updateSrcBitmap(dst);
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
    public boolean hasBottomBar() {
        return canApply();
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
    public boolean isFullScreen() {
        return true;
    }

    @Override
    public boolean isCompareSupported() {
        return true;
    }

    @Override
    public void release() {

    }

    /**
     * Linear mapping of progress 0–100 onto [start, end]; start may exceed end. For example,
     * interpolate(25, 0, 2) = 0 + 2 × 25 / 100 = 0.5.
     */
    private float interpolate(int progress, float start, float end) {
        return start + (end - start) * progress / 100.0f;
    }

    @Override
    public void onActiveChanged(boolean active) {
        // When active is true the original look is shown through the pass-through filter; when
        // false the adjustment filter for the current id is restored.
        if (active) {
            setFilter(passThroughFilter);
        } else {
            int functionId = getFunctionId();
            if (functionId == 9) {
                setFilter(baseFilter);
            } else if (functionId == 10) {
                setFilter(baseFilter);
            } else if (functionId == 11) {
                setFilter(vignetteFilter);
            } else if (functionId == 13) {
                setFilter(lookupFilter);
            } else if (functionId == 14) {
                setFilter(temperatureFilter);
            } else if (functionId == 15) {
                setFilter(baseFilter);
            } else if (functionId == 16) {
                setFilter(sharpenFilter);
            }
        }
    }

    /**
     * Mirrors the construction in onActivate and the setters in the slider listener. Any change to
     * a range or default must be made in all three places, or the applied result will differ from
     * the preview.
     */
    private GPUImageFilter buildFilter() {
        int functionId = getFunctionId();
        if (functionId == 9) {
            GPUImageBaseAdjustFilter f = new GPUImageBaseAdjustFilter(1.0f, 0.0f, 1.0f);
            f.setBrightness(interpolate(seekBar.getProgress(), -0.5f, 0.5f));
            return f;
        } else if (functionId == 10) {
            GPUImageBaseAdjustFilter f = new GPUImageBaseAdjustFilter(1.0f, 0.0f, 1.0f);
            f.setContrast(interpolate(seekBar.getProgress(), 0.4f, 1.6f));
            return f;
        } else if (functionId == 11) {
            PointF centerPoint = new PointF(0.5f, 0.5f);
            GPUImageVignetteFilter f = new GPUImageVignetteFilter(centerPoint, new float[]{0.0f,
                    0.0f, 0.0f}, 0.70f, 1.0f);
            f.setVignetteStart(interpolate(seekBar.getProgress(),
                    0.70f, 0.0f));
            return f;
        } else if (functionId == 13) {
            GPUImageLookupFilter f = new GPUImageLookupFilter();
            f.setBitmap(BitmapFactory.decodeResource(getResources2(), R.raw
                    .filter_fade));
            f.setIntensity(interpolate(seekBar.getProgress(), 0.0f, 1.0f));
            return f;
        } else if (functionId == 14) {
            GPUImageTemperatureAndToneCurveFilter f = new
                    GPUImageTemperatureAndToneCurveFilter();
            f.setTemperature(interpolate(seekBar.getProgress(), 4000f, 6000f));
            return f;
        } else if (functionId == 15) {
            GPUImageBaseAdjustFilter f = new GPUImageBaseAdjustFilter(1.0f, 0.0f, 1.0f);
            f.setSaturation(interpolate(seekBar.getProgress(), 0f, 2f));
            return f;
        } else if (functionId == 16) {
            GPUImageSharpenFilter f = new GPUImageSharpenFilter(0f);
            f.setSharpness(interpolate(seekBar.getProgress(), 0.0f, 1.5f));
            return f;
        }
        // Ids without a branch get a plain filter, so applying leaves the bitmap unchanged in
        // appearance.
        return new GPUImageFilter();
    }
}
