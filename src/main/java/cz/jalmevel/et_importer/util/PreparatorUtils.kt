package cz.jalmevel.et_importer.util

import cz.jalmevel.et_kutils.appContext
import java.io.File
import java.net.URI

/** Where the importer keeps the files its data names (under the app's files, `importer/`). */
object PreparatorUtils {
    private const val DIR = "importer"

    /**
     * The local file for an importer path: an http(s) address or a relative path maps to
     * `files/importer/<its path>`; other schemes (assets://, ...) have none.
     */
    fun localFileFor(path: String?): File? {
        if (path.isNullOrBlank()) return null
        val uri = try {
            URI(path.trim().replace(" ", "%20"))
        } catch (e: Exception) {
            return null
        }
        val relative = when (uri.scheme?.lowercase()) {
            null -> uri.path
            "http", "https" -> uri.path
            else -> null
        }?.trim('/')?.takeIf { it.isNotEmpty() } ?: return null
        if (relative.split('/').any { it == ".." }) return null
        return File(File(appContext.filesDir, DIR), relative)
    }

    /** Absolute path of the downloaded file of [path] (or [path] itself when it is a local file), null when there is none. */
    fun getLocalFilePath(path: String?): String? {
        if (path.isNullOrBlank()) return null
        if (path.startsWith("/") && File(path).isFile) return path
        return localFileFor(path)?.takeIf { it.isFile }?.absolutePath
    }

    /** What Glide should load for [url]: the downloaded file, else the web address; null when neither. */
    fun getImageToLoadByGlide(url: String?): Any? {
        if (url.isNullOrBlank()) return null
        getLocalFilePath(url)?.let { return File(it) }
        return url.takeIf { it.startsWith("http://") || it.startsWith("https://") }
    }
}
