package com.miritix.camera.android.edit.text.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.miritix.camera.R;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Builds a text templet from its pack: the pack's frame picture (the picture file at path,
 * "templet.png" in the folder or zip at path, or else the zip's first PNG; none if there is no
 * such picture) placed in the middle of the picture area at 60% of its width, with the default
 * text. Switching from a selected templet keeps its text, look and place.
 */
public class TextTempletPluginHelper {

    public static TextTemplet loadTextTempletPlugin(Context context, String path, String packageName,
                                                    Object pluginInfo, RectF drawableRect, TextTemplet selected) {
        Bitmap frame = null;
        if (path != null) {
            File file = new File(path);
            if (file.isDirectory()) {
                file = new File(file, "templet.png");
            }
            if (file.isFile() && file.getName().endsWith(".zip")) {
                frame = decodeFromZip(file);
            } else if (file.isFile()) {
                frame = BitmapFactory.decodeFile(file.getPath());
            }
        }
        float width = drawableRect.width() * 0.6f;
        float height = frame == null ? width / 3 : width * frame.getHeight() / frame.getWidth();
        RectF rect = new RectF(drawableRect.centerX() - width / 2, drawableRect.centerY() - height / 2,
                drawableRect.centerX() + width / 2, drawableRect.centerY() + height / 2);
        TextTemplet templet = new TextTemplet(packageName, frame, rect, context.getString(R.string.edit_text_default));
        if (selected != null) {
            templet.copyStyle(selected);
        }
        return templet;
    }

    /** The pack's "templet.png", or else its first PNG picture. */
    private static Bitmap decodeFromZip(File file) {
        try (ZipFile zip = new ZipFile(file)) {
            ZipEntry entry = zip.getEntry("templet.png");
            for (Enumeration<? extends ZipEntry> e = zip.entries(); entry == null && e.hasMoreElements(); ) {
                ZipEntry next = e.nextElement();
                if (next.getName().endsWith(".png")) {
                    entry = next;
                }
            }
            return entry == null ? null : BitmapFactory.decodeStream(zip.getInputStream(entry));
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
