/*
 * Caches typefaces by asset path in a static map, so each font file is read from assets once per
 * process. Synchronization keeps two callers from loading and inserting the same font at once.
 */
package com.miritix.camera.android.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces from the app's assets, each loaded once.
 */
public class FontLoader {
    private static final Map<String, Typeface> cache = new HashMap<>();

    public static synchronized Typeface getTypeface(Context context, String assetPath) {
        Typeface typeface = cache.get(assetPath);
        if (typeface == null) {
            // If the asset cannot be loaded, createFromAsset throws and nothing is cached.
            typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath);
            cache.put(assetPath, typeface);
        }
        return typeface;
    }
}
