/*
 * Builds a two-field sign-in form inside an AlertDialog and signs in through FirebaseAuth with the
 * typed e-mail and password. The click listener opens this dialog and, after a successful sign-in,
 * calls the observer's onChanged with an empty list so the profile is drawn again. A failed
 * sign-in only shows a short toast, with the exception's message or a fixed fallback text.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.et_kutils.getDp

/** "Přihlásit se" of the profile: signs in, then shows the profile of the signed-in user. */
internal class ProfileLoginClickListener(private val observer: ProfileShowDataObserver) : View.OnClickListener {
    override fun onClick(v: View) {
        // The empty list is only a trigger for redrawing; onChanged is called here directly, not
        // through any LiveData.
        showSignInDialog(v.context) { observer.onChanged(emptyList()) }
    }
}

/** Asks for the e-mail and password and signs in; [onSignedIn] runs after a successful sign-in. */
internal fun showSignInDialog(context: Context, onSignedIn: () -> Unit) {
    val email = EditText(context).apply {
        hint = "E-mail"
        // The e-mail variation of the text class gives the field an address-style keyboard.
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
    }
    val password = EditText(context).apply {
        hint = "Heslo"
        // The password variation masks the typed characters.
        inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
    }
    val form = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        // Left and right get 24, top gets 8 and bottom 0, each converted by getDp.
        setPadding(getDp(24), getDp(8), getDp(24), 0)
        addView(email)
        addView(password)
    }
    // Both fields are read only when the positive button is tapped, and no check is made here, so
    // empty or malformed input goes to Firebase as it is.
    AlertDialog.Builder(context)
        .setTitle("Přihlášení")
        .setView(form)
        .setPositiveButton("Přihlásit se") { _, _ ->
            FirebaseAuth.getInstance()
                .signInWithEmailAndPassword(email.text.toString(), password.text.toString())
                .addOnCompleteListener { task ->
                    if (task.isSuccessful) onSignedIn()
                    else Toast.makeText(context, task.exception?.message ?: "Přihlášení se nezdařilo", Toast.LENGTH_SHORT).show()
                }
        }
        .setNegativeButton("Zrušit", null)
        .show()
}
