/*
 * Room type converters that turn an int[] of ids into comma-joined text and back, for example {3,
 * 7} to "3,7"; null maps to null both ways.
 */
package com.miritix.camera.android.database.sticker2;

import android.arch.persistence.room.TypeConverter;

/** Stores a list of category ids as comma-separated text. */
public class StickerConverter {
    @TypeConverter
    public static String fromIds(int[] ids) {
        if (ids == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ids.length; i++) {
            sb.append(i == 0 ? "" : ",").append(ids[i]);
        }
        return sb.toString();
    }

    @TypeConverter
    public static int[] toIds(String value) {
        if (value == null) {
            return null;
        }
        // "".split(",") yields one empty part that parseInt rejects, so empty text is
        // special-cased and an empty array round-trips.
        String[] parts = value.isEmpty() ? new String[0] : value.split(",");
        int[] ids = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            // A part that is not a plain integer, such as " 7", throws NumberFormatException.
            ids[i] = Integer.parseInt(parts[i]);
        }
        return ids;
    }
}
