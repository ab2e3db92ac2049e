package com.miritix.camera.android.edit.base;

/**
 * The kinds of downloadable resources; the id is what intents and listeners carry.
 */
public enum ResourceType {
    FILTER(1),
    NORMAL_STICKER(2),
    AR_STICKER(3),
    CHEST_STICKER(4),
    MALE_ABS_STICKER(5),
    FEMALE_ABS_STICKER(6),
    LIVEFILTER(7),
    TEXT_TEMPLET(8),
    TEXT_TYPEFACE(9),
    CUTOUT_TEMPLATE(10);

    private final int id;

    ResourceType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
