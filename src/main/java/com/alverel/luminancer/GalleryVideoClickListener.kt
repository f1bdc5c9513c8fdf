/*
 * Lets a dialog list of bundled asset videos act like the gallery picker. The chosen item's asset
 * is copied into the cache and handed to VideoProc.onActivityResult as a SELECT_VIDEO result.
 */
package com.alverel.luminancer

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.util.Log

internal class GalleryVideoClickListener(activity: VideoProc, videoFiles: Array<String>) : DialogInterface.OnClickListener {
    private val activity: VideoProc
    private val videoFiles: Array<String>

    init {
        this.activity = activity
        this.videoFiles = videoFiles
    }

    override fun onClick(dialog: DialogInterface, item: Int) {
        val filename = "videos/" + videoFiles[item]
        Log.d(VideoProc.TAG, "Opening Video: " + filename)
        val data = Uri.fromFile(activity.getCacheVideo(activity.applicationContext, filename))
        val intent = Intent()
        intent.data = data
        // Passing RESULT_OK with a file Uri sends the bundled video down the same downloadVideo
        // path as a picked gallery video.
        activity.onActivityResult(VideoProc.SELECT_VIDEO, Activity.RESULT_OK, intent)
    }
}
