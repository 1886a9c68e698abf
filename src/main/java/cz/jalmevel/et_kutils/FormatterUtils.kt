package cz.jalmevel.et_kutils

/**
 * Date patterns for [toString] and [toDate].
 */
object FormatterUtils {
    const val FMT_D_M_YYYY_HH_MM = "d.M.yyyy HH:mm"
    const val FMT_DD_M_YYYY = "dd.M.yyyy"
    const val FMT_YYYY_MM_DD = "yyyy-MM-dd"
    const val FMT_EEEE_D_M_YYYY = "EEEE d.M.yyyy"
}
