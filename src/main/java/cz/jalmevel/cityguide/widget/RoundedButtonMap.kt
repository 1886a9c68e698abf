/*
 * Shows a rounded, optionally stroked button built from the public properties each time a view
 * holder is bound. bindDefault paints the row's background and padding. bind copies text,
 * typeface, colors, size and click handler onto the inner button and keeps the holder so
 * buttonEnable can change enabled state and opacity later. On Lollipop and newer the background is
 * a GradientDrawable with corner radius and stroke, wrapped in a ripple when a click listener
 * exists; older versions get only the flat fill color. Apart from isEnable through buttonEnable,
 * property changes appear only on the next bind.
 */
package cz.jalmevel.cityguide.widget

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.view.ViewGroup

import androidx.appcompat.content.res.AppCompatResources

import cz.jalmevel.cityguide.R
import cz.jalmevel.et_kutils.Defaults
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget.DynamicViewHolder
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import kotlinx.android.synthetic.main.widget_rounded_button_map.view.*

class RoundedButtonMap: MyNoIdDynamicWidget<DynamicViewHolder>() {
    override val viewLayoutId: Int = R.layout.widget_rounded_button_map

    // Style constant such as Typeface.BOLD, applied on top of the button's current typeface
    // family.
    var typeface: Int = Typeface.NORMAL
    var text: String = ""
    var textColorRes: Int = R.color.white

    // Written as-is into the button's layout params, so either a pixel size or a LayoutParams
    // constant works.
    var widthPx: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    var heightPx: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    var roundRadiusPx: Float = getDp(20f)

    // When null, older versions keep the button's existing background and newer ones get a shape
    // with no fill.
    var fillColor: Int? = null
    var strokeWidthPx: Int = 0
    var strokeColorRes: Int = R.color.colorAccent

    // Read in bind; once bound, change it through buttonEnable so the view follows.
    var isEnable: Boolean = true

    // Null until the first bind; buttonEnable needs it to reach the view.
    var holder: DynamicViewHolder? = null

    override fun bindDefault(holder: DynamicViewHolder) {
        holder.itemView.apply {
            setBackgroundColor(AppCompatResources.getColorStateList(context, bgColorRes ?: Defaults.backgroundColor).defaultColor)
            setPadding(paddingLeftPx ?: Defaults.paddingLeft,
                    paddingTopPx ?: Defaults.paddingTop,
                    paddingRightPx ?: Defaults.paddingRight,
                    paddingBottomPx ?: Defaults.paddingBottom)
        }
    }

    override fun bind(holder: DynamicViewHolder) {
        this.holder = holder

        holder.itemView.apply {
            button.text = text
            button.setTypeface(button.typeface, typeface)
            button.setTextColor(context.getETColor(textColorRes))

            button.setOnClickListener(onClickListener)
            button.layoutParams.height = heightPx
            button.layoutParams.width = widthPx
            // Clicks go only to the inner button, and the row itself is made non-clickable so taps
            // beside the button do nothing.
            setOnClickListener(null)
            isClickable = false

            // Works here because the holder was stored at the start of bind.
            buttonEnable(isEnable)

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                // -- version < 5.0 --
                fillColor?.let {
                    button.setBackgroundColor(it)
                }
            }
            else {
                // -- version >= 5.0 --
                val gd = GradientDrawable()

                fillColor?.let {
                    gd.setColor(it)
                }

                gd.cornerRadius = roundRadiusPx
                gd.setStroke(strokeWidthPx, context.getETColor(strokeColorRes))

                // Touch feedback is added only when a tap does something.
                if (onClickListener != null) {
                    button.background = DrawableUtils.getRippleDrawable(getAppContext().getETColor(R.color.ripple), gd)
                }
                else {
                    button.background = gd
                }
            }
        }
    }

    fun buttonEnable(enable: Boolean) {
        // Before the first bind nothing happens, and isEnable is not updated either.
        holder?.itemView?.let {
            isEnable = enable
            it.button?.let{
                it.isEnabled = isEnable
            }

            if (isEnable) {
                it.button?.alpha = 1f
            }
            else {
                // A disabled button is drawn at quarter opacity.
                it.button?.alpha = 0.25f
            }
        }
    }
}
