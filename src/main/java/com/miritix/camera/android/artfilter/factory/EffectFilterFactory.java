/*
 * Picks the color filter implementation by the static GPUImageFilter.isSupportGLExtensions flag:
 * the GPU filter when it is set, otherwise the CPU one.
 */
package com.miritix.camera.android.artfilter.factory;

import android.content.Context;

import com.miritix.camera.android.artfilter.effects.color.ColorFilterBase;
import com.miritix.camera.android.artfilter.effects.color.CpuColorFilter;
import com.miritix.camera.android.artfilter.effects.color.GpuColorFilter;
import com.miritix.camera.android.filter.core.GPUImageFilter;

public class EffectFilterFactory {
    public static ColorFilterBase createFilter(Context context,float progress){
        if(GPUImageFilter.isSupportGLExtensions){
            return new GpuColorFilter(context,progress);
        }else{
            // progress is not passed on in the CPU branch.
            return new CpuColorFilter(context);
        }
    }
}
