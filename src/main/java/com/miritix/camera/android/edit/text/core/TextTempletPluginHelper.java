package com.miritix.camera.android.edit.text.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import com.miritix.camera.R;

import java.io.File;

/**
 * Builds a text templet from its pack: the pack's frame picture (the file at path, or
 * "templet.png" in the folder at path; none if there is no such picture) placed in the middle of
 * the picture area at 60% of its width, with the default text. Switching from a selected templet
 * keeps its text, look and place.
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
            if (file.isFile()) {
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
}
