package cz.jalmevel.cityguide.importer

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import cz.jalmevel.cityguide.DB
import cz.jalmevel.cityguide.preparator.CityguideClient
import cz.jalmevel.cityguide.utils.GeofencingUtils
import cz.jalmevel.et_kutils.appContext
import timber.log.Timber

/**
 * Imports the city data: downloads data.xml (and the files it names) from the importer server,
 * replaces the database content with it in one transaction, then plans the geofence
 * notifications of the stored items.
 */
object DataImporter {
    private const val PREFS = "importer"
    private const val KEY_VERSION = "version"

    private val mutableFinished = MutableLiveData<Boolean>()

    /** Posted after every import: true when the data were stored, false when the import failed. */
    val finished: LiveData<Boolean> get() = mutableFinished

    /** Version of the stored data (the `version` of data.xml), null before the first import. */
    val version: String?
        get() = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_VERSION, null)

    /** Starts an import in the background (the database may not be touched on the main thread). */
    fun start(context: Context) {
        Thread({ runImport(context.applicationContext) }, "DataImporter").apply { isDaemon = true }.start()
    }

    private fun runImport(context: Context): Boolean {
        val ok = try {
            val data = CityguideClient.getInstance().downloadData()
            DB.importDao().replaceAll(data)
            context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_VERSION, data.version).apply()
            Timber.i("Import: %d sections, %d items", data.sections?.size ?: 0, data.items?.size ?: 0)
            true
        } catch (e: Exception) {
            Timber.w(e, "Import failed")
            false
        }
        if (ok) {
            try {
                GeofencingUtils.planGeofencingNotification()
            } catch (e: Exception) {
                // Without location permission or Play services there is nothing to plan.
                Timber.w(e, "Geofences not planned")
            }
        }
        mutableFinished.postValue(ok)
        return ok
    }
}
