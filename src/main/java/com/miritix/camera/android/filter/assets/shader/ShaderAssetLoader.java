/*
 * Reads a text file from the app's assets and returns it whole as a string, or null after logging
 * when the file cannot be opened or read. The stream is always closed in finally, and a failure to
 * close is ignored.
 */
package com.miritix.camera.android.filter.assets.shader;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads shader sources shipped under assets/shader/.
 */
public class ShaderAssetLoader {

    /**
     * The file's text, or null when it can't be read.
     */
    public static String loadShader(Context context, String path) {
        InputStream in = null;
        try {
            in = context.getAssets().open(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Copies in 4 KB chunks until read returns -1, so files of any length are read
            // completely.
            byte[] buffer = new byte[4096];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            // The bytes are decoded as UTF-8 only after all of them are read, so a multi-byte
            // character split across chunks stays intact.
            return out.toString("UTF-8");
        } catch (IOException e) {
            Log.e("ShaderAssetLoader", "can't read " + path, e);
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
