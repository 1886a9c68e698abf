package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.C
import java.net.URI

/** A relative url of the data (e.g. "files/a.pdf") is resolved against the configured server. */
fun String.absolutizeUrlIfConfigured(): String {
    val uri = try { URI(trim()) } catch (e: Exception) { return this }
    if (uri.isAbsolute) return this
    return URI(C.serverUrl).resolve(uri).toString()
}
