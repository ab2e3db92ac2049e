package com.miritix.camera.android.database.category;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Insert;
import android.arch.persistence.room.OnConflictStrategy;
import android.arch.persistence.room.Query;

import com.miritix.camera.android.edit.base.ResourceType;

import java.util.List;

/** The categories (tags) table. */
@Dao
public interface CategoryDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(List<FilterCategory> categories);

    /** An obsolete tag is taken out of the table. */
    @Query("DELETE FROM tb_category WHERE res_type = :type AND name = :name")
    void deleteByTypeAndName(ResourceType type, String name);
}
