/*
 * Loads attribute rows of one type; a null type matches none, because SQL equality with NULL never
 * holds.
 */
package cz.jalmevel.cityguide.db

import androidx.room.Dao
import androidx.room.Query
import cz.jalmevel.cityguide.preparator.Attribute

@Dao
interface AttributeDao {
    @Query("SELECT * FROM attribute WHERE type = :type")
    fun getAttributesByType(type: Int?): List<Attribute>
}
