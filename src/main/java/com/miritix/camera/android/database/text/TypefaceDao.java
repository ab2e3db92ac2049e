/*
 * Room queries for tb_typeface covering fonts of one resource type in order_index order, replacing
 * inserts, and deletion by package.
 */
package com.miritix.camera.android.database.text;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.miritix.camera.android.edit.base.ResourceType;

import java.util.List;

/** The typefaces table. */
@Dao
public interface TypefaceDao {
    @Query("SELECT * FROM tb_typeface WHERE res_type = :type ORDER BY order_index")
    List<FontItem> loadByType(ResourceType type);

    /**
     * A font with the same unique package_name is replaced by the new row.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FontItem item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FontItem> items);

    /**
     * The argument is matched against package_name.
     */
    @Query("DELETE FROM tb_typeface WHERE package_name = :packageName")
    void deleteByName(String packageName);
}
