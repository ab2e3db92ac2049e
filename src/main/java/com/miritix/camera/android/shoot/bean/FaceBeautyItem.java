/*
 * Holds one beauty setting's display name, icon resource and level; only the level can change
 * after construction, through setLevel, while name and icon stay fixed.
 */
package com.miritix.camera.android.shoot.bean;

/**
 * 美颜项：名称、图标与级别（0 ~ 5）
 */
public class FaceBeautyItem {
    private String name;
    private int iconRes;
    private int level;

    public FaceBeautyItem(String name, int iconRes, int level) {
        this.name = name;
        this.iconRes = iconRes;
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public int getIconRes() {
        return iconRes;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }
}
