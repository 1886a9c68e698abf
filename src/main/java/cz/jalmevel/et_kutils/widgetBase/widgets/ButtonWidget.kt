/*
 * Configures a single button row. Callers set text, colors, drawables, padding, height, gravity
 * and typeface on the fields, and bind copies them onto the AppCompatButton with id button in the
 * item view. The color setters reduce a color, a resource id or a hex string to one color int.
 * bind also keeps the button in buttonL, so a later buttonEnable call changes the shown view.
 * Until then, isEnable only records the state, and the next bind applies it.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.text.Html
import android.view.Gravity
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat

import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.VectorUtils
import cz.jalmevel.et_kutils.getAppContext
import cz.jalmevel.et_kutils.getETColor

/**
 * raději nepoužívat s vektorovými obrázky to nefunguje dobře
 *
 * */
@Deprecated("radeji nepouzivat s vektorovymi obrazky to nefunguje dobre")
open class ButtonWidget : MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int get() = R.layout.widget_btn

    var text: String = ""
    var backgroundButtonColorRes: Int = R.color.transparent
    var backgroundColorRes: Int = R.color.transparent


    var textColor: Int? = null
    var textColorRes: Int? = null
    var textColorHex: String? = null
    /**
     * The first non-null source wins, in the order color, res, hex. For example, setTextColor(res
     * = R.color.x, hex = "#FF0000") gives the resource's color. If all three are null, textColor
     * stays null and bind leaves the button's text color unchanged.
     */
    fun setTextColor(
        res: Int? = null,
        hex: String? = null,
        color: Int? = null
    ) {
        textColor = color
        textColorRes = res
        textColorHex = hex
        if (textColor == null) {
            textColor = if (textColorRes != null) {
                getETColor(getAppContext(), textColorRes!!)
            } else if (textColorHex != null) {
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // so a malformed hex fails here at set time rather than in bind.
                Color.parseColor(hex)
            } else {
                null
            }
        }

    }

    var widthPx: Int = ViewGroup.LayoutParams.MATCH_PARENT
    /**
     * Only the height is applied to the button's layout params in bind.
     */
    var heightPx: Int = ViewGroup.LayoutParams.WRAP_CONTENT

    var drawableLeft: Int? = null
    var drawableLeftColor: Int? = null
    var drawableLeftColorRes: Int? = null
    var drawableLeftColorHex: String? = null

    var paddingButtonLeftPx: Int = 0
    var paddingButtonRightPx: Int = 0
    var paddingButtonTopPx: Int = 0
    var paddungButtonBottomPx: Int = 0
    var paddingDrawablePx: Int = 0

    var gravity: Int = Gravity.LEFT
    var typeFace: Int = Typeface.BOLD
    /**
     * Uses the same precedence as setTextColor, but resolves the resource through
     * ContextCompat.getColor instead of getETColor.
     */
    fun setDrawableLeftColor(
        res: Int? = null,
        hex: String? = null,
        color: Int? = null
    ) {
        drawableLeftColor = color
        drawableLeftColorRes = res
        drawableLeftColorHex = hex
        if (drawableLeftColor == null) {
            drawableLeftColor = if (drawableLeftColorRes != null) {
                ContextCompat.getColor(getAppContext(), drawableLeftColorRes!!)
            } else {
                drawableLeftColorHex?.let { Color.parseColor(it) }
            }
        }
    }

    var drawableRight: Int? = null
    var drawableRightColor: Int? = null
    var drawableRightColorRes: Int? = null
    var drawableRightColorHex: String? = null

    fun setDrawableRightColor(
        res: Int? = null,
        hex: String? = null,
        color: Int? = null
    ) {
        drawableRightColor = color
        drawableRightColorHex = hex
        drawableRightColorRes = res
        if (drawableRightColor == null) {
            drawableRightColor = if (drawableRightColorRes != null) {
                ContextCompat.getColor(getAppContext(), drawableRightColorRes!!)
            } else {
                drawableRightColorHex?.let { Color.parseColor(it) }
            }
        }
    }


    var widget: ButtonWidget? = null

    /**
     * Every property is set again on each bind, so a view reused from another widget shows only
     * this widget's settings.
     */
    override fun bind(holder: MyDynamicWidget.DynamicViewHolder) {
        widget = this
        holder.itemView.apply {
            setBackgroundColor(getETColor(context, backgroundColorRes))
            // Html.FROM_HTML_MODE_LEGACY exists only from API 24 (N). Older devices use the
            // single-argument fromHtml.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                findViewById<AppCompatButton>(R.id.button).text = Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY)
            } else {
                findViewById<AppCompatButton>(R.id.button).text = Html.fromHtml(text)
            }


            findViewById<AppCompatButton>(R.id.button).compoundDrawablePadding = paddingDrawablePx
            textColor?.let {
                findViewById<AppCompatButton>(R.id.button).setTextColor(it)
            }

            // buttonL must be assigned before buttonEnable, or the enabled state and alpha would
            // go to the previously bound button or to none.
            buttonL = findViewById<AppCompatButton>(R.id.button)
            buttonEnable(isEnable)
            findViewById<AppCompatButton>(R.id.button).gravity = gravity

            // Clicks are handled on the button itself, and the row container gets no listener.
            setOnClickListener(null)
            findViewById<AppCompatButton>(R.id.button).setOnClickListener(onClickListener)
            findViewById<AppCompatButton>(R.id.button).setBackgroundColor(
                getETColor(context, backgroundButtonColorRes)
            )

            VectorUtils.setCompoundDrawablesWithIntrinsicBounds(
                holder.itemView.context,
                findViewById<AppCompatButton>(R.id.button),
                drawableLeft,
                drawableLeftColor,
                drawableRight,
                drawableRightColor
            )

            (findViewById<AppCompatButton>(R.id.button)
                .layoutParams as FrameLayout.LayoutParams).apply {
                height = heightPx
                // Setting layoutParams back is needed to apply the new height to the view.
                findViewById<AppCompatButton>(R.id.button).layoutParams = this
            }
            findViewById<AppCompatButton>(R.id.button).setPadding(
                paddingButtonLeftPx,
                paddingButtonTopPx,
                paddingButtonRightPx,
                paddungButtonBottomPx
            )

            // Applies the style to the button's current typeface. For example, Typeface.BOLD keeps
            // the font family and makes it bold.
            findViewById<AppCompatButton>(R.id.button).typeface =
                Typeface.create(findViewById<AppCompatButton>(R.id.button).typeface, typeFace)
        }
    }


    var buttonL: Button? = null

    var isEnable: Boolean = true

    /**
     * Disabling sets alpha to 0.25 and enabling sets it to 1. With no bound button, only isEnable
     * changes.
     */
    fun buttonEnable(enable: Boolean) {
        isEnable = enable
        buttonL?.isEnabled = enable
        if (isEnable) {
            buttonL?.alpha = 1f
        } else {
            buttonL?.alpha = 0.25f
        }
    }
}
