/*
 * Builds a booking form as a list of dynamic widgets: name, e-mail, phone, a date field, a hidden
 * time picker and a send button. The item passed in the arguments supplies the booking id and item
 * guid, which are sent as plain-text parts with every request. showData first fetches the bookable
 * days and is called again once they arrive. Picking a date loads that day's free terms into the
 * time picker, and every field change calls checkSendEnabled so the button follows
 * viewModel.booking validity. A successful send shows a dialog whose OK button goes back.
 */
package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import android.util.Patterns
import android.view.Gravity
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity

import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.cityguide.constant.AttributeType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.widget.NoDataWidget
import cz.jalmevel.cityguide.widget.W
import cz.jalmevel.et_kutils.FormatterUtils
import cz.jalmevel.et_kutils.FormatterUtils.FMT_DD_M_YYYY
import cz.jalmevel.et_kutils.FormatterUtils.FMT_YYYY_MM_DD
import cz.jalmevel.et_kutils.DevPrefs
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.dp
import cz.jalmevel.et_kutils.getETColor
import cz.jalmevel.et_kutils.observeOnce
import cz.jalmevel.et_kutils.toDate
import cz.jalmevel.et_kutils.toPlainTextRequestBody
import cz.jalmevel.et_kutils.toString
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.IEditTextDelegate
import cz.jalmevel.et_kutils.widgetBase.widgets.MyDynamicWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextPickerWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.TextWidget

import java.util.Calendar
import java.util.Date
import java.util.TreeMap

import timber.log.Timber

class BookingFragment : BaseDynamicWidgetFragmentV2() {
    /**
     * Read from the arguments in onActivityCreated; null when the bundle lacks it or holds another
     * type.
     */
    private var item: ItemFull? = null

    /**
     * Guid of the item, or 0 when the item or its guid is missing.
     */
    private var attributeItem = 0L
    /**
     * Value of the first BOOKING attribute parsed as Long, or 0 when there is none.
     */
    private var cinnostId = 0L

    /**
     * Null until a successful day response; showData treats null as the signal to fetch days
     * instead of building the form.
     */
    private var loadedDays: List<String>? = null
    /**
     * Terms for the most recently picked date; orEmpty makes it non-null after any successful
     * response.
     */
    private var loadedTerms: List<String>? = null

    /**
     * Both widget references are reassigned on every showData build so later callbacks update the
     * widgets currently shown.
     */
    private var sendButtonWidget: RoundedButtonWidget? = null
    private var selectTimeWidget: TextPickerWidget<String>? = null

    companion object {
        /**
         * The item is stored under the same "BUNDLE_ITEM" key that onActivityCreated reads back.
         */
        fun newInstance(item: ItemFull): BookingFragment {
            val fragment = BookingFragment()
            val args = Bundle()
            args.putSerializable("BUNDLE_ITEM", item)
            fragment.arguments = args
            return fragment
        }
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.apply {
            showToolbar(getSectionTitle(), true)
            supportActionBar?.apply {
                title = item?.title ?: "Rezervace"
            }
            handleBottomNavigation(false)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        try {
            // Fields are filled before super.onActivityCreated runs. A non-numeric booking value
            // makes toLong throw into the catch, so cinnostId and attributeItem keep 0.
            if (arguments != null) {
                (arguments!!.getSerializable("BUNDLE_ITEM"))?.apply {
                        item = this as? ItemFull
                        cinnostId =
                            item?.attributes?.find { it.type == AttributeType.BOOKING.value }?.value?.toLong() ?: 0
                        attributeItem = item?.guid ?: 0
                }
            }
        } catch (e: Exception) {

        }
        super.onActivityCreated(savedInstanceState)
    }

    private fun showInformationDialog() {
        if (activity != null) {
            // The OK button calls onBackPressed, leaving the form after a confirmed booking.
            AlertDialog.Builder(activity!!)
                    .setMessage(getString(R.string.booking_confirmation_text))
                .setTitle(R.string.booking_confirmation_title)
                .setPositiveButton(
                    R.string.booking_confirmation_ok
                ) { _, _ -> activity?.onBackPressed() }.create().show()
        }
    }

    /** LOADING */
    private fun getDays() {
        // observeOnce handles a single emission. On success the days are stored and showData runs
        // again, now building the form. With no network the list is replaced by one NoDataWidget
        // and a refresh observer is registered. Loading is hidden after every branch.
        w.showLoading()
        observeOnce(CityguideClient.getInstance().getBookingDates(
            c.bookingDaysUrl, cinnostId.toPlainTextRequestBody(), attributeItem.toPlainTextRequestBody())) { response ->
            if (response is ApiSuccessResponse) {
                // Keeps only BOOKING_DAY values; these strings are parsed later with
                // FMT_YYYY_MM_DD for the date picker.
                loadedDays =
                    response.body.entities?.attribute?.filter { it.type == AttributeType.BOOKING_DAY.value }
                        ?.mapNotNull { it.value }
                showData()
            } else if (response is ApiErrorResponse) {
                if (response.isNetworkUnavailable) {
                    w.adapter?.apply {
                        updateData(MyDynamicWidgetListModel().apply {
                            add(NoDataWidget().apply {
                                text = getString(R.string.error_no_internet_general)
                            })
                        })
                    }
                    registerRefreshObserver()
                } else Timber.i("Booking: not success")
            } else Timber.i("Booking: not success 2")
            hideLoading()
        }
    }

    fun getTerms(date: Date) {
        w.showLoading()
        // The date is sent in FMT_DD_M_YYYY, not the format the day list arrives in. Only a
        // success changes the form.
        observeOnce(CityguideClient.getInstance().getBookingTerms(
            c.bookingTermsUrl, cinnostId.toPlainTextRequestBody(), date.toString(FMT_DD_M_YYYY).toPlainTextRequestBody(),
            attributeItem.toPlainTextRequestBody())) { response ->
            hideLoading()
            if (response is ApiSuccessResponse) {
                loadedTerms =
                    response.body.entities?.attribute?.filter { it.type == AttributeType.BOOKING_TERM.value }
                        ?.mapNotNull { it.value }.orEmpty()
                if (selectTimeWidget != null) {
                    // Keying and valuing a TreeMap by the term string sorts terms by string order
                    // and merges duplicates, e.g. ["14:00","09:30","14:00"] becomes 09:30, 14:00.
                    TreeMap<String, String>().also { tree -> loadedTerms!!.forEach { tree[it] = it } }
                        .apply {
                            selectTimeWidget!!.texts = this
                        }
                    // Reveals the picker, which showData creates hidden.
                    selectTimeWidget!!.isHidden = false
                    w.adapter?.updateWidget(selectTimeWidget!!)
                }
            }
        }
    }

    /**
     * Looks up the widget's position in the adapter model by indexOf and refreshes only that row.
     */
    fun updateWidget(widget: MyDynamicWidget<*>) {
        w.adapter?.also { adapter ->
            adapter.model?.items?.also { items ->
                val pos = items.indexOf(widget)
                w.adapter?.notifyItemChanged(pos)
            }
        }
    }

    /**
     * Sends the booking fields from viewModel.booking plus both ids; the date uses FMT_DD_M_YYYY
     * as in getTerms.
     */
    private fun send() {
        w.showLoading()
        val b = viewModel.booking
        observeOnce(CityguideClient.getInstance().sendBooking(
            c.bookingSendUrl,
            cinnostId.toPlainTextRequestBody(),
            b.name.toPlainTextRequestBody(),
            b.email.toPlainTextRequestBody(),
            if (!c.bookingPhoneRequired && b.phone.isBlank()) null else b.phone.toPlainTextRequestBody(),
            b.date.toString(FMT_DD_M_YYYY).toPlainTextRequestBody(),
            b.time.toPlainTextRequestBody(),
            attributeItem.toPlainTextRequestBody()
        )) { response ->
            hideLoading()
            if (response is ApiSuccessResponse) {
                showInformationDialog()
            } else if (response is ApiErrorResponse) {
                // Developer or debug builds show the error code and message; other builds show a
                // fixed apology.
                Toast.makeText(appContext,
                    if (DevPrefs.isDevOrDebug()) "${response.errorCode}: ${response.errorMessage}"
                    else
                        "Omlouváme se, ale došlo k chybě při zpracování požadavku.",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * Returns early until the send button exists, and pushes an adapter update only when the
     * enabled state actually flips, not on every keystroke.
     */
    fun checkSendEnabled() {
        sendButtonWidget ?: return
        val was = sendButtonWidget!!.isEnable
        val isEnabled = viewModel.booking.isAllSetAndValid()
        if (was != isEnabled) {
            sendButtonWidget?.isEnable = isEnabled
            w.adapter?.updateWidget(sendButtonWidget!!)
        }
    }

    /** DATA INTERACTION */
    override fun showData() {
        // Responses can arrive after the fragment has been detached; building widgets then is
        // skipped.
        if (!isAdded) return
        if (loadedDays == null) {
            getDays()
            return
        }
        val booking = viewModel.booking
        val model = MyDynamicWidgetListModel()
        // Clears the current rows before the new model is assembled.
        w.adapter?.model?.clear()
        model.add(TextWidget().apply {
            gravity = Gravity.LEFT
            linespacingMultiplier = 1.15f
            paddingTopPx = 12.dp
            paddingBottomPx = 0.dp
            textSizePx = 16f.dp
            textColorRes = R.color.subtitleText
            text =
                    "Nejprve prosím vyberte datum Vaší rezervace, následně se Vám zobrazí volné termíny."
        })
        // Údaje o rezervaci
        model.add(W.getEditTextWidget(
            "Jméno", booking.name,
            96,
            5,
            object : IEditTextDelegate {
                override fun afterTextChanged(textNew: String, valid: Boolean) {
                    booking.name = textNew
                    checkSendEnabled()
                }
            }
        ))
        model.add(W.getEditTextWidget(
            "E-mail", booking.email,
            32,
            5,
            object : IEditTextDelegate {
                // The valid flag is not stored; the button state comes from
                // booking.isAllSetAndValid in checkSendEnabled.
                override fun afterTextChanged(email: String, valid: Boolean) {
                    booking.email = email
                    checkSendEnabled()
                }
            },
            { email: String -> Patterns.EMAIL_ADDRESS.matcher(email).matches() }
        ))
        model.add(W.getEditTextWidget(
            "Telefon${if (!c.bookingPhoneRequired) " (nepovinné)" else ""}", booking.phone,
            3,
            6,
            object : IEditTextDelegate {
                override fun afterTextChanged(phone: String, valid: Boolean) {
                    booking.phone = phone
                    checkSendEnabled()
                }
            },
            { phone: String -> Patterns.PHONE.matcher(phone).matches() }
        ))
        // datum a čas
        model.add(TextWidget().apply {
            gravity = Gravity.LEFT
            paddingTopPx = 24.dp
            paddingBottomPx = 0.dp
            textSizePx = 20f.dp
            textColorRes = R.color.black
            text = "Datum a čas rezervace"
        })
        // Shows any date already stored in the booking, so rebuilding the form keeps the
        // selection.
        val dateWidget = W.getEditTextWidget("Datum", booking.date?.toString(formatType = FormatterUtils.FMT_DD_M_YYYY))
        dateWidget.clickable = true
        dateWidget.setOnClickListener {
            // The picker opens on today's date.
            val now = Calendar.getInstance()
            DatePickerDialog.newInstance(
                object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                        val c = Calendar.getInstance()
                        // Calls Calendar.set(year, month, day, hour, minute, second) with hour,
                        // minute and second 0; with milliseconds zeroed next, the date is local
                        // midnight. monthOfYear is zero-based, as Calendar expects.
                        c[year, monthOfYear, dayOfMonth, 0, 0] = 0
                        c[Calendar.MILLISECOND] = 0
                        getTerms(c.time)
                        // The date is stored, and a time chosen for another date cleared, before
                        // checkSendEnabled so validation sees the new values. The terms request
                        // runs asynchronously.
                        booking.date = c.time
                        booking.time = ""
                        checkSendEnabled()
                        dateWidget.textValue = c.time.toString(FormatterUtils.FMT_DD_M_YYYY)
                        updateWidget(dateWidget)
                    }
                },
                now[Calendar.YEAR],  // Initial year selection
                now[Calendar.MONTH],  // Initial month selection
                now[Calendar.DAY_OF_MONTH] // Inital day selection
            ).apply {
                accentColor = appContext.getETColor(R.color.primaryEtColor)
                // only the days offered by the server can be picked
                selectableDays = loadedDays?.map {
                    Calendar.getInstance().apply { time = it.toDate(FMT_YYYY_MM_DD) }
                }?.toTypedArray() ?: arrayOf()
            }.show(fragmentManager!!, null)
        }
        model.add(dateWidget)
        // Created hidden with no texts; getTerms fills it once a date is picked.
        selectTimeWidget = TextPickerWidget<String>().apply {
            title = "Čas"
            paddingTopPx = 32.dp
            paddingLeftPx = 16.dp
            paddingRightPx = 16.dp
            paddingBottomPx = 0.dp
            // A chosen time is written to the booking immediately so checkSendEnabled can
            // re-evaluate.
            onSelected = { time ->
                booking.time = time
                checkSendEnabled()
            }
            isHidden = true
        }
        model.add(selectTimeWidget!!)
        // SEnd Button
        sendButtonWidget = W.getBookingSendButton(object : View.OnClickListener {
            override fun onClick(view: View?) {
                send()
            }
        })
        model.add(sendButtonWidget!!)
        // Replaces the adapter's content with the freshly built model.
        w.adapter?.updateData(model)
    }

}
