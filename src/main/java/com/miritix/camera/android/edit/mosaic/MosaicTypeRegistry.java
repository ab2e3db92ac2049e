/*
 * Holds the fixed catalogue of mosaic types that the picker list shows, built once when the class
 * loads. List order is the picker's position order: six shape styles first, then fourteen
 * BIG_BRUSH entries. The eraser is not in it; the edit fragment creates that type itself.
 */
package com.miritix.camera.android.edit.mosaic;

import com.miritix.camera.R;
import com.miritix.camera.android.edit.mosaic.model.MosaicStyle;
import com.miritix.camera.android.edit.mosaic.model.MosaicType;

import java.util.ArrayList;
import java.util.List;

public class MosaicTypeRegistry {
    /**
     * Public and mutable; MosaicTypeAdapter keeps this same list reference, so adding, removing or
     * reordering entries changes the picker directly and shifts every position passed to
     * onTypeSelected.
     */
    public static final List<MosaicType> types;

    static {
        types = new ArrayList<>();
        // Shape entries pass 0 as the fourth argument, where brush entries pass a brush drawable;
        // each shape still has an icon, which the adapter needs to draw anything.
        types.add(new MosaicType("rhombus", MosaicStyle.RHOMBUS, R.mipmap.mosaic_rhombus_icon, 0));
        types.add(new MosaicType("circle", MosaicStyle.CIRCLE, R.mipmap.mosaic_circle_icon, 0));
        types.add(new MosaicType("hexagon", MosaicStyle.HEXAGON, R.mipmap.mosaic_hexagon_icon, 0));
        types.add(new MosaicType("triangle", MosaicStyle.TRIANGLE, R.mipmap.mosaic_triangle_icon, 0));
        types.add(new MosaicType("figure", MosaicStyle.FIGURE, R.mipmap.mosaic_figure_icon, 0));
        types.add(new MosaicType("square", MosaicStyle.SQUARE, R.mipmap.mosaic_square_icon, 0));

        types.add(new MosaicType("mosaic_brush_1", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_1, R.mipmap.mosaic_brush_1));
        types.add(new MosaicType("mosaic_brush_2", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_2, R.mipmap.mosaic_brush_2));
        types.add(new MosaicType("mosaic_brush_3", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_3, R.mipmap.mosaic_brush_3));
        types.add(new MosaicType("mosaic_brush_4", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_4, R.mipmap.mosaic_brush_4));
        types.add(new MosaicType("mosaic_brush_5", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_5, R.mipmap.mosaic_brush_5));
        types.add(new MosaicType("mosaic_brush_6", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_6, R.mipmap.mosaic_brush_6));
        types.add(new MosaicType("mosaic_brush_7", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_7, R.mipmap.mosaic_brush_7));
        types.add(new MosaicType("mosaic_brush_8", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_8, R.mipmap.mosaic_brush_8));
        types.add(new MosaicType("mosaic_brush_9", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_9, R.mipmap.mosaic_brush_9));
        types.add(new MosaicType("mosaic_brush_10", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_10, R.mipmap.mosaic_brush_10));
        types.add(new MosaicType("mosaic_brush_11", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_11, R.mipmap.mosaic_brush_11));
        types.add(new MosaicType("mosaic_brush_12", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_12, R.mipmap.mosaic_brush_12));

        // Numbering jumps from 12 to 19 here; positions stay contiguous because the adapter uses
        // the list index, not the name.
        types.add(new MosaicType("mosaic_brush_19", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_19, R.mipmap.mosaic_brush_19));
        types.add(new MosaicType("mosaic_brush_20", MosaicStyle.BIG_BRUSH, R.mipmap.mosaic_brush_icon_20, R.mipmap.mosaic_brush_20));
    }
}
