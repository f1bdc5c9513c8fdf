/*
 * Records GL-rendered frames into an MP4 in the app cache directory through a platform
 * MediaRecorder that takes its video from an EGL window surface. setupMediaRecorder creates the
 * temp file and configures and prepares the recorder, and initialize then wraps the recorder's
 * input Surface in a WindowSurface on the given EglCore, so it must run second. start begins
 * capture, each recordFrame redraws the current frame into the recorder surface with a timestamp,
 * and stop then release end the session. mIsRecording ensures stop only touches the recorder after
 * start.
 */
package com.alverel.luminancer.gl

import android.content.Context
import android.media.MediaRecorder
import android.opengl.GLES20
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.SparseIntArray
import android.view.Surface

import java.io.File
import java.io.IOException

class LuminancerRecorderMediaRecorder(_context: Context,
                                      _videoWidth: Int, _videoHeight: Int,
                                      _videoOutWidth: Int, _videoOutHeight: Int
) : LuminancerRecorder(_context, _videoWidth, _videoHeight, _videoOutWidth, _videoOutHeight) {

    private val Verbose = true
    private var mMediaRecorder: MediaRecorder? = null
    /**
     * Assigned in setupMediaRecorder; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    override lateinit var mTempOutputFile: File
    override lateinit var mEglCore: EglCore
    /**
     * Null until initialize runs, and recordFrame and release dereference it with !!, so both need
     * initialize first.
     */
    private var mRecordSurface: WindowSurface? = null
    private var mIsRecording: Boolean = false
    private var recordingRotation: Int = 0

    init {
        mContext = _context
        mVideoWidth = _videoWidth
        mVideoHeight = _videoHeight
        mVideoOutWidth = _videoOutWidth
        mVideoOutHeight = _videoOutHeight
    }

    companion object {
        private val TAG = LuminancerRenderer::class.java.simpleName
        private var VIDEO_BIT_RATE = 10000000
        /**
         * Maps Surface.ROTATION_* constants to degree values; it is filled once in the companion
         * init below.
         */
        private val ORIENTATIONS = SparseIntArray()

        init {
            ORIENTATIONS.append(Surface.ROTATION_0, 90)
            ORIENTATIONS.append(Surface.ROTATION_90, 0)
            ORIENTATIONS.append(Surface.ROTATION_180, 270)
            ORIENTATIONS.append(Surface.ROTATION_270, 180)
        }
    }

    override fun initialize(eglCore: EglCore) {
        if (Verbose) Log.d(TAG, "initialize() ")

        // The recorder's input surface is only available after prepare(), so setupMediaRecorder
        // must already have completed.
        val recordSurface: Surface = mMediaRecorder!!.surface
        mRecordSurface = WindowSurface(eglCore, recordSurface, false)
    }

    override fun setupMediaRecorder(micSource: MicSource) {
        if (Verbose) Log.d(TAG, "setupMediaRecoreder() ")

        val outputDir = mContext.cacheDir // context being the Activity pointer
        try {
            mTempOutputFile = File.createTempFile("temp_mov", ".mp4", outputDir)
        } catch (e: IOException) {
            throw RuntimeException("Temp file could not be created. Message: " + e.message)
        }

        mMediaRecorder = MediaRecorder()
        // The audio source is set only for CAMCORDER, and the audio encoder below uses the same
        // test, so audio source and encoder are always configured together or not at all.
        if (micSource == LuminancerRecorder.MicSource.CAMCORDER) {
            mMediaRecorder!!.setAudioSource(MediaRecorder.AudioSource.CAMCORDER)
        }
        // MediaRecorder requires sources before the output format and the format before the output
        // file and encoders; changing this order makes the setters throw IllegalStateException.
        mMediaRecorder!!.setVideoSource(MediaRecorder.VideoSource.SURFACE)
        mMediaRecorder!!.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
        mMediaRecorder!!.setOutputFile(mTempOutputFile.path)
        mMediaRecorder!!.setVideoEncoder(MediaRecorder.VideoEncoder.H264)

        // TODO: Create constant frames rate variable / frame rate vs quality
        mMediaRecorder!!.setVideoEncodingBitRate(VIDEO_BIT_RATE)
        mMediaRecorder!!.setVideoSize(mVideoOutWidth, mVideoOutHeight)
        mMediaRecorder!!.setVideoFrameRate(30)

        if (micSource == LuminancerRecorder.MicSource.CAMCORDER) {
            mMediaRecorder!!.setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
            mMediaRecorder!!.setAudioEncodingBitRate(44800)
        }

        // The cast needs mContext to be an AppCompatActivity; any other Context throws
        // ClassCastException here and in start.
        val windowManager = (mContext as AppCompatActivity).windowManager
        val rotation = windowManager.defaultDisplay.rotation
        // For example Surface.ROTATION_0 gives 90 and ROTATION_90 gives 0; a key not in the table
        // gives 0.
        val orientation = ORIENTATIONS.get(rotation)
        Log.d(TAG, "orientation: $orientation")

        mMediaRecorder!!.setOrientationHint(0)

        // A failed prepare() throws, so the recording is reported as not started.
        try {
            mMediaRecorder!!.prepare()
        } catch (e: IOException) {
            Log.e(TAG, "MediaRecorder failed on prepare() " + e.message)
            throw RuntimeException("MediaRecorder failed on prepare(): " + e.message)
        }

        Log.d(TAG, "MediaRecorder surface: " + mMediaRecorder!!.surface + " isValid: " + mMediaRecorder!!.surface.isValid)
    }

    override fun recordFrame(ts: Long, windowSurface: WindowSurface, blit: QrProgramBlit,
                             quadRenderer: QrBufferedQuadRenderer, quad: QrBufferedQuad): Boolean {
        if (Verbose) Log.d(TAG, "recordFrame() $ts")

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)

        // Makes the recorder surface the draw target with windowSurface named as the read source,
        // so the blit below draws the frame into the recording.
        mRecordSurface!!.makeCurrentReadFrom(windowSurface)
        GlUtil.checkGlError("before glBlitFramebuffer")

        // The viewport uses the same output size passed to setVideoSize, so the quad fills the
        // encoded frame whatever the on-screen size is.
        GLES20.glViewport(0, 0, mVideoOutWidth, mVideoOutHeight)
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        quadRenderer.drawBlitQuad(quad, blit, GlUtil.IDENTITY_MATRIX)

        // ts becomes the frame's presentation time, and swapBuffers hands the frame to the
        // recorder; its result is returned to the caller.
        mRecordSurface!!.setPresentationTime(ts)
        return mRecordSurface!!.swapBuffers()
    }

    override fun start() {
        if (Verbose) Log.d(TAG, "startRecording() ")
        val windowManager = (mContext as AppCompatActivity).windowManager
        recordingRotation = windowManager.defaultDisplay.rotation

        mIsRecording = true
        mMediaRecorder!!.start()
    }

    override fun stop() {
        if (Verbose) Log.d(TAG, "stopRecording() ")
        // Makes stop a no-op unless start ran, since MediaRecorder.stop throws
        // IllegalStateException when the recorder was never started.
        if (!mIsRecording) return

        mMediaRecorder!!.stop()
        mIsRecording = false
    }

    override fun release() {
        // The EGL surface wrapping the recorder's Surface is released before the recorder itself.
        mRecordSurface!!.release()
        mMediaRecorder?.release()
    }
}
