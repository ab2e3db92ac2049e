package com.miritix.camera.android.edit.body.slim.model;

/**
 * One slim step in bitmap pixels: the circle it acts in and how far it pushes (offset; strength
 * is its length). blurFactor and blendFactor are for the region blur pass.
 */
public class SlimParams {
    public float centerX;
    public float centerY;
    public float radius;
    public float radiusSquare;
    public float offsetX;
    public float offsetY;
    public double strength;
    public double blurFactor;
    public double blendFactor;
}
