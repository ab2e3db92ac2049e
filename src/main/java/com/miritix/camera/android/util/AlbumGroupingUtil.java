/*
 * Splits a photo list into consecutive runs whose dates format to the same medium date string in
 * the device's locale. Each run becomes one group named by that string, with its time taken from
 * the run's first photo.
 */
package com.miritix.camera.android.util;

import android.content.Context;
import android.text.format.DateFormat;

import com.miritix.camera.android.gallery.model.AlbumGroup;
import com.miritix.camera.android.image.source.PhotoSourceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups a newest-first photo list into one AlbumGroup per day, named by the date.
 */
public class AlbumGroupingUtil {

    public static List<AlbumGroup> groupPhotos(Context context, List<PhotoSourceBean> photos) {
        ArrayList<AlbumGroup> groups = new ArrayList<>();
        // A null list yields an empty list, never null.
        if (photos == null) {
            return groups;
        }
        java.text.DateFormat format = DateFormat.getMediumDateFormat(context);
        AlbumGroup current = null;
        for (PhotoSourceBean photo : photos) {
            String name = format.format(new java.util.Date(photo.getDate()));
            // Only the latest group is compared, so an unsorted list with days Mon, Mon, Sun, Mon
            // gives three groups, two of them named the same.
            if (current == null || !name.equals(current.getName())) {
                current = new AlbumGroup();
                current.setName(name);
                current.setTime(photo.getDate());
                groups.add(current);
            }
            current.getPhotos().add(photo);
        }
        return groups;
    }
}
