package com.miritix.camera.android.edit.beauty.hair.color;

/**
 * A hair colour of the list: its round icon and the colour laid over the hair.
 */
public class HairItem {
    private final int iconRes;
    private final int color;

    public HairItem(int iconRes, int color) {
        this.iconRes = iconRes;
        this.color = color;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getColor() {
        return color;
    }
}
