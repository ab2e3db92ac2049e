package com.miritix.camera.android.edit.filter.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.miritix.camera.android.database.ResourceAssets;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.filter.core.GPUImageFilter;
import com.miritix.camera.android.filter.core.GPUImageLiveFilter;
import com.miritix.camera.android.filter.core.GPUImageLookupFilter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Filters of the filter packs, read straight from the pack's zip (<package name>.zip):
 * "icon.png" is its icon; a filter pack holds "lut.png", a 512x512 colour lookup table of 8x8
 * blue slices; a live-filter pack holds its moving layer as frames "frames/*.png", played in
 * name order. A pack that can't be read gives the plain filter (picture unchanged).
 */
public class FilterFactory {
    private static final String TAG = "FilterFactory";

    public static GPUImageFilter createFilter(Context context, String zipPath, String packageName) {
        ZipFile zip = open(zipPath);
        if (zip == null) {
            return new GPUImageFilter();
        }
        try {
            List<String> frameNames = new ArrayList<>();
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith("frames/") && name.endsWith(".png")) {
                    frameNames.add(name);
                }
            }
            if (!frameNames.isEmpty()) {
                Collections.sort(frameNames);
                List<Bitmap> frames = new ArrayList<>();
                for (String name : frameNames) {
                    frames.add(decode(zip, name));
                }
                return new GPUImageLiveFilter(frames);
            }
            Bitmap lut = decode(zip, "lut.png");
            if (lut == null) {
                return new GPUImageFilter();
            }
            GPUImageLookupFilter filter = new GPUImageLookupFilter();
            filter.setBitmap(lut);
            return filter;
        } finally {
            close(zip);
        }
    }

    /**
     * The pack of a package as the downloads and the bundled resources store it.
     */
    public static Drawable getIconDrawable(Context context, String zipPath, String packageName) {
        ZipFile zip = open(zipPath);
        if (zip == null) {
            return null;
        }
        try {
            Bitmap icon = decode(zip, "icon.png");
            return icon == null ? null : new BitmapDrawable(context.getResources(), icon);
        } finally {
            close(zip);
        }
    }

    public static Drawable getIcon(Context context, ResourceType type, String packageName) {
        return getIconDrawable(context, packPath(type, packageName), packageName);
    }

    /**
     * Pack filters blend with the picture by their intensity; the plain filter has none.
     */
    public static boolean supportsIntensity(GPUImageFilter filter) {
        return filter != null && filter.isSupportIntensity();
    }

    private static String packPath(ResourceType type, String packageName) {
        return ResourceAssets.dirByType.get(type) + packageName + ".zip";
    }

    private static ZipFile open(String zipPath) {
        if (zipPath == null) {
            return null;
        }
        try {
            return new ZipFile(zipPath);
        } catch (IOException e) {
            Log.w(TAG, "can't read the pack " + zipPath, e);
            return null;
        }
    }

    private static Bitmap decode(ZipFile zip, String name) {
        ZipEntry entry = zip.getEntry(name);
        if (entry == null) {
            return null;
        }
        try (InputStream in = zip.getInputStream(entry)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            Log.w(TAG, "can't read " + name, e);
            return null;
        }
    }

    private static void close(ZipFile zip) {
        try {
            zip.close();
        } catch (IOException ignored) {
        }
    }
}
