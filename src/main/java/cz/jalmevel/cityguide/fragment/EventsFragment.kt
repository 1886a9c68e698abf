/*
 * Hosts the event report form of DefaultEventsFragment through the inner Events object. Each
 * overridden lifecycle callback first runs the base class and then forwards to events, and
 * showData renders through it. Events supplies the app-specific parts: the last known location, a
 * place picker that fills the event's coordinates and address, and sending the event through
 * CityguideClient.
 */
package cz.jalmevel.cityguide.fragment

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import cz.jalmevel.cityguide.C
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.et_kutils.events.DefaultEventsFragment
import cz.jalmevel.et_kutils.events.Event
import cz.jalmevel.et_kutils.network.api.ApiErrorResponse
import cz.jalmevel.et_kutils.network.api.ApiSuccessResponse
import cz.jalmevel.et_kutils.observeOnce

/** Report of an event (title, photos, place, category) sent to the city's server. */
class EventsFragment : BaseDynamicWidgetFragmentV2() {

    /**
     * Built lazily, on first access, which is the call in onCreate.
     */
    internal val events by lazy { Events() }

    inner class Events : DefaultEventsFragment(this@EventsFragment, w, C.eventCategories) {

        override fun locationLiveData() {
            // Position is set only when a last known location exists; otherwise it keeps its
            // earlier value.
            lastKnownLocation(requireContext())?.let { eventViewModel.position.value = it }
        }

        override fun showLocationPicker() {
            showPlacePicker(requireContext(), { handleLocation() }) { place ->
                eventViewModel.event.lat = place.latitude?.toDouble()
                eventViewModel.event.lng = place.longitude?.toDouble()
                // A place without address text falls back to its title. The same string goes into
                // the event and the "where" widget, and only that widget is redrawn.
                val address = place.place ?: place.title
                eventViewModel.event.address = address
                whereWidget.textValue = address
                w.adapter?.updateWidget(whereWidget)
                checkSendEnabled()
            }
        }

        override fun send(event: Event, sended: (success: Boolean) -> Unit) {
            w.showLoading()
            observeOnce(CityguideClient.getInstance().sendEvent(event)) { response ->
                w.hideLoading()
                // The callback runs before the toast, and only ApiSuccessResponse counts as
                // success.
                sended(response is ApiSuccessResponse)
                if (response is ApiSuccessResponse) {
                    Toast.makeText(requireContext(), "Děkujeme, událost byla odeslána.", Toast.LENGTH_LONG).show()
                    // A fresh Event clears the form, and showData redraws it empty.
                    eventViewModel.event = Event()
                    showData()
                } else {
                    // The reason is empty for any response that is not an ApiErrorResponse, or
                    // that has no message, so the toast then shows only the base text.
                    val reason = (response as? ApiErrorResponse)?.errorMessage ?: ""
                    Toast.makeText(requireContext(), "Odeslání se nezdařilo. $reason", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = "Nahlásit událost"
        events.onCreate()
    }

    override fun showData() = events.showData()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        events.onActivityCreated(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        events.onSaveInstanceState(outState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        events.onActivityResult(requestCode, resultCode, data)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        events.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }
}
