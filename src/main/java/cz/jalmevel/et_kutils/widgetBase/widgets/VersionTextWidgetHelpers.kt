/*
 * Handles taps on the version row. The click listener joins the version name and code, plus the
 * database version and build date when they are known, into one message and shows it in an Anko
 * alert, passing VersionTextWidgetAlert as the alert's builder block. The two handler objects are
 * actions on a DialogInterface: one only dismisses the dialog, and the other flips
 * DevPrefs.devMode, reports the new state in a toast and dismisses.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.DialogInterface
import android.view.View
import android.widget.Toast
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.R
import org.jetbrains.anko.alert

/** The screen that shows a VersionTextWidget. */
interface IVersionTextWidget

/** A tap on the version text shows the version details. */
class VersionTextWidgetClickListener(
    private val itemView: View,
    private val dateStr: String?,
    private val widget: VersionTextWidget,
    private val holder: MyDynamicWidget.DynamicViewHolder
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val context = itemView.context
        // listOfNotNull drops the database and build-date lines when their values are null; the
        // version line always stays, with empty text in place of a null name or code.
        val message = listOfNotNull(
            "${context.getString(R.string.version)}: ${widget.versionName ?: ""} (${widget.versionCode ?: ""})",
            widget.dbVersion?.let { "Databáze: $it" },
            dateStr?.let { "Sestaveno: $it" }
        ).joinToString("\n")
        context.alert(message, context.getString(R.string.version), VersionTextWidgetAlert).show()
    }
}

internal object VersionTextWidgetOkHandler : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) = dialog.dismiss()
}

/** The hidden neutral button switches the developer mode. */
internal object VersionTextWidgetNeutralHandler : (DialogInterface) -> Unit {
    override fun invoke(dialog: DialogInterface) {
        // The flag is flipped before the toast is built, so the toast reports the new state.
        DevPrefs.devMode = !DevPrefs.devMode
        Toast.makeText(
            cz.jalmevel.et_kutils.appContext,
            if (DevPrefs.devMode) "Vývojářský režim zapnut" else "Vývojářský režim vypnut",
            Toast.LENGTH_SHORT
        ).show()
        dialog.dismiss()
    }
}
