package cz.jalmevel.cityguide.fragment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.NavigationController

/**
 * Base of the app's screens: gives them the activity's navigator and lets each screen set up the
 * toolbar and bottom navigation whenever it comes to the front.
 */
abstract class BaseFragment : Fragment() {

    val navigator: NavigationController?
        get() = (activity as? MainActivity)?.navigator

    open fun prepareNavigation(activity: FragmentActivity) {
    }

    override fun onResume() {
        super.onResume()
        activity?.let { prepareNavigation(it) }
    }
}
