package cz.jalmevel.et_importer.data.type

import java.io.Serializable

/**
 * A file of the importer: [value] is its address as the data names it; the file itself is kept
 * under the app's files (see PreparatorUtils.getLocalFilePath).
 */
class StringPath(val value: String) : Serializable {
    override fun equals(other: Any?) = other is StringPath && other.value == value
    override fun hashCode() = value.hashCode()
    override fun toString() = value
}
