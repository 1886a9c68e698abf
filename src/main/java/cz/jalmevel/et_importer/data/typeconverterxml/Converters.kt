package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Base of the importer's value converters: a strict converter throws on a value it cannot read,
 * a lenient one reads it as null (the field stays unset). A blank value is null in both.
 */
abstract class ImporterConverter<T>(private val strict: Boolean) : TypeConverter<T> {
    protected abstract fun parse(value: String): T?

    override fun read(value: String?): T? {
        val v = value?.trim()
        if (v.isNullOrEmpty()) return null
        return parse(v) ?: if (strict) throw IllegalArgumentException("Bad value: '$v'") else null
    }

    override fun write(value: T?): String? = value?.toString()
}

class IntConverter(strict: Boolean) : ImporterConverter<Int>(strict) {
    override fun parse(value: String) = value.toIntOrNull()
}

class LongConverter(strict: Boolean) : ImporterConverter<Long>(strict) {
    override fun parse(value: String) = value.toLongOrNull()
}

class FloatConverter(strict: Boolean) : ImporterConverter<Float>(strict) {
    override fun parse(value: String) = value.replace(',', '.').toFloatOrNull()
}

class BooleanConverter(strict: Boolean) : ImporterConverter<Boolean>(strict) {
    override fun parse(value: String) = when (value.lowercase(Locale.ROOT)) {
        "true", "1", "yes", "ano" -> true
        "false", "0", "no", "ne" -> false
        else -> null
    }
}

/** Dates as `yyyy-MM-dd'T'HH:mm:ss`, `yyyy-MM-dd HH:mm:ss`, `yyyy-MM-dd HH:mm` or `yyyy-MM-dd` (local time). */
class DateTypeConverter(strict: Boolean) : ImporterConverter<Date>(strict) {
    override fun parse(value: String): Date? = PATTERNS.firstNotNullOfOrNull { pattern ->
        // SimpleDateFormat is not thread safe: one per read.
        val position = ParsePosition(0)
        SimpleDateFormat(pattern, Locale.ROOT).apply { isLenient = false }.parse(value, position)
            ?.takeIf { position.index == value.length }
    }

    override fun write(value: Date?): String? = value?.let { SimpleDateFormat(PATTERNS[0], Locale.ROOT).format(it) }

    companion object {
        val PATTERNS = listOf("yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd")
    }
}
