package cz.jalmevel.cityguide.fragment

import android.graphics.Color
import android.os.Bundle

import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.model.SectionFull
import cz.jalmevel.cityguide.preparator.Section
import cz.jalmevel.et_kutils.ColorsUtils

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/**
 * A screen of one section. The arguments hold the section (SectionFull, or a SectionBrief whose
 * full form is loaded from the database) under [BUNDLE_KEY_SECTION].
 */
abstract class SectionWidgetFragment : BaseDynamicWidgetFragmentV2() {

    companion object {
        const val BUNDLE_KEY_SECTION = "BUNDLE_KEY_SECTION"

        fun loadSection(arguments: Bundle?): SectionFull? =
            when (val s = arguments?.getSerializable(BUNDLE_KEY_SECTION)) {
                is SectionFull -> s
                is Section -> runBlocking(Dispatchers.IO) { DB.sectionDao().getFull(s.guid) }
                else -> null
            }
    }

    /** Null when the arguments hold no section (e.g. the search screen). */
    val sectionOrNull: SectionFull? by lazy { loadSection(arguments) }

    val section: SectionFull
        get() = sectionOrNull ?: throw IllegalStateException("$BUNDLE_KEY_SECTION chybí v argumentech")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionOrNull?.let { s ->
            s.title?.let { sectionTitle = it }
            s.color?.takeIf { it.isNotBlank() }?.let {
                sectionColor = Color.parseColor("#$it")
                sectionColorDark = ColorsUtils.darken(sectionColor, 12)
            }
        }
    }
}
