// Stand-in for PhotoView's OnMatrixChangedListener (com.github.chrisbanes:PhotoView 2.x, not served
// here): told the displayed image rectangle after each zoom or drag.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {

    void onMatrixChanged(RectF rect);
}
