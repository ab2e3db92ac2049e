package com.miritix.camera.android.util;

/**
 * The number of processors, for sizing thread pools.
 */
public class CpuUtil {
    public static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
}
