package cz.jalmevel.cityguide.constant

/** Type of a control option (`Option.type`). */
enum class OptionType(val value: Int) {
    SECOND_LEVEL_FILTER(1),
    THIRD_LEVEL_FILTER(2),
    SORT_BY_ORDER(3),
    SORT_BY_TITLE(4),
    SORT_BY_DATE(5)
}
