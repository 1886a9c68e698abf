package cz.jalmevel.cityguide.constant

/** Type of an item (`ItemFull.type`); decides how a list row opens it. */
enum class ItemType(val value: Int) {
    NONE(0),
    ARTICLE(1),
    EVENT(2),
    PLACE(3),
    BUSINESS_CARD(4),
    DEPARTS(5),
    PARKING(6),
    SURVEY(7),
    BOOKING(8),
    LINK(9),
    BLOCK_CLEANING(10)
}
