package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.cityguide.DB

/** The profile of a signed-in user (name, e-mail, sign-out) or the sign-in offer of a guest. */
class ProfileFragmentEmailNotVerified : BaseDynamicWidgetFragmentV2() {

    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = "Profil"
    }

    override fun showData() {
        DB.sectionDao().loadTopLevel().observe(viewLifecycleOwner, ProfileDataObserver<Any>(this))
    }
}
