/*
 * The app's single activity. The layout's toolbar serves as the action bar, and the bottom
 * navigation switches tabs through the NavigationController, which fills the container. On a fresh
 * start it opens the dashboard, handles a deeplink extra and may offer the rate prompt. A new
 * intent also handles the deeplink. Fragments call showToolbar, hideToolbar and
 * handleBottomNavigation to adjust the chrome. Back pops the fragment back stack before letting
 * the activity close, and a stack emptied by any means shows the bottom tabs again.
 */
package cz.jalmevel.cityguide

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.Window
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.google.android.material.bottomnavigation.BottomNavigationView
import cz.jalmevel.cityguide.fragment.ProfileFragment
import cz.jalmevel.cityguide.fragment.SearchListFragment
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.et_kutils.RatingUtils
import cz.jalmevel.et_kutils.getETColor

/**
 * The only activity: toolbar, the fragment container driven by [navigator] and the bottom tabs.
 */
class MainActivity : AppCompatActivity() {

    /**
     * Lazy, so it is created on first use in onCreate, after super.onCreate has set up
     * supportFragmentManager.
     */
    val navigator by lazy { NavigationController(supportFragmentManager, R.id.container) }

    private val toolbar by lazy { findViewById<Toolbar>(R.id.toolbar) }
    private val bottomNavigation by lazy { findViewById<BottomNavigationView>(R.id.bottomNavigation) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The toolbar of the layout is the action bar, whatever the theme says.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.activity_main)
        setSupportActionBar(toolbar)

        // onTabSelected returns false for unknown ids, so the bar does not mark them as selected.
        bottomNavigation.setOnItemSelectedListener { item -> onTabSelected(item.itemId) }
        // Tab roots have no back stack entry; back on a tab root shows the tabs again.
        supportFragmentManager.addOnBackStackChangedListener {
            if (supportFragmentManager.backStackEntryCount == 0) handleBottomNavigation(true)
        }

        // Skipped on re-creation: the fragment manager restores the screens itself, and running
        // this again would stack a second dashboard and repeat the deeplink or prompt.
        if (savedInstanceState == null) {
            navigator.navigateToDashboard(this)
            handleDeeplink(intent)
            if (RatingUtils.shouldShowDialog(c.rateAfterDays, c.rateAfterRuns, true)) showRateDialog()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleDeeplink(intent)
    }

    /** The DEEPLINK_ITEM_GUID extra (a notification, a geofence) opens that item's detail. */
    private fun handleDeeplink(intent: Intent?) {
        // -1 stands for "no extra"; any negative guid is ignored.
        val guid = intent?.getLongExtra(DEEPLINK_ITEM_GUID, -1L) ?: -1L
        if (guid < 0) return
        // Removed so a later read of the same intent cannot open the detail again.
        intent?.removeExtra(DEEPLINK_ITEM_GUID)
        navigator.navigateToDetail(itemGuid = guid)
    }

    private fun onTabSelected(itemId: Int): Boolean {
        when (itemId) {
            R.id.tabHome -> {
                // Clears the stack and then re-creates the dashboard only if the fragment left in
                // the container is not tagged "Dashboard", so home never stacks a second
                // dashboard.
                navigator.clearBackstack()
                if (supportFragmentManager.findFragmentById(R.id.container)?.tag != "Dashboard") {
                    navigator.navigateToDashboard(this)
                }
            }
            R.id.tabSearch -> navigator.navigateToTabFragment(SearchListFragment())
            R.id.tabProfile -> navigator.navigateToTabFragment(ProfileFragment())
            R.id.tabSettings -> navigator.navigateToTabFragment(SettingsFragment())
            else -> return false
        }
        // True makes the bar show the chosen tab as selected.
        return true
    }

    private fun showRateDialog() {
        AlertDialog.Builder(this)
            .setTitle(R.string.rate_app_title)
            .setMessage(R.string.rate_app_text)
            .setPositiveButton(R.string.rate_app_ok) { _, _ ->
                RatingUtils.setShowAgain(false)
                // Accepting also turns the prompt off; "later" (the neutral button) only dismisses
                // it, so RatingUtils may show it on a later launch.
                RatingUtils.rateAppOnStore()
            }
            .setNeutralButton(R.string.rate_app_later, null)
            .setNegativeButton(R.string.rate_app_never) { _, _ -> RatingUtils.setShowAgain(false) }
            .show()
    }

    /**
     * The toolbar may have been hidden by hideToolbar, so each call makes it visible again.
     */
    fun showToolbar(color: Int, title: String?, showBack: Boolean) {
        toolbar.visibility = View.VISIBLE
        toolbar.setBackgroundColor(color)
        supportActionBar?.title = title
        supportActionBar?.setDisplayHomeAsUpEnabled(showBack)
    }

    fun showToolbar(title: String?, showBack: Boolean) =
        showToolbar(getETColor(this, R.color.primaryEtColor), title, showBack)

    fun hideToolbar() {
        toolbar.visibility = View.GONE
    }

    fun handleBottomNavigation(show: Boolean) {
        bottomNavigation.visibility = if (show) View.VISIBLE else View.GONE
    }

    override fun onSupportNavigateUp(): Boolean {
        // The toolbar's up arrow acts exactly like the back key.
        onBackPressed()
        return true
    }

    override fun onBackPressed() {
        // popBackStack is asynchronous; the listener registered in onCreate shows the tabs once
        // the count reaches zero. Only with an empty stack does super close the activity.
        if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack()
        else super.onBackPressed()
    }
}
