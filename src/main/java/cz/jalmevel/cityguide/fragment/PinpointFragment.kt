package cz.jalmevel.cityguide.fragment

import android.os.Bundle
import androidx.lifecycle.Transformations
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.constant.ItemType
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.network.experimental.zip
import java.util.WeakHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** Latest news and the coming events, both from the database. */
class PinpointFragment : BaseDynamicWidgetFragmentV2() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sectionTitle = "Aktuálně"
    }

    override fun showData() {
        val observer = PinpointShowDataObserver(this)
        observerFragments[observer] = this
        val news = Transformations.map(DB.itemDao().loadByType(ItemType.ARTICLE.value)) { latest(it) }
        val events = DB.itemDao().loadByType(ItemType.EVENT.value)
        news.zip(events).observe(viewLifecycleOwner, observer)
    }

    companion object {
        /** The screen of each observer (the observer keeps its fragment private). */
        private val observerFragments = WeakHashMap<PinpointShowDataObserver, PinpointFragment>()

        internal fun of(observer: PinpointShowDataObserver): PinpointFragment? = observerFragments[observer]

        /** The three latest news, newest first. */
        internal fun latest(news: List<ItemFull>): List<ItemFull> =
            news.sortedByDescending { it.releaseDate ?: it.startDate }.take(3)
    }
}

/** "Zobrazit vše" of the news: opens the section of the news. */
internal fun pinpointMessagesAction(observer: PinpointShowDataObserver, msgs: List<ItemFull>, events: List<ItemFull>) {
    val fragment = PinpointFragment.of(observer) ?: return
    val section = msgs.firstOrNull()?.section ?: return
    val brief = runBlocking(Dispatchers.IO) { DB.sectionDao().getBrief(section) } ?: return
    fragment.navigator?.navigate(brief)
}
