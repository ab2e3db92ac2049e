package com.miritix.camera.android.edit.plugin.info;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.miritix.camera.android.edit.base.ResourceType;

/**
 * A placed sticker's picture and origin (name, pack, kind), with the rect and degree it was last
 * placed at (for restoring it).
 */
public class StickerData {
    private final String name;
    private final String packageName;
    private final Bitmap bitmap;
    private final ResourceType type;
    private RectF rect = new RectF();
    private float degree;

    public StickerData(String name, String packageName, Bitmap bitmap, ResourceType type) {
        this.name = name;
        this.packageName = packageName;
        this.bitmap = bitmap;
        this.type = type;
    }

    /** A sticker's data that keeps the rect and degree of the sticker it takes the place of. */
    public StickerData(String name, String packageName, Bitmap bitmap, ResourceType type, RectF rect,
                       float degree) {
        this(name, packageName, bitmap, type);
        this.rect = rect;
        this.degree = degree;
    }

    /** Whether there is a picture to place. */
    public boolean isValid() {
        return bitmap != null && !bitmap.isRecycled() && type != null;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public ResourceType getType() {
        return type;
    }

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public float getDegree() {
        return degree;
    }

    public void setDegree(float degree) {
        this.degree = degree;
    }
}
