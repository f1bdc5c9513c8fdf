package com.alverel.luminancer.utils

import android.media.Image
import android.util.Log

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

/**
 * Saves the first plane of an [Image] into the specified [File].
 */
class ImageSaver
/**
 * @param image The image to save.
 * @param file  The file to save the image to.
 */
(
        private val image: Image,
        private val file: File) : Runnable {

    // Writes all remaining bytes of plane 0. The image is closed in every case, even when the
    // write fails. An IOException is only logged, so the file may be partial or missing.
    override fun run() {
        val buffer = image.planes[0].buffer
        val bytes = ByteArray(buffer.remaining())
        buffer.get(bytes)
        var output: FileOutputStream? = null
        try {
            output = FileOutputStream(file)
            output.write(bytes)
        } catch (e: IOException) {
            Log.e(TAG, e.toString())
        } finally {
            image.close()
            output?.let {
                try {
                    it.close()
                } catch (e: IOException) {
                    Log.e(TAG, e.toString())
                }
            }
        }
    }
    companion object {

        /**
         * Tag for the [Log].
         */
        private val TAG = "ImageSaver"
    }
}
