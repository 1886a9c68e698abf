/*
 * Loads a bundled GPX track in the background and hands it out through LiveData. The public getter
 * returns an empty LiveData at once, then a coroutine on the Default dispatcher looks up the raw
 * resource by name, copies it into a cache file and parses that file. The parsed track is then
 * posted to the LiveData.
 */
package cz.jalmevel.cityguide.utils

import androidx.lifecycle.MutableLiveData
import cz.jalmevel.et_kutils.appContext
import cz.jalmevel.et_kutils.gpx.Gpx
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class FileUtils {
    companion object {
        fun getGpxTestLiveData(): MutableLiveData<Gpx> {
            val ld = MutableLiveData<Gpx>()
            GlobalScope.launch(Dispatchers.Default) {
                // postValue is needed because this runs off the main thread, so observers see the
                // Gpx only after parsing finishes.
                ld.postValue(readTextGpxFromRaw())
            }
            return ld
        }

        // Copies the raw resource into the cache directory and parses it as GPX
        private fun readTextGpxFromRaw(name: String = "budejce"): Gpx {
            val rawResId = appContext.resources
                .getIdentifier(name, "raw", appContext.packageName)
            val ins = appContext.resources.openRawResource(rawResId)
            // Every call overwrites the same track.gpx in the cache directory.
            val file = ins.toFile("${appContext.cacheDir}/track.gpx")
            val gpx = Gpx.parseGpx(file)
            return gpx
        }

        private fun InputStream.toFile(path: String): File {
            // use closes the resource stream even if copying fails.
            use { input ->
                FileOutputStream(File(path)).use { output ->
                    input.copyTo(output)
                }
            }
            return File(path)
        }

    }
}
