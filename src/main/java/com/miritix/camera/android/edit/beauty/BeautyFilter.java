package com.miritix.camera.android.edit.beauty;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import com.miritix.camera.android.edit.beauty.face.BeautyEditPage;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.utils.OpenGlUtils;
import com.miritix.camera.faceunity.FaceDetectionListener;
import com.miritix.camera.faceunity.RenderCallback;

import java.nio.FloatBuffer;

/**
 * Beauty for a still photo: the photo's RGBA pixels are smoothed and whitened on the CPU and the
 * result is drawn in place of the input texture. Eye enlarging and face lifting need face points;
 * with no face engine no face is found, so those pages show their tip and the photo stays as it
 * is.
 */
public class BeautyFilter extends GPUImageFilter {

    private final RenderCallback renderCallback;
    private final FaceDetectionListener detectionListener;
    private BeautyEditPage detectionCallback;

    private int[] pixels;
    private int[] means;
    private int width;
    private int height;

    private boolean beautyEnabled = true;
    private boolean showOriginal;
    private int smoothLevel;
    private int whitenLevel;
    private int eyeEnlargeLevel;
    private int faceLiftLevel;

    private Bitmap processed;
    private boolean dirty = true;
    private int textureId = OpenGlUtils.NO_TEXTURE;

    public BeautyFilter(RenderCallback renderCallback) {
        this(renderCallback, null);
    }

    public BeautyFilter(RenderCallback renderCallback, FaceDetectionListener detectionListener) {
        this.renderCallback = renderCallback;
        this.detectionListener = detectionListener;
    }

    /** Where a face engine reports its detection result. */
    public void setDetectionCallback(BeautyEditPage detectionCallback) {
        this.detectionCallback = detectionCallback;
    }

    /**
     * data holds RGBA bytes as Bitmap.copyPixelsToBuffer writes them for an ARGB_8888 bitmap.
     */
    public void setImageData(byte[] data, int width, int height) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int o = i * 4;
            pixels[i] = Color.argb(data[o + 3] & 0xff, data[o] & 0xff, data[o + 1] & 0xff, data[o + 2] & 0xff);
        }
        means = null;
        changed();
    }

    public void setBeautyEnabled(boolean enabled) {
        beautyEnabled = enabled;
        changed();
    }

    public void setSmoothLevel(int level) {
        smoothLevel = level;
        changed();
    }

    public void setWhitenLevel(int level) {
        whitenLevel = level;
        changed();
    }

    public void setEyeEnlargeLevel(int level) {
        eyeEnlargeLevel = level;
        changed();
    }

    public void setFaceLiftLevel(int level) {
        faceLiftLevel = level;
        changed();
    }

    public void setShowOriginal(boolean showOriginal) {
        this.showOriginal = showOriginal;
    }

    public void release() {
        pixels = null;
        means = null;
        if (processed != null) {
            processed.recycle();
            processed = null;
        }
        final int texture = textureId;
        textureId = OpenGlUtils.NO_TEXTURE;
        if (texture != OpenGlUtils.NO_TEXTURE) {
            runOnDraw(new Runnable() {
                @Override
                public void run() {
                    GLES20.glDeleteTextures(1, new int[]{texture}, 0);
                }
            });
        }
    }

    private void changed() {
        dirty = true;
        if (renderCallback != null) {
            renderCallback.onRenderRequest();
        }
    }

    /** A new GL context (the view's, or an off-screen render's) needs its own texture. */
    @Override
    public void onInit() {
        super.onInit();
        dirty = true;
        textureId = OpenGlUtils.NO_TEXTURE;
    }

    @Override
    public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
        // No face engine: detection runs on every frame and never finds a face, so it gives no
        // result and the page counts the frames (and shows its tip).
        if (detectionListener != null) {
            detectionListener.onDetectFrame();
        }
        if (showOriginal || pixels == null) {
            super.onDraw(textureId, cubeBuffer, textureBuffer);
            return;
        }
        if (dirty) {
            dirty = false;
            processed = process();
            this.textureId = OpenGlUtils.loadTexture(processed, this.textureId, false);
        }
        super.onDraw(this.textureId, cubeBuffer, textureBuffer);
    }

    /**
     * Smoothing blends each pixel with the mean of its 5x5 box by smoothLevel/100 (where the pixel
     * is close to that mean, so edges stay); whitening lifts each channel towards white by up to
     * 30% at whitenLevel 100.
     */
    Bitmap process() {
        int[] out = pixels.clone();
        if (beautyEnabled && (smoothLevel > 0 || whitenLevel > 0)) {
            if (means == null) {
                means = boxMeans();
            }
            float smooth = smoothLevel / 100f;
            float whiten = whitenLevel / 100f * 0.3f;
            for (int i = 0; i < out.length; i++) {
                int c = pixels[i];
                int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
                int m = means[i];
                int mr = Color.red(m), mg = Color.green(m), mb = Color.blue(m);
                int diff = Math.abs(mr - r) + Math.abs(mg - g) + Math.abs(mb - b);
                float k = smooth * Math.max(0f, 1f - diff / 120f);
                r += Math.round((mr - r) * k);
                g += Math.round((mg - g) * k);
                b += Math.round((mb - b) * k);
                r += Math.round((255 - r) * whiten);
                g += Math.round((255 - g) * whiten);
                b += Math.round((255 - b) * whiten);
                out[i] = Color.argb(Color.alpha(c), r, g, b);
            }
        }
        return Bitmap.createBitmap(out, width, height, Bitmap.Config.ARGB_8888);
    }

    /** The mean colour of each pixel's 5x5 box (clipped at the edges): a row pass, then a column pass. */
    private int[] boxMeans() {
        return boxPass(boxPass(pixels, 1, width, width, height), width, 1, height, width);
    }

    /**
     * Means over 5 neighbours along one direction: step is the index distance between neighbours,
     * lineStep between lines, length the neighbours per line and lines the line count.
     */
    private static int[] boxPass(int[] src, int step, int lineStep, int length, int lines) {
        int[] dst = new int[src.length];
        for (int line = 0; line < lines; line++) {
            int base = line * lineStep;
            for (int i = 0; i < length; i++) {
                int r = 0, g = 0, b = 0, n = 0;
                for (int j = Math.max(0, i - 2); j <= Math.min(length - 1, i + 2); j++) {
                    int c = src[base + j * step];
                    r += Color.red(c);
                    g += Color.green(c);
                    b += Color.blue(c);
                    n++;
                }
                dst[base + i * step] = Color.rgb(r / n, g / n, b / n);
            }
        }
        return dst;
    }
}
