package cz.jalmevel.et_kutils

import android.content.Context

/**
 * The application context, set by the Application at start.
 */
lateinit var appContext: Context
