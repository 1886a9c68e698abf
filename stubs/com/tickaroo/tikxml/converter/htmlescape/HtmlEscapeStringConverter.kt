/*
 * A small replacement for HtmlEscapeStringConverter of TikXml's converter-htmlescape module
 * (com.tickaroo.tikxml:converter-htmlescape), which is not served here. It is not that library.
 */
package com.tickaroo.tikxml.converter.htmlescape

import com.tickaroo.tikxml.TypeConverter

/**
 * Reading turns HTML character references into characters: numeric ones (`&#269;`, `&#x10D;`)
 * and the named ones in [NAMED]; an unknown name is left as it is. Writing escapes `& < > " '`.
 */
class HtmlEscapeStringConverter : TypeConverter<String> {

    override fun read(value: String): String = ENTITY.replace(value) { m ->
        val name = m.groupValues[1]
        val code = when {
            name.startsWith("#x") || name.startsWith("#X") -> name.substring(2).toIntOrNull(16)
            name.startsWith("#") -> name.substring(1).toIntOrNull()
            else -> NAMED[name]
        }
        if (code != null && Character.isValidCodePoint(code)) String(Character.toChars(code)) else m.value
    }

    override fun write(value: String): String {
        val out = StringBuilder(value.length)
        for (ch in value) {
            when (ch) {
                '&' -> out.append("&amp;")
                '<' -> out.append("&lt;")
                '>' -> out.append("&gt;")
                '"' -> out.append("&quot;")
                '\'' -> out.append("&#39;")
                else -> out.append(ch)
            }
        }
        return out.toString()
    }

    private companion object {
        val ENTITY = Regex("&(#[xX][0-9a-fA-F]{1,6}|#[0-9]{1,7}|[a-zA-Z][a-zA-Z0-9]{1,31});")

        /** Named references common in Czech texts; a name not listed here stays as written. */
        val NAMED = mapOf(
            "amp" to 38, "lt" to 60, "gt" to 62, "quot" to 34, "apos" to 39,
            "nbsp" to 160, "shy" to 173, "copy" to 169, "reg" to 174, "trade" to 8482,
            "deg" to 176, "euro" to 8364, "times" to 215, "middot" to 183, "bull" to 8226,
            "ndash" to 8211, "mdash" to 8212, "hellip" to 8230,
            "laquo" to 171, "raquo" to 187, "bdquo" to 8222, "ldquo" to 8220, "rdquo" to 8221,
            "sbquo" to 8218, "lsquo" to 8216, "rsquo" to 8217,
            "aacute" to 225, "Aacute" to 193, "eacute" to 233, "Eacute" to 201,
            "iacute" to 237, "Iacute" to 205, "oacute" to 243, "Oacute" to 211,
            "uacute" to 250, "Uacute" to 218, "yacute" to 253, "Yacute" to 221,
            "auml" to 228, "ouml" to 246, "uuml" to 252, "szlig" to 223
        )
    }
}
