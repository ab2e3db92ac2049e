/*
 * Chains a distortion pass and WaterPassFilter in one group. setTextures forwards an int array to
 * the water pass only.
 */
package com.miritix.camera.android.artfilter.effects.water;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.common.DistortionFilter;

public class WaterChainFilter extends ArtFilterGroup
{
	private final DistortionFilter distortionFilter;
	private final WaterPassFilter waterFilter;

	public WaterChainFilter(Context context)
	{
		// 1.0f / 100 * 1.0f evaluates to 0.01f.
		distortionFilter = new DistortionFilter(context, 2.0f, 1.0f / 100 * 1.0f, 1);
		addFilter(distortionFilter);
		waterFilter = new WaterPassFilter(context);
		addFilter(waterFilter);
	}

	public void setTextures(int[] textures)
	{
		// waterFilter is final and set in the constructor, so this check only guards the call.
		if (waterFilter != null)
		{
			waterFilter.setTextures(textures);
		}
	}

}
