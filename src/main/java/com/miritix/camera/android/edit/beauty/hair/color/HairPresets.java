/*
 * Builds a new list of sixteen hair color presets on each call, each pairing a mipmap icon with a
 * color int parsed from a hex string. List order is display order. HairListAdapter puts its
 * original entry in front, so the preset at index n shows at adapter position n + 1.
 */
package com.miritix.camera.android.edit.beauty.hair.color;

import android.graphics.Color;

import com.miritix.camera.R;

import java.util.ArrayList;

public class HairPresets {

    /**
     * 预置的头发颜色资源
     */
    public static ArrayList<HairItem> getHairItems(){
        // A fresh list and fresh items are made on every call, so changing one result does not
        // affect another.
        ArrayList<HairItem> items = new ArrayList<>();
        // This first entry is the one HairListAdapter selects by default, at position 1.
        items.add(new HairItem(R.mipmap.hair_5, Color.parseColor("#e372c0")));
        items.add(new HairItem(R.mipmap.hair_13, Color.parseColor("#cc77db")));
        items.add(new HairItem(R.mipmap.hair_4,Color.parseColor("#9961de")));
        items.add(new HairItem(R.mipmap.hair_6,Color.parseColor("#cb827f")));
        items.add(new HairItem(R.mipmap.hair_15,Color.parseColor("#a19ddf")));
        items.add(new HairItem(R.mipmap.hair_16,Color.parseColor("#96aebe")));
        items.add(new HairItem(R.mipmap.hair_2,Color.parseColor("#59d3d4")));
        items.add(new HairItem(R.mipmap.hair_1,Color.parseColor("#4885d0")));
        items.add(new HairItem(R.mipmap.hair_11,Color.parseColor("#87b3b7")));
        // This color string is also used for hair_16, so those two presets give the same color
        // int.
        items.add(new HairItem(R.mipmap.hair_14,Color.parseColor("#96aebe")));

        items.add(new HairItem(R.mipmap.hair_12,Color.parseColor("#c4d3e2")));
        items.add(new HairItem(R.mipmap.hair_10,Color.parseColor("#e3d3a4")));
        items.add(new HairItem(R.mipmap.hair_9,Color.parseColor("#aea99b")));
        items.add(new HairItem(R.mipmap.hair_8,Color.parseColor("#a8ad97")));
        items.add(new HairItem(R.mipmap.hair_7,Color.parseColor("#af9aa2")));
        items.add(new HairItem(R.mipmap.hair_3,Color.parseColor("#5a6bd6")));


        return items;
    }
}
