package cz.jalmevel.cityguide

import android.content.ActivityNotFoundException
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import cz.jalmevel.cityguide.fragment.BlockCleaningFragment
import cz.jalmevel.cityguide.fragment.DeeplinkDemoFragment
import cz.jalmevel.cityguide.fragment.ErrorFragment
import cz.jalmevel.cityguide.fragment.EventsFragment
import cz.jalmevel.cityguide.fragment.ListFragmentSimple
import cz.jalmevel.cityguide.fragment.PinpointFragment
import cz.jalmevel.cityguide.fragment.ProfileFragment
import cz.jalmevel.cityguide.fragment.SearchListFragment
import cz.jalmevel.cityguide.fragment.SectionWidgetFragment
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.appContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import timber.log.Timber

/** A parsed section url: `cityguide://<kind>/<guid>`, or a `tel:`/`mailto:` link (kind = its scheme). */
class Scheme(val kind: String, val guid: Long?, val url: String) {
    /** The link is handled by another app. */
    val external get() = kind in SchemeHandler.EXTERNAL_KINDS
}

/** Turns the section urls of the data into screens. */
object SchemeHandler {
    const val SCHEME = "cityguide"

    /** Kinds shown by a fragment of getSectionFragment. */
    private val SCREEN_KINDS = setOf("list", "cleaning", "pinpoint", "events", "profile", "search", "social")

    /** Kinds the navigation controller opens itself (handleSpecials). */
    private val SPECIAL_KINDS = setOf("tutorial", "defects", "settings", "video", "debugicons", "departs", "survey", "map")

    val EXTERNAL_KINDS = setOf("tel", "mailto")

    /** Throws IllegalArgumentException for a url the app cannot open itself (e.g. a web page). */
    fun parseUrl(url: String?): Scheme {
        requireNotNull(url) { "Chybí url" }
        val uri = Uri.parse(url.trim())
        val scheme = uri.scheme?.lowercase()
        if (scheme in EXTERNAL_KINDS) return Scheme(scheme!!, null, url)
        require(scheme == SCHEME) { "Neznámé url $url" }
        val kind = uri.host?.lowercase()
        require(kind in SCREEN_KINDS || kind in SPECIAL_KINDS) { "Neznámá sekce $url" }
        return Scheme(kind!!, uri.pathSegments.firstOrNull()?.toLongOrNull(), url)
    }

    /** Links that leave the app are confirmed first. */
    fun shouldShowLeaveDialog(scheme: Scheme): Boolean = scheme.external

    /** Opens the kinds that are not a section fragment; false when the scheme is not one of them. */
    fun handleSpecials(scheme: Scheme, navigationController: NavigationController): Boolean {
        when (scheme.kind) {
            "tutorial" -> navigationController.navigateToTutorial()
            "defects" -> navigationController.navigateToDefects2()
            "settings" -> navigationController.navigateToSettings()
            "video" -> navigationController.navigateToVideo()
            "debugicons" -> navigationController.navigateToDebugIcon()
            "survey" -> navigationController.navigateToSurveyDetailPribram(scheme.guid ?: return false)
            "departs" -> {
                val guid = scheme.guid ?: return false
                val item = runBlocking(Dispatchers.IO) { DB.itemDao().getFull(guid) } ?: return false
                navigationController.navigateToDeparts(item)
            }
            "map" -> {
                val guid = scheme.guid ?: return false
                val section = runBlocking(Dispatchers.IO) { DB.sectionDao().getFull(guid) } ?: return false
                navigationController.navigateToSectionMapFragment(
                    items = ArrayList(section.items.filter { it.hidden != true }),
                    sectionTitle = section.title ?: "",
                    sectionColor = section.color?.takeIf { it.isNotBlank() }?.let { Color.parseColor("#$it") }
                )
            }
            "tel", "mailto" -> try {
                appContext.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(scheme.url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            } catch (e: ActivityNotFoundException) {
                Timber.w(e, "No app for %s", scheme.url)
            }
            else -> return false
        }
        return true
    }

    /**
     * The screen of a section kind; the section comes from the data (by guid or url) when not given
     * or when the url names another one. A list whose section is not in the data shows the error screen.
     */
    fun getSectionFragment(section: SectionBrief?, scheme: Scheme): Fragment? {
        val brief = section?.takeIf { it.guid != 0L && (scheme.guid ?: it.guid) == it.guid } ?: findSection(scheme)
        return when (scheme.kind) {
            "list" -> brief?.let { ListFragmentSimple.newInstance(it) } ?: ErrorFragment.newInstance()
            "cleaning" -> brief?.let { BlockCleaningFragment.newInstance(it) } ?: ErrorFragment.newInstance()
            "pinpoint" -> PinpointFragment()
            "events" -> EventsFragment()
            "profile" -> ProfileFragment()
            "search" -> SearchListFragment.newInstance()
            "social" -> DeeplinkDemoFragment().apply {
                arguments = Bundle().apply { brief?.let { putSerializable(SectionWidgetFragment.BUNDLE_KEY_SECTION, it) } }
            }
            else -> null
        }
    }

    private fun findSection(scheme: Scheme): SectionBrief? = runBlocking(Dispatchers.IO) {
        scheme.guid?.let { DB.sectionDao().getBrief(it) } ?: DB.sectionDao().getBriefByUrl(scheme.url)
    }
}
