/*
 * Sets the global appContext in attachBaseContext, before any component can run, then starts the
 * app's services in onCreate. The database goes into the companion's database field, which DB
 * reads; it is assigned first, so everything started after it may use it. The order then is auth,
 * WorkManager, push, launch and run bookkeeping, and finally the data import.
 */
package cz.jalmevel.cityguide

import android.app.Application
import android.content.Context
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import com.google.firebase.auth.FirebaseAuth
import com.onesignal.OneSignal
import cz.jalmevel.cityguide.db.CityguideDatabase
import cz.jalmevel.cityguide.importer.DataImporter
import cz.jalmevel.cityguide.utils.CityguidePrefs
import cz.jalmevel.cityguide.utils.OneSignalHandler
import cz.jalmevel.et_kutils.RatingUtils
import cz.jalmevel.et_kutils.appContext

class App : Application() {

    companion object {
        /**
         * lateinit: a read before onCreate assigns it throws UninitializedPropertyAccessException.
         */
        lateinit var database: CityguideDatabase
    }

    /** Set before any component exists: receivers may be created before onCreate. */
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        appContext = this
    }

    override fun onCreate() {
        super.onCreate()
        database = CityguideDatabase.create(this)
        FirebaseAuth.init(this)

        // Library manifests are not merged, so WorkManager's own initializer never runs.
        try {
            // Initializing twice in one process throws IllegalStateException, which is logged and
            // ignored so startup goes on.
            WorkManager.initialize(this, Configuration.Builder().build())
        } catch (e: IllegalStateException) {
            Log.i("App", "WorkManager already initialized in this process")
        }

        OneSignal.init(this)
        CityguidePrefs.launched()
        OneSignalHandler.handleOnAppStart()

        // Counts this run toward the rate-the-app prompt that MainActivity checks against
        // c.rateAfterRuns.
        RatingUtils.addRun()
        DataImporter.start(this)
    }
}
