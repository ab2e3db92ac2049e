/*
 * Maps a numeric art filter id to a new ArtFilterGroup built with the given context. Ids 0 through
 * 14 each select one effect class, and several ids share the blur class. Any other id returns
 * null, so callers must check the result before use.
 */
package com.miritix.camera.android.artfilter.factory;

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

public class FilterFactory {
    /**
     * value is the filter id; the method holds no state, so each call builds a fresh group.
     */
    public static ArtFilterGroup createFilter(Context context, int value) {
        ArtFilterGroup filterGroup = null;
        switch (value) {
            case 0:
                // The case order fixes the id each effect answers to, so renumbering a case
                // changes which filter a stored id produces.
                filterGroup = new SketchFilter(context);
                break;
            case 1:
                filterGroup = new MosaicFilter(context);
                break;
            case 2:
                filterGroup = new Filter12Group(context);
                break;
            case 3:
                filterGroup = new WaterLutBlendFilter(context);
                break;
            case 4:
                filterGroup = new CartoonFilter(context);
                break;
            case 5:
                filterGroup = new VintageFilter(context);
                break;
            case 6:
                filterGroup = new GlitchFilter(context);
                break;
            case 7:
                // Ids 7, 8 and 11 all build BlurFilter and pass the id itself, which is the only
                // thing that tells these three variants apart here.
                filterGroup = new BlurFilter(context, value);
                break;
            case 8:
                filterGroup = new BlurFilter(context, value);
                break;
            case 9:
                filterGroup = new MirrorFilter(context);
                break;
            case 10:
                filterGroup = new LomoFilter(context);
                break;
            case 11:
                filterGroup = new BlurFilter(context, value);
                break;
            case 12:
                // Id 12 is the only case that builds the GPU art filter group (coal).
                filterGroup = new CoalArtFilterGroup(context);
                break;
            case 13:
                filterGroup = new DistortFilter(context);
                break;
            case 14:
                filterGroup=new HalftoneFilter(context);
                break;
            // Ids outside 0 to 14, such as -1 or 15, fall through here and leave filterGroup null.
            default:
                break;
        }
        return filterGroup;
    }
}
