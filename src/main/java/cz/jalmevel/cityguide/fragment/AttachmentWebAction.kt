/*
 * Invoked as a no-argument function; it holds only the attribute whose url it opens.
 */
package cz.jalmevel.cityguide.fragment

import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.preparator.Attribute
import cz.jalmevel.cityguide.utils.absolutizeUrlIfConfigured
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.EtColorRes
import cz.jalmevel.et_kutils.notBlank

/** Opens an attachment (PDF) of a detail in a browser tab. */
class AttachmentWebAction(val attr: Attribute) : () -> Unit {

    override fun invoke() {
        // A null or blank url returns without any feedback. Otherwise the url is made absolute
        // where that is configured, then launched.
        val url = attr.url.notBlank()?.absolutizeUrlIfConfigured() ?: return
        ChromeTabUtils.launch(url, EtColorRes(R.color.primaryEtColor))
    }
}
