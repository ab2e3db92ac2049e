package com.miritix.camera.android.gallery.model;

import com.miritix.camera.android.image.source.PhotoSourceBean;

import java.util.ArrayList;

/**
 * A header and the photos under it in the gallery grid (photos of one day).
 */
public class AlbumGroup {
    private String name;
    private long time;
    private ArrayList<PhotoSourceBean> photos = new ArrayList<>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public ArrayList<PhotoSourceBean> getPhotos() {
        return photos;
    }

    public void setPhotos(ArrayList<PhotoSourceBean> photos) {
        this.photos = photos;
    }
}
