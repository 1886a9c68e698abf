package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.config.LocalizedNotification
import cz.jalmevel.cityguide.config.Notifications
import cz.jalmevel.cityguide.config.PushCategory
import cz.jalmevel.cityguide.config.PushCategoryGroup
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import java.util.TreeMap

/**
 * Configuration of the app. Reached as `C` and as `c`.
 */
object C {

    /** Base url of the city's server (importer, booking, rating, reports); always ends with '/'. */
    val serverUrl: String
        get() = (System.getProperty("cityguide.server.url") ?: appContext.getString(R.string.server_url))
            .let { if (it.endsWith("/")) it else "$it/" }

    // Detail
    const val shareEnabled = true
    const val computeStatusBarColorDetail = true

    // Navigation: an external url is confirmed in the leave dialog first
    const val useLeaveAppDialog = true
    const val useOldMapComponent = false

    // Booking (relative to serverUrl)
    const val bookingDaysUrl = "booking/days"
    const val bookingTermsUrl = "booking/terms"
    const val bookingSendUrl = "booking/send"
    const val bookingPhoneRequired = false

    // Dashboard tiles: where the count bubble sits on a tile
    const val bubbleXPercent = 0.82f
    const val bubbleYPercent = 0.18f
    val tileBackgroundIconUrl: String? = null

    /** Section url of the events list (pinpoint "show all"). */
    const val eventsScheme = "cityguide://list/11"

    // List rows
    const val hideFilterImage = false
    val iconBackgroundIconUrl: String? = null
    val iconBackgroundInset: List<Int> get() = listOf(0)
    val iconInset: List<Int> get() = listOf(getDp(4))

    /** Parts of the profile a signed-in user sees and edits. */
    val profileShowTypes: List<String>? = listOf("name", "email")

    // Rate-the-app prompt: after so many runs and days since the first run
    const val rateAfterRuns = 5
    const val rateAfterDays = 7

    /** The town video that VideoFragment plays. */
    const val videoUrl = "https://www.example.cz/video/mesto.mp4"

    /** Tutorial pages in order: (text, icon url). */
    val tutorialPages: List<Pair<String, String>> = listOf(
        "Na nástěnce najdete všechny sekce aplikace: aktuality, akce, místa a služby města." to "assets://globe",
        "Místa a akce si zobrazíte na mapě, odjezdy MHD na každé zastávce." to "assets://poi",
        "V nastavení si zvolíte, o čem vám máme posílat upozornění." to "assets://zvonek"
    )

    /** Icon sets bundled as drawables `icon_<name>_<set>`; the first one is the default. */
    fun getIconSetList(): List<String> = listOf("thoseg", "thoseo")

    // Event and defect reports: category key -> name (keys are no numbers)
    val eventCategories: Map<String, String> =
        linkedMapOf("Kultura" to "Kultura", "Sport" to "Sport", "Vzdělávání" to "Vzdělávání", "Ostatní" to "Ostatní")
    /** Keyed by position, as DefectWidgetFactory matches the picked entry by its position. */
    val defectCategories: TreeMap<String, String> = TreeMap(
        listOf("Komunikace", "Osvětlení", "Zeleň", "Odpady", "Ostatní").withIndex().associate { it.index.toString() to it.value })

    /** The notification settings: push segments (ids = OneSignal tags) and the localized notifications. */
    val notifications: Notifications? = Notifications(
        pushCategoryGroups = listOf(
            PushCategoryGroup("Upozornění", listOf(
                PushCategory("\$all", "Všechna upozornění"),
                PushCategory("aktuality", "Aktuality"),
                PushCategory("akce", "Kulturní akce"),
                PushCategory("uzavirky", "Uzavírky a odstávky"))),
            PushCategoryGroup("Majáky", listOf(PushCategory("\$beacon", "Upozornění z majáků v okolí")))
        ),
        localizedNotification = LocalizedNotification("Místní upozornění", listOf(
            PushCategory("doprava", "Doprava"), PushCategory("voda", "Voda a energie")))
    )

    /** Regions offered for the localized notifications. */
    val localizedNotifRegions: List<String> = listOf("Centrum", "Sever", "Jih", "Východ", "Západ")

    val settingsCategories = SettingsCategories

    /** Setting groups by key; "notifikace" holds the push segments (OneSignal tag -> name). */
    object SettingsCategories {
        val map: List<Pair<String, Any?>> = listOf(
            "notifikace" to linkedMapOf(
                "aktuality" to "Aktuality",
                "akce" to "Kulturní akce",
                "uzavirky" to "Uzavírky a odstávky"
            )
        )
    }
}

val c get() = C
