package com.alverel.luminancer.utils

/**
 * Told by [VideoDataSource.downloadVideo] whether the cache copy of the video is ready. Both calls
 * arrive on the copying thread, not the UI thread.
 */
interface VideoDownloadListener {
    fun onVideoDownloaded()

    fun onVideoDownloadError(e: Exception)
}
