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
    List<CutoutBean> getAll();

    @Query("SELECT * FROM tb_live_filter WHERE packageName = :packageName LIMIT 1")
    CutoutBean findByPackageName(String packageName);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(CutoutBean item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<CutoutBean> items);

    @Query("DELETE FROM tb_live_filter WHERE name = :name")
    void deleteById(String name);
}
