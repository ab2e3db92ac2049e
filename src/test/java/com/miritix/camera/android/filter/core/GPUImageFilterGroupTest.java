/*
 * Checks that GPUImageFilterGroup flattens a nested group and chains its passes through
 * framebuffer textures. Pass records the texture id it was handed and appends its name to a shared
 * list, so one draw shows both the order and each pass's input.
 */
package com.miritix.camera.android.filter.core;

import static org.junit.Assert.assertEquals;

import com.miritix.camera.android.filter.utils.TextureRotationUtil;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GPUImageFilterGroupTest {

    private static class Pass extends GPUImageFilter {
        private final String name;
        private final List<String> drawn;
        private int input;

        Pass(String name, List<String> drawn) {
            this.name = name;
            this.drawn = drawn;
        }

        @Override
        public void onDraw(int textureId, FloatBuffer cubeBuffer, FloatBuffer textureBuffer) {
            // The id is recorded before delegating, so it is exactly what the group passed in.
            input = textureId;
            drawn.add(name);
            super.onDraw(textureId, cubeBuffer, textureBuffer);
        }
    }

    @Test
    public void eachFilterDrawsTheOutputOfTheOneBefore() {
        List<String> drawn = new ArrayList<>();
        Pass first = new Pass("first", drawn);
        Pass second = new Pass("second", drawn);
        Pass third = new Pass("third", drawn);
        GPUImageFilterGroup inner = new GPUImageFilterGroup();
        inner.addFilter(second);
        inner.addFilter(third);
        GPUImageFilterGroup group = new GPUImageFilterGroup();
        group.addFilter(first);
        group.addFilter(inner);

        // The group is initialised and given a 64 by 48 output size before the draw, the order
        // GPUImage expects before onDraw.
        group.init();
        group.onOutputSizeChanged(64, 48);
        group.onDraw(42, FloatBuffer.wrap(TextureRotationUtil.CUBE),
                FloatBuffer.wrap(TextureRotationUtil.TEXTURE_NO_ROTATION));

        // The nested group is drawn in place, so its two filters run between first and nothing
        // else.
        assertEquals(Arrays.asList("first", "second", "third"), drawn);
        // Three leaf passes leave two framebuffer textures: 42 feeds first, outputs[0] feeds
        // second, and outputs[1] feeds third.
        int[] outputs = ReflectionHelpers.getField(group, "mFrameBufferTextures");
        assertEquals(2, outputs.length);
        assertEquals(42, first.input);
        assertEquals(outputs[0], second.input);
        assertEquals(outputs[1], third.input);
    }
}
