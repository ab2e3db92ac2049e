/*
 * Level and offset setters taking ints, with getters returning floats.
 */
package com.miritix.camera.android.artfilter.factory;

public interface FilterAdjustable {
    void setLevel(int level);
    void setOffset(int offset);
    float getLevel();
    float getOffset();
}
