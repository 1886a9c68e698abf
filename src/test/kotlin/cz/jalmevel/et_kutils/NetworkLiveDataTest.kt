/*
 * Checks the zip extension on LiveData: it emits a Tupple2 only after both sources have been set,
 * and a value of null counts as set.
 */
package cz.jalmevel.et_kutils

import androidx.arch.core.executor.testing.InstantTaskExecutorRule
import androidx.lifecycle.MutableLiveData
import cz.jalmevel.et_kutils.network.experimental.Tupple2
import cz.jalmevel.et_kutils.network.experimental.zip
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test

class NetworkLiveDataTest {

    @get:Rule
    val instant = InstantTaskExecutorRule()

    @Test
    fun zipWaitsForBothSources() {
        val sections = MutableLiveData<List<String>>()
        val planned = MutableLiveData<Int?>()
        val seen = mutableListOf<Tupple2<List<String>?, Int?>>()
        sections.zip(planned).observeForever { seen += it }
        sections.value = listOf("a")
        // Only one source has a value so far, so nothing is emitted.
        assertTrue(seen.isEmpty())
        planned.value = null
        sections.value = listOf("b")
        // Setting planned to null emits the pair with the latest sections value, and each later
        // change re-emits with the other's latest value.
        assertEquals(listOf(Tupple2(listOf("a"), null), Tupple2(listOf("b"), null)), seen)
    }
}
