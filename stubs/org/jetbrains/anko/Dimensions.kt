/*
 * A small replacement for the dimension helper of the Anko library (org.jetbrains.anko), which is
 * not served here. It is not Anko itself.
 */
package org.jetbrains.anko

import android.content.Context
import androidx.annotation.DimenRes

/** The dimension resource [resource] in whole pixels (rounded, at least 1 px when not zero). */
fun Context.dimen(@DimenRes resource: Int): Int = resources.getDimensionPixelSize(resource)
