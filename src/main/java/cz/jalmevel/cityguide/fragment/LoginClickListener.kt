package cz.jalmevel.cityguide.fragment

import android.view.View

/** "Přihlásit se" of the guest profile. */
internal class LoginClickListener(private val observer: ProfileDataObserver<*>) : View.OnClickListener {
    override fun onClick(v: View) {
        showSignInDialog(v.context) { observer.onChanged(emptyList()) }
    }
}
