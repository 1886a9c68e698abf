/*
 * Asks before a link leaves the app. The section travels as a Serializable argument, so a
 * re-created dialog still has it. The url is read back from the arguments on each use, and the
 * positive button passes it to open, which uses a custom tab for http and https links and a plain
 * ACTION_VIEW intent for anything else.
 */
package cz.jalmevel.cityguide.fragment

import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.model.SectionBrief
import cz.jalmevel.et_kutils.ChromeTabUtils
import cz.jalmevel.et_kutils.getETColor
import timber.log.Timber

/** Asks before a link leaves the app; a web page then opens in a custom tab, other links in their app. */
class LeaveAppDialogFragment : DialogFragment() {

    companion object {
        private const val ARG_SECTION = "section"

        fun newInstance(section: SectionBrief?) = LeaveAppDialogFragment().apply {
            arguments = Bundle().apply { putSerializable(ARG_SECTION, section) }
        }
    }

    /**
     * Null when there are no arguments, the argument is not a SectionBrief, or the section has no
     * url. The message then shows an empty string and OK does nothing.
     */
    private val url: String?
        get() = (arguments?.getSerializable(ARG_SECTION) as? SectionBrief)?.url

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(R.string.leave_app_title)
            .setMessage(getString(R.string.leave_app_text, url ?: ""))
            .setPositiveButton(R.string.leave_app_ok) { _, _ -> url?.let { open(it) } }
            .setNegativeButton(R.string.leave_app_cancel, null)
            .create()

    private fun open(url: String) {
        // Returns silently when the fragment is no longer attached.
        val activity = activity ?: return
        if (url.startsWith("http://") || url.startsWith("https://")) {
            ChromeTabUtils.launch(url, getETColor(activity, R.color.primaryEtColor), activity)
        } else {
            try {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: ActivityNotFoundException) {
                Timber.w(e, "No app for %s", url)
            }
        }
    }
}
