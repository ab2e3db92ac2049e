/*
 * Checks RecommendCopy's rotation of title and subtitle pairs. Each pickCopy call for a type
 * returns the next index into that type's two arrays. Picks for one type don't move another type's
 * index: after two filter picks, stickers and AR stickers still start at 0. getCopyType is then
 * checked for a filter package and an AR sticker package.
 */
package com.miritix.camera.android.recommend;

import com.miritix.camera.android.edit.base.ResourceType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Job M2: each type takes its own copies in turn, and the copy type names the type and its next copy. */
@RunWith(RobolectricTestRunner.class)
public class RecommendCopyTest {
    @Test
    public void picksTheCopiesOfEachTypeInTurn() {
        // These expectations assume every type's counter is at 0 when the test begins.
        assertArrayEquals(new String[]{RecommendCopy.filterTitles[0], RecommendCopy.filterSubtitles[0]},
                RecommendCopy.pickCopy(ResourceType.FILTER));
        assertArrayEquals(new String[]{RecommendCopy.filterTitles[1], RecommendCopy.filterSubtitles[1]},
                RecommendCopy.pickCopy(ResourceType.FILTER));
        assertArrayEquals(new String[]{RecommendCopy.stickerTitles[0], RecommendCopy.stickerSubtitles[0]},
                RecommendCopy.pickCopy(ResourceType.NORMAL_STICKER));
        assertArrayEquals(new String[]{RecommendCopy.arStickerTitles[0], RecommendCopy.arStickerSubtitles[0]},
                RecommendCopy.pickCopy(ResourceType.AR_STICKER));

        // These follow the picks above: filter was picked twice, so its next copy is 2 in "12"; AR
        // sticker was picked once, so 1 in "31".
        assertEquals("12", RecommendCopy.getCopyType("com.filter.plugins.fresh2"));
        assertEquals("31", RecommendCopy.getCopyType("com.miritix.camera.android.arsticker.cat2"));
    }
}
