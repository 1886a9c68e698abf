/*
 * Keeps the Event being edited and a LiveData for the current location, which starts with no
 * value.
 */
package cz.jalmevel.et_kutils.events

import android.location.Location
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

class EventViewModel : ViewModel() {
    var event = Event()
    var position : MutableLiveData<Location?> = MutableLiveData()
}
