/*
 * Room access to tb_live_filter. It reads every filter in order_index order or one filter by
 * package name, writes one or many filters with replace-on-conflict, and deletes by name.
 */
package com.miritix.camera.android.database.livefilter;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import java.util.List;

/** The live filters table. */
@Dao
public interface LiveFilterDao {
    @Query("SELECT * FROM tb_live_filter ORDER BY order_index")
    List<LiveFilterBean> getAll();

    /**
     * Null when no row matches; LIMIT 1 keeps a single row if several match.
     */
    @Query("SELECT * FROM tb_live_filter WHERE packageName = :packageName LIMIT 1")
    LiveFilterBean findByPackageName(String packageName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(LiveFilterBean item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<LiveFilterBean> items);

    /**
     * Removes every row with that name, not just the first.
     */
    @Query("DELETE FROM tb_live_filter WHERE name = :name")
    void deleteByName(String name);
}
