package com.miritix.camera.android.filter.utils;

/**
 * A filter that moves over time (live wallpaper effects); speed 0..100.
 */
public interface ILiveFilter {
    void setLiveSpeed(int speed);

    int getLiveSpeed();
}
