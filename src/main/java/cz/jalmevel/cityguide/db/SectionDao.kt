/*
 * Reads sections for the screens in two forms: once, as nullable results, or as LiveData that Room
 * queries again whenever a table it reads changes, for example when an import replaces the
 * content.
 */
package cz.jalmevel.cityguide.db

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Query
import androidx.room.Transaction
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Option

@Dao
interface SectionDao {
    /**
     * LIMIT 1 returns a single row when several sections share a url; with no ORDER BY, SQLite
     * decides which row that is.
     */
    @Query("SELECT * FROM section WHERE url = :url LIMIT 1")
    fun loadBriefByUrl(url: String): LiveData<SectionBrief>

    @Query("SELECT * FROM section WHERE url = :url LIMIT 1")
    fun getBriefByUrl(url: String): SectionBrief?

    @Query("SELECT * FROM section WHERE guid = :guid")
    fun getBrief(guid: Long): SectionBrief?

    /** Top-level sections (no parent), the dashboard tiles. */
    @Query("SELECT * FROM section WHERE parent IS NULL AND (hidden IS NULL OR hidden = 0) ORDER BY position, guid")
    fun loadTopLevel(): LiveData<List<SectionBrief>>

    /**
     * guid breaks ties in position, so the order is stable. Unlike loadTopLevel, this query
     * includes hidden sections and subsections.
     */
    @Query("SELECT * FROM section ORDER BY position, guid")
    fun loadAllBrief(): LiveData<List<SectionBrief>>

    /**
     * Transaction makes the section row and the relation lists of SectionFull load from one
     * consistent state.
     */
    @Transaction
    @Query("SELECT * FROM section WHERE guid = :guid")
    fun loadFull(guid: Long): LiveData<SectionFull>

    @Transaction
    @Query("SELECT * FROM section WHERE guid = :guid")
    fun getFull(guid: Long): SectionFull?

    /** The section and its direct subsections, with items and controls. */
    @Transaction
    @Query("SELECT * FROM section WHERE guid = :guid OR parent = :guid ORDER BY position, guid")
    fun loadFullTree(guid: Long): LiveData<List<SectionFull>>

    /** Options of the section's controls of one ControlType (e.g. FILTER), in their order. */
    @Query("SELECT `option`.* FROM `option` JOIN control ON `option`.control = control.guid WHERE control.section = :section AND control.type = :controlType ORDER BY `option`.position")
    fun loadOptions(section: Long, controlType: Int): LiveData<List<Option>>
}
