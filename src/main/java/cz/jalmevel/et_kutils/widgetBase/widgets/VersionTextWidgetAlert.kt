/*
 * Sets up an alert with an OK button and a neutral button labelled with three spaces, each tied to
 * its own handler object.
 */
package cz.jalmevel.et_kutils.widgetBase.widgets

import android.content.DialogInterface
import org.jetbrains.anko.AlertBuilder

internal object VersionTextWidgetAlert : (AlertBuilder<out DialogInterface>) -> Unit {
    override fun invoke(alert: AlertBuilder<out DialogInterface>) {
        alert.apply {
            okButton(VersionTextWidgetOkHandler)
            neutralPressed("   ", VersionTextWidgetNeutralHandler)
        }
    }
}
