/*
 * Turns c.tutorialPages into TutorialImageWidget pages shown in a ViewPager, with a TabLayout of
 * page numbers. A single button moves to the next page, or on the last page navigates to the
 * dashboard. The button's label follows the current page through a page-change listener.
 * TutorialPagerAdapter binds each widget into a view and uses that view as the page key.
 */
package cz.jalmevel.cityguide.fragment.tutorial

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.fragment.BaseFragment
import cz.jalmevel.cityguide.view.ContainerViewPager
import cz.jalmevel.cityguide.widget.TutorialImageWidget

/** The tutorial: one tab per configured page; the button pages on and ends on the dashboard. */
class TutorialTabFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_tutorial, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pages = c.tutorialPages.map { (text, iconUrl) ->
            TutorialImageWidget().apply {
                this.text = text
                icon = Icon(iconUrl)
            }
        }
        val pager = view.findViewById<ContainerViewPager>(R.id.tutorialPager)
        val button = view.findViewById<Button>(R.id.tutorialButton)
        pager.adapter = TutorialPagerAdapter(pages)
        view.findViewById<TabLayout>(R.id.tutorialTabs).setupWithViewPager(pager)

        // With zero pages, 0 >= -1 holds, so the button reads done and the first tap goes to the
        // dashboard.
        val isLast = { pager.currentItem >= pages.size - 1 }
        val updateButton = { button.setText(if (isLast()) R.string.tutorial_done else R.string.tutorial_next) }
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) = updateButton()
        })
        // Called once directly because onPageSelected does not fire for the page shown first.
        updateButton()
        button.setOnClickListener {
            if (isLast()) navigator?.navigateToDashboard(requireContext())
            else pager.currentItem = pager.currentItem + 1
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(title = getString(R.string.tutorial_title), showBack = false)
    }
}

/** A page per tutorial widget, titled by its number. */
class TutorialPagerAdapter(private val pages: List<TutorialImageWidget>) : PagerAdapter() {

    override fun getCount(): Int = pages.size

    /**
     * instantiateItem returns the page view itself as the key, so an identity comparison matches
     * them.
     */
    override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        val widget = pages[position]
        // A new holder is made on each instantiation, so a page destroyed and recreated binds its
        // widget again.
        val holder = widget.getViewHolder(container)
        widget.bindView(holder)
        container.addView(holder.itemView)
        return holder.itemView
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        // Only the view is removed; the widget stays in pages for the next instantiation.
        container.removeView(obj as View)
    }

    /**
     * Titles are one-based, e.g. position 0 shows "1".
     */
    override fun getPageTitle(position: Int): CharSequence = (position + 1).toString()
}
