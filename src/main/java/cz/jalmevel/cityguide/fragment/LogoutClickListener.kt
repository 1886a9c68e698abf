package cz.jalmevel.cityguide.fragment

import android.view.View

/** "Odhlásit se": signs out and shows the guest profile. */
internal class LogoutClickListener(private val observer: ProfileDataObserver<*>) : View.OnClickListener {
    override fun onClick(v: View) {
        observer.verified.auth.signOut()
        observer.onChanged(emptyList())
    }
}
