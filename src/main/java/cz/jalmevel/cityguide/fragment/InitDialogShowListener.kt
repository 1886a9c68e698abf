package cz.jalmevel.cityguide.fragment

import android.content.DialogInterface
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.google.firebase.auth.FirebaseAuth

import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.notBlank
import cz.jalmevel.et_kutils.observeOnce

/**
 * Wires the rating dialog's buttons once they exist: send posts the stars and the comment, shows
 * progress and, when the server took it, refreshes the page behind and closes the dialog.
 */
class InitDialogShowListener(val fragment: RatingDialogFragment, val dialog: AlertDialog) : DialogInterface.OnShowListener {

    override fun onShow(d: DialogInterface?) {
        fragment.sendButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE)
        fragment.cancelButton = dialog.getButton(AlertDialog.BUTTON_NEGATIVE)
        // Set here rather than in the builder, so a tap does not close the dialog before the answer.
        fragment.sendButton?.setOnClickListener { send() }
    }

    private fun send() {
        val guid = fragment.arguments?.getString(RatingDialogFragment.ET_GUID) ?: return
        val stars = fragment.ratingWidget.rating.toInt()
        if (stars < 1) {
            Toast.makeText(appContext, "Vyberte prosím počet hvězdiček.", Toast.LENGTH_SHORT).show()
            return
        }
        val user = FirebaseAuth.getInstance().currentUser?.let { it.displayName.notBlank() ?: it.email }
        fragment.showProgressBar()
        fragment.observeOnce(CityguideClient.getInstance().sendRating(guid, stars, fragment.ratingWidget.comment.notBlank(), user)) { response ->
            if (response is ApiErrorResponse) {
                Toast.makeText(appContext, "Hodnocení se nepodařilo odeslat.", Toast.LENGTH_SHORT).show()
                fragment.showData()
            } else {
                fragment.iRefreshDelegate?.refresh()
                dialog.dismiss()
            }
        }
    }
}
