/*
 * Shows a list of photos full screen in a ViewPager. newInstance stores the photos and the id of
 * the chosen photo in the arguments. The fragment reads the list lazily on first use, and
 * onViewCreated sets an adapter that builds one ImageView per page. The pager is moved to the
 * chosen photo only on first creation.
 */
package cz.jalmevel.et_gallery

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import com.bumptech.glide.Glide

import cz.jalmevel.cityguide.R

import java.io.File
import java.io.Serializable

/** Full-screen pager of photos, opened at the chosen one. */
class PhotoPagerFragment : Fragment() {

    /**
     * Serializable so that the whole list can be put into the arguments Bundle; id picks the
     * opening page.
     */
    class Photo : Serializable {
        var id: Long? = null
        var path: String? = null
        var url: String? = null
    }

    companion object {
        private const val PHOTOS = "PHOTOS"
        private const val SELECTED_PHOTO_ID = "SELECTED_PHOTO_ID"

        fun newInstance(photos: ArrayList<Photo>, selectedPhotoId: Long): Fragment =
            PhotoPagerFragment().apply {
                arguments = Bundle().apply {
                    putSerializable(PHOTOS, photos)
                    putLong(SELECTED_PHOTO_ID, selectedPhotoId)
                }
            }
    }

    @Suppress("UNCHECKED_CAST")
    private val photos: List<Photo> by lazy {
        // Missing arguments or a value that is not an ArrayList give an empty list, so the pager
        // shows no pages.
        arguments?.getSerializable(PHOTOS) as? ArrayList<Photo> ?: arrayListOf()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.detail_photo_pager, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val pager = view.findViewById<ViewPager>(R.id.photoViewPager)
        pager.adapter = PhotoAdapter(photos)
        // On recreation the chosen photo is not applied again, so a restored page is not reset to
        // it.
        if (savedInstanceState == null) {
            val selectedId = arguments?.getLong(SELECTED_PHOTO_ID)
            // An id with no match gives -1, which becomes the first page. For example, with ids 5,
            // 7 and 9, selecting 7 opens page 1 and selecting 4 opens page 0.
            pager.currentItem = photos.indexOfFirst { it.id == selectedId }.coerceAtLeast(0)
        }
    }

    private class PhotoAdapter(val photos: List<Photo>) : PagerAdapter() {
        override fun getCount() = photos.size

        override fun isViewFromObject(view: View, obj: Any) = view === obj

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val photo = photos[position]
            // Each page gets a new ImageView. A path starting with "/" is loaded as a File, and
            // any other path is parsed as a Uri.
            val image = ImageView(container.context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
            // The local file is preferred over the url.
            Glide.with(container.context)
                .load(photo.path?.let { if (it.startsWith("/")) File(it) else Uri.parse(it) } ?: photo.url)
                .error(R.drawable.placeholder)
                .into(image)
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
            container.removeView(obj as View)
        }
    }
}
