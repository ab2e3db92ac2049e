/*
 * TextView whose constructors all lead to the three-argument one, which sets the Acrom Medium
 * typeface through FontLoader. So the font applies both when the view is created in code and when
 * it is inflated from XML.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.miritix.camera.android.util.FontLoader;

/**
 * A TextView in the app's medium typeface.
 */
public class AcromMediumTextView extends AppCompatTextView {

    public AcromMediumTextView(Context context) {
        this(context, null);
    }

    public AcromMediumTextView(Context context, AttributeSet attrs) {
        // textViewStyle as the default style attribute keeps the theme's normal TextView styling.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AcromMediumTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontLoader.getTypeface(context, "fonts/The.Northern.Block_Acrom.Medium.ttf"));
    }
}
