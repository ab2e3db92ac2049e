/*
 * TextView whose constructors all lead to the three-argument one, which sets the Acrom Regular
 * typeface through FontLoader. So the font applies both when the view is created in code and when
 * it is inflated from XML.
 */
package com.miritix.camera.android.ui;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.miritix.camera.android.util.FontLoader;

/**
 * A TextView in the app's regular typeface.
 */
public class AcromTextView extends AppCompatTextView {

    public AcromTextView(Context context) {
        this(context, null);
    }

    public AcromTextView(Context context, AttributeSet attrs) {
        // textViewStyle as the default style attribute keeps the theme's normal TextView styling.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AcromTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(FontLoader.getTypeface(context, "fonts/The.Northern.Block_Acrom.Regular.ttf"));
    }
}
