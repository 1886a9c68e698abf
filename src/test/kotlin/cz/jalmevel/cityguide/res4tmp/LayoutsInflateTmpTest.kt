package cz.jalmevel.cityguide.res4tmp

import android.app.Application
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.view.ContextThemeWrapper
import org.robolectric.RuntimeEnvironment
import cz.jalmevel.cityguide.R
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class LayoutsInflateTmpTest {
    @Test
    fun allLayoutsInflate() {
        val ctx = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val names = listOf("dialog_filter","layout_container_tab","layout_rating_comment","widget_basic_button","widget_block_image","widget_btn","widget_bussiness_card","widget_checkbox","widget_checkbox_survay","widget_chips","widget_circle_image","widget_commentary_rating","widget_container","widget_dashboard","widget_dashboard3","widget_dashboard4","widget_dashboard6","widget_date_filter","widget_date_from_to","widget_defect","widget_departs_footer","widget_dev_item","widget_edit_text","widget_filter_header","widget_filter_row","widget_image","widget_listitem","widget_listitem_header","widget_listitem_mhd","widget_listitem_poi","widget_listitem_v2","widget_map_info","widget_mapboxmap_filter_row","widget_mapboxmap_radio_button_filter","widget_no_data","widget_no_defects","widget_parking_progress_bar","widget_pick_image","widget_radio_button_survay","widget_rating","widget_rating_survay","widget_rounded_button_map","widget_search","widget_switch","widget_table","widget_text","widget_top_dashboard","widget_tutorial_image")
        val failed = mutableListOf<String>()
        for (n in names) {
            val id = ctx.resources.getIdentifier(n, "layout", ctx.packageName)
            try {
                LayoutInflater.from(ctx).inflate(id, FrameLayout(ctx), false)
            } catch (e: Throwable) {
                failed += "$n: ${e.cause ?: e}"
            }
        }
        for (d in listOf(R.drawable.placeholder, R.drawable.parking_progress_bar_free, R.drawable.parking_progress_bar_full, R.drawable.icon_zvonek_thoseg)) {
            ctx.resources.getDrawable(d, ctx.theme)
        }
        ctx.assets.open("icons/share.png").close()
        ctx.resources.openRawResource(ctx.resources.getIdentifier("budejce", "raw", ctx.packageName)).close()
        println("INFLATED ${names.size - failed.size}/${names.size}")
        assertTrue(failed.joinToString("\n"), failed.isEmpty())
    }
}
