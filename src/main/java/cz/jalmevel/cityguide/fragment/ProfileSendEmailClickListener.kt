/*
 * Sends Firebase's verification e-mail to the current user again and reports the result in a short
 * toast.
 */
package cz.jalmevel.cityguide.fragment

import android.view.View
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth

/** "Poslat aktivační email": sends the verification e-mail again. */
internal class ProfileSendEmailClickListener(observer: ProfileShowDataObserver) : View.OnClickListener {
    override fun onClick(v: View) {
        // When no user is signed in, the ?. chain stops the call, and no e-mail or toast follows.
        FirebaseAuth.getInstance().currentUser?.sendEmailVerification()?.addOnCompleteListener {
            val text = if (it.isSuccessful) "Aktivační e-mail byl odeslán" else "Odeslání e-mailu se nezdařilo"
            Toast.makeText(v.context, text, Toast.LENGTH_SHORT).show()
        }
    }
}
