package com.alverel.luminancer.gl

import android.content.Context

import java.io.File

/**
 * A recorder of the rendered output. All calls come from the render thread, with the renderer's
 * EGL context current: setupMediaRecorder, initialize, start, then recordFrame per drawn frame,
 * then stop and release. mTempOutputFile holds the recording once stopped.
 */
abstract class LuminancerRecorder(context: Context,
                                  videoWidth: Int, videoHeight: Int,
                                  videoOutWidth: Int, videoOutHeight: Int) {

    /** Audio recorded with the video; NONE leaves the file silent. */
    enum class MicSource { CAMCORDER, NONE }

    protected var mContext: Context = context
    protected var mVideoWidth: Int = videoWidth // size of the source frames
    protected var mVideoHeight: Int = videoHeight
    protected var mVideoOutWidth: Int = videoOutWidth // size of the encoded frames
    protected var mVideoOutHeight: Int = videoOutHeight

    abstract var mTempOutputFile: File
    abstract var mEglCore: EglCore

    /** Makes the record surface on eglCore; needs setupMediaRecorder first. */
    abstract fun initialize(eglCore: EglCore)

    /** Creates the temp file and the encoder for it. */
    abstract fun setupMediaRecorder(micSource: MicSource)

    /**
     * Draws the texture bound to GL_TEXTURE_0 through blit into the record surface, stamped ts
     * (nanoseconds), reading from windowSurface. Leaves the record surface current.
     */
    abstract fun recordFrame(ts: Long, windowSurface: WindowSurface, blit: QrProgramBlit,
                             quadRenderer: QrBufferedQuadRenderer, quad: QrBufferedQuad): Boolean

    abstract fun start()
    abstract fun stop()
    abstract fun release()
}
