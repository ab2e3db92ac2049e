/*
 * Draws a round countdown badge in four layers inside the largest square centred in its bounds: a
 * filled disc, a full track ring, a clockwise arc starting at twelve o'clock that covers the
 * progress fraction of the circle, and the number centred on top. The setters for progress, number
 * and alpha each call invalidateSelf, so an animator can drive them frame by frame. The alpha of
 * each colour is scaled by the drawable's alpha when it is drawn.
 */
package mobi.melvono;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Round countdown badge: a filled disc, a track ring, an arc for the remaining part and the
 * seconds left in the middle. The pop-ups animate its "progress" (1 to 0) and "showNumber".
 */
public class CountdownDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int strokeWidth;
    private final int ringColor;
    private final int fillColor;
    private final int trackColor;
    private final int textScale;
    private final int textColor;
    /**
     * 1 draws a full arc, 0 draws none.
     */
    private float progress = 1f;
    private int showNumber;
    private int alpha = 255;

    /**
     * @param textScale the digits' height in tenths of the badge size
     */
    public CountdownDrawable(int strokeWidth, int ringColor, int fillColor, int trackColor, int textScale, int textColor) {
        this.strokeWidth = strokeWidth;
        this.ringColor = ringColor;
        this.fillColor = fillColor;
        this.trackColor = trackColor;
        this.textScale = textScale;
        this.textColor = textColor;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    public void setShowNumber(int showNumber) {
        this.showNumber = showNumber;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float size = Math.min(b.width(), b.height());
        // The ring is inset by half the stroke so the stroke stays inside the square; with 96 px
        // bounds and a stroke of 8, the oval runs from 4 to 92.
        float half = strokeWidth / 2f;
        RectF ring = new RectF(b.centerX() - size / 2 + half, b.centerY() - size / 2 + half,
                b.centerX() + size / 2 - half, b.centerY() + size / 2 - half);
        paint.setStyle(Paint.Style.FILL);
        applyColor(fillColor);
        canvas.drawOval(ring, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        applyColor(trackColor);
        canvas.drawOval(ring, paint);
        applyColor(ringColor);
        // -90 puts the start at twelve o'clock; a progress of 0.5 sweeps 180 degrees.
        canvas.drawArc(ring, -90, 360 * progress, false, paint);
        paint.setStyle(Paint.Style.FILL);
        applyColor(textColor);
        // With textScale 4 on a 96 px badge the text size is 38.4 px.
        paint.setTextSize(size * textScale / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Subtracting half of descent plus ascent (ascent is negative) moves the baseline so the
        // digits sit centred on the badge's middle.
        canvas.drawText(String.valueOf(showNumber), b.centerX(), b.centerY() - (paint.descent() + paint.ascent()) / 2, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // The 96 px size applies only when a host sizes the drawable by its intrinsic size.
        return 96;
    }

    @Override
    public int getIntrinsicHeight() {
        return 96;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        invalidateSelf();
    }

    private void applyColor(int color) {
        paint.setColor(color);
        // An opaque colour at drawable alpha 128 draws at 128; a colour whose own alpha is 128
        // draws at 64.
        paint.setAlpha(Color.alpha(color) * alpha / 255);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
