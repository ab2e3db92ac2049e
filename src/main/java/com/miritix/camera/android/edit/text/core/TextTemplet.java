/*
 * Holds one templet's box, optional frame picture and text look, and paints them onto any canvas
 * given to draw. Both the on-screen editor and the full-size export call draw. Because the same
 * box is used for both, the canvas's matrix alone decides where the templet ends up and how big it
 * is. The box is a live RectF that callers move through getRect, so moving a templet means
 * changing that object in place.
 */
package com.miritix.camera.android.edit.text.core;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A text templet placed on the picture (view coordinates): an optional frame picture with the
 * text laid out in it, in its colour, alignment, weight, typeface and shadow.
 */
public class TextTemplet {
    private final String packageName;
    private final Bitmap frame;
    /**
     * Mutable and shared. getRect hands out this same object, and dragging offsets it directly;
     * copyStyle repositions it but never resizes it.
     */
    private final RectF rect;
    private String text;
    private int textColor = Color.WHITE;
    private Layout.Alignment textAlign = Layout.Alignment.ALIGN_CENTER;
    private TextStyle textStyle = TextStyle.NORMAL;
    private boolean shader;
    /**
     * "default" marks the system typeface; setFont replaces this and typeface together, so the two
     * stay paired.
     */
    private String fontPackageName = "default";
    private Typeface typeface = Typeface.DEFAULT;

    public TextTemplet(String packageName, Bitmap frame, RectF rect, String text) {
        this.packageName = packageName;
        this.frame = frame;
        this.rect = rect;
        this.text = text;
    }

    /** Takes over the text and its look from another templet (when switching templets). */
    public void copyStyle(TextTemplet other) {
        text = other.text;
        textColor = other.textColor;
        textAlign = other.textAlign;
        textStyle = other.textStyle;
        shader = other.shader;
        fontPackageName = other.fontPackageName;
        typeface = other.typeface;
        // Keeps this templet's own size but centres it where the other one was. For example, if
        // the other box was centred at (500, 300) and this box is 400×200, it moves to left 300,
        // top 200.
        rect.offsetTo(other.rect.centerX() - rect.width() / 2, other.rect.centerY() - rect.height() / 2);
    }

    public String getPackageName() {
        return packageName;
    }

    public RectF getRect() {
        return rect;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public Layout.Alignment getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(Layout.Alignment textAlign) {
        this.textAlign = textAlign;
    }

    public TextStyle getTextStyle() {
        return textStyle;
    }

    public void setTextStyle(TextStyle textStyle) {
        this.textStyle = textStyle;
    }

    public boolean getShader() {
        return shader;
    }

    public void setShader(boolean shader) {
        this.shader = shader;
    }

    public String getFontPackageName() {
        return fontPackageName;
    }

    public void setFont(String fontPackageName, Typeface typeface) {
        this.fontPackageName = fontPackageName;
        this.typeface = typeface;
    }

    public void draw(Canvas canvas) {
        // The frame is optional, and a recycled bitmap is skipped rather than drawn, so the text
        // still shows without it.
        if (frame != null && !frame.isRecycled()) {
            canvas.drawBitmap(frame, null, rect, new Paint(Paint.FILTER_BITMAP_FLAG));
        }
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);
        // Derives a bold or normal variant from the chosen typeface on every draw, so a font
        // change and a weight change combine freely.
        paint.setTypeface(Typeface.create(typeface, textStyle == TextStyle.BOLD ? Typeface.BOLD : Typeface.NORMAL));
        // Text size follows the box height. A box 200 high gives 50-pixel text, and that text gets
        // larger or smaller along with the canvas scale.
        paint.setTextSize(rect.height() / 4);
        if (shader) {
            // The shader flag only adds a black drop shadow, with radius 4 and offset 2 right and
            // 2 down.
            paint.setShadowLayer(4, 2, 2, Color.BLACK);
        }
        // The text wraps within 90% of the box width, with at least 1 so StaticLayout never gets a
        // zero width. For example, a 400-wide box wraps at 360.
        int width = Math.max(1, Math.round(rect.width() * 0.9f));
        StaticLayout layout = new StaticLayout(text, paint, width, textAlign, 1f, 0f, false);
        int save = canvas.save();
        // Shifts right by 5% of the width, which centres the 90% column (20 pixels for a 400-wide
        // box). It shifts down so the laid-out block is centred vertically on the box, even when
        // it overflows the box.
        canvas.translate(rect.left + rect.width() * 0.05f, rect.centerY() - layout.getHeight() / 2f);
        layout.draw(canvas);
        // Restores the canvas to its earlier state, so the translate does not leak into later
        // templets drawn on the same canvas.
        canvas.restoreToCount(save);
    }
}
