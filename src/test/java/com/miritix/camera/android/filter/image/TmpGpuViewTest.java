package com.miritix.camera.android.filter.image;

import android.graphics.Bitmap;
import android.os.Looper;

import com.miritix.camera.android.artfilter.factory.FilterFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TmpGpuViewTest {
    @Test
    public void viewAndOffscreen() throws Exception {
        long t = System.nanoTime();
        FilterFactory.createFilter(RuntimeEnvironment.getApplication(), 3);
        System.out.println("T factory " + (System.nanoTime() - t) / 1000000); t = System.nanoTime();
        for (int i = 0; i < 15; i++) FilterFactory.createFilter(RuntimeEnvironment.getApplication(), i);
        System.out.println("T factory15 " + (System.nanoTime() - t) / 1000000); t = System.nanoTime();
        GPUImageView view = new GPUImageView(RuntimeEnvironment.getApplication());
        System.out.println("T view " + (System.nanoTime() - t) / 1000000); t = System.nanoTime();
        view.setImage(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("T idle " + (System.nanoTime() - t) / 1000000); t = System.nanoTime();
        Bitmap out = view.getGPUImage().applyFilter(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888),
                FilterFactory.createFilter(RuntimeEnvironment.getApplication(), 12));
        System.out.println("T apply " + (System.nanoTime() - t) / 1000000); t = System.nanoTime();
    }
}
