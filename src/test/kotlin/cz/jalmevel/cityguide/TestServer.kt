package cz.jalmevel.cityguide

import cz.jalmevel.cityguide.server.CityguideServer

/** The server replacement, started once per JVM (class loader); the app's address points at it. */
object TestServer {
    private var url: String? = null

    lateinit var server: CityguideServer
        private set

    @Synchronized
    fun ensureStarted(): String {
        val started = url ?: CityguideServer().let { s -> server = s; s.start() }.also { url = it }
        // Set on every call: another test class loader may have pointed it at its own server.
        System.setProperty("cityguide.server.url", started)
        return started
    }
}
