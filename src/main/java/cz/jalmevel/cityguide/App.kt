package cz.jalmevel.cityguide

import android.app.Application
import android.util.Log
import androidx.work.Configuration
import androidx.work.WorkManager
import com.onesignal.OneSignal
import cz.jalmevel.cityguide.db.CityguideDatabase
import cz.jalmevel.cityguide.importer.DataImporter
import cz.jalmevel.cityguide.utils.OneSignalHandler
import cz.jalmevel.et_kutils.RatingUtils
import cz.jalmevel.et_kutils.appContext

class App : Application() {

    companion object {
        lateinit var database: CityguideDatabase
    }

    override fun onCreate() {
        super.onCreate()
        appContext = this
        database = CityguideDatabase.create(this)

        // Library manifests are not merged, so WorkManager's own initializer never runs.
        try {
            WorkManager.initialize(this, Configuration.Builder().build())
        } catch (e: IllegalStateException) {
            Log.i("App", "WorkManager already initialized in this process")
        }

        OneSignal.startInit(this).init()
        OneSignalHandler.handleOnAppStart()

        RatingUtils.addRun()
        DataImporter.start(this)
    }
}
