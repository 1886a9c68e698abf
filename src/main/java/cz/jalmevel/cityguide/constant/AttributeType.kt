/*
 * Maps the integer attribute type codes of items to names; ListItemResolver compares
 * BUSINESS_CARD's value to find the content of a business card.
 */
package cz.jalmevel.cityguide.constant

/** Type of an item attribute (`Attribute.type`). */
enum class AttributeType(val value: Int) {
    SLIDER_IMAGE(1),
    PARKING_FREE_SPOTS(2),
    GPX(3),
    ACTION_BUTTON(4),
    POIS(5),
    ATTACHMENT_PDF(6),
    ONLINE_IMAGE(7),
    FILE_ONLINE(8),
    BUSINESS_CARD(9),
    DEFECT_COMMENT(10),
    RATING(11),
    FILTER(12),
    ET_GUID_STRING(13),
    GEOFEONCING_NOTIFICATION(14),
    BOOKING(15),
    BOOKING_DAY(16),
    BOOKING_TERM(17),
    SURVEY(18),
    DEPARTS_STOP(19)
}
