package com.alverel.luminancer.gl

import android.opengl.EGL14
import android.opengl.EGLSurface
import android.util.Log
import android.view.Surface

/**
 * An EGL window surface on a Surface or a SurfaceTexture (a view, MediaRecorder or encoder input).
 * With releaseSurface, release() also releases the Surface; otherwise its owner does.
 */
class WindowSurface(private val eglCore: EglCore, surface: Any, private val releaseSurface: Boolean) {

    private var mSurface: Surface? = surface as? Surface
    private var mEGLSurface: EGLSurface? = eglCore.createWindowSurface(surface)

    companion object {
        private val TAG = WindowSurface::class.java.simpleName
    }

    fun makeCurrent() {
        eglCore.makeCurrent(mEGLSurface)
    }

    /** Draws into this surface and reads from readSurface. */
    fun makeCurrentReadFrom(readSurface: WindowSurface) {
        eglCore.makeCurrent(mEGLSurface, readSurface.mEGLSurface)
    }

    /** Sends the frame to the consumer; false if that failed (logged). */
    fun swapBuffers(): Boolean {
        val result = eglCore.swapBuffers(mEGLSurface)
        if (!result) {
            Log.d(TAG, "WARNING: swapBuffers() failed")
        }
        return result
    }

    fun setPresentationTime(nsecs: Long) {
        eglCore.setPresentationTime(mEGLSurface, nsecs)
    }

    fun release() {
        eglCore.releaseSurface(mEGLSurface)
        mEGLSurface = EGL14.EGL_NO_SURFACE
        if (releaseSurface) {
            mSurface?.release()
        }
        mSurface = null
    }
}
