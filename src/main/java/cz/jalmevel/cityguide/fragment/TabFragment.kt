package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity

/** A screen of the bottom navigation titled [title]; the toolbar shows back only over other screens. */
abstract class TabFragment(private val title: String) : BaseDynamicWidgetFragmentV2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = title
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionTitle, parentFragmentManager.backStackEntryCount > 0)
    }
}
