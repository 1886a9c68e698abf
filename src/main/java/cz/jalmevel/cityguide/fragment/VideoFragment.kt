/*
 * Plays c.videoUrl in the layout's VideoView, with a MediaController anchored to it. The progress
 * view hides when playback is prepared or fails. An error shows a toast instead of the player's
 * own dialog, and playback pauses in onPause. The toolbar shows the video title with a back arrow.
 */
package cz.jalmevel.cityguide.fragment

import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.MediaController
import android.widget.Toast
import android.widget.VideoView
import androidx.fragment.app.FragmentActivity
import cz.jalmevel.cityguide.MainActivity
import cz.jalmevel.cityguide.R
import cz.jalmevel.cityguide.c
import cz.jalmevel.et_kutils.visible

/** Plays the configured video (c.videoUrl) with the platform player controls. */
class VideoFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_video, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val progress = view.findViewById<View>(R.id.videoProgress)
        view.findViewById<VideoView>(R.id.videoView).apply {
            setMediaController(MediaController(context).also { it.setAnchorView(this) })
            // Playback starts only once the source is prepared.
            setOnPreparedListener {
                progress.visible(false)
                start()
            }
            setOnErrorListener { _, _, _ ->
                progress.visible(false)
                Toast.makeText(context, R.string.video_error, Toast.LENGTH_SHORT).show()
                // Returning true marks the error as handled, so VideoView shows no error dialog of
                // its own.
                true
            }
            // The source is set after both listeners are attached, so the prepared and error
            // events reach them.
            setVideoURI(Uri.parse(c.videoUrl))
        }
    }

    override fun onPause() {
        super.onPause()
        // Looked up again because no reference is kept. The lookup is null once the view is gone.
        view?.findViewById<VideoView>(R.id.videoView)?.pause()
    }

    override fun prepareNavigation(activity: FragmentActivity) {
        super.prepareNavigation(activity)
        (activity as? MainActivity)?.showToolbar(title = getString(R.string.video_title), showBack = true)
    }
}
