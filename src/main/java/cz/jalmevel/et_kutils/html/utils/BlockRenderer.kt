/*
 * Converts block JSON into list widgets, one or more per block, in block order. The input may be
 * the bare block array or an object holding it under "blocks". Unreadable JSON is logged and gives
 * an empty list. Every field is read with opt getters, so missing fields become empty strings or
 * defaults rather than errors, and array entries that are not objects are skipped.
 */
package cz.jalmevel.et_kutils.html.utils

import android.graphics.Typeface
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockImageWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockListItemWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.BlockTableWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidgetWithChromeTab
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Block JSON (see HTMLParser) -> widgets: paragraphs as text with links, headers as bold text, one
 * list item widget per item, images, tables of text cells. Unknown block types are left out.
 */
object BlockRenderer {

    /**
     * Text sizes for header levels 1 to 6, indexed by level minus one.
     */
    private val headerSizesDp = floatArrayOf(22f, 20f, 18f, 17f, 16f, 16f)

    fun getWidgetsFromJson(json: String): List<MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>> {
        val blocks = try {
            // A document that starts with "[" is taken as the block array itself.
            if (json.trimStart().startsWith("[")) JSONArray(json) else JSONObject(json).optJSONArray("blocks")
        } catch (e: JSONException) {
            Timber.e(e, "Unreadable block JSON")
            null
        } ?: return emptyList()

        val widgets = ArrayList<MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>>()
        for (i in 0 until blocks.length()) {
            val block = blocks.optJSONObject(i) ?: continue
            // A block without data still renders, with empty text.
            val data = block.optJSONObject("data") ?: JSONObject()
            when (block.optString("type")) {
                "paragraph" -> widgets.add(TextWidgetWithChromeTab().apply {
                    text = data.optString("text")
                    linespacingMultiplier = 1.5f
                })
                "header" -> widgets.add(TextWidget().apply {
                    text = data.optString("text")
                    typeface = Typeface.BOLD
                    // The level defaults to 2 and is clamped into the table, e.g. level 3 gives
                    // index 2 and 18dp, level 9 gives index 5 and 16dp, and level 0 gives index 0
                    // and 22dp.
                    textSizePx = getDp(headerSizesDp[(data.optInt("level", 2) - 1).coerceIn(0, 5)])
                    paddingBottomPx = 0
                })
                "list" -> {
                    val ordered = data.optString("style") == "ordered"
                    strings(data.optJSONArray("items")).forEachIndexed { index, item ->
                        widgets.add(BlockListItemWidget().apply {
                            // Numbering starts at 1 for each list block, e.g. the third item gets
                            // "3.".
                            prefixText = if (ordered) "${index + 1}." else "•"
                            text = item
                            paddingTopPx = getDp(2)
                            paddingBottomPx = getDp(2)
                        })
                    }
                }
                "image" -> widgets.add(BlockImageWidget().apply {
                    url = data.optString("url")
                    text = data.optString("caption")
                })
                "table" -> widgets.add(BlockTableWidget().apply {
                    val rows = data.optJSONArray("content") ?: JSONArray()
                    // Each row becomes a list of cells, and each cell a list holding one text
                    // widget.
                    gridArray = ArrayList((0 until rows.length()).map { r ->
                        ArrayList(strings(rows.optJSONArray(r)).map { cell -> arrayListOf(cellWidget(cell)) })
                    })
                })
            }
        }
        return widgets
    }

    /**
     * Each cell is a plain text widget with 4dp of padding on every side.
     */
    private fun cellWidget(cell: String): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder> = TextWidget().apply {
        text = cell
        paddingLeftPx = getDp(4)
        paddingTopPx = getDp(4)
        paddingRightPx = getDp(4)
        paddingBottomPx = getDp(4)
    }

    /**
     * A null array gives an empty range, so the !! is reached only when the array exists;
     * non-string entries are turned into strings by optString.
     */
    private fun strings(array: JSONArray?): List<String> =
        (0 until (array?.length() ?: 0)).map { array!!.optString(it) }
}
