/*
 * Decides when to ask for an app rating, using a run counter, a first-run date and a show-again
 * flag kept in a private SharedPreferences file, and opens the app's store listing. Each addRun
 * call raises the counter and records the first-run date once. shouldShowDialog reads those values
 * with the flag that setShowAgain writes. rateAppOnStore tries a market URI first and falls back
 * to the web store page.
 */
package cz.jalmevel.et_kutils

import android.content.ActivityNotFoundException
import android.content.Context.MODE_PRIVATE
import android.content.Intent
import android.net.Uri
import java.util.Date

class RatingUtils{

    companion object {

        /**
         * The preferences are opened lazily on first access, so appContext must be set before any
         * method here runs.
         */
        val prefs by lazy {
            appContext.getSharedPreferences("RatingPreferences", MODE_PRIVATE)
        }

        fun shouldShowDialog(afterDays:Int, afterRuns:Int, and:Boolean):Boolean {
            // A missing flag reads as true, so the dialog is allowed until setShowAgain(false) is
            // called.
            if (getShowAgain() == false) {
                return false
            } else {
                val numberOfRuns: Int = getRuns()
                // With no saved first run, the current date is used.
                val firstRun = getFirstRun() ?: Date()
                // The and argument decides whether both thresholds must hold or just one, e.g. 5
                // runs with afterRuns 3 is enough only when and is false.
                if (and) {
                    if (numberOfRuns >= afterRuns && firstRun.isBefore(Date(), afterDays)) {
                        return true
                    }
                    return false
                } else {
                    if (numberOfRuns >= afterRuns || firstRun.isBefore(Date(), afterDays)) {
                        return true
                    }
                    return false
                }
            }
        }

        fun addRun() {
            val editor = prefs.edit()
            // apply updates the in-memory values at once, so a stored 3 becomes 4 for the very
            // next getRuns.
            editor.putInt("runs", getRuns()+1)
            editor.apply()
            saveFirstRun()
        }

        fun getRuns():Int {
            return prefs.getInt("runs", 0)
        }

        fun setShowAgain(show: Boolean) {
            val editor = prefs.edit()
            editor.putBoolean("showRateDialogAgain", show)
            editor.apply()
        }

        private fun getShowAgain():Boolean {
            return prefs.getBoolean("showRateDialogAgain",true)
        }

        private fun saveFirstRun() {
            // Only the first call writes, so later runs keep the original date, which is stored
            // shifted by addXdays(-4).
            if (getFirstRun() == null) {
                val editor = prefs.edit()
                editor.putLong("firstRun", Date().addXdays(-4).time)
                editor.apply()
            }
        }

        fun getFirstRun():Date? {
            // -1 marks a date that was never saved.
            val time = prefs.getLong("firstRun", -1)
            if (time == -1L) return null

            return Date(time)
        }

        fun rateAppOnStore(packageName: String = appContext.packageName) {
            val uri = Uri.parse("market://details?id=" + packageName)
            val goToMarket = Intent(Intent.ACTION_VIEW, uri)
            // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the
            // application context, not from an activity.
            goToMarket.addFlags(
                Intent.FLAG_ACTIVITY_NO_HISTORY or
                Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK or
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                )
            try {
                appContext.startActivity(goToMarket)
            } catch (e: ActivityNotFoundException) {
                // No store app installed, open the store page in a browser instead
                appContext.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)
                    ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                )
            }

        }

    }
}
