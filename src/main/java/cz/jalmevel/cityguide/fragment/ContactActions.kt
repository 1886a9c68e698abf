/*
 * Turns a contact of a detail into a click action: dial a number, write an e-mail or open a web
 * page. Dialling and e-mail go through startContactIntent. When no installed app handles the
 * intent, it shows a toast instead of letting the launch crash.
 */
package cz.jalmevel.cityguide.fragment

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.widget.Toast

import cz.jalmevel.cityguide.model.Contact
import cz.jalmevel.cityguide.model.ItemFull
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.widgetBase.MyDynamicWidgetListModel

// The contact rows of DetailFragment; the page data they are given is not needed to act.

/** Dials the contact's phone number. */
class ContactPhoneAction(
    val contact: Contact, widgets: MyDynamicWidgetListModel, val fragment: DetailFragment, detailItem: ItemFull,
    heroPhoto: Triple<Long, String, String?>?, poiItems: List<ItemFull>?
) : () -> Unit {
    /**
     * Spaces are stripped, so a value like 123 456 789 dials 123456789.
     */
    override fun invoke() = startContactIntent(fragment, Intent(Intent.ACTION_DIAL, Uri.parse("tel:${contact.value?.replace(" ", "")}")))
}

/** Writes an e-mail to the contact. */
class ContactEmailAction(
    val contact: Contact, widgets: MyDynamicWidgetListModel, val fragment: DetailFragment, detailItem: ItemFull,
    heroPhoto: Triple<Long, String, String?>?, poiItems: List<ItemFull>?
) : () -> Unit {
    override fun invoke() = startContactIntent(fragment, Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${contact.value?.trim()}")))
}

/** Opens the contact's web page in a browser tab. */
class ContactSpoonAction(
    val contact: Contact, widgets: MyDynamicWidgetListModel, val fragment: DetailFragment, detailItem: ItemFull,
    heroPhoto: Triple<Long, String, String?>?, poiItems: List<ItemFull>?
) : () -> Unit {
    override fun invoke() {
        val value = contact.value?.trim() ?: return
        val url = if (value.contains("://")) value else "http://$value"
        ChromeTabUtils.launch(url, fragment.sectionColor, fragment.activity)
    }
}

private fun startContactIntent(fragment: DetailFragment, intent: Intent) {
    try {
        fragment.startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        Toast.makeText(appContext, "Žádná aplikace tento kontakt neotevře.", Toast.LENGTH_SHORT).show()
    }
}
