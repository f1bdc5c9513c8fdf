package com.alverel.luminancer

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.net.Uri
import android.util.Log
import com.alverel.luminancer.utils.VideoDataSource
import com.alverel.luminancer.utils.VideoDownloadListener
import java.io.File

class LuminancerViewModel(private val app: Application): AndroidViewModel(app){
    var videoUri: Uri? = null
        private set
    var audioUri: Uri? = null
    var dataSource: VideoDataSource? = null


    private fun isFile(path: String) = File(path).isFile

    fun downloadVideo(vUri: Uri, videoDownloadListener: VideoDownloadListener){
        try {
            // The previous data source, for this Uri or another (or one left after close()), is
            // closed before a new one is created.
            if(dataSource != null){
                dataSource?.close()
            }
            videoUri = vUri
            Log.d(TAG, "Downloading Gallery Video File:${videoUri!!.path}")
            dataSource = VideoDataSource(app, videoUri)
            dataSource!!.downloadVideo(videoDownloadListener)
        }catch(e: Exception){
            Log.d(TAG, "LuminancerViewModel.downloadVideo()${e.message}")
            videoDownloadListener.onVideoDownloadError(e)
        }
    }

    fun close(){
        Log.d(TAG, "LuminancerViewModel.close()")
        // Only videoUri is cleared. dataSource stays open until the next downloadVideo or onCleared.
        videoUri = null
    }
    override fun onCleared() {
        super.onCleared()
        dataSource?.close()
        dataSource = null
        Log.d(TAG, "LuminancerViewModel.onCleared()")
    }

    companion object{
        private val TAG = "LuminancerViewModel"
    }

}
