package cz.jalmevel.cityguide.utils

import cz.jalmevel.cityguide.importer.DataImporter
import cz.jalmevel.cityguide.ricany.BuildConfig

object Platform {

    fun getAppVersionName(): String = BuildConfig.VERSION_NAME

    fun getAppVersionCode(): Int = BuildConfig.VERSION_CODE

    /** Version of the data imported from [updateContentUrl]; its file name before the first import. */
    fun getDatabaseVersionName(updateContentUrl: String): String =
        DataImporter.version ?: updateContentUrl.substringAfterLast('/').ifBlank { "-" }
}
