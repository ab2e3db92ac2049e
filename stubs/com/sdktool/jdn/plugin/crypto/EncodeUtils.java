// Stand-in for the in-house config SDK com.sdktool.jdn.plugin (not served): Base64 decoding of the
// key and IV texts.
package com.sdktool.jdn.plugin.crypto;

import android.util.Base64;

public final class EncodeUtils {
    private EncodeUtils() {
    }

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
