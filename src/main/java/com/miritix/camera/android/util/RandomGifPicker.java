package com.miritix.camera.android.util;

import com.miritix.camera.R;

import java.util.Random;

/**
 * Picks the animated promo icon shown in the editor: the art filter gif or the time machine gif,
 * each with even odds.
 */
public class RandomGifPicker {

    private static final int[] GIFS = {R.mipmap.gif_art, R.mipmap.gif_time_machine};
    private static final Random RANDOM = new Random();

    public static int getGifResId() {
        return GIFS[RANDOM.nextInt(GIFS.length)];
    }
}
