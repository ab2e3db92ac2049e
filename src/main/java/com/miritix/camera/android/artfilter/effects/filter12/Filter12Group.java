/*
 * Builds the four-filter chain for one art effect and picks between two chains once, in the
 * constructor, from the inherited isSupportGLExtensions flag. Both chains start with the same
 * lookup filter and put the fabric bitmap filter third. With the extensions the chain adds a
 * blur-threshold pass and Filter12Pipeline; without them it uses a distortion filter and an edge
 * filter instead. The group reports that it supports both saturation and contrast.
 */
package com.miritix.camera.android.artfilter.effects.filter12;

import android.content.Context;

import com.miritix.camera.R;
import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.DistortionFilter;
import com.miritix.camera.android.artfilter.effects.common.EdgeFilter;
import com.miritix.camera.android.artfilter.effects.common.LutImageFilter;

public class Filter12Group extends ArtFilterGroup
{
    private Filter12Pipeline pipelineFilter;

    public Filter12Group(Context context)
    {
        LutImageFilter lutFilter = new LutImageFilter(context, R.drawable.artfilter_malako, 1.0f,
                                                      1.0f, -0.05f);
        // The LUT filter goes first in both chains. setListener registers it with the group for
        // the saturation and contrast settings.
        setListener(lutFilter);
        // Both values are set before any filter is added.
        setLevel(59);
        setOffset(52);
        LookupBitmapFilter lookupBitmapFilter = new LookupBitmapFilter(context, R.drawable.artfilter_fabric);
        // The flag is read only here, so the chosen chain stays fixed for the life of the object.
        if (isSupportGLExtensions)
        {
            BlurThresholdFilter blurThresholdFilter = new BlurThresholdFilter(context, 4.0f,
                                                                              0.03f, 1);
            // pipelineFilter is assigned only on this branch and stays null when the extensions
            // are missing.
            pipelineFilter = new Filter12Pipeline(context);

            addFilter(lutFilter);
            addFilter(blurThresholdFilter);
            addFilter(lookupBitmapFilter);
            addFilter(pipelineFilter);
        } else
        {
            // Takes the place of the blur-threshold pass, and edgeFilter takes the place of the
            // pipeline, so both chains keep four stages in the same slots.
            DistortionFilter distortionFilter = new DistortionFilter(context, 1.0f, 0.03f, 1);
            EdgeFilter edgeFilter = new EdgeFilter(context, 2.0f, 2.0f);
            addFilter(lutFilter);
            addFilter(distortionFilter);
            addFilter(lookupBitmapFilter);
            addFilter(edgeFilter);
        }
    }

    @Override
    public boolean supportsSaturation()
    {
        return true;
    }

    @Override
    public boolean supportsContrast()
    {
        return true;
    }
}
