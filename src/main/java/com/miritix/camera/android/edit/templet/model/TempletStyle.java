package com.miritix.camera.android.edit.templet.model;

import android.content.res.Resources;

/**
 * How a text templet shows in its list: the pack it comes from, its logo picture name and the
 * resources that hold the logo.
 */
public class TempletStyle {
    private final String packageName;
    private final String logoPath;
    private final Resources logoType;

    public TempletStyle(String packageName, String logoPath, Resources logoType) {
        this.packageName = packageName;
        this.logoPath = logoPath;
        this.logoType = logoType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getLogoPath() {
        return logoPath;
    }

    public Resources getLogoType() {
        return logoType;
    }
}
