/*
 * Runs three offscreen passes and one final draw for each frame. The water chain renders the input
 * into framebuffer1, and the red-blue LUT renders the same input into framebuffer2. The overlay
 * filter then blends texture1, as its main input, with texture2, as its second texture, into
 * framebuffer3, and outputFilter draws texture3 while framebuffer 0 is bound. Lifecycle calls go
 * to all four inner filters. The targets are created in onOutputSizeChanged and deleted in
 * onDestroy.
 */
package com.miritix.camera.android.artfilter.effects.water;

import android.content.Context;
import android.opengl.GLES20;

import com.miritix.camera.R;
import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.blend.OverlayFilter;
import com.miritix.camera.android.artfilter.effects.common.LutImageFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;

import java.nio.FloatBuffer;

public class WaterLutBlendFilter extends ArtFilterGroup
{
	private final WaterChainFilter waterChainFilter;
	private final LutImageFilter lutImageFilter;
	private final OverlayFilter overlayFilter;
	private GPUImageFilter outputFilter;
	/**
	 * Each array holds one GL name. It is -1 until onOutputSizeChanged fills it and null after
	 * onDestroy.
	 */
	private int[] framebuffer1 = { -1 }, texture1 = { -1 };
	private int[] framebuffer2 = { -1 }, texture2 = { -1 };
	private int[] framebuffer3 = { -1 }, texture3 = { -1 };

	public WaterLutBlendFilter(Context context)
	{
		waterChainFilter = new WaterChainFilter(context);
		lutImageFilter = new LutImageFilter(context, R.drawable.lut_redblue);
		// The LUT filter is registered as the listener, as in Filter12Group, and is also the
		// filter drawn in the second pass.
		setListener(lutImageFilter);
		setLevel(62);
		setOffset(49);
		overlayFilter = new OverlayFilter(context);
		// A plain GPUImageFilter does the last draw, moving texture3 onto whatever target is
		// bound, which here is framebuffer 0.
		outputFilter = new GPUImageFilter();
	}

	@Override
	public void onInit()
	{
		super.onInit();
		waterChainFilter.onInit();
		lutImageFilter.onInit();
		overlayFilter.onInit();
		outputFilter.onInit();
	}

	@Override
	public void onInitialized()
	{
		super.onInitialized();
		waterChainFilter.onInitialized();
		lutImageFilter.onInitialized();
		overlayFilter.onInitialized();
		outputFilter.onInitialized();
	}

	@Override
	public void onOutputSizeChanged(int width, int height)
	{
		super.onOutputSizeChanged(width, height);
		waterChainFilter.onOutputSizeChanged(width, height);
		lutImageFilter.onOutputSizeChanged(width, height);
		overlayFilter.onOutputSizeChanged(width, height);
		outputFilter.onOutputSizeChanged(width, height);
		// All three targets are sized to the output, so the three passes and the final draw share
		// one viewport size.
		OpenGlUtils.bindFrameBufferToTexture(width, height, framebuffer1, texture1);
		OpenGlUtils.bindFrameBufferToTexture(width, height, framebuffer2, texture2);
		OpenGlUtils.bindFrameBufferToTexture(width, height, framebuffer3, texture3);
	}

	@Override
	public void onDraw(final int textureId, final FloatBuffer cubeBuffer, final FloatBuffer textureBuffer)
	{
		// onDestroy nulls these arrays, so a draw after destroy returns before any GL call.
		if (framebuffer1 == null || framebuffer2 == null || framebuffer3 == null)
		{
			return;
		}
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer1[0]);
		GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// The water pass receives the framebuffer1 array before it draws.
		waterChainFilter.setTextures(framebuffer1);
		waterChainFilter.onDraw(textureId, cubeBuffer, textureBuffer);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer2[0]);
		GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// The LUT pass reads the original textureId, not the water result, so the blend mixes two
		// independent renderings of the same frame.
		lutImageFilter.onDraw(textureId, cubeBuffer, textureBuffer);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer3[0]);
		GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
		GLES20.glClearColor(0, 0, 0, 0);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
		// texture2 is sampled with the same rotation and flips as this group.
		overlayFilter.setTexture2(texture2[0], mRotation, mFlipHorizontal, mFlipVertical);
		overlayFilter.onDraw(texture1[0], cubeBuffer, textureBuffer);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		// framebuffer3 has just been unbound, so this draw goes to framebuffer 0.
		outputFilter.onDraw(texture3[0], cubeBuffer, textureBuffer);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// The inner filters are final and set in the constructor; the checks only guard the calls.
		if (waterChainFilter != null)
		{
			waterChainFilter.onDestroy();
		}
		if (lutImageFilter != null)
		{
			lutImageFilter.onDestroy();
		}
		if (overlayFilter != null)
		{
			overlayFilter.onDestroy();
		}
		if (outputFilter != null)
		{
			outputFilter.onDestroy();
		}

		if (texture1 != null)
		{
			GLES20.glDeleteTextures(texture1.length, texture1, 0);
			// Nulling the arrays both skips deletion on a repeated onDestroy and trips the guard
			// at the top of onDraw.
			texture1 = null;
		}
		if (framebuffer1 != null)
		{
			GLES20.glDeleteFramebuffers(framebuffer1.length, framebuffer1, 0);
			framebuffer1 = null;
		}

		if (texture2 != null)
		{
			GLES20.glDeleteTextures(texture2.length, texture2, 0);
			texture2 = null;
		}
		if (framebuffer2 != null)
		{
			GLES20.glDeleteFramebuffers(framebuffer2.length, framebuffer2, 0);
			framebuffer2 = null;
		}

		if (texture3 != null)
		{
			GLES20.glDeleteTextures(texture3.length, texture3, 0);
			texture3 = null;
		}
		if (framebuffer3 != null)
		{
			GLES20.glDeleteFramebuffers(framebuffer3.length, framebuffer3, 0);
			framebuffer3 = null;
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
