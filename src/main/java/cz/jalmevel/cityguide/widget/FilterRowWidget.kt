/*
 * Renders one filter option as a row with an optional tinted icon, a label and a switch, and
 * reports switch changes through onCheckedChanges. Callers set the public fields and bind copies
 * them into the held views. switchFromParent later pushes a new checked state into the most
 * recently bound views. An alert label is drawn once after the label, then cleared and recorded
 * through FilterPrefs, so later binds show the plain label.
 */
package cz.jalmevel.cityguide.widget

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.RelativeSizeSpan
import android.text.style.SuperscriptSpan
import android.widget.CompoundButton

import androidx.core.widget.ImageViewCompat

import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.FilterPrefs
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.utils.tint
import cz.jalmevel.et_kutils.visible
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget

import kotlinx.android.synthetic.main.widget_filter_row.view.*

class FilterRowWidget(val sectionGuid: Long, val option: Option): MyNoIdDynamicWidget<MyDynamicWidget.DynamicViewHolder>() {

    override val viewLayoutId: Int get() = R.layout.widget_filter_row

    var icon: Icon? = null
    var text: String = ""
    var alertText: String = ""
    var checked: Boolean = false
    var tintColor = Color.parseColor("#99b6245c")
    var onCheckedChanges: CompoundButton.OnCheckedChangeListener? = null
    // The most recently bound holder, kept so switchFromParent can reach the visible switch; it
    // stays null until the first bind.
    var lastHolder: DynamicViewHolder? = null

    override fun bind(holder: DynamicViewHolder) {
        lastHolder = holder
        super.bindDefault(holder)

        val viewItem = holder.itemView

        ImageViewCompat.setImageTintList(viewItem.imageIcon, ColorStateList.valueOf(tintColor))


        if (icon == null || C.hideFilterImage == true){
            viewItem.imageIcon.visible(false)
        }else{
            viewItem.imageIcon.setImageDrawable(icon?.drawable)
            viewItem.imageIcon.visible(true)
        }

        val textToShow = if (alertText.isBlank()){
            text
        }else{
            // alert text appended as a small green superscript
            SpannableStringBuilder(text).apply {

                // All three spans start at the end of the label and end after the appended text,
                // leaving the label itself unstyled: for label "Parks" and alert "new", the added
                // non-breaking space plus "new" gives spans over 5..9. The non-breaking space
                // keeps the alert on the same line as the last word.
                val colorStart = this.length
                val ssColor = ForegroundColorSpan(Color.parseColor("#77B265"))

                val versionStart = this.length
                val ssVersion = SuperscriptSpan()

                val sizeStart = this.length
                val ssSize = RelativeSizeSpan(0.75f)

                append("\u00A0" + alertText)

                setSpan(ssSize, sizeStart, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                setSpan(ssVersion, versionStart, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                setSpan(ssColor, colorStart, this.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            }
        }

        viewItem.textRow.text = textToShow

        viewItem.container.setOnClickListener { viewItem.switchFilter.toggle() }
        // The listener is detached while the stored state is restored, so rebinding does not
        // report a change. It is reattached afterwards, so user taps, including those on the
        // container, still report changes.
        viewItem.switchFilter.setOnCheckedChangeListener(null)
        viewItem.switchFilter.isChecked = checked
        viewItem.switchFilter.setOnCheckedChangeListener(onCheckedChanges)

        viewItem.switchFilter.tint(tintColor)

        // the alert is shown only once, then the option is marked as noticed
        if (alertText.isNotEmpty() && option.value != null){
            FilterPrefs.optionNoticed(sectionGuid, option.value!!)
            alertText = ""
        }
    }

    // A null value changes nothing. Otherwise the stored state and the last bound switch, if any,
    // are updated without calling onCheckedChanges.
    fun switchFromParent(value: Boolean? = null) {
        if (value != null){
            checked = value
            lastHolder?.itemView?.switchFilter?.setOnCheckedChangeListener(null)
            lastHolder?.itemView?.switchFilter?.isChecked = value
            lastHolder?.itemView?.switchFilter?.setOnCheckedChangeListener(onCheckedChanges)
        }
    }


}
