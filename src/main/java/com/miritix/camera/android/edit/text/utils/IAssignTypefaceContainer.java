package com.miritix.camera.android.edit.text.utils;

import android.graphics.Typeface;

/**
 * Receives a decoded typeface, if it still wants the one of that key.
 */
public interface IAssignTypefaceContainer {
    boolean assignTo(String key);

    void setTypeface(Typeface typeface);
}
