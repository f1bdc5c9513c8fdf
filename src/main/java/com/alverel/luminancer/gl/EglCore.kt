package com.alverel.luminancer.gl

import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.EGLContext
import android.opengl.EGLDisplay
import android.opengl.EGLExt
import android.opengl.EGLSurface
import android.util.Log

/**
 * EGL display, config and GLES 2 context. The context is made current per surface through
 * WindowSurface, all on the thread that renders. With FLAG_RECORDABLE the config can draw into
 * MediaRecorder and MediaCodec input surfaces.
 *
 * The EGL14.EGL_NO_* constants are filled in natively, so they are held as nullable here.
 */
class EglCore(sharedContext: EGLContext?, flags: Int) {

    private var mEGLDisplay: EGLDisplay? = EGL14.EGL_NO_DISPLAY
    private var mEGLContext: EGLContext? = EGL14.EGL_NO_CONTEXT
    private var mEGLConfig: EGLConfig? = null

    companion object {
        private val TAG = EglCore::class.java.simpleName

        /** Ask for a config that can feed a video encoder surface. */
        const val FLAG_RECORDABLE = 0x01

        // Android-specific extension.
        private const val EGL_RECORDABLE_ANDROID = 0x3142
    }

    init {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
        if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
            throw RuntimeException("unable to get EGL14 display")
        }
        val version = IntArray(2)
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            mEGLDisplay = EGL14.EGL_NO_DISPLAY
            throw RuntimeException("unable to initialize EGL14")
        }

        val config = getConfig(flags) ?: throw RuntimeException("Unable to find a suitable EGLConfig")
        val attribList = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, config,
            sharedContext ?: EGL14.EGL_NO_CONTEXT, attribList, 0)
        checkEglError("eglCreateContext")
        mEGLConfig = config
    }

    /** RGBA8888, GLES 2, plus the recordable attribute when asked for. */
    private fun getConfig(flags: Int): EGLConfig? {
        val attribList = intArrayOf(
            EGL14.EGL_RED_SIZE, 8,
            EGL14.EGL_GREEN_SIZE, 8,
            EGL14.EGL_BLUE_SIZE, 8,
            EGL14.EGL_ALPHA_SIZE, 8,
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_NONE, 0, // placeholder for recordable
            EGL14.EGL_NONE
        )
        if (flags and FLAG_RECORDABLE != 0) {
            attribList[attribList.size - 3] = EGL_RECORDABLE_ANDROID
            attribList[attribList.size - 2] = 1
        }
        val configs = arrayOfNulls<EGLConfig>(1)
        val numConfigs = IntArray(1)
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, configs.size, numConfigs, 0)) {
            Log.w(TAG, "unable to find RGB8888 / GLES2 EGLConfig")
            return null
        }
        return configs[0]
    }

    /** Tears down the context and the display connection; surfaces must be released first. */
    fun release() {
        if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext)
            EGL14.eglReleaseThread()
            EGL14.eglTerminate(mEGLDisplay)
        }
        mEGLDisplay = EGL14.EGL_NO_DISPLAY
        mEGLContext = EGL14.EGL_NO_CONTEXT
        mEGLConfig = null
    }

    /** surface is a Surface or a SurfaceTexture. */
    fun createWindowSurface(surface: Any): EGLSurface? {
        val surfaceAttribs = intArrayOf(EGL14.EGL_NONE)
        val eglSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface, surfaceAttribs, 0)
        checkEglError("eglCreateWindowSurface")
        if (eglSurface == null) {
            throw RuntimeException("surface was null")
        }
        return eglSurface
    }

    /** Destroys the EGL surface; a surface that is current goes when it stops being current. */
    fun releaseSurface(eglSurface: EGLSurface?) {
        EGL14.eglDestroySurface(mEGLDisplay, eglSurface)
    }

    fun makeCurrent(eglSurface: EGLSurface?) {
        makeCurrent(eglSurface, eglSurface)
    }

    /** Draws into drawSurface while glReadPixels and friends read readSurface. */
    fun makeCurrent(drawSurface: EGLSurface?, readSurface: EGLSurface?) {
        if (!EGL14.eglMakeCurrent(mEGLDisplay, drawSurface, readSurface, mEGLContext)) {
            throw RuntimeException("eglMakeCurrent(draw,read) failed")
        }
    }

    /** Returns false on failure, e.g. when the consumer of the surface has gone. */
    fun swapBuffers(eglSurface: EGLSurface?): Boolean {
        return EGL14.eglSwapBuffers(mEGLDisplay, eglSurface)
    }

    /** Stamps the next frame sent through eglSurface (nanoseconds), which encoders use as its time. */
    fun setPresentationTime(eglSurface: EGLSurface?, nsecs: Long) {
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, eglSurface, nsecs)
    }

    private fun checkEglError(msg: String) {
        val error = EGL14.eglGetError()
        if (error != EGL14.EGL_SUCCESS) {
            throw RuntimeException(msg + ": EGL error: 0x" + Integer.toHexString(error))
        }
    }
}
