/*
 * Copies the raw hair resource from the app package into the file at HairEditMode.autoHairPath,
 * either on the calling thread or on ThreadUtil's executor. A file that already exists is kept as
 * it is. A read or write failure removes the partial copy, so a later call tries again.
 */
package com.miritix.camera.android.edit.beauty.hair.callback;

import com.miritix.camera.R;
import com.miritix.camera.android.application.CameraApp;
import com.miritix.camera.android.edit.beauty.hair.HairEditMode;
import com.miritix.camera.android.util.ThreadUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class HairResourceLoader {
    public static void copyHairResourceAsync(){
        // Returns at once; the copy runs later on ThreadUtil's executor.
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                copyHairResource();
            }
        });
    }
    public static void copyHairResource(){
        File targetFile = new File(HairEditMode.autoHairPath);
        // Only the file's presence is checked, so an existing file is never overwritten or
        // compared with the resource.
        if (!targetFile.exists()) {
            byte bytes[] = new byte[512];
            int i;
            InputStream is = CameraApp.getApplication().getResources().openRawResource(R.raw.hair);
            try {
                FileOutputStream fos = new FileOutputStream(targetFile);
                while (true) {
                    try {
                        // Copies in 512-byte chunks, writing only the i bytes each read returned,
                        // until read reports end of stream with -1.
                        while ((i = is.read(bytes)) >= 0) {
                            fos.write(bytes, 0, i);
                        }
                    } catch (IOException e) {
                        // a failed read or write abandons the copy and removes the partial file
                        try {
                            fos.close();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        targetFile.delete();
                        throw e;
                    }
                    is.close();
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return;
                }
            } catch (IOException e) {
                e.printStackTrace();
                try {
                    is.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } catch (Throwable e) {
                try {
                    is.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

        }
    }
}
