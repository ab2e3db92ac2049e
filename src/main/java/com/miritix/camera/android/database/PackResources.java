/*
 * The constructor lists the zip's .png entries once, keeping each entry path and its bare name at
 * the same index in two parallel lists. A picture's id is FIRST_ID plus that index. getIdentifier
 * maps a name to an id, and getResourceName and openRawResource map an id back through indexOf,
 * which throws NotFoundException for an id outside the list. Each openRawResource call reopens the
 * zip and copies the whole entry into memory, so the stream it returns still reads after the zip
 * is closed.
 */
package com.miritix.camera.android.database;

import android.content.res.Resources;
import android.util.TypedValue;

import com.miritix.camera.android.application.CameraApp;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The pictures of a stored pack (a zip of PNG files) as drawables: each picture's file name,
 * without folder and extension, is a drawable name, so the sticker and templet code finds it
 * with getIdentifier and decodes it with BitmapFactory.decodeResource. A missing pack has none.
 */
public class PackResources extends Resources {
    /**
     * Base of the id range: the picture at index 2 gets FIRST_ID + 2.
     */
    private static final int FIRST_ID = 0x7e010000;
    private final String zipPath;
    /**
     * Full entry paths inside the zip; indexed the same as names.
     */
    private final List<String> entries = new ArrayList<>();
    private final List<String> names = new ArrayList<>();

    public PackResources(String zipPath) {
        // Built on the app's assets, display metrics and configuration, so calls that are not
        // overridden here act as they do on the app's own resources.
        super(CameraApp.getApplication().getAssets(), CameraApp.getApplication().getResources().getDisplayMetrics(),
                CameraApp.getApplication().getResources().getConfiguration());
        this.zipPath = zipPath;
        // With no path or no file, both lists stay empty, so getIdentifier returns 0 and any id
        // lookup throws.
        if (zipPath == null || !new File(zipPath).isFile()) {
            return;
        }
        try (ZipFile zip = new ZipFile(zipPath)) {
            for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
                String entry = e.nextElement().getName();
                // endsWith is case-sensitive, so only the lowercase .png suffix is taken.
                if (entry.endsWith(".png")) {
                    entries.add(entry);
                    // Cuts after the last '/' and drops the four characters of ".png":
                    // "stickers/heart.png" gives "heart". With no slash, lastIndexOf returns -1
                    // and the cut starts at 0.
                    names.add(entry.substring(entry.lastIndexOf('/') + 1, entry.length() - 4));
                }
            }
        } catch (IOException e) {
            // A failing read leaves the lists holding whatever entries were read before the
            // failure.
            e.printStackTrace();
        }
    }

    /** The pack's picture names, in the zip's order. */
    public String[] getNames() {
        return names.toArray(new String[0]);
    }

    @Override
    public int getIdentifier(String name, String defType, String defPackage) {
        // The type and package arguments are ignored. With two pictures of the same name in
        // different folders, indexOf finds the first, so the second can't be reached by name. An
        // unknown name gives 0.
        int index = names.indexOf(name);
        return index < 0 ? 0 : FIRST_ID + index;
    }

    @Override
    public String getResourceName(int id) throws NotFoundException {
        return names.get(indexOf(id));
    }

    @Override
    public InputStream openRawResource(int id, TypedValue value) throws NotFoundException {
        int index = indexOf(id);
        try (ZipFile zip = new ZipFile(zipPath)) {
            // The whole entry is copied into a byte array, because the zip is closed when this
            // block ends.
            InputStream in = zip.getInputStream(zip.getEntry(entries.get(index)));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int count; (count = in.read(buf)) != -1; ) {
                out.write(buf, 0, count);
            }
            return new ByteArrayInputStream(out.toByteArray());
        } catch (IOException e) {
            // Any read failure becomes a NotFoundException, the exception type callers of
            // Resources expect.
            throw new NotFoundException(e.getMessage());
        }
    }

    private int indexOf(int id) {
        // Maps an id back to a list index; ids below FIRST_ID or past the last picture throw.
        int index = id - FIRST_ID;
        if (index < 0 || index >= entries.size()) {
            throw new NotFoundException("no picture " + id + " in " + zipPath);
        }
        return index;
    }
}
