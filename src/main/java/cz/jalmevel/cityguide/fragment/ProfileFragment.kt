package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.google.firebase.auth.FirebaseAuth
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.MainActivity

/** The profile: sign in, e-mail verification, then the name and the street of the user. */
class ProfileFragment : BaseDynamicWidgetFragmentV2() {

    val auth: FirebaseAuth = FirebaseAuth.getInstance()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = "Profil"
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionTitle, parentFragmentManager.backStackEntryCount > 0)
    }

    override fun showData() {
        val prefs = activity?.getPreferences(Context.MODE_PRIVATE)
        DB.sectionDao().loadTopLevel().observe(viewLifecycleOwner, ProfileShowDataObserver(this, prefs))
    }
}
