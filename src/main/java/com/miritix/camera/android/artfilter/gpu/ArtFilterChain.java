/*
 * Chains three stages in order: saturation/contrast adjustment, distortion with fixed parameters,
 * then the multi-pass texture blend, with the first stage registered as the group listener.
 * setMaskTextures passes the framebuffer array that the blend stage writes its final result into.
 */
package com.miritix.camera.android.artfilter.gpu;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.DistortionFilter;

public class ArtFilterChain extends ArtFilterGroup {

    private final SaturationContrastFilter contrastFilter;
    private DistortionFilter distortionFilter;
    private final TextureBlendFilter blendFilter;

    public ArtFilterChain(Context context) {
        contrastFilter = new SaturationContrastFilter(context);
        addFilter(contrastFilter);
        setListener(contrastFilter);
        distortionFilter = new DistortionFilter(context, 2.0f, 0.03f, 1);
        addFilter(distortionFilter);
        blendFilter = new TextureBlendFilter(context);
        addFilter(blendFilter);
    }

    public void setMaskTextures(int[] outputFbo) {
        if (blendFilter != null) {
            blendFilter.setOutputBuffers(outputFbo);
        }
    }

}
