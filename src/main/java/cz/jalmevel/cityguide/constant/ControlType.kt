/*
 * Maps the integer codes of section controls to names; fromInt returns null for a null or unknown
 * code.
 */
package cz.jalmevel.cityguide.constant

/** Type of a section control (`ControlFull.type`). */
enum class ControlType(val value: Int) {
    SEARCH(1),
    SORT(2),
    FILTER(3),
    FILTER_DATE(4),
    BUBBLE_COUNT(5),
    MAP(6);

    companion object {
        fun fromInt(value: Int?): ControlType? = values().firstOrNull { it.value == value }
    }
}
