/*
 * Declares the Room database of sections, items, attributes, dates, contacts, controls and
 * options, and hands out the four DAOs that read and write them. Its entities store dates and
 * paths through RoomConverters. create opens the cityguide.db file on the application context, so
 * the database never keeps a passed-in activity alive.
 */
package cz.jalmevel.cityguide.db

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.TypeConverters
import cz.jalmevel.cityguide.model.Contact
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.preparator.Control
import cz.jalmevel.cityguide.preparator.Date
import cz.jalmevel.cityguide.preparator.Item
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.preparator.Section

/**
 * Changing version without a migration makes the fallback in create drop and recreate every table.
 */
@Database(
    entities = [Section::class, Item::class, Attribute::class, Date::class, Contact::class, Control::class, Option::class],
    version = 34,
    exportSchema = false
)
@TypeConverters(RoomConverters::class)
abstract class CityguideDatabase : RoomDatabase() {
    abstract fun sectionDao(): SectionDao
    abstract fun itemDao(): ItemDao
    abstract fun attributeDao(): AttributeDao
    abstract fun importDao(): ImportDao

    companion object {
        // The content is only a copy of the importer's data: an older schema is dropped, the next import refills it.
        fun create(context: Context): CityguideDatabase =
            Room.databaseBuilder(context.applicationContext, CityguideDatabase::class.java, "cityguide.db")
                .fallbackToDestructiveMigration()
                .build()
    }
}
