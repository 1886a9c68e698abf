/*
 * Writes the importer's output. replaceAll empties the seven tables and refills them from one
 * PreparatorData, all inside a single Room transaction. An exception in any insert therefore rolls
 * back the deletes too, and the old content stays.
 */
package cz.jalmevel.cityguide.db

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import cz.jalmevel.cityguide.model.Contact
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.preparator.PreparatorData
import cz.jalmevel.cityguide.preparator.Section

/** Writes of the importer. */
@Dao
@JvmSuppressWildcards
abstract class ImportDao {
    /** Replaces the whole content with [data] in one transaction. */
    @Transaction
    open fun replaceAll(data: PreparatorData) {
        // Clearing first removes rows that the new data no longer has; the REPLACE inserts alone
        // would only overwrite rows with the same key.
        clearSections(); clearItems(); clearAttributes(); clearDates(); clearContacts(); clearControls(); clearOptions()
        // A null list in the data inserts nothing, so that table stays empty after the clear.
        insertSections(data.sections.orEmpty())
        insertItems(data.items.orEmpty())
        insertAttributes(data.attributes.orEmpty())
        insertDates(data.dates.orEmpty())
        insertContacts(data.contacts.orEmpty())
        insertControls(data.controls.orEmpty())
        insertOptions(data.options.orEmpty())
    }

    /**
     * With REPLACE, a key that occurs twice in one list does not abort the import; the later row
     * overwrites the earlier one.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE) abstract fun insertSections(rows: List<Section>)
    @Insert(onConflict = OnConflictStrategy.REPLACE) abstract fun insertItems(rows: List<Item>)
    @Insert(onConflict = OnConflictStrategy.REPLACE) abstract fun insertAttributes(rows: List<Attribute>)
    @Insert(onConflict = OnConflictStrategy.REPLACE) abstract fun insertDates(rows: List<Date>)
    @Insert(onConflict = OnConflictStrategy.REPLACE) abstract fun insertContacts(rows: List<Contact>)
    @Insert(onConflict = OnConflictStrategy.REPLACE) abstract fun insertControls(rows: List<Control>)
    @Insert(onConflict = OnConflictStrategy.REPLACE) abstract fun insertOptions(rows: List<Option>)

    @Query("DELETE FROM section") abstract fun clearSections()
    @Query("DELETE FROM item") abstract fun clearItems()
    @Query("DELETE FROM attribute") abstract fun clearAttributes()
    @Query("DELETE FROM date") abstract fun clearDates()
    @Query("DELETE FROM contact") abstract fun clearContacts()
    @Query("DELETE FROM control") abstract fun clearControls()
    /**
     * The table name is quoted because option is an SQL keyword.
     */
    @Query("DELETE FROM `option`") abstract fun clearOptions()
}
