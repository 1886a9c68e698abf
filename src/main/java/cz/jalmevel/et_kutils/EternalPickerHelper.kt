package cz.jalmevel.et_kutils

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.kbeanie.multipicker.api.CacheLocation
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.core.ImagePickerImpl

/**
 * Picks one photo from the gallery or the camera (multipicker) for [fragment]; the result goes to
 * [callback]. The fragment forwards onActivityResult / onSaveInstanceState / onActivityCreated here.
 */
class EternalPickerHelper(private val fragment: Fragment, private val callback: ImagePickerCallback) {

    private var galleryPicker: FragmentImagePicker? = null
    private var cameraPicker: FragmentImagePicker? = null

    /** File the camera writes to; survives re-creation of the fragment. */
    private var cameraPath: String? = null

    fun setupGalleryPicker() {
        galleryPicker = picker(Picker.PICK_IMAGE_DEVICE)
    }

    fun pickGallery() {
        start { (galleryPicker ?: picker(Picker.PICK_IMAGE_DEVICE).also { galleryPicker = it }).start() }
    }

    fun setupCameraPicker() {
        cameraPicker = picker(Picker.PICK_IMAGE_CAMERA)
    }

    fun pickCamera() {
        start { cameraPath = (cameraPicker ?: picker(Picker.PICK_IMAGE_CAMERA).also { cameraPicker = it }).start() }
    }

    fun handleOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            Picker.PICK_IMAGE_DEVICE -> (galleryPicker ?: picker(requestCode).also { galleryPicker = it }).submit(data)
            Picker.PICK_IMAGE_CAMERA -> (cameraPicker ?: picker(requestCode).also { cameraPicker = it })
                .apply { reinitialize(cameraPath) }
                .submit(data)
        }
    }

    fun saveInstanceState(outState: Bundle) {
        outState.putString(CAMERA_PATH, cameraPath)
    }

    fun loadInstanceState(savedInstanceState: Bundle?) {
        savedInstanceState?.getString(CAMERA_PATH)?.let { cameraPath = it }
    }

    /**
     * The picked photo and its thumbnails are copied into the app's own files (multipicker's default is the public
     * Pictures folder, which needs WRITE_EXTERNAL_STORAGE); the camera writes there too, through multipicker's
     * FileProvider (declared in the app manifest).
     */
    private fun picker(type: Int) = FragmentImagePicker(fragment, type).apply {
        setImagePickerCallback(callback)
        shouldGenerateThumbnails(true)
        setCacheLocation(CacheLocation.INTERNAL_APP_DIR)
    }

    private inline fun start(pick: () -> Unit) {
        try {
            pick()
        } catch (e: Exception) {
            callback.onError(e.message)
        } catch (e: LinkageError) {
            // multipicker runs on the old support library's classes (pom.xml); a missing one is reported, not thrown
            callback.onError(e.message)
        }
    }

    /** multipicker takes only platform or support-library fragments; this starts the intent from an AndroidX one. */
    private class FragmentImagePicker(private val host: Fragment, type: Int) :
        ImagePickerImpl(host.requireActivity(), type) {

        fun start(): String? = pick()

        override fun pickInternal(intent: Intent, requestCode: Int) {
            @Suppress("DEPRECATION")
            host.startActivityForResult(intent, requestCode)
        }
    }

    private companion object {
        const val CAMERA_PATH = "cz.jalmevel.et_kutils.EternalPickerHelper.cameraPath"
    }
}
