package cz.jalmevel.cityguide.screens

import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.TestServer
import cz.jalmevel.cityguide.fragment.BaseDynamicWidgetFragmentV2
import cz.jalmevel.cityguide.importer.DataImporter
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import org.junit.BeforeClass
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The app started on imported sample data, driven through its navigator. */
abstract class ScreenTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            TestServer.ensureStarted()
        }
    }

    /** The app as it starts: the import that its start began has stored the data, then the main screen. */
    protected fun start(intent: Intent? = null): MainActivity {
        // The filter choices are kept in preferences opened once per process: empty, as on a fresh install.
        FilterPrefs.sharedPref.edit().clear().commit()
        waitFor { DataImporter.version }
        return Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
    }

    /** Runs the main looper until [what] gives a value (background loads post back to it). */
    fun <T> waitFor(what: () -> T?): T {
        repeat(1000) {
            shadowOf(Looper.getMainLooper()).idle()
            what()?.let { return it }
            Thread.sleep(10)
        }
        throw AssertionError("timed out")
    }

    val MainActivity.screen: Fragment? get() = supportFragmentManager.findFragmentById(R.id.container)

    inline fun <reified F : Fragment> MainActivity.open(url: String): F {
        navigator.navigate(url)
        return waitFor { screen as? F }
    }

    protected fun BaseDynamicWidgetFragmentV2.rows(): List<MyDynamicWidget<*>> = w.adapter?.model?.items.orEmpty()

    protected fun BaseDynamicWidgetFragmentV2.titles() = rows().filterIsInstance<ListItemWidgetV2>().map { it.titleText }

    /** Waits until the list shows exactly [expected] row titles. */
    protected fun BaseDynamicWidgetFragmentV2.awaitTitles(vararg expected: String) =
        waitFor { titles().takeIf { it == expected.toList() } }

    /** Confirms the last shown alert dialog. */
    protected fun confirmDialog() {
        val dialog = waitFor { (ShadowDialog.getLatestDialog() as? AlertDialog)?.takeIf { it.isShowing } }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }
}
