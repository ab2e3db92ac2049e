/*
 * Segments the photo's hair on a background thread and keeps two masks in bitmap coordinates:
 * autoMask is the base, and mask is autoMask with the current manual strokes replayed on it. Each
 * change to the colour, strength, mask or strokes ends in updateEffect, which tints a copy of the
 * photo through mask. onDraw fits the photo to the view through matrix, and touches are mapped
 * back through its inverse so strokes land on photo pixels. The strokes and redoStrokes lists act
 * as undo and redo stacks, and every replay reports their sizes to the stroke listener.
 */
package com.miritix.camera.android.edit.beauty.hair.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.edit.beauty.hair.HairEditMode;
import com.miritix.camera.android.edit.beauty.hair.callback.StrokeChangeListener;
import com.miritix.camera.android.util.ViewRectUtil;
import com.miritix.camera.hairseg.HairSegmentation;

import java.util.ArrayList;
import java.util.List;

/**
 * Colours the hair of the photo. The hair mask comes from the segmentation engine (auto mode); in
 * manual mode the user paints or erases it with the finger, with undo/redo, and confirms or drops
 * those strokes. The colour is laid over the masked area at 40..100% strength.
 */
public class HairView extends View {

    /**
     * A finger stroke stored in bitmap coordinates, so undo and redo can replay it onto a fresh
     * copy of autoMask; erase strokes clear mask pixels instead of adding them.
     */
    private static class Stroke {
        final Path path = new Path();
        final boolean erase;
        /**
         * Width in bitmap pixels, fixed at ACTION_DOWN from the on-screen width and the zoom in
         * effect then, so a replay draws it at the same size.
         */
        final float width;

        Stroke(boolean erase, float width) {
            this.erase = erase;
            this.width = width;
        }
    }

    private Bitmap original;
    /**
     * The base that strokes are replayed on: the segmentation result, or after resetPath the mask
     * with the confirmed strokes baked in.
     */
    private Bitmap autoMask;
    private Bitmap mask;
    /**
     * Null whenever there is no photo, no mask or no colour; onDraw then shows the photo itself.
     */
    private Bitmap effect;
    private int color;
    private boolean hasColor;
    /**
     * 0.4 is what resetAlphaMatrix gives for slider progress 0.
     */
    private float strength = 0.4f;
    private boolean showOriginal;
    private boolean paintingEnable;
    private boolean erase;
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Undone strokes, the last one undone at the end; a new stroke empties this list.
     */
    private final List<Stroke> redoStrokes = new ArrayList<>();
    private Stroke current;
    /**
     * 20dp in screen pixels, for example 40 at density 2.
     */
    private final float strokeWidth;
    /**
     * Maps bitmap to view coordinates; inverse maps touch points back into the bitmap.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private HairEditMode outListener;
    private StrokeChangeListener strokeChangeListener;

    public HairView(Context context) {
        this(context, null);
    }

    public HairView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeWidth = 20 * context.getResources().getDisplayMetrics().density;
    }

    public void setOutListner(HairEditMode listener) {
        this.outListener = listener;
    }

    public void setStrokenChangeListener(StrokeChangeListener listener) {
        this.strokeChangeListener = listener;
    }

    /**
     * Shows the photo and finds its hair off the UI thread; the mode's loading view is hidden when
     * the mask is there.
     */
    public void intAutoHairBitmap(final Bitmap bitmap) {
        original = bitmap;
        hasColor = false;
        effect = null;
        showOriginal = false;
        invalidate();
        // Segmentation runs on its own thread, and its result comes back through post, so the mask
        // fields are only written on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap found = HairSegmentation.segment(HairEditMode.autoHairPath, bitmap);
                post(new Runnable() {
                    @Override
                    public void run() {
                        // Another photo was set while this one was being segmented, so this result
                        // is dropped.
                        if (original != bitmap) {
                            return;
                        }
                        autoMask = found;
                        // A separate mutable copy, so strokes drawn into mask leave autoMask as it
                        // was for later replays.
                        mask = found.copy(Bitmap.Config.ALPHA_8, true);
                        updateEffect();
                        if (outListener != null) {
                            outListener.hideLoading();
                        }
                    }
                });
            }
        }).start();
    }

    public void changeColor(int color) {
        this.color = color;
        hasColor = true;
        showOriginal = false;
        updateEffect();
    }

    /** progress 0..100 of the intensity slider. */
    public void resetAlphaMatrix(int progress) {
        // Maps 0..100 onto 0.4..1.0; for example progress 50 gives 0.7, which updateEffect turns
        // into alpha round(255 * 0.7) = 179.
        strength = 0.4f + 0.6f * progress / 100f;
        updateEffect();
    }

    public void setPantingEnable(boolean enable) {
        paintingEnable = enable;
    }

    public void switchToDraw() {
        erase = false;
    }

    public void switchToErase() {
        erase = true;
    }

    public void showOriginalBitmap() {
        showOriginal = true;
        invalidate();
    }

    public void showEffect() {
        showOriginal = false;
        invalidate();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // The newest stroke moves onto the redo stack and the rest are replayed; rebuildMask
            // also reports the new stack sizes.
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            rebuildMask();
        }
    }

    public void redo() {
        if (!redoStrokes.isEmpty()) {
            strokes.add(redoStrokes.remove(redoStrokes.size() - 1));
            rebuildMask();
        }
    }

    /** Keeps the manual strokes in the mask and ends manual editing. */
    public void resetPath() {
        if (mask != null) {
            // A copy, so later strokes drawn into mask do not change the new base.
            autoMask = mask.copy(Bitmap.Config.ALPHA_8, true);
        }
        strokes.clear();
        redoStrokes.clear();
        strokesChanged();
    }

    /** Drops the manual strokes; with keep false the mask goes back to what it was before them. */
    public void resetState(boolean keep) {
        // With keep true the strokes stay in the mask and only redo is lost.
        if (!keep) {
            strokes.clear();
        }
        redoStrokes.clear();
        rebuildMask();
    }

    /**
     * Clears the colour, strength, strokes and painting flags; the bitmaps, masks and effect are
     * left as they are.
     */
    public void reset() {
        hasColor = false;
        strength = 0.4f;
        showOriginal = false;
        strokes.clear();
        redoStrokes.clear();
        current = null;
        paintingEnable = false;
        erase = false;
    }

    public void onDestroy() {
        original = null;
        autoMask = null;
        mask = null;
        effect = null;
        invalidate();
    }

    /** The photo with the colour applied (the photo itself when no colour is chosen). */
    public Bitmap getApplyBitmap() {
        return hasColor && effect != null ? effect : original;
    }

    private void rebuildMask() {
        // Does nothing until segmentation has delivered autoMask.
        if (autoMask == null) {
            return;
        }
        mask = autoMask.copy(Bitmap.Config.ALPHA_8, true);
        Canvas canvas = new Canvas(mask);
        // Strokes are replayed in order, so an erase stroke clears only what earlier strokes and
        // the base had set.
        for (Stroke stroke : strokes) {
            drawStroke(canvas, stroke);
        }
        strokesChanged();
        updateEffect();
    }

    private void strokesChanged() {
        if (strokeChangeListener != null) {
            strokeChangeListener.onStrokeChanged(strokes.size(), redoStrokes.size());
        }
    }

    private void drawStroke(Canvas canvas, Stroke stroke) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke.width);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        if (stroke.erase) {
            // CLEAR sets the covered mask pixels to zero alpha.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        }
        canvas.drawPath(stroke.path, paint);
    }

    private void updateEffect() {
        if (original == null || mask == null || !hasColor) {
            effect = null;
            invalidate();
            return;
        }
        effect = original.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(effect);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setAlpha(Math.round(255 * strength));
        // An ALPHA_8 bitmap is drawn in the paint's colour, with the mask's alpha times the
        // paint's alpha, at the origin without scaling, so each mask pixel lands on the photo
        // pixel with the same coordinates.
        canvas.drawBitmap(mask, 0, 0, paint);
        invalidate();
    }

    private void updateMatrix() {
        matrix.reset();
        // The matrix stays identity until the view has a size and a photo.
        if (original == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        ViewRectUtil.fitCenter(this, original, matrix, new RectF());
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on each draw so a change of view size is picked up.
        updateMatrix();
        Bitmap shown = showOriginal || effect == null ? original : effect;
        if (shown != null) {
            canvas.drawBitmap(shown, matrix, bitmapPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returns false so touches are not consumed when painting is off or no mask exists yet.
        if (!paintingEnable || mask == null) {
            return false;
        }
        updateMatrix();
        float[] pt = {event.getX(), event.getY()};
        inverse.mapPoints(pt);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // mapRadius(1) is the screen length of one bitmap pixel; for example a 40px screen
                // stroke at scale 0.5 becomes 80 bitmap pixels and so looks 40px wide. The max
                // keeps the division away from zero.
                current = new Stroke(erase, strokeWidth / Math.max(0.0001f, matrix.mapRadius(1f)));
                current.path.moveTo(pt[0], pt[1]);
                // The tiny segment lets a tap without movement still leave a round dot.
                current.path.lineTo(pt[0] + 0.1f, pt[1]);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.path.lineTo(pt[0], pt[1]);
                    // The growing path is drawn straight into mask for live feedback.
                    drawStroke(new Canvas(mask), current);
                    updateEffect();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (current != null) {
                    // The stroke is committed, redo is cleared, and the mask is rebuilt from
                    // autoMask, which also reports the new stack sizes.
                    strokes.add(current);
                    redoStrokes.clear();
                    current = null;
                    rebuildMask();
                }
                break;
        }
        return true;
    }
}
