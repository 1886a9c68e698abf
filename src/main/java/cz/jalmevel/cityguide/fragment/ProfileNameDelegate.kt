package cz.jalmevel.cityguide.fragment

import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.UserProfileChangeRequest
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate

/** Keeps the typed name as the display name of the signed-in user. */
internal class ProfileNameDelegate(observer: ProfileShowDataObserver) : IEditTextDelegate {
    override fun afterTextChanged(text: String, valid: Boolean) {
        FirebaseAuth.getInstance().currentUser?.updateProfile(
            UserProfileChangeRequest.Builder().setDisplayName(text).build()
        )
    }
}
