package cz.jalmevel.cityguide.fragment

import android.content.Context
import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.cityguide.DB

/** The profile: sign in, e-mail verification, then the name and the street of the user. */
class ProfileFragment : TabFragment("Profil") {

    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    override fun showData() {
        val prefs = activity?.getPreferences(Context.MODE_PRIVATE)
        DB.sectionDao().loadTopLevel().observe(viewLifecycleOwner, ProfileShowDataObserver(this, prefs))
    }
}
