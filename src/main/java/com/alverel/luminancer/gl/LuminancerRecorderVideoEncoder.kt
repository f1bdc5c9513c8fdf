/*
 * Records GL-rendered frames into an MP4 in the cache directory through VideoEncoderCore,
 * following the same lifecycle as the MediaRecorder-based recorder. setupMediaRecorder creates the
 * temp file and the encoder, initialize wraps the encoder's input surface in a WindowSurface, and
 * recordFrame drains encoder output before drawing and timestamping each new frame. start only
 * records state; stop does a final drain and releases the encoder.
 */
package com.alverel.luminancer.gl

import android.content.Context
import android.opengl.GLES20
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.SparseIntArray
import android.view.Surface

import java.io.File
import java.io.IOException

class LuminancerRecorderVideoEncoder(_context: Context, _videoWidth: Int, _videoHeight: Int, _videoOutWidth: Int, _videoOutHeight: Int)
    : LuminancerRecorder(_context, _videoWidth, _videoHeight, _videoOutWidth, _videoOutHeight) {

    override lateinit var mTempOutputFile: File
    override lateinit var mEglCore: EglCore
    /**
     * Set in setupMediaRecorder and read by initialize, recordFrame, stop and release, so
     * setupMediaRecorder must be called before any of them.
     */
    private lateinit var mVideoEncoder: VideoEncoderCore
    private lateinit var mRecordSurface: WindowSurface
    private var recordingRotation: Int = 0
    private var mIsRecording: Boolean = false

    private val Verbose = true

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
        val recordSurface: Surface = mVideoEncoder.inputSurface
        mRecordSurface = WindowSurface(eglCore, recordSurface, false)
    }

    override fun setupMediaRecorder(micSource: MicSource) {
        if (Verbose) Log.d(TAG, "setupMediaRecorder() ")

        val outputDir = mContext.cacheDir // context being the Activity pointer
        try {
            mTempOutputFile = File.createTempFile("temp_mov", ".mp4", outputDir)
        } catch (e: IOException) {
            throw RuntimeException("Temp file could not be created. Message: " + e.message)
        }

        try {
            // The encoder gets the output size, which matches the viewport set in recordFrame; an
            // IOException here becomes a RuntimeException without the original message.
            mVideoEncoder = VideoEncoderCore(mVideoOutWidth, mVideoOutHeight, VIDEO_BIT_RATE, mTempOutputFile)
        } catch (e: IOException) {
            throw RuntimeException("Problem creation VideoEncoder")
        }

        Log.d(TAG, "MediaRecorder surface: " + mVideoEncoder.inputSurface
                + " isValid: " + mVideoEncoder.inputSurface.isValid)
    }

    override fun recordFrame(ts: Long, windowSurface: WindowSurface,
                             blit: QrProgramBlit, quadRenderer: QrBufferedQuadRenderer,
                             quad: QrBufferedQuad): Boolean {
        if (Verbose) Log.d(TAG, "recordFrame() $ts")
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)

        // drainEncoder(false) runs before each new frame is drawn, while the drainEncoder(true)
        // call is made only once, in stop.
        mVideoEncoder.drainEncoder(false)

        mRecordSurface.makeCurrentReadFrom(windowSurface)
        GlUtil.checkGlError("before glBlitFramebuffer")

        GLES20.glViewport(0, 0, mVideoOutWidth, mVideoOutHeight)
        // The clear colour is opaque green, so any part of the frame the quad leaves uncovered
        // shows green in the recording.
        GLES20.glClearColor(0f, 1f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)

        quadRenderer.drawBlitQuad(quad, blit, GlUtil.IDENTITY_MATRIX)

        mRecordSurface.setPresentationTime(ts)
        // The frame is submitted to the encoder's input surface with ts as its presentation time,
        // and the swap result is returned to the caller.
        return mRecordSurface.swapBuffers()
    }

    override fun start() {
        if (Verbose) Log.d(TAG, "startRecording() ")
        val windowManager = (mContext as AppCompatActivity).windowManager
        recordingRotation = windowManager.defaultDisplay.rotation

        // Nothing is started here; recordFrame encodes frames whenever it is called, whatever this
        // flag holds.
        mIsRecording = true
    }

    override fun stop() {
        if (Verbose) Log.d(TAG, "stopRecording() ")
        // The final drain and encoder release run only once per start, because the flag is cleared
        // afterwards.
        if (!mIsRecording) return

        mVideoEncoder.drainEncoder(true)
        mVideoEncoder.release()

        mIsRecording = false
    }

    override fun release() {
        // The encoder and the WindowSurface over its input surface are both released here,
        // independent of stop.
        mVideoEncoder.release()
        mRecordSurface.release()
    }
}
