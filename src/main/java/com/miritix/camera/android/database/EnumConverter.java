/*
 * Room type converters that store a ResourceType as its integer id and read it back. A null value
 * gives null in either direction.
 */
package com.miritix.camera.android.database;

import android.arch.persistence.room.TypeConverter;

import com.miritix.camera.android.edit.base.ResourceType;

/** Stores a ResourceType by its id. */
public class EnumConverter {
    @TypeConverter
    public static Integer fromType(ResourceType type) {
        return type == null ? null : type.getId();
    }

    @TypeConverter
    public static ResourceType toType(Integer id) {
        // Looks through values() one by one; an id that matches no constant returns null, the same
        // as a null id.
        if (id != null) {
            for (ResourceType type : ResourceType.values()) {
                if (type.getId() == id) {
                    return type;
                }
            }
        }
        return null;
    }
}
