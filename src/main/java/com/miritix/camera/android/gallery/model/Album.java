/*
 * Holds one media-store bucket as the gallery lists it: id, bucket id, name, item count, date, a
 * file path and a checked flag for select mode. It has only plain getters and setters; nothing is
 * computed or checked.
 */
package com.miritix.camera.android.gallery.model;

/**
 * One media-store bucket: its id, name, item count, newest date and the path of its cover.
 */
public class Album {
    private int id;
    private String bucketId;
    private String name;
    private int count;
    private long date;
    private String path;
    /**
     * Selection state lives on the album itself, so GalleryAdapter toggles it here and it stays
     * with the object across rebinds.
     */
    private boolean checked;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getBucketId() {
        return bucketId;
    }

    public void setBucketId(String bucketId) {
        this.bucketId = bucketId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /** The cover is the bucket's newest item. */
    public String getCoverPath() {
        return path;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
