/*
 * Image-view padding from a list: one value pads every side, four or more give left, top, right
 * and bottom, and any other size throws.
 */
@file:JvmName("ListItemWidgetKt")

package cz.jalmevel.cityguide.widget

import androidx.appcompat.widget.AppCompatImageView

fun AppCompatImageView.setPadding(p: List<Int>) {
    when {
        p.size == 1 -> this.setPadding(p[0],p[0],p[0],p[0])
        p.size >= 4 -> this.setPadding(p[0],p[1],p[2],p[3])
        else -> throw Exception("Unsupported size for padding")
    }
}
