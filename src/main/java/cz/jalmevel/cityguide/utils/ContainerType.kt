package cz.jalmevel.cityguide.utils

import android.graphics.drawable.Drawable

/** One tab of ContainnerWidget: tab name and icon, the page's HTML text and its colours. */
class ContainerType(
    val name: String?,
    val text: String,
    val color: Int,
    val textColor: Int,
    val icon: Drawable? = null
)
