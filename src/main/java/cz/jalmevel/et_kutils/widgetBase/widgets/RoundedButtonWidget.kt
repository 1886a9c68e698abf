/*
 * Describes a rounded button row: its public properties hold text, colours, size, corner radius,
 * typeface style and enabled state, and bind copies them onto the AppCompatButton with id button
 * each time the row is bound, so a recycled holder always shows the current values. The background
 * is a GradientDrawable built from fill, radius and stroke, and it is wrapped in a ripple only
 * when onClickListener is set. Because bindView runs bindDefault first, the row's background and
 * paddings come from there, and bindDefault also gives the whole row the same click listener when
 * one is set.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import cz.jalmevel.et_kutils.DrawableUtils
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor

/**
 * A button with rounded corners, filled with [fillColor] and/or stroked.
 */
class RoundedButtonWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int = R.layout.widget_rounded_button

    var text: String = ""

    /** colour value; null draws no fill */
    var fillColor: Int? = null

    /** colour resource */
    var textColorRes: Int = R.color.white

    /** colour resource */
    var strokeColorRes: Int = R.color.colorPrimary
    var strokeWidthPx: Int = 0

    /**
     * Both sizes go straight into the button's layout params, so they take WRAP_CONTENT or
     * MATCH_PARENT as well as px.
     */
    var heightPx: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    var widthPx: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    var roundRadiusPx: Float = getDp(20f)

    /** Typeface style constant */
    var typeface: Int = Typeface.BOLD

    /** A disabled button ignores taps and is drawn faded. */
    var isEnable: Boolean = true

    /**
     * Second name for isEnable: reads and writes go to the same value, and the JVM accessor names
     * are changed so they don't clash with those of isEnable.
     */
    @get:JvmName("getEnableAlias")
    @set:JvmName("setEnableAlias")
    var enable: Boolean
        get() = isEnable
        set(value) {
            isEnable = value
        }

    @JvmName("setTextColorResFn")
    fun setTextColorRes(res: Int) {
        textColorRes = res
    }

    @JvmName("setStrokeColorResFn")
    fun setStrokeColorRes(res: Int) {
        strokeColorRes = res
    }

    override fun bind(holder: DynamicViewHolder) {
        val button = holder.itemView.findViewById<AppCompatButton>(R.id.button)
        val context = holder.itemView.context
        button.text = text
        // Typeface.create keeps the current family and applies the style; passing the style to
        // setTypeface again lets it fake bold or italic when the family lacks that style.
        button.setTypeface(Typeface.create(button.typeface, typeface), typeface)
        button.setTextColor(context.getETColor(textColorRes))
        // The changed params are assigned back so that the button lays itself out again at the new
        // size.
        button.layoutParams = button.layoutParams.apply {
            height = heightPx
            width = widthPx
        }
        val shape = GradientDrawable().apply {
            fillColor?.let { setColor(it) }
            cornerRadius = roundRadiusPx
            setStroke(strokeWidthPx, context.getETColor(strokeColorRes))
        }
        // The ripple is only wanted on a tappable button; without a listener the bare shape is
        // used.
        button.background = if (onClickListener != null) {
            DrawableUtils.getRippleDrawable(context.getETColor(R.color.ripple), shape)
        } else {
            shape
        }
        // A null listener also clears any listener left on a reused holder by an earlier bind.
        button.setOnClickListener(onClickListener)
        button.isEnabled = isEnable
        // A disabled button is drawn at a quarter of full opacity.
        button.alpha = if (isEnable) 1f else 0.25f
    }
}
