/*
 * Keeps a list of incomplete Defect objects as one JSON string in a private SharedPreferences
 * file, and thumbnail paths under one key per defect id. Adding and deleting both read the whole
 * stored list, change it by id and write the whole list back. Writes use apply(), so the in-memory
 * preferences update at once and the disk write happens in the background.
 */
package cz.jalmevel.et_kutils.defects

import android.content.Context
import android.content.SharedPreferences
import cz.jalmevel.et_kutils.appContext

class DefectsPrefs {
    companion object {
        private const val INCOMPLETE_DEFECTS: String = "INCOMPLETE_DEFECTS"
        private const val DEFECT_THUMBNAIL_PREFIX: String = "DEFECT_THUMBNAIL_"
        /**
         * Created on first use from appContext, so appContext must be set before any method here
         * runs.
         */
        val prefs: SharedPreferences by lazy {
            appContext.getSharedPreferences(
                "cz.jalmevel.etlib",
                Context.MODE_PRIVATE
            )
        }

        fun addUnCompleteDefect(defect: Defect) {
            val list = getInCompleteDefects() ?: arrayListOf()
            val existing = (list as? ArrayList<Defect>)?.firstOrNull { it.id == defect.id }
            // A defect whose id is already stored replaces that entry at the same position;
            // otherwise it is added to the end.
            if (existing != null) {
                val indexOf = list.indexOf(existing)
                (list as ArrayList<Defect>).set(indexOf, defect)
            } else {
                (list as ArrayList<Defect>).add(defect)
            }

            setInCompleteDefects(list)
        }

        fun deleteInCompleteDefects(defect: Defect) {
            // Removes every entry with a matching id; the list is written back even when nothing
            // matched or nothing was stored.
            val toMutableList = getInCompleteDefects()?.toMutableList() ?: mutableListOf()
            toMutableList.removeAll { it.id == defect.id }
            setInCompleteDefects(toMutableList)
        }

        fun setInCompleteDefects(defects: List<Defect>) {
            val json =
                DefectConvertors().defectsToJson(defects)
            val editor = prefs.edit()
            editor.putString(INCOMPLETE_DEFECTS, json)
            editor.apply()
        }

        fun getInCompleteDefects(): List<Defect>? {
            val json = prefs.getString(INCOMPLETE_DEFECTS, null)
            return DefectConvertors().defectsFromJson(json)
        }

        /**
         * The key is the prefix plus the id, e.g. guid 42 reads "DEFECT_THUMBNAIL_42"; returns
         * null if nothing was saved for it.
         */
        fun getThumbnailForDefect(guid: Long): String? {
            return prefs.getString(DEFECT_THUMBNAIL_PREFIX + guid, null)
        }

        fun saveThumbnailForDefect(guid: Long, thumbnailPath: String) {
            prefs
                .edit()
                .putString(DEFECT_THUMBNAIL_PREFIX + guid, thumbnailPath)
                .apply()
        }
    }
}
