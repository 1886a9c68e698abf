/*
 * Lets Room store a java.util.Date as epoch milliseconds and a StringPath as its string value;
 * null maps to null in both directions.
 */
package cz.jalmevel.cityguide.db

import androidx.room.TypeConverter
import cz.jalmevel.et_importer.data.type.StringPath
import java.util.Date

class RoomConverters {
    @TypeConverter
    fun dateToLong(date: Date?): Long? = date?.time

    @TypeConverter
    fun longToDate(time: Long?): Date? = time?.let { Date(it) }

    @TypeConverter
    fun pathToString(path: StringPath?): String? = path?.value

    @TypeConverter
    fun stringToPath(value: String?): StringPath? = value?.let { StringPath(it) }
}
