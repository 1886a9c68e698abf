package cz.jalmevel.et_kutils

import android.app.Application
import android.content.Context

/** A bare application for the library tests: sets appContext (manifest receivers read it) and starts nothing. */
class KutilsTestApp : Application() {
    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        appContext = this
    }
}
