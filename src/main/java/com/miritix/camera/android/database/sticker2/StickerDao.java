/*
 * Room queries for tb_sticker, the sticker packs. They list packs of one resource type by download
 * state, find one by package or name, and insert, update or delete rows.
 */
package com.miritix.camera.android.database.sticker2;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Delete;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;
import android.arch.persistence.room.Update;

import com.miritix.camera.android.edit.base.ResourceType;

import java.util.List;

@Dao
public interface StickerDao {
    /**
     * Both filters must match; the result is sorted by order_index and is empty when nothing
     * matches.
     */
    @Query("SELECT * FROM tb_sticker WHERE res_type = :type AND is_download = :downloaded ORDER BY order_index")
    List<MaterialInfo> queryByType(ResourceType type, boolean downloaded);

    @Query("SELECT * FROM tb_sticker WHERE package_name = :packageName LIMIT 1")
    MaterialInfo findByPackageName(String packageName);

    /**
     * No ORDER BY is given, so with duplicate names which row returns is not fixed; null when
     * none.
     */
    @Query("SELECT * FROM tb_sticker WHERE name = :name LIMIT 1")
    MaterialInfo findByName(String name);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(MaterialInfo item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<MaterialInfo> items);

    @Update
    void update(MaterialInfo... items);

    @Delete
    void delete(MaterialInfo item);

    @Query("DELETE FROM tb_sticker WHERE package_name = :packageName")
    void deleteByPackageName(String packageName);
}
