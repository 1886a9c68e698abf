/*
 * Shows a dialog of filter switches for one section, pinned to the top-right, built from options
 * held in a view model shared with the parent fragment. onCreate reads the colour and section id
 * that newInstance stored. onCreateDialog then inflates the layout, wires the list and adapter,
 * and calls loadData, which reaches showData. showData observes the option list and rebuilds every
 * widget on each emission: optional from/to date pickers whose bounds follow each other, then
 * headers and rows whose switches post cloned filter preferences back to the view model. A gesture
 * detector on the list dismisses the dialog on a rightward horizontal fling.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.CompoundButton
import androidx.appcompat.app.AlertDialog
import androidx.core.view.GestureDetectorCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.OptionType
import cz.jalmevel.cityguide.preparator.Option
import cz.jalmevel.cityguide.viewModel.CityguideViewModel
import cz.jalmevel.cityguide.widget.DateFilterWidget
import cz.jalmevel.cityguide.widget.FilterRowWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.widgetBase.MyBaseDynamicWidgetDialogFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetRecyclerAdapter
import cz.jalmevel.et_kutils.widgetBase.MyMapperContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

class FilterDialogFragment : MyBaseDynamicWidgetDialogFragment() {

    companion object {
        // Declare Variables
        private var SWIPE_MIN_DISTANCE = 120
        private var SWIPE_THRESHOLD_VELOCITY = 200

        /**
         * The argument keys written here must match the ones onCreate reads back.
         */
        fun newInstance(screenColor: Int, sectionGuid: Long): FilterDialogFragment {
            val fragment = FilterDialogFragment()
            val args = Bundle()
            args.putInt("screenColor", screenColor)
            args.putLong("sectionGuid", sectionGuid)
            fragment.arguments = args
            return fragment
        }
    }

    /**
     * Stays null until onCreate reads the arguments, and row building unwraps it with !!, so rows
     * must not be built before onCreate.
     */
    var sectionGuid: Long? = null
    /**
     * The listener is an inner class so its fling handler can reach this fragment's dialog.
     */
    val detector = GestureDetectorCompat(activity, RecyclerViewOnGestureListener())


    override fun initAdditional() {
    }

    override fun createAdapter(): MyDynamicWidgetRecyclerAdapter {
        // Needs the fragment attached to an activity, which holds when onCreateDialog calls it.
        return MyDynamicWidgetRecyclerAdapter(activity!!, MyMapperContext())
    }


    /**
     * Runs the base loading first, then registers the option observer through showData, so each
     * dialog creation registers one.
     */
    override fun loadData() {
        super.loadData()
        showData()
    }


    /**
     * Default colour, kept when onCreate finds no arguments; if arguments exist without the key,
     * getInt returns 0 instead.
     */
    var sectionColor = getETColor(appContext, R.color.primaryEtColor)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Any exception while reading arguments is swallowed, leaving the defaults in place.
        try {
            arguments?.let {
                sectionColor = it.getInt("screenColor")
            }
            arguments?.let {
                sectionGuid = it.getLong("sectionGuid")
            }
        } catch (e: Exception) {
        }

    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        initAdditional()
        if (recyclerView?.parent == null) {
            recyclerView = RecyclerView(context!!)
        } else {
            recyclerView = null
            recyclerView = RecyclerView(context!!)
        }
        val inflate = activity!!.layoutInflater.inflate(R.layout.dialog_filter, null)
        // The list actually used is the one inside the inflated dialog_filter layout, which
        // replaces whatever was assigned just above.
        recyclerView = inflate.findViewById(R.id.recyclerView)
        layoutManager = LinearLayoutManager(activity)
        // The layout manager and adapter are set only when missing, and the adapter field is kept
        // once created, so a recreated dialog reuses the same adapter.
        if (recyclerView?.layoutManager == null) {
            recyclerView?.layoutManager = layoutManager
        }
        if (adapter == null) {
            adapter = createAdapter()
        }
        // Loading runs before the adapter is attached; widgets arrive later through the observer
        // and go to the adapter with updateData.
        loadData()
        if (recyclerView?.adapter == null) {
            recyclerView?.adapter = adapter
        }
        val dialog = AlertDialog.Builder(activity!!, R.style.FilterDialogTheme).setView(inflate).create()
        // Every touch goes to the gesture detector, but returning false never intercepts, so
        // scrolling and row taps still reach the list.
        recyclerView?.addOnItemTouchListener(object : RecyclerView.OnItemTouchListener {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                detector.onTouchEvent(e)
                return false
            }

            override fun onTouchEvent(rv: RecyclerView, e: MotionEvent) {}

            override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {}
        })
        // Places the window at the top-right corner with no margins and uses the custom enter/exit
        // animation style.
        dialog.window?.apply {
            attributes?.apply {
                gravity = Gravity.TOP or Gravity.RIGHT
                horizontalMargin = 0.0f
                verticalMargin = 0.0f
                windowAnimations = R.style.FilterDialogAnimation
            }

        }
        return dialog
    }

    private fun showData() {
        // With no parent fragment nothing is shown; the view model is scoped to the parent, so
        // this dialog and the parent share filter state.
        parentFragment ?: return

        val viewModel = ViewModelProviders.of(parentFragment!!).get(CityguideViewModel::class.java)
        viewModel.filterOptions.observe(this, Observer<List<Option>> { options ->
            val optionMap = mutableMapOf<Option, MutableList<Option>>()
            var lastOption: Option? = null
            // Sorted by order, each second-level option opens a new group and each third-level
            // option joins the latest one; for example A(2nd), x(3rd), y(3rd), B(2nd) gives
            // {A:[x,y], B:[]}. A third-level option before any header finds no list and is
            // dropped, other types are ignored, and a repeated header that is not consecutive gets
            // a fresh empty list in place of its earlier one.
            options.sortedBy { it.order }.forEach {
                if (it.type != null && it.type == OptionType.SECOND_LEVEL_FILTER.value) {
                    if (lastOption != it) {
                        optionMap[it] = mutableListOf()
                        lastOption = it
                    }
                } else if (it.type != null && it.type == OptionType.THIRD_LEVEL_FILTER.value) {
                    optionMap[lastOption]?.add(it)
                }
            }
            val widgets = MyDynamicWidgetListModel()
            // Date pickers appear only when filterFromTo is true; a null value counts as false.
            if (viewModel.filterFromTo.value ?: false) {
                val cl = Calendar.getInstance()
                val maxDate = Calendar.getInstance()
                // Two years from today is the latest date either picker may offer when no end date
                // is chosen.
                maxDate.add(Calendar.YEAR, 2)
                val dpdFrom = DatePickerDialog.newInstance(
                        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                            viewModel.filterFrom.postValue(Calendar.getInstance().apply {
                                set(year, monthOfYear, dayOfMonth)
                            })
                        },
                        cl.get(Calendar.YEAR),
                        cl.get(Calendar.MONTH),
                        cl.get(Calendar.DAY_OF_MONTH)
                )
                // The start picker allows dates from today up to the chosen end date, or up to the
                // two-year limit.
                dpdFrom.maxDate = viewModel.filterTo.value ?: maxDate
                dpdFrom.minDate = Calendar.getInstance()
                dpdFrom.accentColor = getETColor(appContext, R.color.primaryEtColor)
                val dpdTo = DatePickerDialog.newInstance(
                        DatePickerDialog.OnDateSetListener { _, year, monthOfYear, dayOfMonth ->
                            viewModel.filterTo.postValue(Calendar.getInstance().apply {
                                set(year, monthOfYear, dayOfMonth)
                            })
                        },
                        cl.get(Calendar.YEAR),
                        cl.get(Calendar.MONTH),
                        cl.get(Calendar.DAY_OF_MONTH)
                )
                // The end picker starts at the chosen start date, or at today when none is chosen.
                dpdTo.minDate = viewModel.filterFrom.value ?: Calendar.getInstance()
                dpdTo.accentColor = getETColor(appContext, R.color.primaryEtColor)
                val btnFrom = DateFilterWidget()
                btnFrom.from = "od:"
                btnFrom.onClick = View.OnClickListener { dpdFrom.show(childFragmentManager, "DatePickerDialog") }
                // Posting null makes the filterFrom observer below reset the button text and the
                // end picker's minimum.
                btnFrom.onCancelClick = View.OnClickListener { viewModel.filterFrom.postValue(null) }


                widgets.add(btnFrom)
                widgets.add(W.fiterDividerWidget())
                // These observers keep the pickers' bounds in step with each other. Clearing a
                // date resets the other picker's bound to its default. Those of an earlier list go.
                viewModel.filterFrom.removeObservers(this@FilterDialogFragment)
                viewModel.filterTo.removeObservers(this@FilterDialogFragment)
                viewModel.filterFrom.observe(this@FilterDialogFragment, object : Observer<Calendar?> {
                    override fun onChanged(t: Calendar?) {
                        if (t != null) {
                            // The chosen day is shown in Czech format, built from the Calendar's
                            // milliseconds.
                            btnFrom.text = SimpleDateFormat("d. MMMM. yyyy", Locale("cs", "CZ")).format(Date().apply {
                                time = t.timeInMillis
                            })
                            btnFrom.selected = true
                            // A chosen start date becomes the earliest date the end picker allows.
                            dpdTo.minDate = t
                        } else {
                            btnFrom.text = "Zvolte datum"
                            btnFrom.selected = false
                            dpdTo.minDate = Calendar.getInstance()
                        }
                        btnFrom.update()
                    }
                })
                val btnTo = DateFilterWidget()
                btnTo.from = "do:"
                btnTo.onClick = View.OnClickListener { dpdTo.show(childFragmentManager, "DatePickerDialog") }
                btnTo.onCancelClick = View.OnClickListener { viewModel.filterTo.postValue(null) }
                widgets.add(btnTo)
                widgets.add(W.fiterDividerWidget())
                viewModel.filterTo.observe(this@FilterDialogFragment, object : Observer<Calendar?> {
                    override fun onChanged(t: Calendar?) {
                        if (t != null) {
                            btnTo.text = SimpleDateFormat("d. MMMM. yyyy", Locale("cs", "CZ")).format(Date().apply {
                                time = t.timeInMillis
                            })
                            btnTo.selected = true
                            // A chosen end date caps the start picker; clearing it restores the
                            // two-year limit.
                            dpdFrom.maxDate = t
                        } else {
                            btnTo.text = "Zvolte datum"
                            btnTo.selected = false
                            dpdFrom.maxDate = maxDate
                        }
                        btnTo.update()
                    }
                })
            }

            // Every switch handler below clones from this value captured at emission time; when it
            // is null, rows start unchecked, show no alert, and handlers post null.
            val filterPrefs = viewModel.filterPrefs.value

            // When no header has child options, headers become flat switch rows; an empty map also
            // takes this branch and adds no rows.
            if (optionMap.all { it.value.isEmpty() }) {
                val optionList = optionMap.keys.toList()
                val optionsWidgets = optionList.map {
                    val itIsChecked = filterPrefs?.isChecked(it) ?: false
                    W.fiterRowWidget(
                            sectionGuid = sectionGuid!!,
                            option = it,
                            text = it.name ?: "?",
                            alert = filterPrefs?.newOptionsPredicates?.contains(it.value) ?: false,
                            sectionColor = sectionColor,
                            checked = itIsChecked,
                            onSwitch = CompoundButton.OnCheckedChangeListener { _, switched ->
                                it.value?.let { predicate ->
                                    if (switched) {
                                        // Posts a new preferences object from addAndClone, leaving
                                        // the captured value unchanged.
                                        viewModel.filterPrefs.postValue(filterPrefs?.addAndClone(predicate))
                                    } else {
                                        viewModel.filterPrefs.postValue(filterPrefs?.removeAndCLone(predicate))
                                    }
                                }
                            }
                    )
                }
                // Dividers go between rows but not after the last one.
                optionsWidgets.forEach {
                    widgets.add(it)
                    if (optionsWidgets.last() != it) {
                        widgets.add(W.fiterDividerWidget())
                    }
                }
            } else {
                // Grouped layout: each header switch is followed by its child rows.
                optionMap.forEach { (header, list) ->
                    val w = mutableListOf<FilterRowWidget>()
                    val headerChecked = filterPrefs?.isChecked(header) ?: false
                    // Switching the header flips every child row through switchFromParent; on, it
                    // posts the header's value together with the children's non-null values, and
                    // off, it removes only the header's value.
                    val hw = W.fiterHeaderWidget(header.name ?: "?", sectionColor, headerChecked, onSwitch = object : CompoundButton.OnCheckedChangeListener {
                        override fun onCheckedChanged(buttonView: CompoundButton, switched: Boolean) {
                            header.value?.apply {
                                w.forEach { it.switchFromParent(switched) }
                                if (switched) {

                                    viewModel.filterPrefs.postValue(filterPrefs?.addRemoveAndClone(this, list.mapNotNull { it.value }))
                                } else {

                                    viewModel.filterPrefs.postValue(filterPrefs?.removeAndCLone(this))
                                }
                            }
                        }
                    })
                    w.addAll(list.map { opt ->
                        val itIsChecked = headerChecked || (filterPrefs?.isChecked(opt) ?: false)
                        W.fiterRowWidget(
                                sectionGuid = sectionGuid!!,
                                option = opt,
                                text = opt.name ?: "?",
                                alert = filterPrefs?.newOptionsPredicates?.contains(opt.value) ?: false,
                                sectionColor = sectionColor,
                                checked = itIsChecked,
                                onSwitch = object : CompoundButton.OnCheckedChangeListener {
                                    override fun onCheckedChanged(buttonView: CompoundButton, switched: Boolean) {
                                        opt.value?.apply {
                                            if (switched) {
                                                viewModel.filterPrefs.postValue(filterPrefs?.addAndClone(this))
                                            } else {
                                                if (hw.checked) {
                                                    // unchecking a row unchecks the header and keeps the other rows selected
                                                    hw.chengeCheckWithoutChange()
                                                    // Passes the unchecked row's value, the header's
                                                    // value, and the other rows' values, so the header's
                                                    // selection is replaced by its remaining children.
                                                    viewModel.filterPrefs.postValue(filterPrefs?.removeAddAndClone(
                                                            this,
                                                            header.value ?: "",
                                                            list.filter { it != opt }.mapNotNull { it.value }

                                                    ))
                                                } else {
                                                    viewModel.filterPrefs.postValue(filterPrefs?.removeAndCLone(this))
                                                }

                                            }
                                        }
                                    }
                                })
                    })
                    // The header sits directly above its first row; dividers go only between child
                    // rows.
                    widgets.add(hw)
                    w.forEach {
                        widgets.add(it)
                        if (w.last() != it) {
                            widgets.add(W.fiterDividerWidget())
                        }
                    }
                }

            }

            // Each emission hands the adapter a complete new list rather than changes.
            adapter?.updateData(widgets)
        })
    }


    /**
     * Inner so the fling handler can dismiss this fragment's dialog.
     */
    inner class RecyclerViewOnGestureListener : GestureDetector.SimpleOnGestureListener() {
        override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
            // The start event can be null when the detector did not see the gesture begin, so no
            // distance can be measured.
            if (e1 == null || e2 == null) {
                return super.onFling(e1, e2, velocityX, velocityY)
            }

            // only a left-to-right swipe closes the dialog
            if (e1.x - e2.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
            } else if (e2.x - e1.x > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {

                // Example: down at x=100 and up at x=260 with a velocity of 900 gives a 160 px
                // distance, above 120, and a speed above 200, so the dialog closes; leftward and
                // vertical flings match their branches but do nothing.
                dialog?.dismiss()

            } else if (e1.y - e2.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            } else if (e2.y - e1.y > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
            }

            // The result of the base listener is returned for every fling, including one that
            // dismissed the dialog.
            return super.onFling(e1, e2, velocityX, velocityY)
        }
    }


}
