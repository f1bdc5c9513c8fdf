package com.alverel.luminancer.utils

import android.app.Application
import android.net.Uri
import java.io.File
import java.io.FileOutputStream

import kotlin.concurrent.thread

/**
 * A picked video and its copy in the app's cache directory. The player and the export read the
 * copy; videoUri still names the picked original.
 */
class VideoDataSource(private val app: Application, val videoUri: Uri?) {

    /**
     * Fixed name, so a later source overwrites the previous copy instead of adding another.
     */
    val videoFile = File(app.cacheDir, CACHE_VIDEO_NAME)

    /**
     * Copies the video through the ContentResolver (content:// and file:// alike) on a new thread,
     * then tells the listener on that thread.
     */
    fun downloadVideo(listener: VideoDownloadListener) {
        thread(start = true) {
            try {
                app.contentResolver.openInputStream(videoUri!!)!!.use { i ->
                    FileOutputStream(videoFile).use { o ->
                        i.copyTo(o)
                    }
                }
                listener.onVideoDownloaded()
            } catch (e: Exception) {
                listener.onVideoDownloadError(e)
            }
        }
    }

    /**
     * Deletes the cache copy.
     */
    fun close() {
        videoFile.delete()
    }

    companion object {
        private const val CACHE_VIDEO_NAME = "source_video.mp4"
    }
}
