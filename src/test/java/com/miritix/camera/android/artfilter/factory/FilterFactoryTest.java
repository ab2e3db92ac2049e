/*
 * Checks that each art-effect position the list can show maps to the expected effect class and can
 * run one draw. For each position it creates the effect through the factory, compares its class,
 * and then runs it through init, a size change, one draw and destroy in that order. The position
 * just past the list must give no effect.
 */
package com.miritix.camera.android.artfilter.factory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.miritix.camera.android.artfilter.ArtFilterGroup;
import com.miritix.camera.android.artfilter.effects.blur.BlurFilter;
import com.miritix.camera.android.artfilter.effects.cartoon.CartoonFilter;
import com.miritix.camera.android.artfilter.effects.distort.DistortFilter;
import com.miritix.camera.android.artfilter.effects.filter12.Filter12Group;
import com.miritix.camera.android.artfilter.effects.glitch.GlitchFilter;
import com.miritix.camera.android.artfilter.effects.halftone.HalftoneFilter;
import com.miritix.camera.android.artfilter.effects.lomo.LomoFilter;
import com.miritix.camera.android.artfilter.effects.mirror.MirrorFilter;
import com.miritix.camera.android.artfilter.effects.mosaic.MosaicFilter;
import com.miritix.camera.android.artfilter.effects.sketch.SketchFilter;
import com.miritix.camera.android.artfilter.effects.vintage.VintageFilter;
import com.miritix.camera.android.artfilter.effects.water.WaterLutBlendFilter;
import com.miritix.camera.android.artfilter.gpu.CoalArtFilterGroup;
import com.miritix.camera.android.filter.utils.TextureRotationUtil;

import java.nio.FloatBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {

    @Test
    public void everyEffectTheListShowsIsBuiltAndRuns() {
        Context context = RuntimeEnvironment.getApplication();
        // The expected class for each position, by index. BlurFilter appears at positions 7, 8 and
        // 11, so those three are told apart by how the factory configures them, not by class.
        Class<?>[] effects = {SketchFilter.class, MosaicFilter.class, Filter12Group.class,
                WaterLutBlendFilter.class, CartoonFilter.class, VintageFilter.class, GlitchFilter.class,
                BlurFilter.class, BlurFilter.class, MirrorFilter.class, LomoFilter.class, BlurFilter.class,
                CoalArtFilterGroup.class, DistortFilter.class, HalftoneFilter.class};
        // ArtFilterAdapter shows 15 effects, positions 0..14.
        int count = 15;
        for (int i = 0; i < count; i++) {
            // A null result here would fail at getClass with a NullPointerException rather than at
            // the assert.
            ArtFilterGroup effect = FilterFactory.createFilter(context, i);
            assertEquals("effect " + i, effects[i], effect.getClass());
            // init comes first, so the effect is set up before it is sized or drawn.
            effect.init();
            // A small 64x48 output is enough to exercise the size-dependent setup before drawing.
            effect.onOutputSizeChanged(64, 48);
            // Draws texture id 1 with the full-quad vertices and unrotated texture coordinates, a
            // single pass through each effect's draw path.
            effect.onDraw(1, FloatBuffer.wrap(TextureRotationUtil.CUBE),
                    FloatBuffer.wrap(TextureRotationUtil.TEXTURE_NO_ROTATION));
            effect.onDestroy();
        }
        // Position 15, one past the last, makes the factory return null instead of an effect.
        assertNull(FilterFactory.createFilter(context, count));
    }
}
