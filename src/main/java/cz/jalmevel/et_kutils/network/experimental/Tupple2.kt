package cz.jalmevel.et_kutils.network.experimental

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

data class Tupple2<A, B>(val first: A, val second: B)

/**
 * Both values together: emits once each source has emitted, then on every change of either.
 */
fun <A, B> LiveData<A>.zip(other: LiveData<B>): LiveData<Tupple2<A?, B?>> {
    val result = MediatorLiveData<Tupple2<A?, B?>>()
    var first: A? = null
    var second: B? = null
    var hasFirst = false
    var hasSecond = false
    result.addSource(this) {
        first = it
        hasFirst = true
        if (hasSecond) result.value = Tupple2(first, second)
    }
    result.addSource(other) {
        second = it
        hasSecond = true
        if (hasFirst) result.value = Tupple2(first, second)
    }
    return result
}
