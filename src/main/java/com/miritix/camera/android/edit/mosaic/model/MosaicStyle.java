package com.miritix.camera.android.edit.mosaic.model;

/**
 * How a mosaic stroke paints: one of the cell shapes, a stamped brush picture, or the eraser that
 * brings the photo back.
 */
public enum MosaicStyle {
    RHOMBUS, CIRCLE, HEXAGON, TRIANGLE, FIGURE, SQUARE, BIG_BRUSH, ERASER
}
