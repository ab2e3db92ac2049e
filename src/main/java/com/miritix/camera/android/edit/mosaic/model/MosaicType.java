package com.miritix.camera.android.edit.mosaic.model;

/**
 * One entry of the mosaic list: its name (used in analytics), style, list icon and, for
 * BIG_BRUSH, the brush picture (0 otherwise).
 */
public class MosaicType {
    private final String name;
    private final MosaicStyle style;
    private final int iconRes;
    private final int brushRes;

    public MosaicType(String name, MosaicStyle style, int iconRes, int brushRes) {
        this.name = name;
        this.style = style;
        this.iconRes = iconRes;
        this.brushRes = brushRes;
    }

    public String getName() {
        return name;
    }

    public MosaicStyle getStyle() {
        return style;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getBrushRes() {
        return brushRes;
    }
}
