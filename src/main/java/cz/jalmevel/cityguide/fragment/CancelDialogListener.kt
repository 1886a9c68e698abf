/*
 * A single shared button listener that only dismisses its dialog.
 */
package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface

object CancelDialogListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
