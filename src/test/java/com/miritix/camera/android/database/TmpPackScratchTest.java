package com.miritix.camera.android.database;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.database.sticker2.MaterialInfo;
import com.miritix.camera.android.database.text.TempletBean;
import com.miritix.camera.android.edit.base.ResourceType;
import com.miritix.camera.android.edit.plugin.info.StickerInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TmpPackScratchTest {
    @Test
    public void packs() throws Exception {
        ResourceImportTest.clearStorage();
        String path = ResourceAssets.copyAssetByName(CameraApp.getApplication(), ResourceType.NORMAL_STICKER, "com.miritix.camera.android.sticker.facedeco");
        MaterialInfo m = new MaterialInfo("Face Deco", "com.miritix.camera.android.sticker.facedeco", ResourceType.NORMAL_STICKER, 1, false, false, false);
        assertNull(m.getStickerInfo());
        m.setLocalPath(path);
        StickerInfo info = m.getStickerInfo();
        assertEquals("1", info.getStickerNames()[0]);
        Resources res = info.getResources();
        Bitmap b = BitmapFactory.decodeResource(res, res.getIdentifier(info.getIconName(), "drawable", m.getPackageName()));
        assertNotNull(b);
        System.out.println("BITMAP " + b.getWidth() + "x" + b.getHeight());
        assertNull(BitmapFactory.decodeResource(res, res.getIdentifier("nope", "drawable", "x")));
        String t = ResourceAssets.copyAssetTemplet(CameraApp.getApplication(), ResourceType.TEXT_TEMPLET, "com.miritix.camera.android.text.templet.simple");
        TempletBean tb = new TempletBean("Simple", "com.miritix.camera.android.text.templet.simple", ResourceType.TEXT_TEMPLET, 1, false, false, false);
        assertNotNull(tb.getStyle().getLogoType());
        tb.setLocalPath(t);
        Resources r2 = tb.getStyle().getLogoType();
        assertNotNull(BitmapFactory.decodeResource(r2, r2.getIdentifier(tb.getStyle().getLogoPath(), "drawable", tb.getPackageName())));
        assertEquals(t, tb.getThumbPath());
    }
}
