/*
 * Binds a version line into a shared text layout: it styles the TextView from the widget's
 * inherited text settings, writes the localized version label followed by versionName, and makes
 * the whole content row clickable. The click listener receives the item view, the formatted build
 * date, this widget and the holder, so versionCode, dbVersion, buildDate and the callback
 * interface are there for it to use rather than shown in the row.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.content.res.AppCompatResources
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.VectorUtils
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.widget_text.view.*

@Deprecated("Use DevDialogFragment instead")
class VersionTextWidget : TextWidget() {
    override var gravity = Gravity.CENTER_HORIZONTAL or Gravity.CENTER_VERTICAL
    var versionName : String? = null
    var versionCode : Int? = null
    var dbVersion : Int? = null
    var buildDate : Date? = null
    override val viewLayoutId = R.layout.widget_text
    var iVersionTextWidget : IVersionTextWidget? = null

    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        holder.apply {
            gravity?.let {
                itemView.textView.gravity = it
            }
            itemView.textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx)
            // A null versionName leaves only the label and the colon.
            itemView.textView.text = "${itemView.context.getString(R.string.version)}: ${versionName ?: ""}"

            typeface?.apply {
                itemView.textView.setTypeface(itemView.textView.typeface, this)
            }

            textColorRes?.let {
                itemView.textView.setTextColor(AppCompatResources.getColorStateList(itemView.context, it))
            }
            itemView.textView.isAllCaps = textAllCaps

            bgColorRes?.let {
                itemView.contentLinearLayout.setBackgroundColor(AppCompatResources.getColorStateList(itemView.context, it).defaultColor)
            }

            // The pattern gives day and month without leading zeros and a four-digit year; a null
            // buildDate gives a null string.
            val dateStr = buildDate?.let { SimpleDateFormat("d.M.yyyy").format(it) }

            // A new listener is made on each bind, so it holds the date and holder of the current
            // bind.
            val versionTextWidgetClickListener = VersionTextWidgetClickListener(itemView, dateStr, this@VersionTextWidget, holder)
            itemView.contentLinearLayout.isClickable = true;
            itemView.contentLinearLayout.setOnClickListener(versionTextWidgetClickListener)

            VectorUtils.setCompoundDrawablesWithIntrinsicBounds(itemView.context, itemView.textView, drawableLeft, drawableLeftColorRes, drawableRight, drawableRightColorRes)
        }
    }

}
