/*
 * Checks the detail-content path: HTMLParser turns HTML into JSON holding a "blocks" array of
 * typed blocks, and BlockRenderer.getWidgetsFromJson maps those blocks to block widgets. The first
 * test covers each block kind and the text each widget ends up with; the second covers unclosed or
 * unwrapped markup and input that is not JSON.
 */
package cz.jalmevel.et_kutils

import cz.jalmevel.et_kutils.html.parser.HTMLParser
import cz.jalmevel.et_kutils.html.utils.BlockRenderer
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockListItemWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockTableWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/** Detail content: HTML -> block JSON -> the block widgets. */
@RunWith(RobolectricTestRunner::class)
@Config(application = KutilsTestApp::class)
class HtmlBlocksTest {

    /**
     * Lists each block's "type" in document order.
     */
    private fun types(json: String): List<String> {
        val blocks = JSONObject(json).getJSONArray("blocks")
        return (0 until blocks.length()).map { blocks.getJSONObject(it).getString("type") }
    }

    @Test
    fun htmlBecomesBlocksAndWidgets() {
        // Bare text after the table is included to see that it becomes a block of its own.
        val html = """
            <h2>Radnice</h2>
            <p>Otevřeno <b>denně</b>, viz <a href="https://example.cz/?a=1&amp;b=2">web</a>.</p>
            <ol><li>první</li><li>druhá <i>položka</i></li></ol>
            <img src="https://example.cz/radnice.jpg" alt="Pohled">
            <table><tr><th>Den</th><th>Čas</th></tr><tr><td>Po</td><td>8–16</td></tr></table>
            volný text
        """.trimIndent()
        val json = HTMLParser().parseToString(html)
        // The trailing bare text becomes a second paragraph.
        assertEquals(listOf("header", "paragraph", "list", "image", "table", "paragraph"), types(json))

        val widgets = BlockRenderer.getWidgetsFromJson(json)
        // Seven widgets come from six blocks because the list yields one BlockListItemWidget per
        // item; headers become TextWidget and paragraphs TextWidgetWithChromeTab.
        assertEquals(
            listOf(TextWidget::class, TextWidgetWithChromeTab::class, BlockListItemWidget::class, BlockListItemWidget::class,
                BlockImageWidget::class, BlockTableWidget::class, TextWidgetWithChromeTab::class),
            widgets.map { it::class }
        )
        assertEquals("Radnice", (widgets[0] as TextWidget).text)
        // The paragraph keeps its inline tags and the &amp; entity exactly as written.
        assertEquals("Otevřeno <b>denně</b>, viz <a href=\"https://example.cz/?a=1&amp;b=2\">web</a>.", (widgets[1] as TextWidgetWithChromeTab).text)
        val second = widgets[3] as BlockListItemWidget
        // Items of an ordered list are numbered, so the second one gets the prefix "2.".
        assertEquals("2." to "druhá <i>položka</i>", second.prefixText to second.text)
        val image = widgets[4] as BlockImageWidget
        assertEquals("https://example.cz/radnice.jpg" to "Pohled", image.url to image.text)
        val grid = (widgets[5] as BlockTableWidget).gridArray!!
        // Each table cell holds a single TextWidget, and header cells are wrapped in <b>.
        assertEquals(listOf(listOf("<b>Den</b>", "<b>Čas</b>"), listOf("Po", "8–16")),
            grid.map { row -> row.map { cell -> (cell.single() as TextWidget).text } })
    }

    @Test
    fun looseMarkupAndBadJson() {
        val json = HTMLParser().parseToString("první<br>druhý<div>třetí <ul><li>a<li>b</ul>")
        // <br> stays inside the first paragraph, the div starts a second one, and li elements
        // without closing tags still form a list.
        assertEquals(listOf("paragraph", "paragraph", "list"), types(json))
        assertEquals("první<br>druhý", JSONObject(json).getJSONArray("blocks").getJSONObject(0).getJSONObject("data").getString("text"))
        // The two unclosed li elements give two list-item widgets.
        assertEquals(2, BlockRenderer.getWidgetsFromJson(json).count { it is BlockListItemWidget })
        // Text that is not JSON yields no widgets instead of an exception.
        assertEquals(0, BlockRenderer.getWidgetsFromJson("není json").size)
    }
}
