/*
 * Builds the form widgets for editing an Event. Each getter returns a configured widget whose
 * callbacks write the user's input straight into the passed Event and then call an optional caller
 * hook, such as checkSendEnabled or photoChanged. The factory's only state is one shared
 * ColorStateList. The text fields update the title and the description, and the category picker
 * converts between category values and list positions. The photo widgets keep imagePaths and
 * thumbnailPath aligned by position, and photo, category and send clicks go to separate listener
 * classes that receive the same Event and background colour.
 */
package cz.jalmevel.et_kutils.events

import android.content.res.ColorStateList
import android.graphics.Color
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.widgets.DateFromToWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.IImagePickerDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget

class EventWidgetFactory {

    /**
     * The first state matches views that are not enabled (a negated attribute) and the second
     * matches enabled ones, both mapped to black, so the text colour stays the same when a field
     * is disabled; every editable field here shares this one instance.
     */
    val colorStateListForEditable = ColorStateList(
        arrayOf(
            intArrayOf(-android.R.attr.state_enabled),
            intArrayOf(android.R.attr.state_enabled)
        ),
        intArrayOf(
            Color.BLACK,
            Color.BLACK
        )
    )
    /**
     * Single-line title field: each edit is written to event.title before checkSendEnabled runs,
     * so the hook always sees the current text; the valid flag passed to the delegate is ignored.
     */
    fun getEventTitleWidget(event: Event, checkSendEnabled: (() -> Unit?)? = null, backroundColorRes: Int = R.color.transparent): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return EditTextWidget().apply {
            hint = "Název akce"
            editable = true
            textValue = event.title
            paddingBottomPx = 0.dp
            colorStateList = colorStateListForEditable
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(title: String, valid: Boolean) {
                    event.title = title
                    checkSendEnabled?.invoke()
                }
            }
            validator = validator
            inputTypeEditText = InputType.TYPE_CLASS_TEXT
            // IME_ACTION_NEXT makes the keyboard action move focus onward instead of closing the
            // keyboard.
            imeOptionsEditText = EditorInfo.IME_ACTION_NEXT
            bgColorRes = backroundColorRes
        }
    }

    /**
     * Vytvoření vstupního pole pro text popisu vadu
     */
    fun getDefectDescriptionWidget(event: Event, checkSendEnabled: (() -> Unit?)? = null, backroundColorRes: Int = R.color.transparent): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // Multi-line description field that mirrors every edit into event.desc and then calls
        // checkSendEnabled.
        return EditTextWidget().apply {
            hint = "Popis akce"
            textValue = event.desc
            colorStateList = colorStateListForEditable
            editable = true
            paddingBottomPx = 0.dp
            textChangedDelegate = object : IEditTextDelegate {
                override fun afterTextChanged(text: String, valid: Boolean) {
                    event.desc = text
                    checkSendEnabled?.invoke()
                }
            }
            validator = validator
            // These input type constants are separate bit flags, so adding them gives the same
            // value as OR-ing them: a text field that accepts line breaks.
            inputTypeEditText = InputType.TYPE_CLASS_TEXT + InputType.TYPE_TEXT_FLAG_MULTI_LINE
            // IME_ACTION_NONE gives the keyboard no action key, so Enter can insert a newline in
            // the multi-line text.
            imeOptionsEditText = EditorInfo.IME_ACTION_NONE
            bgColorRes = backroundColorRes
        }
    }

    /**
     * Vytvoření widgetu pro výběr kategorie akce
     */
    fun getCategoryWidget(event: Event, categories: Map<String,String>, backroundColorRes: Int = R.color.transparent): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // The picker's texts are the whole categories map; CategorySelectListener gets the same
        // map and Event to handle the selection.
        return TextPickerWidget().apply {
            title = "Typ akce"
            texts = categories
            paddingLeftPx = 24.dp
            paddingRightPx = 24.dp
            paddingBottomPx = 0.dp
            onSelected = CategorySelectListener(categories, event, backroundColorRes)
            // The preselection is skipped when the event has no category, so the picker keeps its
            // default.
            if (event.category != null) {
                // vybraná položka je index kategorie v hodnotách mapy
                var number: Any = ""
                // Finds the position of the category among the map's values in iteration order,
                // for example values ["Sport", "Kultura"] with category "Kultura" gives "1"; if
                // values repeat, the last match wins, and with no match the selection stays an
                // empty string.
                categories.values.forEachIndexed { index, s ->
                    if (event.category == s)
                        number = index.toString()
                }

                selectedItem = number
            }
            bgColorRes = backroundColorRes
        }
    }

    /**
     * Vytvoření widgetů pro výběr fotografií
     */
    fun getPickerWidgets(event: Event, photoSelector: (requestCode: Int)->Unit, photoChanged: (() -> Unit?)? = null, backroundColorRes: Int = R.color.transparent): ArrayList<ImagePickWidget> {
        // The result has one widget per existing image path plus one trailing add widget, so its
        // size is imagePaths.size + 1, or 1 when imagePaths is null.
        val imageWidgets = arrayListOf<ImagePickWidget>()

        event.imagePaths?.forEachIndexed { index, path ->
            imageWidgets.add(
                ImagePickWidget().apply {
                    // index is captured when the widget is created and later addresses the same
                    // position in both imagePaths and thumbnailPath; the listener receives
                    // imageWidgets, the list being built here, not a copy.
                    btnOnClick = IndexedPhotoClickListener(index, path, imageWidgets, photoSelector, event, photoChanged, backroundColorRes)
                    paddingBottomPx = 0.dp
                    delegate = object : IImagePickerDelegate {
                        // A null path drops the entry at this widget's position from imagePaths
                        // and thumbnailPath; a photo without a thumbnail keeps an empty one, so both
                        // lists keep the same positions.
                        override fun photoChanged(path: String?, thumbnailPath: String?) {
                            if (path != null) {
                                if(event.imagePaths?.set(index, path) == null)
                                    event.imagePaths!!.removeAt(index)
                            } else {
                                event.imagePaths!!.removeAt(index)
                            }

                            if (path != null) {
                                if(event.thumbnailPath?.set(index, thumbnailPath ?: "") == null)
                                    event.thumbnailPath!!.removeAt(index)
                            } else {
                                event.thumbnailPath!!.removeAt(index)
                            }
                            photoChanged?.invoke()
                        }
                    }
                    showDelete = true
                    imagePath = path
                    bgColorRes = backroundColorRes
                })
        }

        // This widget is always added last and has no delete button. It appends the chosen photo
        // to the end of both lists, with an empty thumbnail when it has none. If a list is null,
        // nothing is stored, but photoChanged still fires.
        imageWidgets.add(
            ImagePickWidget().apply {
                // The add widget's listener gets no index because a picked photo is appended
                // rather than replacing a position.
                btnOnClick = PhotoClickListener(photoSelector, imageWidgets, event, photoChanged, backroundColorRes)
                paddingBottomPx = 0.dp
                showDelete = false
                delegate = object : IImagePickerDelegate {
                    override fun photoChanged(path: String?, thumbnailPath: String?) {
                        if (path != null) {
                            event.imagePaths?.add(path)
                            event.thumbnailPath?.add(thumbnailPath ?: "")
                        }
                        photoChanged?.invoke()
                    }
                }
                bgColorRes = backroundColorRes
            })
        return imageWidgets
    }

    /**
     * Vytvoření widgetu oddělovač
     */
    fun getSpaceWidget(backroundColorRes: Int = R.color.transparent): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // A 1 dp horizontal divider in grayDelimiter, inset by 16 dp on both sides, that reads
        // nothing from the Event.
        return SpaceWidget().apply {
            heightPx = 1.dp
            marginLeftPx = 16.dp
            marginRightPx = 16.dp
            color = R.color.grayDelimiter
            bgColorRes = backroundColorRes
        }
    }

    /**
     * Returns an unconfigured DateFromToWidget that is not bound to any Event field, unlike the
     * other getters.
     */
    fun getDateFromToWidget(): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        return DateFromToWidget()
    }

    /**
     * Vytvoření widgetu pro výběr místa akce
     */
    fun getWhereWidget(event: Event, showLocationPicker: (() -> Unit?)? = null, showLocation: Boolean = false, backroundColorRes: Int = R.color.transparent): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // Location field: a null or blank address is passed as null instead of as whitespace, and
        // no text-change delegate is set, so event.address is not written from this field; a click
        // only calls showLocationPicker.
        return EditTextWidget().apply {
            hint = "Kde"
            textValue = if (event.address.isNullOrBlank()) null else event.address
            paddingBottomPx = 0.dp
            editable = true
            colorStateList = colorStateListForEditable
            clickable = true
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    showLocationPicker?.invoke()
                }
            })
            bgColorRes = backroundColorRes
        }
    }

    /**
     * Vytvoření widgetu pro tlačítko Odeslat
     */
    fun getSendButton(send: () -> Unit, backroundColorRes: Int = R.color.transparent): MyDynamicWidget<MyDynamicWidget.DynamicViewHolder> {
        // Full-width 50 dp button with a 30 dp corner radius and 24 dp of bottom padding;
        // fillColor is null when appContext is null, because the color lookup uses a safe call.
        return RoundedButtonWidget().apply {
            fillColor = appContext?.getETColor(R.color.colorPrimary)
            textColorRes = R.color.white
            heightPx = 50.dp
            widthPx = ViewGroup.LayoutParams.MATCH_PARENT
            roundRadiusPx = 30f.dp
            paddingBottomPx = 24.dp
            // The send callback is wrapped in SendClickListener together with the background
            // colour instead of being called directly.
            setOnClickListener(SendClickListener(send, backroundColorRes))
            text = "Odeslat"
            bgColorRes = backroundColorRes
        }
    }

}
