/*
 * Turns an HTML string into the block list by cutting it into tokens with one regex and feeding
 * each token to a Builder state machine. Builder gathers inline text and markup in one buffer and
 * turns it into a block when a block-level tag opens or closes. An open list or table is marked by
 * listItems or rows being non-null, and inItem and inCell decide whether text belongs to an item,
 * a cell or nothing. Nested lists are flattened into the outer list's items, and script, style and
 * head contents are dropped up to their closing tag.
 */
package cz.jalmevel.et_kutils.html.parser

import org.json.JSONArray
import org.json.JSONObject

/**
 * HTML -> block JSON, the shape BlockRenderer reads (also used by items' textBlocks):
 * `{"blocks":[{"type":"...","data":{...}}]}` with
 * paragraph {text}, header {text, level}, list {style: "ordered"|"unordered", items: [html]},
 * image {url, caption}, table {content: [[cell html]]}.
 * Inline markup (links, bold, ...) stays as HTML inside the texts.
 */
class HTMLParser {

    /**
     * A fresh Builder is made on every call, so no state is kept between parses.
     */
    fun parseToString(html: String): String = JSONObject().put("blocks", Builder().parse(html)).toString()

    private class Builder {
        val blocks = JSONArray()
        val inline = StringBuilder()
        // 0 means no header is open, 1 to 6 come from h1 to h6.
        var headerLevel = 0
        // Counts open ul/ol tags; only the step from 0 to 1 starts a new list block, and deeper
        // lists add to the same one.
        var listDepth = 0
        var listItems: JSONArray? = null
        var ordered = false
        var inItem = false
        var rows: JSONArray? = null
        var row: JSONArray? = null
        var inCell = false
        var cellIsHeader = false
        // Lowercase name of the tag whose closing tag ends skipping.
        var skipUntil: String? = null

        fun parse(html: String): JSONArray {
            // The alternatives are a comment, a tag, a run of text, or a lone "<", so every
            // character of the input lands in some token.
            for (m in TOKEN.findAll(html)) {
                val token = m.value
                // Group 1 is the slash of a closing tag, group 2 the tag name and group 3 the raw
                // attributes; text tokens have no group 2.
                val name = m.groups[2]?.value?.lowercase()
                val closing = m.groups[1]?.value == "/"
                when {
                    // While skipping, every token is dropped, nested tags included, until the
                    // closing tag of the same name.
                    skipUntil != null -> if (closing && name == skipUntil) skipUntil = null
                    token.startsWith("<!--") -> {}
                    name == null -> text(token)
                    closing -> close(name)
                    else -> open(name, token, m.groups[3]?.value ?: "")
                }
            }
            // The order matters: the last item is stored before its list is written, endTable
            // stores an open cell, and leftover text becomes the final paragraph.
            endItem()
            endList()
            endTable()
            flush()
            return blocks
        }

        private fun text(raw: String) {
            // A lone "<" is escaped so the stored text stays valid HTML, and each whitespace run
            // becomes one space, e.g. "a\n   b" gives "a b".
            val text = (if (raw == "<") "&lt;" else raw).replace(SPACES, " ")
            // whitespace between list items or table cells belongs to no block
            if ((listItems != null && !inItem) || (rows != null && !inCell)) return
            inline.append(text)
        }

        private fun open(name: String, token: String, attrs: String) {
            when (name) {
                "script", "style", "head" -> skipUntil = name
                "br" -> if (inline.isNotBlank()) inline.append("<br>")
                in PARAGRAPHS -> if (!inItem && !inCell) flush() else if (inline.isNotBlank()) inline.append("<br>")
                in HEADERS -> if (!inItem && !inCell) {
                    flush()
                    // The digit after "h" gives the level, e.g. "h3" gives '3' - '0' = 3.
                    headerLevel = name[1] - '0'
                }
                "ul", "ol" -> {
                    if (listDepth == 0) {
                        flush()
                        listItems = JSONArray()
                        ordered = name == "ol"
                    } else {
                        // A nested list ends the current item, so its items become siblings in the
                        // outer list.
                        endItem()
                    }
                    listDepth++
                }
                "li" -> if (listItems != null) {
                    endItem()
                    // Drops anything buffered between the list start and this item, such as inline
                    // tags around whitespace.
                    inline.setLength(0)
                    inItem = true
                } else {
                    flush()
                }
                "table" -> {
                    flush()
                    rows = JSONArray()
                }
                "tr" -> row = JSONArray()
                "td", "th" -> {
                    // A cell starts with an empty buffer, dropping stray text between cells.
                    inline.setLength(0)
                    inCell = true
                    cellIsHeader = name == "th"
                }
                "img" -> {
                    val url = attr(attrs, "src")
                    // Images inside list items or table cells are left out.
                    if (!url.isNullOrBlank() && !inItem && !inCell) {
                        flush()
                        blocks.put(block("image", JSONObject().put("url", url).put("caption", attr(attrs, "alt") ?: "")))
                    }
                }
                in INLINE -> inline.append(token)
            }
        }

        private fun close(name: String) {
            when (name) {
                in PARAGRAPHS -> if (!inItem && !inCell) flush()
                in HEADERS -> if (headerLevel > 0) {
                    val text = take()
                    if (text.isNotEmpty()) blocks.put(block("header", JSONObject().put("text", text).put("level", headerLevel)))
                    headerLevel = 0
                }
                "ul", "ol" -> if (listDepth > 0) {
                    endItem()
                    listDepth--
                    if (listDepth == 0) endList()
                }
                "li" -> endItem()
                "td", "th" -> if (inCell) {
                    val text = take()
                    // Header cells are wrapped in bold; an empty cell is still stored as "" so the
                    // columns stay aligned.
                    row?.put(if (cellIsHeader && text.isNotEmpty()) "<b>$text</b>" else text)
                    inCell = false
                }
                "tr" -> {
                    // Rows without any cells are dropped.
                    row?.let { if (it.length() > 0) rows?.put(it) }
                    row = null
                }
                "table" -> endTable()
                in INLINE -> inline.append("</$name>")
            }
        }

        // Trims, removes one trailing line break and empties the buffer, e.g. " a<br> " gives "a".
        private fun take(): String = inline.toString().trim().removeSuffix("<br>").trim().also { inline.setLength(0) }

        private fun flush() {
            val text = take()
            if (text.isNotEmpty()) {
                blocks.put(
                    if (headerLevel > 0) block("header", JSONObject().put("text", text).put("level", headerLevel))
                    else block("paragraph", JSONObject().put("text", text))
                )
            }
            // Reset even when nothing was written, so a header that turned out empty does not mark
            // the next block.
            headerLevel = 0
        }

        private fun endItem() {
            if (!inItem) return
            val text = take()
            if (text.isNotEmpty()) listItems?.put(text)
            inItem = false
        }

        private fun endList() {
            val items = listItems ?: return
            if (items.length() > 0) {
                blocks.put(block("list", JSONObject().put("style", if (ordered) "ordered" else "unordered").put("items", items)))
            }
            listItems = null
            // Also resets the depth so a list cut off by the end of the input is closed
            // completely.
            listDepth = 0
        }

        private fun endTable() {
            val content = rows ?: return
            // Stores an unclosed cell; cellIsHeader is still set from its opening tag.
            if (inCell) close("td")
            row?.let { if (it.length() > 0) content.put(it) }
            if (content.length() > 0) blocks.put(block("table", JSONObject().put("content", content)))
            rows = null
            row = null
        }

        // Wraps data into the {"type", "data"} shape that BlockRenderer reads.
        private fun block(type: String, data: JSONObject) = JSONObject().put("type", type).put("data", data)

        // Takes the first attribute whose name matches without regard to case; groups 3, 4 and 5
        // hold the double-quoted, single-quoted or bare value, the first non-empty one wins, and
        // src="" gives "".
        private fun attr(attrs: String, name: String): String? =
            ATTR.findAll(attrs).firstOrNull { it.groupValues[1].equals(name, ignoreCase = true) }
                ?.let { m -> m.groupValues.drop(3).firstOrNull { it.isNotEmpty() } ?: "" }
                ?.replace("&amp;", "&")
    }

    private companion object {
        /**
         * The lone "<" alternative comes last, so a "<" that starts no tag or comment still forms
         * its own token.
         */
        val TOKEN = Regex("<!--.*?-->|<(/?)([a-zA-Z][a-zA-Z0-9]*)([^>]*)>|[^<]+|<", RegexOption.DOT_MATCHES_ALL)
        /**
         * Matches name=value pairs with double-quoted, single-quoted or bare values.
         */
        val ATTR = Regex("([a-zA-Z-]+)\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))")
        val SPACES = Regex("\\s+")
        val PARAGRAPHS = setOf("p", "div", "section", "article", "blockquote", "center", "header", "footer")
        val HEADERS = setOf("h1", "h2", "h3", "h4", "h5", "h6")
        val INLINE = setOf("a", "b", "strong", "i", "em", "u", "s", "strike", "del", "span", "sup", "sub", "small", "big", "font", "code", "mark")
    }
}
