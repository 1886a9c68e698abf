/*
 * A dialog listing dynamic widgets plus two action buttons. The title and message live in the
 * arguments and survive re-creation. The delegate and both widget lists are plain fields, so a
 * re-created fragment has a null delegate and empty lists. loadData rebuilds the whole list each
 * time it runs.
 */
package cz.jalmevel.et_kutils.fragments

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.getDp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget

/**
 * Developer info: the given widgets, a button that sends [message] (share sheet) and the developer
 * mode switch, then the after-buttons widgets.
 */
class DevDialogFragment : MyBaseDynamicWidgetDialogFragment() {

    val message: String get() = arguments?.getString(MESSAGE) ?: ""
    var delegate: IDevModeDelegate? = null
    var widgets: List<MyDynamicWidget<*>> = emptyList()
    var afterButtonsWidgets: List<MyDynamicWidget<*>> = emptyList()

    companion object {
        private const val TITLE = "title"
        private const val MESSAGE = "message"

        fun newInstance(
            title: String,
            message: String,
            delegate: IDevModeDelegate,
            widgets: List<MyDynamicWidget<*>>,
            afterButtonsWidgets: List<MyDynamicWidget<*>>
        ): DevDialogFragment = DevDialogFragment().apply {
            arguments = Bundle().apply {
                putString(TITLE, title)
                putString(MESSAGE, message)
            }
            this.delegate = delegate
            this.widgets = widgets
            this.afterButtonsWidgets = afterButtonsWidgets
        }
    }

    /**
     * The setter creates the arguments bundle when there is none, so a set title persists the same
     * way as the message.
     */
    override var title: String
        get() = arguments?.getString(TITLE) ?: ""
        set(value) {
            (arguments ?: Bundle().also { arguments = it }).putString(TITLE, value)
        }

    /**
     * The close button has no listener; it only dismisses the dialog.
     */
    override fun initDialog(layout: View): Dialog =
        AlertDialog.Builder(requireActivity())
            .setTitle(title)
            .setView(layout)
            .setPositiveButton("Zavřít", null)
            .create()

    override fun loadData() {
        super.loadData()
        // The order is: the given widgets, the send button, the mode toggle, then the
        // after-buttons widgets.
        adapter?.updateData(MyDynamicWidgetListModel().apply {
            widgets.forEach { add(it) }
            add(button("Odeslat informace") {
                // The chooser reuses the dialog title, and it shares an empty text when the
                // message argument is missing.
                startActivity(Intent.createChooser(Intent(Intent.ACTION_SEND).apply {
                    type = "text/plain"
                    putExtra(Intent.EXTRA_TEXT, message)
                }, title))
            })
            // The label is read while the list is built, so the loadData call after toggling is
            // what updates it.
            add(button(if (DevPrefs.devMode) "Vypnout vývojářský režim" else "Zapnout vývojářský režim") {
                // The new value is saved to preferences before the delegate is told, and the
                // delegate gets the stored value.
                DevPrefs.devMode = !DevPrefs.devMode
                delegate?.devModeChanged(DevPrefs.devMode)
                loadData()
            })
            afterButtonsWidgets.forEach { add(it) }
        })
    }

    /**
     * The fill is a colour value resolved now, while the text colour stays a resource. The radius
     * of 23dp is half the 46dp height, which gives a pill shape: at density 2, that is 92 px high
     * with a 46 px radius.
     */
    private fun button(text: String, onClick: () -> Unit) = RoundedButtonWidget().apply {
        this.text = text
        fillColor = requireContext().getETColor(R.color.colorPrimary)
        textColorRes = R.color.white
        widthPx = ViewGroup.LayoutParams.MATCH_PARENT
        heightPx = getDp(46)
        roundRadiusPx = getDp(23f)
        setOnClickListener { onClick() }
    }
}
