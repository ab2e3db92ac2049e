/*
 * Three shooting modes; RecordBtn draws and handles taps differently for each.
 */
package com.miritix.camera.android.shoot.storage;

/**
 * 拍摄模式：拍照、分段视频、LIVE 短片
 */
public enum CameraMode {
    PHOTO,
    VIDEO,
    LIVE
}
