/*
 * Records finger strokes in bitmap coordinates, using the inverse of the fit-center matrix, and
 * paints them into combined, a copy of the source photo. A new stroke and a redo paint only that
 * stroke onto the existing combined. A new photo and an undo rebuild combined from source by
 * replaying every kept stroke in recompose. Cell layers for the shape styles are built on first
 * use, cached per style and dropped when the photo changes. The listener is told after a stroke
 * ends and after each undo or redo.
 */
package com.miritix.camera.android.edit.mosaic.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.miritix.camera.android.edit.mosaic.listener.MosaicOperationListener;
import com.miritix.camera.android.edit.mosaic.model.MosaicStyle;
import com.miritix.camera.android.edit.mosaic.model.MosaicType;
import com.miritix.camera.android.util.ViewRectUtil;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Paints mosaic on the photo with the finger. Shape styles uncover a layer of the photo made of
 * cells (each cell one average colour, outlined in its shape), BIG_BRUSH stamps the brush picture
 * along the stroke, and the eraser brings the photo back. Strokes are kept for undo/redo; the
 * result is drawn fitted in the view's center.
 */
public class MosaicImageView extends View {

    /**
     * Type and size are fixed at touch-down, so changing the selected type or size later does not
     * alter how the stroke replays.
     */
    private static class Stroke {
        final MosaicType type;
        /**
         * Stroke width in bitmap pixels, not view pixels.
         */
        final float size;
        /**
         * Touch points already mapped into bitmap coordinates.
         */
        final List<PointF> points = new ArrayList<>();

        Stroke(MosaicType type, float size) {
            this.type = type;
            this.size = size;
        }
    }

    /**
     * The unedited photo; it is also the layer the eraser paints with and what compare shows.
     */
    private Bitmap source;
    /**
     * source with every kept stroke painted in; null while there is no photo.
     */
    private Bitmap combined;
    /**
     * Cell layers derived from the current source, built by getLayer on first use.
     */
    private final Map<MosaicStyle, Bitmap> layers = new EnumMap<>(MosaicStyle.class);
    private final List<Stroke> strokes = new ArrayList<>();
    /**
     * Undone strokes, the most recently undone last; cleared when a new stroke ends.
     */
    private final List<Stroke> redoStrokes = new ArrayList<>();
    /**
     * The stroke under the finger; null outside a touch.
     */
    private Stroke current;
    private MosaicType mosaicType;
    /**
     * Brush width in view pixels, converted to bitmap pixels at touch-down.
     */
    private int strokeSize = 25;
    private boolean showSize;
    private boolean showOriginal;
    /**
     * matrix maps the bitmap into the view; inverse maps touches back to bitmap pixels.
     */
    private final Matrix matrix = new Matrix();
    private final Matrix inverse = new Matrix();
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private MosaicOperationListener operationListener;

    public MosaicImageView(Context context) {
        this(context, null);
    }

    public MosaicImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(Color.WHITE);
        // A 2 dp outline for the size preview circle.
        circlePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setOperationListener(MosaicOperationListener listener) {
        this.operationListener = listener;
    }

    /**
     * A new photo clears all strokes when reset is true.
     */
    public void setImageBitmap(Bitmap bitmap, boolean reset) {
        source = bitmap;
        // Cached layers belong to the previous photo, so they are always dropped here.
        layers.clear();
        // With reset false the strokes are kept and replayed onto the new photo by recompose.
        if (reset) {
            strokes.clear();
            redoStrokes.clear();
        }
        recompose();
    }

    public void setMosaicType(MosaicType type) {
        this.mosaicType = type;
    }

    public String getMosaicName() {
        return mosaicType == null ? null : mosaicType.getName();
    }

    /** The stroke width in view pixels; with show true a circle of that size is shown. */
    public void setStrokeSize(int size, boolean show) {
        // With show false the stored size is left as it was and only the circle is hidden.
        if (show) {
            strokeSize = size;
        }
        showSize = show;
        invalidate();
    }

    public boolean canUndo() {
        return !strokes.isEmpty();
    }

    public boolean canRedo() {
        return !redoStrokes.isEmpty();
    }

    /**
     * Same test as canUndo: true while any stroke is applied.
     */
    public boolean isChanged() {
        return !strokes.isEmpty();
    }

    public void undo() {
        if (!strokes.isEmpty()) {
            // Painted pixels can't be taken out, so the stroke moves to the redo list and combined
            // is rebuilt from source.
            redoStrokes.add(strokes.remove(strokes.size() - 1));
            recompose();
            changed();
        }
    }

    public void redo() {
        if (!redoStrokes.isEmpty()) {
            Stroke stroke = redoStrokes.remove(redoStrokes.size() - 1);
            strokes.add(stroke);
            // The redone stroke is last in order, so painting it alone on the existing combined
            // matches a full replay.
            drawStroke(new Canvas(combined), stroke);
            invalidate();
            changed();
        }
    }

    /**
     * Drops the photo and the chosen type as well, so touches are ignored until both are set
     * again.
     */
    public void reset() {
        strokes.clear();
        redoStrokes.clear();
        current = null;
        mosaicType = null;
        source = null;
        combined = null;
        layers.clear();
        invalidate();
    }

    public void showOriginalBitmap(boolean show) {
        showOriginal = true;
        invalidate();
    }

    public void showEffect(boolean show) {
        showOriginal = false;
        invalidate();
    }

    /** The photo with all strokes painted in. */
    public Bitmap getCombinedBitmap() {
        return combined;
    }

    private void changed() {
        if (operationListener != null) {
            operationListener.onOperationChanged();
        }
    }

    private void recompose() {
        if (source == null) {
            combined = null;
        } else {
            // The copy leaves source untouched; replaying in order lets later strokes, including
            // eraser strokes, cover earlier ones.
            combined = source.copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(combined);
            for (Stroke stroke : strokes) {
                drawStroke(canvas, stroke);
            }
        }
        invalidate();
    }

    private void drawStroke(Canvas canvas, Stroke stroke) {
        MosaicStyle style = stroke.type.getStyle();
        if (style == MosaicStyle.BIG_BRUSH) {
            // The brush is decoded on each call; if decoding gives null, the stroke draws nothing.
            Bitmap brush = BitmapFactory.decodeResource(getResources(), stroke.type.getBrushRes());
            if (brush == null) {
                return;
            }
            // Stamps are at least half the stroke size apart, and never closer than 1 px: at size
            // 40 a point is stamped only once it is 20 px from the last stamp.
            float step = Math.max(1f, stroke.size / 2);
            PointF last = null;
            for (PointF p : stroke.points) {
                if (last != null && Math.hypot(p.x - last.x, p.y - last.y) < step) {
                    continue;
                }
                RectF dst = new RectF(p.x - stroke.size / 2, p.y - stroke.size / 2, p.x + stroke.size / 2, p.y + stroke.size / 2);
                canvas.drawBitmap(brush, null, dst, bitmapPaint);
                last = p;
            }
            return;
        }
        // Each stroke shades with a bitmap in the same coordinates as the canvas, so it uncovers
        // that layer's pixels at the same place: the source for the eraser, the cell layer
        // otherwise.
        Bitmap layer = style == MosaicStyle.ERASER ? source : getLayer(style);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(layer, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke.size);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        Path path = new Path();
        for (int i = 0; i < stroke.points.size(); i++) {
            PointF p = stroke.points.get(i);
            if (i == 0) {
                path.moveTo(p.x, p.y);
                // The 0.1 px segment lets a single tap draw a round dot, since a path with only
                // moveTo draws nothing.
                path.lineTo(p.x + 0.1f, p.y);
            } else {
                path.lineTo(p.x, p.y);
            }
        }
        // The whole stroke is drawn on each call, so during a touch the earlier points of the
        // current stroke are painted again.
        canvas.drawPath(path, paint);
    }

    /**
     * The cell layer of a shape style: cells of 1/40 of the longer side (at least 8 px), filled
     * with their average colour, with the shape outlined in a darker shade.
     */
    private Bitmap getLayer(MosaicStyle style) {
        Bitmap layer = layers.get(style);
        if (layer != null) {
            return layer;
        }
        int w = source.getWidth(), h = source.getHeight();
        // A 4000×3000 photo gives 100 px cells; a 200×150 photo gives max(8, 5) = 8 px.
        int cell = Math.max(8, Math.max(w, h) / 40);
        layer = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(layer);
        Paint fill = new Paint(Paint.ANTI_ALIAS_FLAG);
        Paint line = new Paint(Paint.ANTI_ALIAS_FLAG);
        line.setStyle(Paint.Style.STROKE);
        // The outline is an eighth of the cell, at least 1 px: 12.5 px for 100 px cells.
        line.setStrokeWidth(Math.max(1f, cell / 8f));
        // Sized for a full cell; edge cells read with stride cw, so they fit too.
        int[] pixels = new int[cell * cell];
        for (int y = 0; y < h; y += cell) {
            for (int x = 0; x < w; x += cell) {
                // Edge cells are clipped to the photo: width 4050 with 100 px cells leaves a last
                // column 50 px wide.
                int cw = Math.min(cell, w - x), ch = Math.min(cell, h - y);
                source.getPixels(pixels, 0, cw, x, y, cw, ch);
                long r = 0, g = 0, b = 0;
                // n is at least 1 because x < w and y < h, so the averages never divide by zero.
                int n = cw * ch;
                for (int i = 0; i < n; i++) {
                    r += Color.red(pixels[i]);
                    g += Color.green(pixels[i]);
                    b += Color.blue(pixels[i]);
                }
                int color = Color.rgb((int) (r / n), (int) (g / n), (int) (b / n));
                fill.setColor(color);
                canvas.drawRect(x, y, x + cw, y + ch, fill);
                if (style != MosaicStyle.SQUARE) {
                    // The outline is the cell's average colour at three quarters of each channel.
                    line.setColor(Color.rgb((int) (r / n * 3 / 4), (int) (g / n * 3 / 4), (int) (b / n * 3 / 4)));
                    // The shape always uses the full cell size, even in clipped edge cells.
                    canvas.drawPath(shape(style, x, y, cell), line);
                }
            }
        }
        layers.put(style, layer);
        return layer;
    }

    private static Path shape(MosaicStyle style, float x, float y, float s) {
        Path path = new Path();
        // r is 90% of half a cell, so each outline stays inside its cell.
        float cx = x + s / 2, cy = y + s / 2, r = s / 2 * 0.9f;
        switch (style) {
            case CIRCLE:
                path.addCircle(cx, cy, r, Path.Direction.CW);
                break;
            case RHOMBUS:
                path.moveTo(cx, cy - r);
                path.lineTo(cx + r, cy);
                path.lineTo(cx, cy + r);
                path.lineTo(cx - r, cy);
                path.close();
                break;
            case TRIANGLE:
                path.moveTo(cx, cy - r);
                path.lineTo(cx + r, cy + r);
                path.lineTo(cx - r, cy + r);
                path.close();
                break;
            case HEXAGON:
                // Vertices at every 60° starting at 0°, so the hexagon has corners on its left and
                // right.
                for (int i = 0; i < 6; i++) {
                    double a = Math.PI / 3 * i;
                    float px = cx + (float) (r * Math.cos(a)), py = cy + (float) (r * Math.sin(a));
                    if (i == 0) {
                        path.moveTo(px, py);
                    } else {
                        path.lineTo(px, py);
                    }
                }
                path.close();
                break;
            default:
                // FIGURE takes this branch: a rounded square with corner radius r/2. BIG_BRUSH and
                // ERASER never reach getLayer.
                path.addRoundRect(new RectF(cx - r, cy - r, cx + r, cy + r), r / 2, r / 2, Path.Direction.CW);
                break;
        }
        return path;
    }

    private void updateMatrix() {
        matrix.reset();
        // With no bitmap or before layout, matrix stays identity and inverse is left as it was.
        if (combined == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        ViewRectUtil.fitCenter(this, combined, matrix, new RectF());
        matrix.invert(inverse);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Recomputed on every draw, so the fit follows size changes and new bitmaps.
        updateMatrix();
        Bitmap shown = showOriginal ? source : combined;
        if (shown != null) {
            canvas.drawBitmap(shown, matrix, bitmapPaint);
        }
        if (showSize) {
            // The size preview is a circle at the view's center, in view pixels, not at the
            // finger.
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, strokeSize / 2f, circlePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touches are ignored with no photo, no chosen type, or while the original is shown;
        // returning false leaves the gesture unconsumed.
        if (combined == null || mosaicType == null || showOriginal) {
            return false;
        }
        updateMatrix();
        float[] pt = {event.getX(), event.getY()};
        inverse.mapPoints(pt);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Dividing by the scale turns the view-pixel size into bitmap pixels: 25 px at
                // scale 0.25 becomes 100. The max avoids dividing by zero.
                current = new Stroke(mosaicType, strokeSize / Math.max(0.0001f, matrix.mapRadius(1f)));
                current.points.add(new PointF(pt[0], pt[1]));
                // The first point is painted at once, so a tap shows immediately.
                drawStroke(new Canvas(combined), current);
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (current != null) {
                    current.points.add(new PointF(pt[0], pt[1]));
                    drawStroke(new Canvas(combined), current);
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The stroke is kept on up or cancel, and a new stroke empties the redo list.
                if (current != null) {
                    strokes.add(current);
                    redoStrokes.clear();
                    current = null;
                    changed();
                }
                return true;
        }
        // Other actions, such as a second finger, are consumed and do nothing.
        return true;
    }
}
