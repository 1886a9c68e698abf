package cz.jalmevel.et_kutils.network.vo

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

/**
 * Passes values to [observer] until the first finished one (any non-null value), then stops observing.
 */
fun <T> LiveData<T>.observeOnceWhenFinished(owner: LifecycleOwner, observer: Observer<T>) {
    observe(owner, object : Observer<T> {
        override fun onChanged(t: T) {
            observer.onChanged(t)
            if (t != null) removeObserver(this)
        }
    })
}
