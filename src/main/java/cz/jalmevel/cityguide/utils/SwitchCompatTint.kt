package cz.jalmevel.cityguide.utils

import android.content.res.ColorStateList
import android.graphics.Color
import androidx.appcompat.widget.SwitchCompat
import androidx.core.graphics.ColorUtils

private val CHECKED = intArrayOf(android.R.attr.state_checked)
private val UNCHECKED = intArrayOf(-android.R.attr.state_checked)

/** Thumb in the colour when on, grey when off; the track is the same colour, translucent. */
fun SwitchCompat.tint(color: Int) {
    tint(
        checkedCase = color,
        unCheckedCase = Color.parseColor("#ECECEC"),
        trueColor = ColorUtils.setAlphaComponent(color, 0x60),
        falseColor = Color.parseColor("#B2B2B2")
    )
}

/** checkedCase/unCheckedCase colour the thumb, trueColor/falseColor the track. */
fun SwitchCompat.tint(checkedCase: Int, unCheckedCase: Int, trueColor: Int, falseColor: Int) {
    thumbTintList = ColorStateList(arrayOf(CHECKED, UNCHECKED), intArrayOf(checkedCase, unCheckedCase))
    trackTintList = ColorStateList(arrayOf(CHECKED, UNCHECKED), intArrayOf(trueColor, falseColor))
}
