/*
 * Gives list screens one RecyclerView of dynamic widgets under a loader view. onViewCreated
 * attaches an adapter that lives as long as the fragment. onActivityCreated then calls the
 * subclass's showData, which fills that adapter through w; widgets also use w to show or hide the
 * loader. A subclass can ask for one more showData when an internet connection appears, and that
 * request is dropped when the view goes away. prepareNavigation paints the toolbar and status bar
 * from the section title and colours.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.IBaseWidgetFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext

/**
 * A screen made of one list of widgets with a loader over it. Subclasses fill `w.adapter` in
 * [showData], which runs once the view and the activity exist.
 */
abstract class BaseDynamicWidgetFragmentV2 : BaseFragment() {

    open var sectionTitle: String = ""

    /**
     * JvmName renames this function on the JVM, where its name would clash with the getter
     * generated for sectionTitle.
     */
    @JvmName("sectionTitleFn")
    fun getSectionTitle(): String = sectionTitle

    /**
     * Both colours start as the primary colour; subclasses may overwrite either one.
     */
    var sectionColor: Int = ContextCompat.getColor(appContext, R.color.primaryEtColor)
    var sectionColorDark: Int = ContextCompat.getColor(appContext, R.color.primaryEtColor)

    /** Scoped to this fragment, so child dialogs (the filter) reach it through parentFragment. */
    val viewModel: CityguideViewModel by lazy {
        ViewModelProviders.of(this).get(CityguideViewModel::class.java)
    }

    private var listView: RecyclerView? = null
    private var loader: View? = null
    private var listAdapter: MyDynamicWidgetRecyclerAdapter? = null
    private var menu: Menu? = null
    private var networkCallback: ConnectivityManager.NetworkCallback? = null

    /**
     * Each call reads the current fields. The adapter therefore stays available while the recycler
     * view is null, between onDestroyView and the next onViewCreated.
     */
    val w: IBaseWidgetFragment = object : IBaseWidgetFragment {
        override fun getAdapter(): MyDynamicWidgetRecyclerAdapter? = listAdapter
        override fun getRecyclerView(): RecyclerView? = listView
        override fun showLoading() = this@BaseDynamicWidgetFragmentV2.showLoading()
        override fun hideLoading() = this@BaseDynamicWidgetFragmentV2.hideLoading()
    }

    abstract fun showData()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_widget_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loader = view.findViewById(R.id.loader)
        // The adapter is created once and reused when the view is recreated, for example on return
        // from the back stack; only the RecyclerView is new.
        val a = listAdapter ?: MyDynamicWidgetRecyclerAdapter(requireActivity(), MyMapperContext()).also { listAdapter = it }
        listView = view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = a
        }
        // The loader starts hidden; subclasses show it around their own loading.
        hideLoading()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        showData()
    }

    override fun onDestroyView() {
        // Dropping the network callback here releases the system registration, so a later
        // connection does not trigger showData for a view that is gone.
        unregisterRefreshObserver()
        // Detaching the reused adapter lets the old RecyclerView be released.
        listView?.adapter = null
        listView = null
        loader = null
        super.onDestroyView()
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(sectionColor, sectionTitle, true)
        activity.window?.statusBarColor = sectionColorDark
    }

    fun showLoading() {
        loader?.visibility = View.VISIBLE
    }

    fun hideLoading() {
        loader?.visibility = View.GONE
    }

    /** Runs [showData] again once a network connection comes back. */
    fun registerRefreshObserver() {
        // Only one callback is registered at a time; further calls do nothing while one is
        // waiting.
        if (networkCallback != null) return
        val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return
        val callback = object : ConnectivityManager.NetworkCallback() {
            override fun onAvailable(network: Network) {
                // onAvailable is called off the main thread, so the refresh is posted to the main
                // looper.
                Handler(Looper.getMainLooper()).post {
                    // By the time the post runs, the callback may have been unregistered or
                    // replaced; only the current one refreshes.
                    if (networkCallback === this) {
                        // Unregistering first makes the refresh one-shot, so later network changes
                        // do not call showData again.
                        unregisterRefreshObserver()
                        if (view != null) showData()
                    }
                }
            }
        }
        networkCallback = callback
        cm.registerNetworkCallback(
            NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), callback)
    }

    private fun unregisterRefreshObserver() {
        val callback = networkCallback ?: return
        // Clearing the field before unregistering makes the identity check in the posted block
        // fail for this callback.
        networkCallback = null
        (appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager)
            ?.unregisterNetworkCallback(callback)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // The menu is kept for createMenuItem, which returns null if this has not run yet.
        this.menu = menu
    }

    /** Adds an action to the toolbar; call it from onCreateOptionsMenu after super. */
    fun createMenuItem(title: String, icon: Drawable?, onClick: () -> Unit): MenuItem? =
        menu?.add(title)?.apply {
            this.icon = icon
            setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM)
            setOnMenuItemClickListener { onClick(); true }
        }
}
