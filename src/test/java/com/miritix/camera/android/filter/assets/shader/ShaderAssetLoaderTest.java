/*
 * Loads five shader assets through ShaderAssetLoader.loadShader and checks that each source has a
 * main function and the uniform names or declarations listed after its path. An asset path that
 * does not exist must give null rather than throw.
 */
package com.miritix.camera.android.filter.assets.shader;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miritix.camera.android.application.CameraApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShaderAssetLoaderTest {

    @Test
    public void shadersNamedByTheFiltersLoadWithTheUniformsTheySet() {
        // Each row holds an asset path followed by strings its source must contain. The path also
        // serves as the message of each failed assertion.
        String[][] files = {
                {"shader/artfilter/filter12/filter2.glsl", "u_Intensity", "u_Threshold", "int blur_size"},
                {"shader/artfilter/filter12/filter3.glsl", "inputImageTexture2"},
                {"shader/artfilter/waterfilter/water_lookup.glsl", "inputImageTexture2"},
                {"shader/artfilter/filter4/filter1.glsl", "u_Saturation", "u_Contrast"},
                {"shader/artfilter/filter4/filter9.glsl", "u_Saturation"},
        };
        for (String[] file : files) {
            String source = ShaderAssetLoader.loadShader(CameraApp.getApplication(), file[0]);
            assertTrue(file[0], source.contains("void main()"));
            for (int i = 1; i < file.length; i++) {
                assertTrue(file[0] + " " + file[i], source.contains(file[i]));
            }
        }
        // A missing asset returns null, and the test expects no exception.
        assertNull(ShaderAssetLoader.loadShader(CameraApp.getApplication(), "shader/artfilter/none.glsl"));
    }
}
