/*
 * Runs the whole app once under Robolectric and reports what it shows. The class-level hook starts
 * the server replacement before any test method. run builds MainActivity, pumps the main looper
 * until the importer has finished and the dashboard shows tiles, then measures and lays out the
 * window, prints each visible non-blank text and renders the decor view into a PNG. tilesShown
 * looks into the dashboard fragment's adapter model, and texts walks the view tree depth-first.
 */
package cz.jalmevel.cityguide

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cz.jalmevel.cityguide.importer.DataImporter
import cz.jalmevel.cityguide.widget.BasicDashboardWidget
import cz.jalmevel.cityguide.fragment.DashboardFragment
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Starts the app on this machine (not a test; surefire skips it by name):
 * `mvn -B test -Dtest=StartAppRun -Dsurefire.failIfNoSpecifiedTests=false`.
 * Starts the server replacement, launches MainActivity under Robolectric, waits for the import,
 * prints the texts on screen and saves the dashboard to target/dashboard.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w400dp-h800dp")
class StartAppRun {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startServer() {
            println("Server replacement: " + TestServer.ensureStarted())
        }
    }

    @Test
    fun run() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val looper = shadowOf(Looper.getMainLooper())
        var waited = 0
        // finished stays null until the import has ended; tiles come later than that, so both are
        // awaited. 3000 rounds of at least 10 ms each allow about 30 s before check fails.
        while (DataImporter.finished.value == null || !tilesShown(activity)) {
            check(waited++ < 3000) { "import did not finish" }
            looper.idle()
            Thread.sleep(10)
        }
        println("Import " + if (DataImporter.finished.value == true) "done, data version ${DataImporter.version}" else "failed")

        val root = activity.window.decorView
        // EXACTLY specs at the window's own size give every view its bounds before text is read
        // and the bitmap is drawn.
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.width, root.height)
        println("Texts on screen:")
        texts(root).forEach { println("  $it") }

        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/dashboard.png")
        // The relative path is resolved against the working directory of the test JVM.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${png.absolutePath} (${bitmap.width}x${bitmap.height})")
    }

    private fun tilesShown(activity: MainActivity): Boolean =
        (activity.supportFragmentManager.findFragmentById(R.id.container) as? DashboardFragment)
            ?.w?.adapter?.model?.items?.any { it is BasicDashboardWidget } == true

    /**
     * Views that are not shown are skipped together with their subtrees, blank texts are dropped,
     * and other leaf views give nothing.
     */
    private fun texts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
