/*
 * A small replacement for the dialog helpers of the Anko library (org.jetbrains.anko), which is
 * not served here. It is not Anko itself: only the calls this project makes, built on the
 * platform AlertDialog.
 */
package org.jetbrains.anko

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface

/**
 * Collects the buttons of an alert dialog. Nothing is shown until [show].
 */
interface AlertBuilder<out D : DialogInterface> {
    /** Adds the positive button with the platform "OK" label. */
    fun okButton(handler: (DialogInterface) -> Unit)

    fun neutralPressed(buttonText: String, onClicked: (DialogInterface) -> Unit)

    fun show(): D
}

private class PlatformAlertBuilder(context: Context, message: CharSequence, title: CharSequence?) :
    AlertBuilder<AlertDialog> {
    private val builder = AlertDialog.Builder(context).setMessage(message).setTitle(title)

    override fun okButton(handler: (DialogInterface) -> Unit) {
        builder.setPositiveButton(android.R.string.ok) { dialog, _ -> handler(dialog) }
    }

    override fun neutralPressed(buttonText: String, onClicked: (DialogInterface) -> Unit) {
        builder.setNeutralButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    override fun show(): AlertDialog = builder.show()
}

/**
 * An alert with [message] and optional [title]; [init] adds the buttons. Call show() on the result.
 */
fun Context.alert(
    message: CharSequence,
    title: CharSequence? = null,
    init: (AlertBuilder<DialogInterface>.() -> Unit)? = null
): AlertBuilder<DialogInterface> = PlatformAlertBuilder(this, message, title).apply { init?.invoke(this) }

/**
 * Shows a list dialog with [items] at once; [onClick] gets the dialog and the index of the tapped
 * item (the dialog then closes).
 */
fun Context.selector(
    title: CharSequence? = null,
    items: List<CharSequence>,
    onClick: (DialogInterface, Int) -> Unit
) {
    AlertDialog.Builder(this)
        .setTitle(title)
        .setItems(items.toTypedArray()) { dialog, which -> onClick(dialog, which) }
        .show()
}
