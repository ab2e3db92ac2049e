/*
 * Room queries for tb_arsticker that list stickers by download state, look one up by package or
 * name, and insert, update or delete rows.
 */
package com.miritix.camera.android.database.sticker;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import java.util.List;

@Dao
public interface ArStickerDao {
    @Query("SELECT * FROM tb_arsticker WHERE is_download = :downloaded ORDER BY order_index")
    List<ArStickerBean> findByDownloaded(boolean downloaded);

    @Query("SELECT * FROM tb_arsticker WHERE package_name = :packageName LIMIT 1")
    ArStickerBean findByPackageName(String packageName);

    /**
     * name has no unique index and the query has no ORDER BY, so with duplicates the returned row
     * is not fixed; null when none match.
     */
    @Query("SELECT * FROM tb_arsticker WHERE name = :name LIMIT 1")
    ArStickerBean findByName(String name);

    /**
     * REPLACE removes a row that clashes on the unique package_name and writes this one in its
     * place.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(ArStickerBean item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<ArStickerBean> items);

    @Update
    void update(ArStickerBean... items);

    @Delete
    void delete(ArStickerBean item);

    @Query("DELETE FROM tb_arsticker WHERE package_name = :packageName")
    void deleteByPackageName(String packageName);
}
