package cz.jalmevel.cityguide.fragment

import android.view.View
import android.widget.Toast
import com.google.firebase.auth.FirebaseAuth

/** "Ověřit": fetches the account again and shows the profile once the e-mail is verified. */
internal class ProfileVerifyClickListener(private val observer: ProfileShowDataObserver) : View.OnClickListener {
    override fun onClick(v: View) {
        val user = FirebaseAuth.getInstance().currentUser ?: return
        user.reload().addOnCompleteListener {
            if (user.isEmailVerified) observer.onChanged(emptyList())
            else Toast.makeText(v.context, "E-mail zatím nebyl ověřen", Toast.LENGTH_SHORT).show()
        }
    }
}
