/*
 * Builds an event-report form as a list of widgets inside a host fragment's adapter, and keeps it
 * in step with the event held in a shared EventViewModel. showData rebuilds the form from that
 * event, then observes the view model's position. Each location received is written into the event
 * and reverse-geocoded by FetchAddressIntentService, whose answer comes back through
 * AddressResultReceiver into the where widget. Photo widgets open a gallery/camera selector that
 * checks permissions through EasyPermissions before handing off to EternalPickerHelper. The host
 * must forward its lifecycle, activity-result and permission callbacks here, and subclasses supply
 * location start, sending and the location picker.
 */
package cz.jalmevel.et_kutils.events

import android.Manifest
import android.content.Intent
import android.location.Geocoder
import android.location.Location
import android.os.Bundle
import android.os.Handler
import android.os.ResultReceiver
import androidx.annotation.ColorRes
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import cz.jalmevel.et_kutils.EternalPickerHelper
import cz.jalmevel.et_kutils.FetchAddressIntentService
import cz.jalmevel.et_kutils.R
import cz.jalmevel.et_kutils.widgetBase.IBaseWidgetFragment
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel
import cz.jalmevel.et_kutils.widgetBase.widgets.EditTextWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.ImagePickWidget
import cz.jalmevel.et_kutils.widgetBase.widgets.RoundedButtonWidget
import org.jetbrains.anko.selector
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions
import timber.log.Timber

/**
 * Wraps a host fragment instead of extending Fragment, so nothing here runs unless the host calls
 * the matching methods.
 */
abstract class DefaultEventsFragment(
    val fragment: Fragment,
    val w: IBaseWidgetFragment,
    val categories: Map<String, String>,
    @ColorRes var backgroundColorRes: Int = R.color.transparent
) {

    /**
     * Fetched lazily, scoped to the host fragment, so the same event survives every form rebuild.
     */
    val eventViewModel by lazy {
        ViewModelProviders.of(fragment).get(EventViewModel::class.java)
    }

    open val eventWidgetFactory = EventWidgetFactory()
    /**
     * Replaced on every showData; addPhotoSelector indexes into the current list.
     */
    var pickerWidgets = arrayListOf<ImagePickWidget>()
    var sendButtonWidget: RoundedButtonWidget? = null
    /**
     * Assigned only in showData; an address result arriving before the first showData would throw
     * UninitializedPropertyAccessException.
     */
    lateinit var whereWidget: EditTextWidget
    private var successfullySend = false
    // One observer for all rebuilds: observing again with it adds none and redelivers nothing.
    private val positionObserver = Observer<Location?> { handleRecievedLocation(it) }



    // PICKER
    var pickerHelper: EternalPickerHelper? = null
    /**
     * Does nothing until addPhotoSelector has created a helper.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        pickerHelper?.handleOnActivityResult(requestCode, resultCode, data)
    }

    fun onSaveInstanceState(outState: Bundle) {
        pickerHelper?.saveInstanceState(outState)
    }

    fun onActivityCreated(savedInstanceState: Bundle?) {
        pickerHelper?.loadInstanceState(savedInstanceState)
    }

    fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {}

    /**
     * Shows the settings dialog only for permanent denials; an ordinary denial leaves the user
     * free to be asked again.
     */
    fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

        if (EasyPermissions.somePermissionPermanentlyDenied(fragment, perms)) {
            AppSettingsDialog.Builder(fragment)
                .setTitle("Trvale zakázáno")
                .setRationale("Přístup k fotoaparátu nebo externímu úložišti byl trvale zakázán. Je nutné povolit příslušná oprávnění v nastavení, jinak nebude možné fotografovat nebo vybírat z galerie.")
                .build()
                .show()
        }
    }

    /**
     * Request code 1003 ties this method to EasyPermissions, so after that request is granted it
     * runs again and the permission check then passes.
     */
    @AfterPermissionGranted(1003)
    fun handleLocation() {
        // Without an attached activity the request is dropped silently.
        fragment.activity?.let { activity ->
            val perms = arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION
            )
            if (EasyPermissions.hasPermissions(activity, *perms)) {
                locationLiveData()
            } else {
                EasyPermissions.requestPermissions(fragment, "Pro automatické určení polohy povolte přístup.", 1003, *perms)
            }
        } ?: return
    }

    /**
     * Called only once fine-location permission is held.
     */
    abstract fun locationLiveData()

    fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Pops the child back stack when it has entries, otherwise the activity's; the result is false
     * in both cases.
     */
    fun onBackPressed(): Boolean {
        if (fragment.childFragmentManager.backStackEntryCount >= 1) {
            fragment
                .childFragmentManager
                .popBackStack()
        } else {
            fragment.activity?.supportFragmentManager?.popBackStack()
        }
        return false
    }

    /**
     * Null locations are ignored; otherwise coordinates are stored first, because getPlaceName and
     * isAllSet read them from the event.
     */
    open fun handleRecievedLocation(loc: Location?) {

        loc?.let { l ->

            eventViewModel.event.lat = l.latitude
            eventViewModel.event.lng = l.longitude

            getPlaceName()
            checkSendEnabled()
        }
    }

    private fun getPlaceName() {
        val eve = eventViewModel.event
        if (eve.lat != null && eve.lng != null) {
            // Without a Geocoder backend the address is left as it was.
            if (!Geocoder.isPresent()) {
                return
            } else {
                startIntentService(eve.lat!!, eve.lng!!)
            }
        }
    }

    /**
     * Inner, so results can reach eventViewModel, whereWidget and the adapter of this instance.
     */
    inner class AddressResultReceiver(handler: Handler) : ResultReceiver(handler) {


        override fun onReceiveResult(resultCode: Int, resultData: Bundle?) {

            // Code 0 counts as success; any other code falls back to coordinates and logs the
            // returned text as an error.
            if (resultCode == 0) {
                // address is found
                showResult(resultData?.getString("cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY"))
            } else {
                showResult()
                Timber.e(resultData?.getString("cz.jalmevel.cityguide.locationaddress.RESULT_DATA_KEY"))
            }
        }


        fun showResult(toDisplay: String? = null) {

            // A missing or blank address becomes the coordinates, e.g. lat 50.08 and lng 14.42
            // give "50.08 , 14.42".
            val address = if(toDisplay.isNullOrBlank()) {
                eventViewModel.event.lat.toString() + " , " + eventViewModel.event.lng.toString()
            } else {
                toDisplay
            }

            eventViewModel.event.address = address
            whereWidget.textValue = address
            // Only the where widget is redrawn, not the whole list.
            w.getAdapter()?.updateWidget(whereWidget)
        }
    }

    private val resultReceiver by lazy {
        // The no-argument Handler binds to the Looper of the thread that first touches this
        // property, and results are delivered there.
        AddressResultReceiver(Handler())
    }

    private fun startIntentService(lat: Double, lng: Double) {

        fragment.activity?.let {
            val intent = Intent(fragment.activity, FetchAddressIntentService::class.java)
            intent.putExtra("cz.jalmevel.cityguide.locationaddress.RECEIVER", resultReceiver)
            // The coordinates travel to the service packed in a Location.
            intent.putExtra("cz.jalmevel.cityguide.locationaddress.LOCATION_DATA_EXTRA", Location("").also { l ->
                l.latitude = lat
                l.longitude = lng
            })
            fragment.activity?.startService(intent)
        } ?: return
    }

    fun onCreate() {}

    private fun addPhotoSelector(index: Int) {
        // A new helper per tap binds picker results to the tapped widget; the cast throws if that
        // widget isn't an ImagePickerCallback.
        pickerHelper = EternalPickerHelper(fragment, pickerWidgets[index] as ImagePickerCallback)

        // Choice 0 opens the gallery, any other choice the camera.
        fragment.activity?.selector("Vyberte foto", listOf("Galerie", "Fotografie")) { _, i ->
            if (i == 0) pickImageGallery() else pickImageCamera()
        } ?: return
    }

    /**
     * Gallery and camera use separate request codes so a grant reruns only the picker that asked.
     */
    @AfterPermissionGranted(1005)
    private fun pickImageGallery() {
        fragment.activity?.let { activity ->
            val perms = arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE)
            if (EasyPermissions.hasPermissions(activity, *perms)) {
                pickerHelper?.setupGalleryPicker()
                pickerHelper?.pickGallery()
            } else {
                EasyPermissions.requestPermissions(fragment, "Pro tuto akci musíte aplikaci povolit přístup k externímu úložišti.", 1005, *perms)
            }
        } ?: return
    }

    @AfterPermissionGranted(1004)
    private fun pickImageCamera() {
        fragment.activity?.let { activity ->
            val perms = arrayOf(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (EasyPermissions.hasPermissions(activity, *perms)) {
                pickerHelper?.setupCameraPicker()
                pickerHelper?.pickCamera()
            } else {
                EasyPermissions.requestPermissions(fragment, "Pro tuto akci musíte aplikaci povolit přístup ke kameře a externímu úložišti.", 1004, *perms)
            }
        } ?: return
    }

    /**
     * Rebuilds the whole form in a fixed order from the current event; location is requested only
     * while the event has no latitude.
     */
    open fun showData() {

        val event = eventViewModel.event

        if (event.lat == null) {
            handleLocation()
        }


        val widgets = MyDynamicWidgetListModel()


        // The old model is cleared so updateData receives only the new widgets.
        w.getAdapter()?.model?.clear()

        widgets.add(eventWidgetFactory.getEventTitleWidget(
                event,
                { checkSendEnabled() },
            backgroundColorRes
        ))


        // The index passed to addPhotoSelector refers into this new list.
        pickerWidgets = eventWidgetFactory.getPickerWidgets(
                event,
                { index -> addPhotoSelector(index) },
                { photoChanged() },
                backgroundColorRes
        )
        widgets.addAll(pickerWidgets)


        widgets.add(eventWidgetFactory.getDefectDescriptionWidget(
                event,
                { checkSendEnabled() },
            backgroundColorRes
        ))

        widgets.add(eventWidgetFactory.getCategoryWidget(
                event,
                categories, backgroundColorRes
        ))


        widgets.add(eventWidgetFactory.getSpaceWidget())
        // Bottom padding here and top padding on the where widget are zeroed so the two sit flush.
        widgets.add(eventWidgetFactory.getDateFromToWidget().also { w -> w.setPaddingBottomPx(0) })


        // The factory must return an EditTextWidget here, or the cast throws.
        whereWidget = eventWidgetFactory.getWhereWidget(
                event,
                { showLocationPicker() },
                true,
            backgroundColorRes
        ).also { w -> w.setPaddingTopPx(0) } as EditTextWidget

        widgets.add(whereWidget)


        sendButtonWidget = eventWidgetFactory.getSendButton(
                { send() },
            backgroundColorRes
        ) as RoundedButtonWidget
        widgets.add(sendButtonWidget as RoundedButtonWidget)

        w.getAdapter()?.updateData(widgets)

        // when we have list, enable/disable button
        checkSendEnabled()


        // Observed only after whereWidget exists, so a position delivered on observing can already
        // fill in the address.
        eventViewModel.position.observe(fragment, positionObserver)

    }

    fun photoChanged() {
        showData()
        checkSendEnabled()
    }

    /**
     * Returns early until showData has created the button, and redraws it only when its state
     * flips, e.g. disabled while isAllSet is true enables it and updates one widget.
     */
    fun checkSendEnabled() {

        val wasEnabled = sendButtonWidget?.isEnable ?: return
        val isEnbaled = eventViewModel.event.isAllSet

        if (wasEnabled != isEnbaled) {
            sendButtonWidget?.isEnable = isEnbaled
            w.getAdapter()?.updateWidget(sendButtonWidget!!)
        }
    }

    fun send() {
        val event = eventViewModel.event
        // Guards against sending an incomplete event even if the button is reached while disabled.
        if (!event.isAllSet) return


        send(event, {
            sended(it)
        })

    }

    /**
     * Performs the submission; implementations report the outcome through the callback, which
     * stores it via sended.
     */
    abstract fun send(event: Event, sended: (success: Boolean) -> Unit)

    fun sended(isSuccess: Boolean) {
        successfullySend = isSuccess
    }

    /**
     * Opened from the action of the where widget.
     */
    abstract fun showLocationPicker()
}
