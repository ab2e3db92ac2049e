/*
 * Room data access for filter rows: the whole table in order_index order, and single-row lookups
 * by package name or display name. Inserts use REPLACE, keyed by the unique package_name index,
 * and updates and deletes work by entity.
 */
package com.miritix.camera.android.database.filter;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface FilterDao {
    @Query("SELECT * FROM tb_filter ORDER BY order_index")
    List<FilterItem> getAll();

    /**
     * Returns null when no row matches.
     */
    @Query("SELECT * FROM tb_filter WHERE package_name = :packageName LIMIT 1")
    FilterItem findByPackageName(String packageName);

    /**
     * name has no unique index, so when several rows share a name this returns just one of them.
     */
    @Query("SELECT * FROM tb_filter WHERE name = :name LIMIT 1")
    FilterItem findByName(String name);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(FilterItem item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FilterItem> items);

    @Update
    void update(FilterItem... items);

    @Delete
    void delete(FilterItem item);

    /**
     * Removes every row with that name, built-in or downloaded.
     */
    @Query("DELETE FROM tb_filter WHERE name = :name")
    void deleteByName(String name);
}
