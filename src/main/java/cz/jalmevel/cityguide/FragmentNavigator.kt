package cz.jalmevel.cityguide

import android.content.Context
import android.util.Log
import androidx.annotation.IdRes
import androidx.annotation.StringRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/** Fragment transactions of one container; the base of [NavigationController]. */
open class FragmentNavigator(@IdRes val containerId: Int, val fragmentManager: FragmentManager) {

    companion object {
        /** Boolean argument of a root screen: its toolbar shows no back arrow. */
        const val TOOLBAR_DONT_SHOW_BACK = "TOOLBAR_DONT_SHOW_BACK"
    }

    /** Lets `fm.findFragmentById(id)` be called on a nullable manager; null when there is none. */
    protected fun FragmentManager?.findFragmentById(@IdRes id: Int): Fragment? = this?.findFragmentById(id)

    /** Pops the whole back stack (at once unless the state is already saved). */
    fun clearStack(fm: FragmentManager): FragmentManager? {
        if (fm.backStackEntryCount > 0) {
            if (fm.isStateSaved) fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            else fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        return fm
    }

    /** Creates the fragment whose class name the string resource holds; null when it cannot. */
    fun getFragmentX(context: Context, @StringRes classNameRes: Int): Fragment? = try {
        fragmentManager.fragmentFactory.instantiate(context.classLoader, context.getString(classNameRes))
    } catch (e: Exception) {
        Log.e("FragmentNavigator", "Cannot create fragment", e)
        null
    }
}
