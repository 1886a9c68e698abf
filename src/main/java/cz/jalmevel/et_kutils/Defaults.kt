package cz.jalmevel.et_kutils

/**
 * What widgets use when they are not told otherwise.
 */
object Defaults {
    /** colour resource */
    var textColor: Int = R.color.black

    /** colour resource */
    var backgroundColor: Int = R.color.transparent

    /** px */
    val paddingLeft: Int get() = getDp(16)
    val paddingTop: Int get() = getDp(8)
    val paddingRight: Int get() = getDp(16)
    val paddingBottom: Int get() = getDp(8)
}
