/*
 * Builds the dynamic widgets for displaying and editing a Defect: a list row, an empty-list
 * placeholder, text fields, a category picker, date and location fields, a photo picker, a comment
 * list and a send button. Each getter creates a new widget, fills it from the Defect it is given,
 * sets padding and a background colour (transparent unless another resource is passed) and returns
 * it. Editable widgets write user changes straight back into that same Defect through delegates,
 * then call the optional checkSendEnabled callback so the caller can re-check whether sending is
 * allowed. The only state held by the factory is one colour list shared by every edit field.
 */
package cz.jalmevel.et_kutils.defects

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.text.InputType
import android.util.Patterns
import android.view.View
import android.view.inputmethod.EditorInfo
import androidx.annotation.ColorRes
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.IImagePickerDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget
import java.util.TreeMap

class DefectWidgetFactory {
    /**
     * Both the disabled and the enabled state map to black, so a field's text colour stays the
     * same whether or not the defect is editable.
     */
    val colorStateListForEditable = ColorStateList(
        arrayOf(intArrayOf(-android.R.attr.state_enabled), intArrayOf(android.R.attr.state_enabled)),
        intArrayOf(Color.BLACK, Color.BLACK))

    /**
     * Builds the row for one defect in a list, with all padding zeroed so the row sets its own
     * spacing; a missing title is shown as an empty string, and a tap runs function.
     */
    fun getDefectListWidget(defect: Defect, function: () -> Unit, @ColorRes backroundColorRes: Int = R.color.transparent): MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        val wid = DefectWidget(-1L)
        wid.titleText = defect.title ?: ""
        wid.subtitleText = defect.subtitle
        wid.thumbnailUrl = defect.imagePath
        wid.thumbnailPath = defect.thumbnailPath
        wid.paddingLeftPx = 0
        wid.paddingRightPx = 0
        wid.paddingTopPx = 0
        wid.paddingBottomPx = 0
        wid.bgColorRes = backroundColorRes

        wid.setOnClickListener(View.OnClickListener {
            function()
        })

        return wid
    }

    /**
     * Placeholder shown when the list is empty; text and icon may be null, and a tap on the
     * placeholder runs function.
     */
    fun getNoDefectsWidget(iconRes: Int? = null, text: String? = "Zatím nebyla odeslána žádná závada." +
            " Pro vytvoření závady klikněte prosím ikonu přidat níže nebo v pravém horním rohu.",
                           function: () -> Unit,
                           @ColorRes backroundColorRes: Int = R.color.transparent): MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        val wid = NoDefectsWidget()
        wid.text = text
        wid.iconRes = iconRes

        wid.setOnClickListener(View.OnClickListener {
            function()
        })
        wid.bgColorRes = backroundColorRes

        return wid
    }

    /**
     * The edit field for the title; each text change is stored in defect.title whether or not it
     * passes validation, then checkSendEnabled runs so the caller sees the new title.
     */
    fun getDefectTitleWidget(defect: Defect, checkSendEnabled: (() -> Unit)? = null, @ColorRes backroundColorRes: Int = R.color.transparent):
            MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        val wid = EditTextWidget()
        wid.hint = "Název závady"
        wid.editable = defect.editable
        wid.textValue = defect.title
        wid.paddingBottomPx = getDp(0)
        wid.colorStateList = colorStateListForEditable
        wid.textChangedDelegate = object: IEditTextDelegate {
            override fun afterTextChanged(title: String, valid: Boolean) {
                defect.title = title
                checkSendEnabled?.invoke()
            }
        }
        wid.validator = wid.validator
        wid.inputTypeEditText = InputType.TYPE_CLASS_TEXT
        wid.imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
        wid.bgColorRes = backroundColorRes
        return wid
    }

    /**
     * The description field is multi-line and has no IME action, so the Enter key can add a line
     * break instead of moving to the next field.
     */
    fun getDefectDescriptionWidget(defect: Defect, checkSendEnabled: (() -> Unit)? = null, @ColorRes backroundColorRes: Int = R.color.transparent):
            MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        val wid = EditTextWidget()
        wid.hint = "Popis závady"
        wid.textValue = defect.desc
        wid.colorStateList = colorStateListForEditable
        wid.editable = defect.editable
        wid.paddingBottomPx = getDp(0)

        wid.textChangedDelegate = object: IEditTextDelegate {
            override fun afterTextChanged(text: String, valid: Boolean) {
                defect.desc = text
                checkSendEnabled?.invoke()
            }
        }

        wid.validator = wid.validator
        wid.inputTypeEditText = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        wid.imeOptionsEditText = EditorInfo.IME_ACTION_NONE
        wid.bgColorRes = backroundColorRes

        return wid
    }

    /**
     * Read-only display of the category as text; it has no text delegate, so edits here are never
     * written back to the defect.
     */
    fun getCategoryTextWidget(defect: Defect, @ColorRes backroundColorRes: Int = R.color.transparent):
            MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        val wid = EditTextWidget()
        wid.hint = "Typ závady"
        wid.editable = defect.editable
        wid.colorStateList = colorStateListForEditable
        wid.textValue = defect.category
        wid.paddingBottomPx = getDp(0)
        wid.bgColorRes = backroundColorRes
        return wid
    }

    /**
     * The picker is given a copy of categories. Its selection is the position of an entry turned
     * into a string: with cats {"a"→"Light", "b"→"Water"}, a selection of "1" matches index 1 and
     * stores "Water" in defect.category.
     */
    fun getCategoryWidget(defect: Defect, categories: TreeMap<String, String>, @ColorRes backroundColorRes: Int = R.color.transparent): MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        val cats = TreeMap<String, String>()
        categories.forEach { cats.put(it.key, it.value) }

        val wid = TextPickerWidget<String>()
        wid.title = "Typ závady"
        wid.texts = cats

        wid.paddingLeftPx = getDp(24)
        wid.paddingRightPx = getDp(24)
        wid.paddingBottomPx = getDp(0)

        wid.onSelected = { selected ->
            cats.entries.forEachIndexed {
                i, entry ->
                if(selected.toString() == i.toString()) {
                    defect.category = entry.value
                }
            }
        }
        if(defect.category != null) {
            // the picker selects by the category's position
            var key: String = ""
            // Finds the position of the current category among the values. If no value matches,
            // key stays empty; if two values match, the later position is used.
            categories.values.forEachIndexed { i, v ->
                if (defect.category == v) {
                    key = i.toString()
                }
            }

            wid.selectedItem = key
        }
        wid.bgColorRes = backroundColorRes

        return wid
    }

    /**
     * A thin horizontal divider, 1 dp high and inset 16 dp on each side; color is given as a
     * resource id, not a resolved colour.
     */
    fun getSpaceWidget(@ColorRes backroundColorRes: Int = R.color.transparent): MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder> {
        val space = SpaceWidget()
        space.heightPx = getDp(1)
        space.marginLeftPx = getDp(16)
        space.marginRightPx = getDp(16)
        space.color = R.color.grayDelimiter
        space.bgColorRes = backroundColorRes
        return space
    }

    /**
     * The later editable = false overrides the value copied from the defect, so the date field is
     * always read-only.
     */
    fun getWhenWidget(defect: Defect, @ColorRes backroundColorRes: Int = R.color.transparent): MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        val wid = EditTextWidget()
        wid.hint = "Kdy"
        wid.editable = defect.editable
        wid.textValue = defect.time
        wid.colorStateList = colorStateListForEditable
        wid.paddingBottomPx = getDp(0)
        wid.editable = false
        wid.bgColorRes = backroundColorRes
        return wid
    }

    /**
     * Location field. A blank or null address is passed on as null instead of blank text.
     */
    fun getWhereWidget(defect: Defect, showLocationPicker: (() -> Unit)? = null,
                       showLocation: Boolean = false,
                       @ColorRes backroundColorRes: Int = R.color.transparent): MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        val wid = EditTextWidget()
        wid.hint = "Kde"
        wid.textValue = if(defect.address.isNullOrBlank()) null else defect.address
        wid.paddingBottomPx = getDp(0)
        wid.editable = defect.editable

        wid.colorStateList = colorStateListForEditable
        wid.clickable = true
        // A tap opens the location picker only when the defect is editable or showLocation is
        // true; otherwise no listener is set. A null showLocationPicker makes the tap do nothing.
        wid.setOnClickListener(if(defect.editable || showLocation) object : View.OnClickListener {
            override fun onClick(v: View?) {
                showLocationPicker?.invoke()
            }
        } else null)
        wid.bgColorRes = backroundColorRes
        return wid
    }

    /**
     * Full-width primary-colour button labelled for sending; a tap only calls send, so any check
     * on whether sending is allowed belongs to the caller.
     */
    fun getSendButton(send: () -> Unit, @ColorRes backroundColorRes: Int = R.color.transparent): MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        val wid = RoundedButtonWidget()
        // The safe call leaves fillColor null if appContext is null.
        wid.fillColor = appContext?.getETColor(R.color.colorPrimary)
        wid.textColorRes = R.color.white
        wid.heightPx = getDp(50)
        wid.widthPx = -1
        wid.roundRadiusPx = getDp(30f)
        wid.paddingBottomPx = getDp(24)

        wid.setOnClickListener(View.OnClickListener {
            send()
        })
        wid.text = "Odeslat"
        wid.bgColorRes = backroundColorRes
        return wid
    }

    /**
     * Bold black heading. It sets a resolved backgroundColor rather than bgColorRes, so the
     * resource is looked up here, when the widget is built.
     */
    fun getBigTitleWidget(title: String, @ColorRes backroundColorRes: Int = R.color.transparent): MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        val wid = TextWidget()
        wid.textColorRes = R.color.black
        wid.typeface = Typeface.BOLD
        wid.text = title
        wid.backgroundColor = appContext.getETColor(backroundColorRes)
        return wid
    }

    /**
     * Small grey caption indented 28 dp, used above each comment for its date.
     */
    fun getSmallTitleWidget(title: String, @ColorRes backroundColorRes: Int = R.color.transparent): MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        val wid = TextWidget()
        wid.text = title
        wid.textSizePx = getDp(12f)
        wid.textColorRes = R.color.gray_title
        wid.paddingTopPx = getDp(4)
        wid.paddingBottomPx = 0
        wid.paddingLeftPx = getDp(28)
        wid.paddingRightPx = getDp(28)
        wid.backgroundColor = appContext.getETColor(backroundColorRes)
        return wid
    }

    /**
     * Body text of one comment, indented 28 dp like its caption and followed by 8 dp of space.
     */
    fun getCommentTextWidget(text: String, @ColorRes backroundColorRes: Int = R.color.transparent): MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder> {
        val wid = TextWidget()
        wid.text = text
        wid.paddingTopPx = 0
        wid.paddingBottomPx = getDp(8)
        wid.paddingLeftPx = getDp(28)
        wid.paddingRightPx = getDp(28)
        wid.textColorRes = R.color.black
        wid.backgroundColor = appContext.getETColor(backroundColorRes)
        return wid
    }

    /**
     * Returns a flat list: one heading only when at least one comment exists, then a date caption
     * and a text widget for each comment. Two comments give five widgets; null or empty comments
     * give an empty list.
     */
    fun getCommentsWidget(defect: Defect, @ColorRes backroundColorRes: Int = R.color.transparent): List<MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>>{
        val ws = ArrayList<MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>>()

        val comments = defect.comments
        if(comments != null && comments.isNotEmpty()){
            // The default heading padding is replaced so the heading lines up 16 dp from the
            // edges, wider than the 28 dp comment indent.
            val title = getBigTitleWidget("Komentáře:", backroundColorRes)
            title.paddingBottomPx = getDp(4)
            title.paddingLeftPx = getDp(16)
            title.paddingRightPx = getDp(16)
            ws.add(title)
        }

        comments?.forEach {
            ws.add(getSmallTitleWidget(it.dateText ?: "", backroundColorRes))
            ws.add(getCommentTextWidget(it.text ?: "", backroundColorRes))
        }
        return ws
    }

    fun getPickerWidget(defect: Defect, photoSelector: () -> Unit,
                        checkSendEnabled: (() -> Unit)? = null, @ColorRes backroundColorRes: Int = R.color.transparent): MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        val widget = ImagePickWidget()

        // A non-editable defect gets no button listener, so the button does nothing when tapped.
        widget.btnOnClick = if(defect.editable) View.OnClickListener {
            photoSelector.invoke()
            // sendEnabled is recomputed from the defect's validator before checkSendEnabled runs,
            // so the callback sees the new value; with no validator, sending counts as allowed.
            defect.sendEnabled = defect.validator?.isValid() ?: true
            checkSendEnabled?.invoke()
        } else null

        widget.paddingBottomPx = getDp(0)
        widget.delegate = object : IImagePickerDelegate {
            // The selected path is ignored; photoSelector is called again and the send state is
            // recomputed in the same order as for a button tap.
            override fun onImageSelected(path: String?) {
                photoSelector.invoke()
                defect.sendEnabled = defect.validator?.isValid() ?: true
                checkSendEnabled?.invoke()
            }

            override fun onPickerEnabledChanged(pickerEnabled: Boolean) {
            }
        }
        // Shows the defect's current image, if any, when the widget is created.
        widget.imagePath = defect.imagePath
        widget.bgColorRes = backroundColorRes
        return widget
    }

    fun getDefectEmailWidget(defect: Defect, checkSendEnabled: (() -> Unit)? = null, @ColorRes backroundColorRes: Int = R.color.transparent):
            MyDynamicWidget<out MyDynamicWidget.DynamicViewHolder>{
        // Submitter e-mail field. Its validator uses the Android e-mail pattern, but the delegate
        // stores every change in defect.email whether or not it is valid.
        val wid = EditTextWidget()
        wid.hint = "E-mail zadavatele"
        wid.editable = defect.editable
        wid.textValue = defect.email
        wid.paddingBottomPx = getDp(0)
        wid.colorStateList = colorStateListForEditable
        wid.textChangedDelegate = object: IEditTextDelegate {
            override fun afterTextChanged(textNew: String, valid: Boolean) {
                defect.email = textNew
                checkSendEnabled?.invoke()
            }
        }
        // matches() requires the whole text to be an address, so surrounding spaces or extra words
        // make it invalid.
        wid.validator = { text -> Patterns.EMAIL_ADDRESS.matcher(text).matches() }
        wid.inputTypeEditText = InputType.TYPE_CLASS_TEXT
        wid.imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
        wid.bgColorRes = backroundColorRes
        return wid
    }
}
