package com.miritix.camera.android.database;

import android.arch.persistence.room.TypeConverter;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** Stores a list of strings (e.g. a store item's sample image urls) as one text, one entry a line. */
public class StringListConverter {
    @TypeConverter
    public static String fromArray(String[] values) {
        return values == null ? null : TextUtils.join("\n", values);
    }

    @TypeConverter
    public static String[] toArray(String value) {
        return value == null ? null : value.isEmpty() ? new String[0] : value.split("\n", -1);
    }

    /** The ids as a list, for a query's IN (:ids) parameter. */
    public static List<Integer> fromIntArray(int[] ids) {
        List<Integer> list = new ArrayList<>();
        for (int id : ids) {
            list.add(id);
        }
        return list;
    }
}
