package cz.jalmevel.et_importer.data.typeconverterxml

import com.tickaroo.tikxml.TypeConverter
import cz.jalmevel.et_importer.data.type.StringPath
import cz.jalmevel.et_importer.util.PreparatorUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import timber.log.Timber
import java.io.File

/**
 * Reads a file path of the data: [intercept] turns it into its address, the file is downloaded
 * with [httpClient] into the app's files (PreparatorUtils.localFileFor) and the address is kept.
 * A failed download keeps the address too (the file is then missing locally).
 */
class StringPathTypeConverter(
    private val httpClient: OkHttpClient,
    private val intercept: (String?) -> String
) : TypeConverter<StringPath> {

    override fun read(value: String?): StringPath? {
        val path = intercept(value)
        if (path.isBlank()) return null
        if (path.startsWith("http://") || path.startsWith("https://")) {
            PreparatorUtils.localFileFor(path)?.let { download(path, it) }
        }
        return StringPath(path)
    }

    override fun write(value: StringPath?): String? = value?.value

    private fun download(url: String, target: File) {
        try {
            httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
                val body = response.body()
                if (!response.isSuccessful || body == null) {
                    Timber.w("Importer file %s: HTTP %d", url, response.code())
                    return
                }
                target.parentFile?.mkdirs()
                // Written aside and renamed, so a reader never sees half a file.
                val tmp = File.createTempFile("download", ".part", target.parentFile)
                tmp.outputStream().use { out -> body.byteStream().copyTo(out) }
                if (!tmp.renameTo(target)) {
                    tmp.copyTo(target, overwrite = true)
                    tmp.delete()
                }
            }
        } catch (e: Exception) {
            Timber.w(e, "Importer file %s not downloaded", url)
        }
    }
}
