/*
 * Room queries for tb_text_templet covering templates of one resource type in order_index order,
 * replacing inserts, and deletion by package.
 */
package com.miritix.camera.android.database.text;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.miritix.camera.android.edit.base.ResourceType;

import java.util.List;

/** The text templates table. */
@Dao
public interface TextTempletDao {
    @Query("SELECT * FROM tb_text_templet WHERE res_type = :type ORDER BY order_index")
    List<TempletBean> loadByType(ResourceType type);

    /**
     * A row with the same unique package_name is replaced by this one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(TempletBean item);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<TempletBean> items);

    /**
     * The argument is matched against package_name.
     */
    @Query("DELETE FROM tb_text_templet WHERE package_name = :packageName")
    void deleteByName(String packageName);
}
