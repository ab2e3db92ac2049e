package com.miritix.camera.android.database;

/** A bundled asset copied to storage: its package name (the asset name without extension) and its path. */
public class AssetItem {
    private final String packageName;
    private final String localPath;

    public AssetItem(String packageName, String localPath) {
        this.packageName = packageName;
        this.localPath = localPath;
    }

    public String getPackageName() { return packageName; }
    public String getLocalPath() { return localPath; }
}
