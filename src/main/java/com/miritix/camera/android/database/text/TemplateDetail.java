package com.miritix.camera.android.database.text;

import com.miritix.camera.android.database.AssetItem;

/** An imported text template asset, with the folder its typefaces were copied to. */
public class TemplateDetail extends AssetItem {
    private String typefaceBasePath;

    public TemplateDetail(String packageName, String localPath) {
        super(packageName, localPath);
    }

    public String getTypefaceBasePath() { return typefaceBasePath; }
    public void setTypefaceBasePath(String typefaceBasePath) { this.typefaceBasePath = typefaceBasePath; }
}
