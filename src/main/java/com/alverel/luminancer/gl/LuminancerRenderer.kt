package com.alverel.luminancer.gl

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Log
import android.util.Size
import android.view.Surface
import android.view.WindowManager

import com.alverel.luminancer.LuminancerApp
import com.alverel.luminancer.fragments.OnViewportSizeUpdatedListener

import glm.vec2.Vec2
import glm.vec3.Vec3
import glm.vec4.Vec4

import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicReference

import kotlin.math.floor
import kotlin.math.min
import kotlin.math.sin

/**
 * The feedback engine: a thread with its own Looper that owns the EGL context and all GL state.
 *
 * Each frame the new image (camera or movie frame from previewTexture, or the bitmap given to
 * forceDraw) is drawn upright into an input buffer. The previous output is zoomed, turned and
 * shifted (the vortex and translate), then the shriner keys the new frame into it by luminance
 * and fades the rest (threshold, decay, saturation, colour tint). That result is fed back next
 * frame, and is also blended with the new frame, passed through the optional fx program, cut to a
 * square if asked, and drawn to the view surface and to the recorder. A camera frame turned by its
 * sensor angle is upright for the phone's natural orientation, so on a display turned a quarter
 * the camera's feedback runs in that natural shape and only the finished picture is turned by the
 * display's rotation into the output's shape.
 *
 * Setters are called from the UI thread at any time (also before start()); they only store
 * values, which the render thread picks up at its next frame. GL work happens on the render
 * thread only, through renderHandler.
 */
class LuminancerRenderer(private val context: Context,
                         private val surface: SurfaceTexture,
                         viewWidth: Int, viewHeight: Int,
                         private val inWidth: Int, private val inHeight: Int,
                         private val outWidth: Int, private val outHeight: Int,
                         private val sensor: CAMSENSOR) : Thread(TAG) {

    /** Where the new frames come from: INTERNAL is the forceDraw bitmap, the rest previewTexture. */
    enum class VIDEOSOURCE { INTERNAL, VIDEO, DEFAULTCAMERA, FACECAMERA }

    /** Clockwise turn the source frames need to be upright (camera sensor or video rotation). */
    enum class CAMSENSOR { Rot0, Rot90, Rot180, Rot270 }

    /** SQUARE: the centred square of the output and of the view; NATURAL: their whole shape. */
    enum class ASPECTOUT { SQUARE, NATURAL }

    /** Tint of the keyed pixels: none, hard colour jumps, a pulsing colour, a smooth hue cycle. */
    enum class COLORANIM { Natural, Strobe, Pulse, Gradient }

    /** Called on the render thread. */
    interface OnRendererReadyListener {
        /** GL is set up, previewTexture exists and renderHandler takes messages. */
        fun onRendererReady()
        /** The thread has released everything and is ending. */
        fun onRendererFinished()
        /** A recording stopped; file holds it. */
        fun onRenderRecordFinished(file: File)
        /** A recording failed to start or to stop. */
        fun onRenderRecordError()
    }

    /** Runs its messages on the render thread. */
    inner class RenderHandler(looper: Looper) : Handler(looper) {
        /** Draw one frame with the current source. */
        fun sendRender() {
            sendEmptyMessage(MSG_RENDER)
        }

        /** Empty the feedback buffers, then draw one frame. */
        fun sendClear() {
            sendEmptyMessage(MSG_CLEAR)
        }

        /** Stop any recording, release everything and end the thread. */
        fun sendShutdown() {
            sendEmptyMessage(MSG_SHUTDOWN)
        }

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                MSG_RENDER -> draw()
                MSG_CLEAR -> {
                    clearFeedback()
                    draw()
                }
                MSG_SHUTDOWN -> shutdown()
                MSG_START_RECORDING -> startRecorder()
                MSG_STOP_RECORDING -> stopRecorder()
            }
        }
    }

    /** Null until run() has made it; start() returns only once it exists. */
    @Volatile var renderHandler: RenderHandler? = null
        private set

    /** The texture the camera or movie player draws into; null until the render thread made it. */
    @Volatile var previewTexture: SurfaceTexture? = null
        private set

    /** Told the size of the view, which sets the view port. */
    val viewportListener: OnViewportSizeUpdatedListener = object : OnViewportSizeUpdatedListener {
        override fun onViewportSizeUpdated(width: Int, height: Int) {
            this@LuminancerRenderer.viewWidth = width
            this@LuminancerRenderer.viewHeight = height
            publishDims()
        }
    }

    val activeCam: VIDEOSOURCE
        get() = source

    // Written by the UI thread, read by the render thread at each frame.
    @Volatile private var listener: OnRendererReadyListener? = null
    @Volatile private var viewWidth = viewWidth
    @Volatile private var viewHeight = viewHeight
    @Volatile private var source = VIDEOSOURCE.DEFAULTCAMERA
    @Volatile private var aspect = ASPECTOUT.NATURAL
    @Volatile private var shrine = SHRINERPROGRAM.LIGHTSHRINER
    @Volatile private var blend = BLENDPROGRAM.ADD
    @Volatile private var fx = FXPROGRAM.NONE
    @Volatile private var threshold = 0.7f
    @Volatile private var decayRate = 0.03f
    @Volatile private var saturation = 10f
    @Volatile private var colorAnim = COLORANIM.Natural
    @Volatile private var vortex = Vec3(1f, 1f, 0f)
    @Volatile private var translate = Vec3(0f, 0f, 0f)
    private val pendingBitmap = AtomicReference<Bitmap?>()

    private val appState = (context.applicationContext as LuminancerApp).appState
    private val displayRotation =
        (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.rotation
    private val handlerReady = CountDownLatch(1)
    private val startNanos = System.nanoTime()

    // Render thread only.
    private lateinit var eglCore: EglCore
    private lateinit var windowSurface: WindowSurface
    private val factory = QrProgramFactory()
    private lateinit var quad: QrBufferedQuad
    private lateinit var quadRenderer: QrBufferedQuadRenderer
    private lateinit var sensorBlit: QrProgramBlit // external texture, turned upright per sensor
    private lateinit var blit2D: QrProgramBlit // 2D textures as they are
    private var shriner: QrProgramShriner? = null
    private var blender: QrProgramBlend? = null
    private var fxProgram: QrProgramFx? = null
    private var loadedShrine: SHRINERPROGRAM? = null
    private var loadedBlend: BLENDPROGRAM? = null
    private var loadedFx: FXPROGRAM? = null
    private var previewTexId = 0
    private var internalTexId = 0
    private var internalLoaded = false
    private lateinit var inputFbo: Fbo // new frame, upright
    private lateinit var warpFbo: Fbo // previous output through the feedback matrix
    private lateinit var feedbackFbo: Array<Fbo> // ping-pong shriner outputs
    private var feedbackIdx = 0 // which of feedbackFbo holds the latest output
    private lateinit var blendFbo: Fbo
    private lateinit var fxFbo: Fbo
    private lateinit var squareFbo: Fbo
    private var turnFbo: Fbo? = null // the finished picture turned to the display, when it is turned
    private lateinit var turnMatrix: FloatArray
    private var bufWidth = outWidth // the feedback's shape: the output's, or its natural one
    private var bufHeight = outHeight
    private lateinit var resolution: Vec2
    private var recorder: LuminancerRecorder? = null

    init {
        publishDims()
    }

    fun setOnRendererReadyListener(listener: OnRendererReadyListener) {
        this.listener = listener
    }

    /** Starts the thread and waits until renderHandler exists. */
    override fun start() {
        super.start()
        handlerReady.await()
    }

    override fun run() {
        Looper.prepare()
        renderHandler = RenderHandler(Looper.myLooper()!!)
        handlerReady.countDown()

        eglCore = EglCore(null, EglCore.FLAG_RECORDABLE)
        // The view's SurfaceTexture belongs to its TextureView, so it is not released here.
        windowSurface = WindowSurface(eglCore, surface, false)
        windowSurface.makeCurrent()
        setupGl()

        listener?.onRendererReady()

        Looper.loop()

        releaseGl()
        listener?.onRendererFinished()
    }

    fun setActiveCam(cam: VIDEOSOURCE) {
        source = cam
    }

    /** The bitmap becomes the INTERNAL image (uploaded at the next frame), and a frame is drawn. */
    fun forceDraw(bitmap: Bitmap) {
        pendingBitmap.set(bitmap)
        renderHandler?.sendRender()
    }

    fun setAspectOut(aspectOut: ASPECTOUT) {
        aspect = aspectOut
        publishDims()
    }

    fun setShrine(program: SHRINERPROGRAM) {
        shrine = program
    }

    fun setBlend(program: BLENDPROGRAM) {
        blend = program
    }

    fun setFx(program: FXPROGRAM) {
        fx = program
    }

    /** Luminance (0..1) from which a pixel of the new frame is keyed in. */
    fun setThreshold(value: Float) {
        threshold = value
    }

    /** Taken off the fed-back image per frame (0..1); 0 keeps trails forever. */
    fun setDecayRate(value: Float) {
        decayRate = value
    }

    /** Colour saturation of the keyed pixels: 0 grey, 1 as is, more is stronger. */
    fun setSaturation(value: Float) {
        saturation = value
    }

    fun setColorAnim(anim: COLORANIM) {
        colorAnim = anim
    }

    /** x, y scale and z turn (radians) applied to the fed-back image each frame. */
    fun setVortex(value: Vec3) {
        vortex = value
    }

    /** x, y drift of the fed-back image each frame, in units of half the buffer height. */
    fun setTranslate(value: Vec3) {
        translate = value
    }

    /** Starts recording the output on the render thread. */
    fun startRecording() {
        renderHandler?.sendEmptyMessage(MSG_START_RECORDING)
    }

    /** Stops the recording on the render thread; the listener then gets the file or an error. */
    fun stopRecording() {
        renderHandler?.sendEmptyMessage(MSG_STOP_RECORDING)
    }

    /** Sizes shown by the HUD. */
    private fun publishDims() {
        val a = aspect
        val view = outputRect(a, viewWidth, viewHeight)
        val out = outputRect(a, outWidth, outHeight)
        appState.videoSrcDim = Size(inWidth, inHeight)
        appState.previewDim = Size(viewWidth, viewHeight)
        appState.viewPort = Size(view.width(), view.height())
        appState.renderDstDim = Size(out.width(), out.height())
    }

    private fun setupGl() {
        sensorBlit = factory.makeBlitProgram(blitForSensor(sensor), FRAGMENTBLIT.TEXTURE_EXT)!!
        blit2D = factory.makeBlitProgram(BLITPROGRAM.BLIT, FRAGMENTBLIT.TEXTURE_2D)!!
        updatePrograms()

        quad = QrBufferedQuad(qrQuadD2_uvnrm)
        quadRenderer = QrBufferedQuadRenderer(quad, blit2D)

        previewTexId = GlUtil.createTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES)
        val st = SurfaceTexture(previewTexId)
        // Frames arrive on this thread through renderHandler.
        st.setOnFrameAvailableListener({ draw() }, renderHandler)
        previewTexture = st
        internalTexId = GlUtil.createTexture(GLES20.GL_TEXTURE_2D)

        // A video is upright as its rotation says, whatever the display's rotation.
        val quarter = when (if (source == VIDEOSOURCE.VIDEO) Surface.ROTATION_0 else displayRotation) {
            Surface.ROTATION_90 -> 90f
            Surface.ROTATION_270 -> -90f
            else -> 0f
        }
        if (quarter != 0f) {
            turnMatrix = FloatArray(16).also { Matrix.setRotateM(it, 0, quarter, 0f, 0f, 1f) }
            turnFbo = Fbo(outWidth, outHeight)
            bufWidth = outHeight
            bufHeight = outWidth
        }
        inputFbo = if (turnFbo != null) Fbo(inHeight, inWidth) else Fbo(inWidth, inHeight)
        warpFbo = Fbo(bufWidth, bufHeight)
        feedbackFbo = arrayOf(Fbo(bufWidth, bufHeight), Fbo(bufWidth, bufHeight))
        blendFbo = Fbo(bufWidth, bufHeight)
        fxFbo = Fbo(bufWidth, bufHeight)
        val square = squareCrop(outWidth, outHeight)
        squareFbo = Fbo(square.width(), square.height())
        resolution = Vec2(bufWidth.toFloat(), bufHeight.toFloat())
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    /** Rebuilds the shriner, blend and fx programs whose mode changed since the last frame. */
    private fun updatePrograms() {
        val s = shrine
        if (s != loadedShrine) {
            shriner?.release()
            shriner = factory.makeShrinerProgram(BLITPROGRAM.BLIT, s)
            loadedShrine = s
        }
        val b = blend
        if (b != loadedBlend) {
            blender?.release()
            blender = factory.makeBlendProgram(BLITPROGRAM.BLIT, b)
            loadedBlend = b
        }
        val f = fx
        if (f != loadedFx) {
            fxProgram?.release()
            fxProgram = factory.makeFxProgram(BLITPROGRAM.BLIT, f) // null for NONE
            loadedFx = f
        }
    }

    private fun draw() {
        // The recorder leaves its own surface current after each frame.
        windowSurface.makeCurrent()
        updatePrograms()
        val seconds = (System.nanoTime() - startNanos) / 1e9f
        val cam = source
        val a = aspect

        pendingBitmap.getAndSet(null)?.let {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, internalTexId)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, it, 0)
            GlUtil.checkGlError("texImage2D")
            internalLoaded = true
        }

        // 1. the new frame, upright, into the input buffer
        inputFbo.clear()
        if (cam == VIDEOSOURCE.INTERNAL) {
            if (internalLoaded) {
                bindTexture(0, internalTexId)
                quadRenderer.drawBlitQuad(quad, blit2D, GlUtil.IDENTITY_MATRIX)
            }
        } else {
            // The sensor blit turns the raw buffer upright, so the transform matrix is not used:
            // camera2 and rotated videos put that same turn in it.
            previewTexture!!.updateTexImage()
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, previewTexId)
            quadRenderer.drawBlitQuad(quad, sensorBlit, GlUtil.IDENTITY_MATRIX)
        }

        // 2. the previous output zoomed, turned and shifted
        val previous = feedbackFbo[feedbackIdx]
        val next = feedbackFbo[1 - feedbackIdx]
        warpFbo.clear()
        bindTexture(0, previous.texture)
        quadRenderer.drawBlitQuad(quad, blit2D,
            feedbackMatrix(vortex, translate, bufWidth.toFloat() / bufHeight, cam))

        // 3. key the new frame into it and fade the rest: the next feedback image
        next.bind()
        bindTexture(0, warpFbo.texture)
        bindTexture(1, inputFbo.texture)
        quadRenderer.drawShrinerQuad(quad, shriner!!, GlUtil.IDENTITY_MATRIX, threshold, decayRate,
            saturation, fakeColorAt(colorAnim, seconds), 0, 1)
        feedbackIdx = 1 - feedbackIdx

        // 4. blend the feedback (sBlend) with the new frame (sBase)
        blendFbo.bind()
        bindTexture(0, next.texture)
        bindTexture(1, inputFbo.texture)
        quadRenderer.drawBlendQuad(quad, blender!!, GlUtil.IDENTITY_MATRIX, 0, 1)
        var result = blendFbo

        // 5. post effect
        fxProgram?.let {
            fxFbo.bind()
            bindTexture(0, blendFbo.texture)
            quadRenderer.drawFxQuad(quad, it, GlUtil.IDENTITY_MATRIX, fxHueAt(seconds), seconds, resolution, 0)
            result = fxFbo
        }

        // 6. turned to the display (the centred square is the same before or after the turn)
        turnFbo?.let {
            it.bind()
            bindTexture(0, result.texture)
            quadRenderer.drawBlitQuad(quad, blit2D, turnMatrix)
            result = it
        }

        // 7. the centred square of the output
        if (a == ASPECTOUT.SQUARE) {
            squareFbo.bind()
            bindTexture(0, result.texture)
            quadRenderer.drawBlitQuad(quad, blit2D, squareCropMatrix(outWidth, outHeight))
            result = squareFbo
        }

        // 8. to the view
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        val w = viewWidth
        val h = viewHeight
        val port = outputRect(a, w, h)
        GLES20.glViewport(port.left, h - port.bottom, port.width(), port.height())
        GLES20.glClearColor(0f, 0f, 0f, 1f)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        bindTexture(0, result.texture)
        quadRenderer.drawBlitQuad(quad, blit2D, GlUtil.IDENTITY_MATRIX)
        windowSurface.swapBuffers()

        // 9. the same texture (still bound to unit 0) to the recorder. System time keeps the
        // frames on the clock the recorder's audio uses.
        recorder?.recordFrame(System.nanoTime(), windowSurface, blit2D, quadRenderer, quad)
    }

    private fun bindTexture(unit: Int, texture: Int) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture)
    }

    private fun clearFeedback() {
        windowSurface.makeCurrent()
        feedbackFbo.forEach { it.clear() }
        warpFbo.clear()
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
    }

    /**
     * Camera and decoder sources record through MediaRecorder with the microphone; VIDEO records
     * through the encoder without audio (the movie's own audio is muxed in at export).
     */
    private fun startRecorder() {
        if (recorder != null) return
        val out = outputRect(aspect, outWidth, outHeight)
        val video = source == VIDEOSOURCE.VIDEO
        val rec: LuminancerRecorder = if (video) {
            LuminancerRecorderVideoEncoder(context, inWidth, inHeight, out.width(), out.height())
        } else {
            LuminancerRecorderMediaRecorder(context, inWidth, inHeight, out.width(), out.height())
        }
        try {
            rec.setupMediaRecorder(if (video) LuminancerRecorder.MicSource.NONE else LuminancerRecorder.MicSource.CAMCORDER)
            rec.initialize(eglCore)
            rec.start()
        } catch (e: Exception) {
            Log.e(TAG, "recording did not start", e)
            // Frees whatever setup got to (the microphone above all).
            try {
                rec.release()
            } catch (ignored: Exception) {
            }
            listener?.onRenderRecordError()
            return
        }
        recorder = rec
        appState.recordDim = Size(out.width(), out.height())
    }

    /** MediaRecorder.stop throws when it got no frame; that is reported as an error. */
    private fun stopRecorder() {
        val rec = recorder ?: return
        recorder = null
        val stopped = try {
            rec.stop()
            true
        } catch (e: RuntimeException) {
            Log.e(TAG, "recording did not stop cleanly", e)
            false
        }
        rec.release()
        if (stopped) {
            listener?.onRenderRecordFinished(rec.mTempOutputFile)
        } else {
            listener?.onRenderRecordError()
        }
    }

    private fun shutdown() {
        stopRecorder()
        Looper.myLooper()?.quit()
    }

    private fun releaseGl() {
        windowSurface.makeCurrent()
        previewTexture?.release()
        sensorBlit.release()
        blit2D.release()
        shriner?.release()
        blender?.release()
        fxProgram?.release()
        (feedbackFbo + arrayOf(inputFbo, warpFbo, blendFbo, fxFbo, squareFbo)).forEach { it.release() }
        turnFbo?.release()
        GLES20.glDeleteTextures(2, intArrayOf(previewTexId, internalTexId), 0)
        windowSurface.release()
        eglCore.release()
    }

    /** A texture with a framebuffer around it: one pass draws into it, the next samples it. */
    private class Fbo(val width: Int, val height: Int) {
        val texture = GlUtil.createTexture(GLES20.GL_TEXTURE_2D)
        val framebuffer: Int

        init {
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null)
            val ids = IntArray(1)
            GLES20.glGenFramebuffers(1, ids, 0)
            framebuffer = ids[0]
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0)
            val status = GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER)
            if (status != GLES20.GL_FRAMEBUFFER_COMPLETE) {
                throw RuntimeException("Framebuffer not complete, status=$status")
            }
            GlUtil.checkGlError("framebuffer")
            clear()
        }

        /** Draws go here from now on, over the whole buffer. */
        fun bind() {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer)
            GLES20.glViewport(0, 0, width, height)
        }

        /** Binds, and clears to transparent black (no trail, so ALPHA blend shows the base). */
        fun clear() {
            bind()
            GLES20.glClearColor(0f, 0f, 0f, 0f)
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        }

        fun release() {
            GLES20.glDeleteFramebuffers(1, intArrayOf(framebuffer), 0)
            GLES20.glDeleteTextures(1, intArrayOf(texture), 0)
        }
    }

    companion object {
        private val TAG = LuminancerRenderer::class.java.simpleName

        private const val MSG_RENDER = 0
        private const val MSG_CLEAR = 1
        private const val MSG_SHUTDOWN = 2
        private const val MSG_START_RECORDING = 3
        private const val MSG_STOP_RECORDING = 4

        private const val STROBE_RATE = 8f // colour jumps per second
        private const val PULSE_RATE = 1f // pulses per second
        private const val HUE_RATE = 0.1f // hue cycles per second
        private const val FX_HUE_DEPTH = 0.2f // largest hueAdjust of the fx pass
        private const val FX_HUE_PERIOD = 4f // seconds per fx hue swing

        /**
         * The blit that turns a raw frame upright. Buffers start at the image's top row, so even
         * Rot0 needs a vertical flip. Output (u, v) samples: Rot0 (u, 1-v), Rot90 (1-v, 1-u),
         * Rot180 (1-u, v), Rot270 (v, u).
         */
        fun blitForSensor(sensor: CAMSENSOR): BLITPROGRAM = when (sensor) {
            CAMSENSOR.Rot0 -> BLITPROGRAM.BLITFLIPY
            CAMSENSOR.Rot90 -> BLITPROGRAM.BLITFLOPFLIPXY
            CAMSENSOR.Rot180 -> BLITPROGRAM.BLITFLIPX
            CAMSENSOR.Rot270 -> BLITPROGRAM.BLITFLOP
        }

        /**
         * Vertex matrix that carries the previous output into the next frame: scaled by vortex.x,
         * vortex.y, turned by vortex.z radians (clockwise on screen, as the twist) and shifted by
         * translate.x, translate.y (y up; for VIDEO y down, as the finger gave it), in units of
         * half the buffer height so turns and drifts keep their shape on a non-square buffer
         * (aspect = width / height).
         */
        fun feedbackMatrix(vortex: Vec3, translate: Vec3, aspect: Float, cam: VIDEOSOURCE): FloatArray {
            val m = FloatArray(16)
            Matrix.setIdentityM(m, 0)
            Matrix.scaleM(m, 0, 1f / aspect, 1f, 1f)
            Matrix.translateM(m, 0, translate.x, if (cam == VIDEOSOURCE.VIDEO) -translate.y else translate.y, 0f)
            Matrix.rotateM(m, 0, -Math.toDegrees(vortex.z.toDouble()).toFloat(), 0f, 0f, 1f)
            Matrix.scaleM(m, 0, vortex.x, vortex.y, 1f)
            Matrix.scaleM(m, 0, aspect, 1f, 1f)
            return m
        }

        /**
         * fakeColor of the shriner at a time (seconds): rgb is the tint of keyed pixels and w how
         * much of it replaces them. Natural gives w = 0 (no tint); the others w = 1.
         */
        fun fakeColorAt(anim: COLORANIM, seconds: Float): Vec4 = when (anim) {
            COLORANIM.Natural -> Vec4(0f, 0f, 0f, 0f)
            // Golden-ratio steps round the hue circle, so neighbouring colours differ strongly.
            COLORANIM.Strobe -> hsv(floor(seconds * STROBE_RATE) * 0.618034f, 1f)
            COLORANIM.Pulse -> hsv(seconds * HUE_RATE * 0.5f,
                0.25f + 0.75f * (0.5f + 0.5f * sin(2f * Math.PI.toFloat() * PULSE_RATE * seconds)))
            COLORANIM.Gradient -> hsv(seconds * HUE_RATE, 1f)
        }

        /** hueAdjust of the fx pass at a time (seconds): a swing of +-FX_HUE_DEPTH. */
        fun fxHueAt(seconds: Float): Float =
            FX_HUE_DEPTH * sin(2f * Math.PI.toFloat() * seconds / FX_HUE_PERIOD)

        /** The largest square centred in width x height. */
        fun squareCrop(width: Int, height: Int): Rect {
            val side = min(width, height)
            val left = (width - side) / 2
            val top = (height - side) / 2
            return Rect(left, top, left + side, top + side)
        }

        /** The region of a width x height area that shows the output. */
        fun outputRect(aspect: ASPECTOUT, width: Int, height: Int): Rect = when (aspect) {
            ASPECTOUT.SQUARE -> squareCrop(width, height)
            ASPECTOUT.NATURAL -> Rect(0, 0, width, height)
        }

        /** Scales the quad so that its centred square fills the target. */
        private fun squareCropMatrix(width: Int, height: Int): FloatArray {
            val side = min(width, height).toFloat()
            val m = FloatArray(16)
            Matrix.setIdentityM(m, 0)
            Matrix.scaleM(m, 0, width / side, height / side, 1f)
            return m
        }

        /** Full-saturation colour of hue (turns, any value) and value, as an opaque tint. */
        private fun hsv(hue: Float, value: Float): Vec4 {
            val h = (hue - floor(hue)) * 6f
            val f = h - floor(h)
            val q = value * (1f - f)
            val t = value * f
            return when (h.toInt()) {
                0 -> Vec4(value, t, 0f, 1f)
                1 -> Vec4(q, value, 0f, 1f)
                2 -> Vec4(0f, value, t, 1f)
                3 -> Vec4(0f, q, value, 1f)
                4 -> Vec4(t, 0f, value, 1f)
                else -> Vec4(value, 0f, q, 1f)
            }
        }
    }
}
