/*
 * Lists a section's upcoming block-cleaning items and lets the user set or remove reminder
 * notifications for each one through WorkManager. showData passes the section guid and its search
 * and sort controls into SectionViewModel. It then joins the view model's filtered sections with
 * live WorkInfo for the "BLOCK_CLEANING" tag and rebuilds the widget model whenever that joined
 * data is observed. Items with unfinished work tagged with their guid are listed first and get a
 * bell icon. A tap calls prepareWoker, which after confirmation either cancels the item's work or
 * schedules up to three reminders via planWorker, whose tags feed back into the observed list.
 */
package cz.jalmevel.cityguide.fragment

import android.graphics.Color
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import cz.jalmevel.cityguide.Icon
import cz.jalmevel.cityguide.ListItem
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.constant.ControlType
import cz.jalmevel.cityguide.model.ControlFull
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.cityguide.utils.IconStateType
import cz.jalmevel.cityguide.viewModel.SectionViewModel
import cz.jalmevel.cityguide.widget.BusinessCardWidget
import cz.jalmevel.cityguide.widget.ListItemWidgetHeader
import cz.jalmevel.cityguide.widget.ListItemWidgetV2
import cz.jalmevel.cityguide.widget.SearchWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.cityguide.worker.CleaningWorker
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.network.experimental.zip
import cz.jalmevel.et_kutils.showOkCancelDialog
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.SpaceWidget
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit

class BlockCleaningFragment : SectionWidgetFragment() {

    /**
     * Created lazily on first access and scoped to this fragment, so every use shares the same
     * SectionViewModel.
     */
    private val sectionViewModel by lazy {
        ViewModelProviders.of(this)[SectionViewModel::class.java]
    }

    /**
     * Stays null unless the section has a SEARCH control; once created it is the only widget that
     * survives each list rebuild.
     */
    private var searchWidget: SearchWidget? = null

    /**
     * Holds the widgets handed to the adapter; showData also uses its size to decide whether setup
     * has already happened.
     */
    private val model = MyDynamicWidgetListModel()

    override fun showData() {
        // A non-empty model means the observer is already registered, so a repeated call would
        // only attach a second one.
        if(model.size() > 0) return
        w.showLoading()

        sectionViewModel.apply {
            sectionGuid.postValue(section.guid)
        }

        // Must run before the search block below, because showSearch is what creates searchWidget.
        handleControls(section.controls)

        model.clear()


        searchWidget?.let {
            model.add(it)
            val r =  W.separatorWidget()
            r.marginLeftPx= 0
            r.marginRightPx = 0
            model.add(r)
        }

        // Control types that ControlType.fromInt does not recognise are dropped, and duplicates
        // collapse in the set.
        val controlTypes = section.controls.mapNotNull { ControlType.fromInt(it.type) }.toSet()

        val notificationF = WorkManager.getInstance(appContext)
                .getWorkInfosByTagLiveData("BLOCK_CLEANING")
        // When filteredSecEag returns null nothing is observed and the loading indicator from
        // above stays visible.
        sectionViewModel.filteredSecEag(controlTypes)?.zip(notificationF)?.observe(this, Observer {
            val sections = it.first
            val planneNotif = it.second
            // A null section list skips this update and leaves the current model as it is.
            sections ?: return@Observer

            w.showLoading()

            val listItems = arrayListOf<ListItem>()
            val plannedItems = arrayListOf<ListItem>()
            val othersItems = arrayListOf<ListItem>()

            // only upcoming items; those with a pending notification go first
            sections.firstOrNull { it.guid == section.guid }?.let { main ->
                main.items?.forEach { item ->
                    if (item.startDate?.after(Date()) == true) {
                        // An item counts as planned when any WorkInfo carries the exact tag
                        // "GUID=<item guid>" and is not yet finished; for guid 42, an enqueued
                        // work tagged "GUID=42" puts the item into plannedItems.
                        val s = planneNotif?.filter { w -> w.tags.contains("GUID=${item.guid}") }?.
                                firstOrNull { !it.state.isFinished }
                        if(s!= null) {
                            plannedItems.add(ListItem(item, main))
                        }else{
                            othersItems.add(ListItem(item, main))
                        }
                    }
                }
            }

            listItems.addAll(plannedItems)
            listItems.addAll(othersItems)

            // Clears the previous rows, including the separator added in showData; only
            // SearchWidget entries remain.
            model.removeAll { it !is SearchWidget }
            model.add(SpaceWidget().also {it.heightPx = 8.dp })

            for (item in listItems) {
                val s = planneNotif?.filter { w -> w.tags.contains("GUID=${item.item?.guid}") }
                        ?. firstOrNull { !it.state.isFinished }
                // The planned flag is checked again here because ListItem does not carry it.
                val isPlannedNotif = s!=null

                // The id joins the guid and the flag, for example "42true" or "42false", so
                // setting or removing a reminder gives the row a new id and the diff update
                // redraws it.
                model.add(ListItemWidgetV2(-1L,
                        customId = "${item.item?.guid}$isPlannedNotif").also {
                    // Planned rows show the bell asset. The tint comes from the parent section's
                    // hex color with "#" added, or falls back to the default tint color when that
                    // value is blank.
                    it.icon = Icon(
                            url = if(isPlannedNotif) "assets://zvonek" else item.item?.iconUrl,
                            tintColor = if(item.parentSection?.color.isNullOrBlank())
                                appContext.getETColor(R.color.listItemIconTintColor) else
                                Color.parseColor("#${item.parentSection?.color}"),
                            iconStateType = if(IconStateType.openable2(item.item?.iconUrl))
                                IconStateType.getStateForItem(item.item?.guid)
                            else IconStateType.DEFAULT
                    )
                    // The listener keeps the flag from when the row was built; the next observed
                    // update rebuilds the row with the new state.
                    it.setOnClickListener {_ ->
                        item.item?.let { it1 -> prepareWoker(isPlannedNotif, it1) }
                    }
                    it.titleText = item.item?.title ?: ""
                    it.subtitleText = item.item?.startDate.toString(formatType = FormatterUtils.FMT_EEEE_D_M_YYYY)

                    it.paddingLeftPx = 0
                    it.paddingRightPx = 0
                    it.paddingTopPx = 0
                    it.paddingBottomPx = 0
                    it.hideArrowIconIcon = true
                })
            }

            // Only item widgets are counted, so the search widget and the spacer do not stop the
            // empty-list message from appearing.
            val itemsCount = model.count {
                (it is ListItemWidgetHeader
                        || it is ListItemWidgetV2
                        || it is BusinessCardWidget)
            }

            if(itemsCount < 1)
                model.add(W.baseTextWidget("Nenalezeny žádné položky."))

            w.adapter?.updateDataUsingDiffByIdStr(model)
            w.recyclerView?.scrollToPosition(0)
            w.hideLoading()
        })
    }


    /**
     * When a reminder is planned this offers to remove it; otherwise it offers to create one.
     * Cancelling by the GUID tag removes all reminders for that item at once.
     */
    fun prepareWoker(isPlanned: Boolean, item: ItemFull) {
        if(isPlanned){
            context?.showOkCancelDialog(title = "Nastavení upozornění",
                    message = "Opravdu si přejete odstranit upozornění na blokové čistění v místě ${item.title}?",
                    action = { _, _ ->
                        WorkManager.getInstance(appContext).cancelAllWorkByTag("GUID=${item.guid}")
                    })
        }else{
            // Nothing is scheduled when the item has no startDate. Each reminder fires at 08:00,
            // and the hour is set after the days are subtracted.
            context?.showOkCancelDialog(title = "Nastavení upozornění", message =  "Opravdu si přejete nastavit upozornění na blokové čistění v místě  ${
            item.title}?", action = { _, _ ->

                item.startDate?.let {date ->
                    val currentDate = Calendar.getInstance().apply {
                        set(Calendar.HOUR_OF_DAY,7)
                        set(Calendar.MINUTE,0)
                        set(Calendar.SECOND,0)
                    }
                    val dayInMS = 86400000L

                    val weekBeforeDate = Calendar.getInstance().apply {
                        timeInMillis = date.time - 7 * dayInMS
                        set(Calendar.HOUR_OF_DAY,8)
                        set(Calendar.MINUTE,0)
                        set(Calendar.SECOND,0)
                    }


                    val yesterday = Calendar.getInstance().apply {
                        timeInMillis = date.time - dayInMS
                        set(Calendar.HOUR_OF_DAY,8)
                        set(Calendar.MINUTE,0)
                        set(Calendar.SECOND,0)
                    }

                    val today = Calendar.getInstance().apply {
                        timeInMillis = date.time
                        set(Calendar.HOUR_OF_DAY,8)
                        set(Calendar.MINUTE,0)
                        set(Calendar.SECOND,0)

                    }
                    val now = Calendar.getInstance()

                    // Each reminder is kept only if its 08:00 time falls after 07:00 of the
                    // current day. For cleaning five days ahead, the same-day and day-before
                    // reminders are scheduled, but the week-before one is not, because it would
                    // already be in the past.
                    if(currentDate.timeInMillis < today.timeInMillis)
                        // These prefixes match the companion constants and make each reminder's
                        // unique work name different.
                        planWorker(today, "Dnes proběhne blokové čištění v místě ${item.title}", item.guid, "TODAY")
                    if(currentDate.timeInMillis < yesterday.timeInMillis)
                    planWorker(yesterday, "Zítra proběhne blokové čištění v místě ${item.title}", item.guid, "YESTERDAY")
                    if(currentDate.timeInMillis < weekBeforeDate.timeInMillis)
                        planWorker(weekBeforeDate, "Za týden proběhne blokové čištění v místě ${item.title}", item.guid, "WEEK_BEFORE")
                }


            })
        }
    }

    /**
     * The delay is the target time minus the current time in milliseconds. With REPLACE,
     * scheduling the same prefix and guid again replaces the earlier request. The "BLOCK_CLEANING"
     * tag puts the request into showData's observed list, and the GUID tag is used there for
     * lookup and for cancelling.
     */
    fun planWorker(day: Calendar, text: String, itemGuid: Long, prefixForWorker: String) {
        val nowDate = Calendar.getInstance()

        val myWorker: OneTimeWorkRequest = OneTimeWorkRequestBuilder<CleaningWorker>()
                .setInputData(Data.Builder().put("TEXT", text).build())
                .addTag("BLOCK_CLEANING")
                .addTag("GUID=$itemGuid")
                .setInitialDelay(day.timeInMillis - nowDate.timeInMillis, TimeUnit.MILLISECONDS)
                .build()

        WorkManager.getInstance(appContext).enqueueUniqueWork("$prefixForWorker=$itemGuid", ExistingWorkPolicy.REPLACE, myWorker)
    }

    /**
     * Only the first SEARCH control and the first SORT control are used; any others are ignored.
     */
    private fun handleControls(controls: MutableList<ControlFull>) {

        controls.firstOrNull{ it.type == ControlType.SEARCH.value}?. also {
            showSearch()
        }
        controls.firstOrNull{ it.type == ControlType.SORT.value}?. also {
            handleSort(it)
        }
    }

    private fun showSearch() {
        // The null check keeps an existing widget and its text. The empty text is posted only when
        // the widget is first created.
        if(searchWidget == null) {
            searchWidget = W.searchWidget(onTextChanged = {
                sectionViewModel.searchText.value = it
            }, cursorColor = sectionColor)

            sectionViewModel.searchText.postValue("")
        }
    }

    private fun handleSort(sortControl: ControlFull) {
        // Only the first option's type is posted; nothing is posted when there are no options or
        // that type is null.
        sortControl.options.firstOrNull()?.type?.let {
            sectionViewModel.sortType.postValue(it)
        }
    }

    companion object {
        /**
         * Stores the section in the arguments under "BUNDLE_KEY_SECTION".
         */
        fun newInstance(swc: SectionBrief): BlockCleaningFragment{
            return BlockCleaningFragment().also {
                it.arguments = Bundle().also {
                    it.putSerializable("BUNDLE_KEY_SECTION", swc)
                }
            }
        }

        /**
         * These values equal the work-name prefixes that prepareWoker passes to planWorker.
         */
        const val TODAY = "TODAY"
        const val YESTERDAY = "YESTERDAY"
        const val WEEK_BEFORE = "WEEK_BEFORE"
    }
}
