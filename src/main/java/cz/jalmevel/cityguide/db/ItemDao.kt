package cz.jalmevel.cityguide.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import cz.jalmevel.cityguide.model.ItemFull

@Dao
interface ItemDao {
    @Transaction
    @Query("SELECT * FROM item WHERE guid = :guid")
    fun loadFull(guid: Long): LiveData<ItemFull>

    @Transaction
    @Query("SELECT * FROM item WHERE guid = :guid")
    fun getFull(guid: Long): ItemFull?

    @Transaction
    @Query("SELECT * FROM item WHERE guid IN (:guids)")
    fun getListFull(guids: List<Long>): List<ItemFull>

    @Transaction
    @Query("SELECT * FROM item WHERE guid IN (:guids)")
    fun loadListFull(guids: List<Long>): LiveData<List<ItemFull>>

    /** Items whose url is one of [urls] (the POIS attribute lists item urls). */
    @Transaction
    @Query("SELECT * FROM item WHERE url IN (:urls)")
    fun loadByUrls(urls: List<String>): LiveData<List<ItemFull>>

    /** Visible items of one ItemType (e.g. DEPARTS stops, PARKING for the map). */
    @Transaction
    @Query("SELECT * FROM item WHERE type = :type AND (hidden IS NULL OR hidden = 0) ORDER BY position, guid")
    fun loadByType(type: Int): LiveData<List<ItemFull>>

    /** Visible items whose title, place or text contains [text] (case-insensitive for ASCII). */
    @Transaction
    @Query("SELECT * FROM item WHERE (hidden IS NULL OR hidden = 0) AND (title LIKE '%' || :text || '%' OR place LIKE '%' || :text || '%' OR text LIKE '%' || :text || '%') ORDER BY title")
    fun search(text: String): LiveData<List<ItemFull>>

    /** Visible items with coordinates (places to pick for a report), by title. */
    @Transaction
    @Query("SELECT * FROM item WHERE latitude IS NOT NULL AND longitude IS NOT NULL AND (hidden IS NULL OR hidden = 0) ORDER BY title")
    fun getWithLocation(): List<ItemFull>
}
