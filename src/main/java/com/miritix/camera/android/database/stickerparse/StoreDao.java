/*
 * Room query that reads the store items of one resource type from tb_store.
 */
package com.miritix.camera.android.database.stickerparse;

import android.arch.persistence.room.Dao;
import android.arch.persistence.room.Query;

import com.miritix.camera.android.edit.base.ResourceType;

import java.util.List;

/** The store items table. */
@Dao
public interface StoreDao {
    /**
     * Sorted by order_index; empty when none match.
     */
    @Query("SELECT * FROM tb_store WHERE res_type = :type ORDER BY order_index")
    List<StoreItem> findByType(ResourceType type);
}
