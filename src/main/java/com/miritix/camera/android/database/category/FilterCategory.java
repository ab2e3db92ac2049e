/*
 * Room entity with a unique index on (res_type, category_id). This makes a REPLACE insert of the
 * same type and id overwrite the row. equals and hashCode use the same pair, and compareTo orders
 * by sort.
 */
package com.miritix.camera.android.database.category;

import android.arch.persistence.room.ColumnInfo;
import android.arch.persistence.room.Entity;
import android.arch.persistence.room.Ignore;
import android.arch.persistence.room.Index;
import android.arch.persistence.room.PrimaryKey;

import com.miritix.camera.android.edit.base.ResourceType;

import java.io.Serializable;

/**
 * A category (tag) of store items of one resource type (tb_category). Two categories are equal when
 * type and category id match; they sort by their sort value.
 */
@Entity(tableName = "tb_category", indices = {@Index(value = {"res_type", "category_id"}, unique = true)})
public class FilterCategory implements Serializable, Comparable<FilterCategory> {
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public int uid;
    @ColumnInfo(name = "res_type")
    public ResourceType type;
    @ColumnInfo(name = "category_id")
    public int categoryId;
    public String name;
    @ColumnInfo(name = "icon_url")
    public String iconUrl;
    public int sort;

    // No-argument constructor for Room; the other constructor is marked @Ignore so Room does not
    // use it.
    public FilterCategory() {
    }

    @Ignore
    public FilterCategory(ResourceType type, int categoryId, String name, String iconUrl, int sort) {
        this.type = type;
        this.categoryId = categoryId;
        this.name = name;
        this.iconUrl = iconUrl;
        this.sort = sort;
    }

    public ResourceType getType() { return type; }
    public int getCategoryId() { return categoryId; }
    public String getName() { return name; }
    public String getIconUrl() { return iconUrl; }

    @Override
    public int compareTo(FilterCategory other) {
        // Ascending by sort: sort 2 against sort 5 gives -3, so the category with sort 2 comes
        // first.
        return sort - other.sort;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof FilterCategory)) {
            return false;
        }
        FilterCategory other = (FilterCategory) o;
        // uid, name, icon url and sort play no part in equality, so a renamed category from the
        // store still equals the stored one.
        return type == other.type && categoryId == other.categoryId;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal categories give equal hashes; a null
        // type counts as 0.
        return (type == null ? 0 : type.hashCode()) * 31 + categoryId;
    }
}
