/*
 * Chains several filters into one. mFilters keeps what was added, while mMergedFilters is the
 * flattened list that is drawn. onOutputSizeChanged passes the size to each added filter and
 * creates one framebuffer with a texture for every merged filter but the last. onDraw then feeds
 * each pass's texture to the next. Init, destroy, size and rotation go to mFilters, and nested
 * groups handle their own children. The group must be initialized and sized before onDraw draws
 * anything.
 */
package com.miritix.camera.android.filter.core;

import android.opengl.GLES20;

import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.android.filter.utils.Rotation;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs its filters in the order they were added: each one but the last draws into a framebuffer
 * of the group, whose texture is the next one's input; the last draws into the framebuffer bound
 * by the caller. Nested groups with filters of their own are flattened into one chain.
 */
public class GPUImageFilterGroup extends GPUImageFilter {

    protected List<GPUImageFilter> mFilters;
    /**
     * This is null until a list is given or a filter is added, and updateMergedFilters rebuilds
     * it.
     */
    protected List<GPUImageFilter> mMergedFilters;
    /**
     * Holds one entry fewer than mMergedFilters. It is null until onOutputSizeChanged, and onDraw
     * draws nothing while it is null.
     */
    private int[] mFrameBuffers;
    private int[] mFrameBufferTextures;

    /**
     * Passes after the first read a texture of the group, so they use a full quad and plain
     * coordinates instead of the caller's buffers.
     */
    private final FloatBuffer mGLCubeBuffer;
    private final FloatBuffer mGLTextureBuffer;
    private final FloatBuffer mGLTextureFlipBuffer;

    public GPUImageFilterGroup() {
        this(null);
    }

    /**
     * The list is kept without copying, so later changes made to it directly appear in the chain
     * only after updateMergedFilters.
     */
    public GPUImageFilterGroup(List<GPUImageFilter> filters) {
        mFilters = filters;
        if (mFilters == null) {
            mFilters = new ArrayList<GPUImageFilter>();
        } else {
            updateMergedFilters();
        }
        mGLCubeBuffer = floatBuffer(TextureRotationUtil.CUBE);
        mGLTextureBuffer = floatBuffer(TextureRotationUtil.TEXTURE_NO_ROTATION);
        mGLTextureFlipBuffer = floatBuffer(TextureRotationUtil.getRotation(Rotation.NORMAL, false, true));
    }

    private static FloatBuffer floatBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(values).position(0);
        return buffer;
    }

    /**
     * The framebuffer count follows the merged list only when onOutputSizeChanged runs, so a group
     * that is already sized needs that call again after a filter is added.
     */
    public void addFilter(GPUImageFilter aFilter) {
        if (aFilter == null) {
            return;
        }
        mFilters.add(aFilter);
        updateMergedFilters();
    }

    @Override
    public void onInit() {
        super.onInit();
        for (GPUImageFilter filter : mFilters) {
            filter.init();
        }
    }

    @Override
    public void onDestroy() {
        // Frees this group's framebuffers first, then each child's GL objects, then its own
        // program.
        destroyFramebuffers();
        for (GPUImageFilter filter : mFilters) {
            filter.destroy();
        }
        super.onDestroy();
    }

    private void destroyFramebuffers() {
        if (mFrameBufferTextures != null) {
            GLES20.glDeleteTextures(mFrameBufferTextures.length, mFrameBufferTextures, 0);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GLES20.glDeleteFramebuffers(mFrameBuffers.length, mFrameBuffers, 0);
            mFrameBuffers = null;
        }
    }

    @Override
    public void onOutputSizeChanged(final int width, final int height) {
        super.onOutputSizeChanged(width, height);
        if (mFrameBuffers != null) {
            destroyFramebuffers();
        }
        for (GPUImageFilter filter : mFilters) {
            filter.onOutputSizeChanged(width, height);
        }
        // An empty merged list creates no arrays, and onDraw then returns early.
        if (mMergedFilters != null && mMergedFilters.size() > 0) {
            // For example, 3 merged filters need 2 framebuffers. A single filter gets empty arrays
            // that are not null, so it draws straight through.
            int size = mMergedFilters.size() - 1;
            mFrameBuffers = new int[size];
            mFrameBufferTextures = new int[size];
            for (int i = 0; i < size; i++) {
                // New one-element arrays are used for each framebuffer because the helper fills
                // element 0.
                int[] frameBuffer = {-1};
                int[] texture = {-1};
                OpenGlUtils.bindFrameBufferToTexture(width, height, frameBuffer, texture);
                mFrameBuffers[i] = frameBuffer[0];
                mFrameBufferTextures[i] = texture[0];
            }
        }
    }

    @Override
    public void setRotation(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        super.setRotation(rotation, flipHorizontal, flipVertical);
        for (GPUImageFilter filter : mFilters) {
            filter.setRotation(rotation, flipHorizontal, flipVertical);
        }
    }

    @Override
    public void onDraw(final int textureId, final FloatBuffer cubeBuffer,
                       final FloatBuffer textureBuffer) {
        // The group never calls super.onDraw, so it drains its own queue here and its own program
        // is never used to draw.
        runPendingOnDrawTasks();
        if (!isInitialized() || mFrameBuffers == null || mFrameBufferTextures == null
                || mMergedFilters == null) {
            return;
        }
        int size = mMergedFilters.size();
        int previousTexture = textureId;
        for (int i = 0; i < size; i++) {
            GPUImageFilter filter = mMergedFilters.get(i);
            boolean isNotLast = i < size - 1;
            if (isNotLast) {
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[i]);
                GLES20.glClearColor(0, 0, 0, 0);
            }
            // Only the first filter gets the caller's cube and texture coordinates, so the
            // caller's rotation is applied once. With 2 merged filters the last one reads after
            // one framebuffer pass and gets the flip buffer; with 3, the two flips cancel and it
            // gets the plain buffer.
            if (i == 0) {
                filter.onDraw(previousTexture, cubeBuffer, textureBuffer);
            } else if (i == size - 1) {
                // Each pass through a framebuffer turns the picture upside down.
                filter.onDraw(previousTexture, mGLCubeBuffer,
                        (size % 2 == 0) ? mGLTextureFlipBuffer : mGLTextureBuffer);
            } else {
                filter.onDraw(previousTexture, mGLCubeBuffer, mGLTextureBuffer);
            }
            if (isNotLast) {
                // Framebuffer 0 is bound here rather than the caller's framebuffer, so in a chain
                // of two or more the last filter draws into framebuffer 0.
                GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                // The next pass reads what this one just drew.
                previousTexture = mFrameBufferTextures[i];
            }
        }
    }

    public List<GPUImageFilter> getFilters() {
        return mFilters;
    }

    public List<GPUImageFilter> getMergedFilters() {
        return mMergedFilters;
    }

    /**
     * Flattens recursively. For example, [x, group[y, z]] becomes [x, y, z], while a nested group
     * whose merged list is empty is added as a single entry.
     */
    public void updateMergedFilters() {
        if (mFilters == null) {
            return;
        }
        if (mMergedFilters == null) {
            mMergedFilters = new ArrayList<GPUImageFilter>();
        } else {
            mMergedFilters.clear();
        }
        for (GPUImageFilter filter : mFilters) {
            if (filter instanceof GPUImageFilterGroup) {
                ((GPUImageFilterGroup) filter).updateMergedFilters();
                List<GPUImageFilter> filters = ((GPUImageFilterGroup) filter).getMergedFilters();
                if (filters == null || filters.isEmpty()) {
                    // A group that draws its own passes stands in the chain as one filter.
                    mMergedFilters.add(filter);
                    continue;
                }
                mMergedFilters.addAll(filters);
                continue;
            }
            mMergedFilters.add(filter);
        }
    }
}
