/*
 * Moves the app between screens that share one container view by replacing fragments through the
 * inherited fragment manager, and it also shows several dialogs. A URL string is wrapped into a
 * SectionBrief and parsed by SchemeHandler. The parsed scheme then leads to a leave-app dialog, to
 * special handling, or to an in-app section fragment. If parsing throws, the raw URL is opened in
 * a Chrome custom tab instead. Most single-screen methods first compare the class of the fragment
 * now in the container with the target class, so the same screen is not pushed twice in a row.
 * Dashboard, tab and tutorial navigation reset the stack rather than adding to it, and each dialog
 * method returns early when a fragment with its tag already exists.
 */
package cz.jalmevel.cityguide

import android.content.Context
import android.os.Build
import android.os.Bundle

import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

import com.onesignal.OSPermissionSubscriptionState
import com.onesignal.OneSignal

import cz.jalmevel.cityguide.fragment.BaseFragment
import cz.jalmevel.cityguide.fragment.BookingFragment
import cz.jalmevel.cityguide.fragment.DebugIconFragment
import cz.jalmevel.cityguide.fragment.DefectsFragment
import cz.jalmevel.cityguide.fragment.DetailFragment
import cz.jalmevel.cityguide.fragment.ErrorFragment
import cz.jalmevel.cityguide.fragment.IRefreshDelegate
import cz.jalmevel.cityguide.fragment.ISettingsLocalizedNotifDialogFragment
import cz.jalmevel.cityguide.fragment.LeaveAppDialogFragment
import cz.jalmevel.cityguide.fragment.ListFragmentSimpleMHD
import cz.jalmevel.cityguide.fragment.MapBoxMapFragment
import cz.jalmevel.cityguide.fragment.ProfileFragmentEmailNotVerified
import cz.jalmevel.cityguide.fragment.RatingDialogFragment
import cz.jalmevel.cityguide.fragment.SectionMapFragment
import cz.jalmevel.cityguide.fragment.SectionMapFragmentOld
import cz.jalmevel.cityguide.fragment.SettingsFragment
import cz.jalmevel.cityguide.fragment.SettingsLocalizedNotifDialogFragment
import cz.jalmevel.cityguide.fragment.SurveyDetailFragment
import cz.jalmevel.cityguide.fragment.VideoFragment
import cz.jalmevel.cityguide.fragment.tutorial.TutorialTabFragment
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.Platform
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.etColor
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.defects.Defect
import cz.jalmevel.et_kutils.fragments.DevDialogFragment
import cz.jalmevel.et_kutils.fragments.IDevModeDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyNoIdDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

import java.util.ArrayList

open class NavigationController(fragmentManager: FragmentManager, @IdRes containerId: Int) : FragmentNavigator(containerId, fragmentManager) {

    /**
     * Wraps a bare URL into a minimal SectionBrief so that it goes through the same parsing and
     * routing as a full section.
     */
    fun navigate(url: String) {
        val swc = SectionBrief().apply {
            this.url = url
        }
        navigate(swc)
    }

    /**
     * The checks run in a fixed order: a parse failure falls back to the raw URL, then the leave
     * dialog takes priority over special schemes, and special schemes take priority over replacing
     * the fragment.
     */
    open fun navigate(swc: SectionBrief?, withLeaveDialog: Boolean = c.useLeaveAppDialog) {

        // If parseUrl throws, the URL is handled as a web link. It goes behind the leave dialog
        // when withLeaveDialog is true, and is otherwise launched in a custom tab tinted with
        // primaryEtColor; a null url does nothing.
        val scheme = try {
            SchemeHandler.parseUrl(swc?.url)
        } catch (e: Exception) {

            /* Fallback, keď sa nepodarilo parsovať. Pokus o spustenie web url */
            swc?.url?.let { url ->
                if (withLeaveDialog) navigateWithLeaveAppDialog(swc)
                else ChromeTabUtils.launch(url, getETColor(appContext, R.color.primaryEtColor))
            }
            // This return is required because scheme has no value after the catch block.
            return
        }

        // The leave dialog appears only when the caller allows it and the parsed scheme also asks
        // for it.
        if (withLeaveDialog && SchemeHandler.shouldShowLeaveDialog(scheme))
            navigateWithLeaveAppDialog(swc)
        else if (SchemeHandler.handleSpecials(scheme, this)) {
            //nothing
        } else {
            // fm stays non-null unless the container holds an instance of exactly Fragment. An
            // empty container gives a null cur, which is not equal to Fragment's class, so
            // navigation still happens.
            var fm: FragmentManager? = fragmentManager
            var cur = fm.findFragmentById(containerId)
            if (cur?.javaClass != Fragment::class.java) fm = fm
            else fm = null

            // A null result from getSectionFragment exits navigate entirely, and the transaction
            // that was begun is never committed.
            fm?.beginTransaction()?.let { ft ->

                val f = SchemeHandler.getSectionFragment(swc, scheme) ?: return@navigate
                ft.replace(containerId, f)
                ft.addToBackStack(null)
                ft.commit()

            }
        }
    }

    /**
     * The dashboard class comes from the dashboard_default_class resource, and ErrorFragment is
     * used when getFragmentX returns null. Only the non-null dashboard gets the new Bundle that
     * hides the toolbar back button, and that Bundle replaces any arguments it already had.
     */
    fun navigateToDashboard(context: Context = appContext) {
        val dashFrag =
            getFragmentX(context, R.string.dashboard_default_class).also {
                it?.arguments = Bundle().apply {
                    putBoolean(TOOLBAR_DONT_SHOW_BACK, true) // hide back in dashboard
                }
            } ?: ErrorFragment.newInstance()

        // The "Dashboard" tag is what isDashboardAdded looks for. The commit runs immediately,
        // allows state loss and adds no back-stack entry, so back cannot return past the
        // dashboard.
        fragmentManager.beginTransaction().apply {
            replace(containerId, dashFrag, "Dashboard")
            commitNowAllowingStateLoss()
        }
    }

    /**
     * The stack is cleared before the replace, so the tab becomes the root screen with no back
     * entry. If the same class is already showing, the passed fragment is dropped unused.
     */
    fun navigateToTabFragment(fragment: Fragment) {
        val fm = fragmentManager
        val cur = fm.findFragmentById(containerId)
        if (cur?.javaClass != fragment.javaClass) {
            clearStack(fm)

            fm.beginTransaction().apply {
                replace(containerId, fragment)
                commit()
            }
        }
    }

    /**
     * The tutorial is skipped if it is already showing; otherwise the stack is cleared and the
     * manager returned by clearStack is used. newInstance creates the fragment by reflection, so
     * TutorialTabFragment needs a public no-argument constructor.
     */
    fun navigateToTutorial() {
        var fm: FragmentManager? = fragmentManager
        var cur = fm.findFragmentById(containerId)
        fm = if (cur?.javaClass != TutorialTabFragment::class.java) fm else null
        fm = clearStack(fm ?: return)
        fm?.beginTransaction()?.apply {
            replace(containerId, TutorialTabFragment::class.java.newInstance())
            commit()
        }
    }


    /**
     * Pushes the defects list with a back-stack entry, so back returns to the previous screen.
     */
    fun navigateToDefects2() {
        var fm: FragmentManager? = fragmentManager
        var cur = fm.findFragmentById(containerId)
        fm = if (cur?.javaClass != DefectsFragment::class.java) fm
        else null

        fm?.beginTransaction()?.apply {
            replace(containerId, DefectsFragment())
            addToBackStack(null)
            commit()
        }
    }

    /**
     * The guard compares only the class, so while any DefectsFragment is showing, opening a
     * specific defect does nothing.
     */
    fun navigateToDefect2(defect: Defect) {
        var fm: FragmentManager? = fragmentManager
        var cur = fm.findFragmentById(containerId)
        fm = if (cur?.javaClass != DefectsFragment::class.java) fm
        else null

        fm?.beginTransaction()?.apply {
            replace(containerId, DefectsFragment.newInstance(defect))
            addToBackStack(null)
            commit()
        }
    }


    /**
     * Uses the same guard-and-push pattern as the defects list: settings opens only when it is not
     * already the current screen.
     */
    fun navigateToSettings() {
        var fm: FragmentManager? = fragmentManager
        var cur = fm.findFragmentById(containerId)
        fm = if (cur?.javaClass != SettingsFragment::class.java) fm
        else null

        fm?.beginTransaction()?.apply {
            replace(containerId, SettingsFragment())
            addToBackStack(null)
            commit()
        }
    }

    fun navigateToVideo() {
        var fm: FragmentManager? = fragmentManager
        var cur = fm.findFragmentById(containerId)
        fm = if (cur?.javaClass != VideoFragment::class.java) fm
        else null

        fm?.beginTransaction()?.apply {
            replace(containerId, VideoFragment())
            addToBackStack(null)
            commit()
        }
    }

    fun navigateToProfileNotVerified() {
        var fm: FragmentManager? = fragmentManager
        var cur = fm.findFragmentById(containerId)
        fm = if (cur?.javaClass != ProfileFragmentEmailNotVerified::class.java) fm
        else null

        fm?.beginTransaction()?.apply {
            replace(containerId, ProfileFragmentEmailNotVerified())
            addToBackStack(null)
            commit()
        }
    }

    /**
     * Follows the same pattern; the debug icon screen is pushed once and popped with back.
     */
    fun navigateToDebugIcon() {
        var fm: FragmentManager? = fragmentManager
        var cur = fm.findFragmentById(containerId)
        fm = if (cur?.javaClass != DebugIconFragment::class.java) fm
        else null

        fm?.beginTransaction()?.apply {
            replace(containerId, DebugIconFragment())
            addToBackStack(null)
            commit()
        }
    }



    /**
     * The guard compares only the class, so the departures for a different item will not open
     * while a ListFragmentSimpleMHD is showing.
     */
    fun navigateToDeparts(item: ItemFull) {
        var fm: FragmentManager? = fragmentManager
        var cur = fm.findFragmentById(containerId)
        fm = if (cur?.javaClass != ListFragmentSimpleMHD::class.java) fm else null

        fm?.beginTransaction()?.apply {
            replace(containerId, ListFragmentSimpleMHD.newInstance(item))
            addToBackStack(null)
            commit()
        }
    }

    fun navigateToBookings(item: ItemFull) {
        var fm: FragmentManager? = fragmentManager
        var cur = fm.findFragmentById(containerId)
        fm = if (cur?.javaClass != BookingFragment::class.java) fm else null

        fm?.beginTransaction()?.apply {
            replace(containerId, BookingFragment.newInstance(item))
            addToBackStack(null)
            commit()
        }
    }

    /**
     * c.useOldMapComponent chooses between the old and new map fragment, both typed as
     * MapBoxMapFragment and given the same arguments. There is no same-class guard, so repeated
     * calls stack several map screens.
     */
    fun navigateToSectionMapFragment(items: ArrayList<ItemFull>? = null,
                                     itemGuids : ArrayList<Long>? = null,
                                     sectionTitle: String,
                                     sectionColor: Int? = null,
                                     path: String? = null) {
        val mFragment: MapBoxMapFragment = if (c.useOldMapComponent) {
            SectionMapFragmentOld.newInstance(
                items = items,
                itemGuids = itemGuids,
                sectionTitle = sectionTitle,
                sectionColor = sectionColor,
                path = path
            )
        } else {
            SectionMapFragment.newInstance(
                items = items,
                itemGuids = itemGuids,
                sectionTitle = sectionTitle,
                sectionColor = sectionColor,
                path = path
            )
        }

        // This method targets R.id.container rather than containerId. commitAllowingStateLoss
        // avoids an exception after the state has been saved, but the transaction can be lost if
        // the activity is restored.
        fragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(R.id.container, mFragment, "SectionMapFragment")
            .commitAllowingStateLoss()
    }

    /**
     * The survey detail is always tinted with primaryEtColor, whatever section it was opened from.
     */
    fun navigateToSurveyDetailPribram(guid: Long) {
        fragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(
                R.id.container, SurveyDetailFragment.newInstance(
                    guid = guid,
                    sectionColor = getETColor(appContext, R.color.primaryEtColor)
                ), "SurveyDetailFragment"
            )
            .commitAllowingStateLoss()
    }

    /**
     * A null sectionColor falls back to defaultSectionColor, resolved through etColor. The method
     * is open so subclasses can route details differently.
     */
    open fun navigateToDetail(item: ItemFull? = null,
                              itemGuid: Long? = null,
                              sectionColor: Int? = null,
                              sharable: Boolean? = null) {
        fragmentManager.beginTransaction()
            .addToBackStack(null)
            .replace(
                R.id.container, DetailFragment.newInstance(item, itemGuid, sectionColor
                    ?: etColor(this, R.color.defaultSectionColor), sharable), "DetailFragment")
            .commitAllowingStateLoss()
    }


    /**
     * Returns null when the container is empty or holds a fragment that is not a BaseFragment.
     */
    fun getLastFragment(): BaseFragment? {
        val f = this.fragmentManager.findFragmentById(R.id.container)
        return (f as? BaseFragment)
    }



    /** Dialog na potvrdenie ukončenia aplikácie */
    fun navigateWithLeaveAppDialog(section: SectionBrief?) {
        // The tag lookup stops repeated taps from stacking several leave dialogs.
        val ff = fragmentManager
        if (ff.findFragmentByTag("leave_dialog") == null) {
            LeaveAppDialogFragment.newInstance(section).show(ff.beginTransaction(), "leave_dialog")
        }
    }


    /**
     * The transaction is begun before the tag check; when a rating dialog already exists, it is
     * left uncommitted.
     */
    fun navigateToRatingDialogFragment(etguid: String, iRefreshDelegate: IRefreshDelegate) {
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag("right_dialog")
        if (prev != null) {
            return
        }
        val newFragment = RatingDialogFragment.newInstance(etguid, iRefreshDelegate)
        newFragment.show(ft, "right_dialog")
    }

    fun navigateSettingsLocalizedNotifDialogFragment(delegate: ISettingsLocalizedNotifDialogFragment) {
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag("notif_dialog")
        if (prev != null) {
            return
        }
        val newFragment = SettingsLocalizedNotifDialogFragment.newInstance()
        newFragment.delegate = delegate
        newFragment.show(ft, "notif_dialog")
    }

    fun navigateToDevDialogFragment(
        iDevModeDelegate: IDevModeDelegate, importerVersion: String,
        importerUrl: String
    ) {
        val ft = fragmentManager.beginTransaction()
        val prev = fragmentManager.findFragmentByTag("debug_dialog")
        if (prev != null) {
            return
        }

        // Collects the app version name and code, the SDK level, the device model and hardware,
        // and the importer version, each on its own line.
        val message = "Verze: " + Platform.getAppVersionName() + " (" +
                Platform.getAppVersionCode() + ")\n" +
                "Android SDK: " + Build.VERSION.SDK_INT + "\n" +
                "Model: " + Build.MODEL + "\n" +
                "Hardware: " + Build.HARDWARE + "\n" +
                "Room DB: 34\n" +
                "Importer DB: " + importerVersion

        // The OneSignal user id is appended only to messageToSend. The on-screen widget shows
        // message without the id, while the dialog receives the version that includes it.
        val s: OSPermissionSubscriptionState = OneSignal.getPermissionSubscriptionState()
        val subscriptionStatus = s.subscriptionStatus
        val messageToSend = message + "\nOneSignalUserId: " + subscriptionStatus.userId

        // All paddings are set to zero so the info text sits flush inside the dialog layout.
        val t1 = TextWidget()
        t1.text = message
        t1.paddingTopPx = 0
        t1.paddingBottomPx = 0
        t1.paddingLeftPx = 0
        t1.paddingRightPx = 0

        val widgets = arrayListOf<MyNoIdDynamicWidget<*>>(t1)

        val t2 = TextWidget()
        t2.text = "Importer URL: $importerUrl"
        t2.paddingTopPx = 0
        t2.paddingBottomPx = 0
        t2.paddingLeftPx = 0
        t2.paddingLeftPx = 0

        // These widgets are passed separately so the dialog places them after its buttons, keeping
        // the importer URL below the actions.
        val afterButtonsWidgets = arrayListOf<MyNoIdDynamicWidget<*>>(t2)

        val newFragment = DevDialogFragment.newInstance("Info", messageToSend, iDevModeDelegate, widgets, afterButtonsWidgets)
        newFragment.show(ft, "debug_dialog")
    }

    /**
     * True only while a fragment tagged "Dashboard" is attached, meaning after navigateToDashboard
     * has committed.
     */
    fun isDashboardAdded() = (this.fragmentManager.findFragmentByTag("Dashboard") != null)

    /**
     * Clears the back stack through the inherited clearStack, using a safe call on
     * fragmentManager.
     */
    fun clearBackstack() {
        fragmentManager?.also { fm ->
            clearStack(fm)
        }
    }

}
