/*
 * Room data access for cut-out templates: loads the templates whose category, stored in the mode
 * column "type", is in a given list, ordered by order_index. It also inserts with REPLACE and
 * deletes by display name.
 */
package com.miritix.camera.android.database.cutout;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/** The cut-out templates table; a template's mode column holds its category. */
@Dao
public interface CutoutTemplateDao {
    /**
     * The list can be built with StringListConverter.fromIntArray, for example from categories 1
     * and 2.
     */
    @Query("SELECT * FROM tb_cutout WHERE type IN (:categories) ORDER BY order_index")
    List<CutoutTemplate> loadByTypes(List<Integer> categories);

    /**
     * With the unique package_name index, inserting a package that is already stored replaces its
     * row and gives it a new _id.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CutoutTemplate> items);

    /**
     * Removes every row with that display name, whatever its package.
     */
    @Query("DELETE FROM tb_cutout WHERE name = :name")
    void deleteByName(String name);
}
