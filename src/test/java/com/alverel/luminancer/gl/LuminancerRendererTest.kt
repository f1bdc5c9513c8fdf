package com.alverel.luminancer.gl

import android.graphics.Rect
import android.graphics.SurfaceTexture
import android.opengl.GLES20
import android.util.Size
import android.widget.Button
import com.alverel.luminancer.MainActivity
import com.alverel.luminancer.R
import com.alverel.luminancer.TestDevice
import com.alverel.luminancer.fragments.CameraFragment
import com.alverel.luminancer.gl.LuminancerRenderer.ASPECTOUT
import com.alverel.luminancer.gl.LuminancerRenderer.CAMSENSOR
import com.alverel.luminancer.gl.LuminancerRenderer.COLORANIM
import com.alverel.luminancer.gl.LuminancerRenderer.VIDEOSOURCE
import com.alverel.luminancer.gl.TQRenderEngineWrapper.Companion.BlendState
import glm.vec3.Vec3
import glm.vec4.Vec4
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowGLES20
import java.util.Collections

@RunWith(RobolectricTestRunner::class)
class LuminancerRendererTest {

    @Test
    fun rendererDrawsPostedFramesAndFinishesWhenTheActivityPauses() {
        val (controller, renderer) = startLiveView()
        val record = controller.get().findViewById<Button>(R.id.vidCamRec)
        val before = renderer.peek<Int>("feedbackIdx")
        TestDevice.postFrame(renderer.previewTexture!!)
        TestDevice.waitUntil("frame drawn") { renderer.peek<Int>("feedbackIdx") != before }
        TestDevice.drainRenderer(renderer)
        assertTrue("the frame ran to its end on a live thread", renderer.isAlive)

        controller.pause()
        // Only onRendererFinished's "rendering false" broadcast disables record again.
        TestDevice.waitUntil("renderer finished") { !record.isEnabled }
        renderer.join(10000)
        assertFalse(renderer.isAlive)
        controller.stop().destroy()
    }

    @Test
    fun blendChosenThroughTheWrapperIsDrawnFromTheNextFrame() {
        val (controller, renderer) = startLiveView()
        val before = renderer.peek<QrProgramBlend>("blender").mProgramHandle
        TestDevice.app.appState.mRenderState.Blend = BlendState.Neg
        TestDevice.postFrame(renderer.previewTexture!!)
        TestDevice.waitUntil("negate blend loaded") { renderer.peek<BLENDPROGRAM?>("loadedBlend") == BLENDPROGRAM.NEGATE }
        val after = renderer.peek<QrProgramBlend>("blender").mProgramHandle
        assertTrue("a new blend program is built", after > 0 && after != before)
        stop(controller, renderer)
    }

    @Test
    fun feedbackMatrixTurnsAndDriftsTheTrailsTheWayTheFingersMoved() {
        val wide = 1280f / 720f
        val still = Vec3(1f, 1f, 0f)
        val quarter = (Math.PI / 2).toFloat()
        val cam = VIDEOSOURCE.DEFAULTCAMERA
        assertArrayEquals(GlUtil.IDENTITY_MATRIX,
            LuminancerRenderer.feedbackMatrix(still, Vec3(0f, 0f, 0f), wide, cam), 1e-6f)
        // A quarter turn keeps the shape: the top centre goes one half-height right, 1/aspect in x.
        assertMaps(LuminancerRenderer.feedbackMatrix(Vec3(1f, 1f, quarter), Vec3(0f, 0f, 0f), wide, cam),
            0f, 1f, 1f / wide, 0f)
        // Scaled by 2 and turned about the centre: (0.5, 0) is `wide` half-heights down; the drift
        // (0.5, 0.25) half-heights is added after, neither scaled nor turned.
        assertMaps(LuminancerRenderer.feedbackMatrix(Vec3(2f, 2f, quarter), Vec3(0.5f, 0.25f, 0f), wide, cam),
            0.5f, 0f, 0.5f / wide, -wide + 0.25f)

        // On screen (GL's y up), through the render state: a clockwise twist turns the trails
        // clockwise and a drag straight down moves them down, for the camera and a playing video.
        for (source in listOf(VIDEOSOURCE.DEFAULTCAMERA, VIDEOSOURCE.VIDEO)) {
            val renderer = LuminancerRenderer(TestDevice.app, SurfaceTexture(0), 720, 1280, 720, 1280, 720, 1280,
                CAMSENSOR.Rot90)
            renderer.setActiveCam(source)
            val state = TQRenderEngineWrapper(TestDevice.app.appState)
            state.renderer = renderer
            state.rotation = 30f
            state.setVelocity(0f, 1f, 550f)
            val m = LuminancerRenderer.feedbackMatrix(renderer.peek("vortex"), renderer.peek("translate"),
                720f / 1280f, source)
            // m is column-major: the top centre (0, 1) goes to x = m[4] + m[12], the centre to y = m[13].
            assertTrue("$source: the top centre turns right", m[4] + m[12] > 0f)
            assertTrue("$source: the centre moves down", m[13] < 0f)
        }
    }

    /**
     * Job 2 in landscape: the camera's feedback runs in the phone's natural (portrait) shape, and
     * the view and the recorder get the finished picture turned into the landscape output.
     */
    @Test
    @Config(qualifiers = "land", shadows = [ShadowDrawLog::class])
    fun landscapeCameraFeedbackRunsInTheNaturalShapeAndIsTurnedToTheDisplay() {
        val (controller, renderer) = startLiveView(1280, 720)
        controller.get().findViewById<Button>(R.id.vidCamRec).performClick()
        TestDevice.waitUntil("recorder started") { TestDevice.app.appState.recordDim == Size(1280, 720) }
        assertEquals(Size(1280, 720), TestDevice.app.appState.renderDstDim)
        fun size(fbo: Any) = Size(TestDevice.peek(fbo, "width"), TestDevice.peek(fbo, "height"))
        assertEquals(Size(720, 1280), size(renderer.peek("inputFbo")))
        assertEquals(listOf(Size(720, 1280), Size(720, 1280)), renderer.peek<Array<Any>>("feedbackFbo").map { size(it) })
        val turned = renderer.peek<Any>("turnFbo")
        assertEquals(Size(1280, 720), size(turned))

        ShadowDrawLog.draws.clear()
        TestDevice.postFrame(renderer.previewTexture!!)
        TestDevice.waitUntil("frame recorded") { ShadowDrawLog.draws.size >= 7 }
        TestDevice.drainRenderer(renderer)
        val draws = ShadowDrawLog.draws.toList()
        // Surface.ROTATION_90: the natural picture's top centre is the landscape's left centre.
        val turn = draws.single { it.framebuffer == TestDevice.peek<Int>(turned, "framebuffer") }
        assertMaps(turn.matrix!!, 0f, 1f, -1f, 0f)
        for (shown in draws.takeLast(2)) {
            assertEquals(listOf(0, TestDevice.peek<Int>(turned, "texture")), listOf(shown.framebuffer, shown.texture))
            assertArrayEquals(GlUtil.IDENTITY_MATRIX, shown.matrix, 0f)
        }
        stop(controller, renderer)
    }

    @Test
    fun colourAnimationTintsAllButNaturalAndMovesWithTime() {
        // The shriner mixes fakeColor.rgb into keyed pixels by fakeColor.w.
        assertEquals(0f, LuminancerRenderer.fakeColorAt(COLORANIM.Natural, 2.3f).w, 0f)
        for (anim in listOf(COLORANIM.Strobe, COLORANIM.Pulse, COLORANIM.Gradient)) {
            val early = LuminancerRenderer.fakeColorAt(anim, 0.1f)
            val late = LuminancerRenderer.fakeColorAt(anim, 2.3f)
            assertEquals("$anim tints", 1f, early.w, 0f)
            assertTrue("$anim in range", rgb(early).all { it in 0f..1f } && rgb(late).all { it in 0f..1f })
            assertFalse("$anim changes", rgb(early).contentEquals(rgb(late)))
        }
        // Strobe holds a colour for 1/8 s, then jumps; the pulse is brightest a quarter second in.
        assertArrayEquals(rgb(LuminancerRenderer.fakeColorAt(COLORANIM.Strobe, 0.26f)),
            rgb(LuminancerRenderer.fakeColorAt(COLORANIM.Strobe, 0.36f)), 0f)
        assertTrue(rgb(LuminancerRenderer.fakeColorAt(COLORANIM.Pulse, 0.25f)).max() >
            rgb(LuminancerRenderer.fakeColorAt(COLORANIM.Pulse, 0.75f)).max())
    }

    @Test
    fun eachSensorBlitTurnsTheFrameUpright() {
        for (sensor in CAMSENSOR.values()) {
            val sample = blitSamples.getValue(LuminancerRenderer.blitForSensor(sensor))
            for ((u, v) in listOf(0.2f to 0.7f, 0.9f to 0.1f)) {
                // The buffer holds the image top row first: texel (s, t) is the image point s
                // across and t down.
                var (x, y) = sample(u, v)
                // Turn that point clockwise by the sensor's angle, as the frame must be turned.
                repeat(sensor.name.removePrefix("Rot").toInt() / 90) {
                    val turned = 1f - y
                    y = x
                    x = turned
                }
                // Upright: output (u, v), v up from the bottom, shows the point u across, 1 - v down.
                assertEquals("$sensor across", u, x, 1e-6f)
                assertEquals("$sensor down", 1f - v, y, 1e-6f)
            }
        }
    }

    @Test
    fun squareOutputIsTheCentredSquareOfPortraitAndLandscape() {
        assertEquals(Rect(0, 280, 720, 1000), LuminancerRenderer.outputRect(ASPECTOUT.SQUARE, 720, 1280))
        assertEquals(Rect(280, 0, 1000, 720), LuminancerRenderer.outputRect(ASPECTOUT.SQUARE, 1280, 720))
        assertEquals(Rect(0, 0, 720, 1280), LuminancerRenderer.outputRect(ASPECTOUT.NATURAL, 720, 1280))
    }

    @Test
    fun unitQuadStripCoversClipSpaceWithMatchingTexCoords() {
        val quad = QrBufferedQuad(qrQuadD2_uvnrm)
        assertEquals(16, quad.vertexCount)
        assertEquals(quad.coordsPerVertex * 4, quad.vertexStride)
        val xy = FloatArray(32).also { quad.vertexArray!!.duplicate().get(it) }
        val uv = FloatArray(32).also { quad.texCoordArray!!.duplicate().get(it) }
        for (i in xy.indices) assertEquals("coordinate $i", (xy[i] + 1f) / 2f, uv[i], 0f)
        // Drawn as one GL_TRIANGLE_STRIP: every point of -1..1 lies in one of its triangles.
        for (gx in 0..8) for (gy in 0..8) {
            val px = -1f + gx * 0.25f
            val py = -1f + gy * 0.25f
            assertTrue("($px, $py) covered", (0 until 14).any { inTriangle(xy, it, px, py) })
        }
    }

    /** Back camera live view: the renderer is ready once record is enabled (its "rendering" broadcast). */
    private fun startLiveView(width: Int = 720, height: Int = 1280): Pair<ActivityController<MainActivity>, LuminancerRenderer> {
        TestDevice.addCameras()
        TestDevice.grantPermissions()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestDevice.giveSurface(CameraFragment.getInstance().getTextureView(), width, height)
        val record = controller.get().findViewById<Button>(R.id.vidCamRec)
        TestDevice.waitUntil("renderer ready") { record.isEnabled }
        return controller to TestDevice.renderer!!
    }

    private fun stop(controller: ActivityController<MainActivity>, renderer: LuminancerRenderer) {
        controller.pause().stop().destroy()
        renderer.join(10000)
        assertFalse(renderer.isAlive)
    }

    /**
     * Reads render-thread state the renderer does not expose: feedbackIdx (the ping-pong buffer
     * holding the latest output, flipped by every drawn frame), blender and loadedBlend (the
     * blend pass's program and mode). Read only, to observe.
     */
    private fun <T> LuminancerRenderer.peek(name: String): T = TestDevice.peek(this, name)

    /** (s, t) that each blit samples for output (u, v), as getBlitter's comments give them. */
    private val blitSamples = mapOf<BLITPROGRAM, (Float, Float) -> Pair<Float, Float>>(
        BLITPROGRAM.BLITFLIPX to { u, v -> 1f - u to v },
        BLITPROGRAM.BLITFLIPY to { u, v -> u to 1f - v },
        BLITPROGRAM.BLITFLIPXY to { u, v -> 1f - u to 1f - v },
        BLITPROGRAM.BLITFLOP to { u, v -> v to u },
        BLITPROGRAM.BLITFLOPFLIPX to { u, v -> 1f - v to u },
        BLITPROGRAM.BLITFLOPFLIPY to { u, v -> v to 1f - u },
        BLITPROGRAM.BLITFLOPFLIPXY to { u, v -> 1f - v to 1f - u },
        BLITPROGRAM.BLIT to { u, v -> u to v })

    private fun rgb(c: Vec4) = floatArrayOf(c.x, c.y, c.z)

    /** GLES20 as the stand-in runs it, also noting each draw's framebuffer, unit 0's 2D texture and first matrix. */
    @Implements(GLES20::class)
    class ShadowDrawLog : ShadowGLES20() {
        class Draw(val framebuffer: Int, val texture: Int, val matrix: FloatArray?)

        companion object {
            val draws: MutableList<Draw> = Collections.synchronizedList(ArrayList())
            private var framebuffer = 0
            private var unit = 0
            private var texture = 0
            private var matrix: FloatArray? = null

            @JvmStatic @Implementation
            fun glBindFramebuffer(target: Int, id: Int) { framebuffer = id }

            @JvmStatic @Implementation
            fun glActiveTexture(unit: Int) { this.unit = unit }

            @JvmStatic @Implementation
            fun glBindTexture(target: Int, id: Int) {
                if (unit == GLES20.GL_TEXTURE0 && target == GLES20.GL_TEXTURE_2D) texture = id
            }

            @JvmStatic @Implementation
            fun glUniformMatrix4fv(location: Int, count: Int, transpose: Boolean, value: FloatArray, offset: Int) {
                if (matrix == null) matrix = value.copyOf()
            }

            @JvmStatic @Implementation
            fun glDrawArrays(mode: Int, first: Int, count: Int) {
                draws.add(Draw(framebuffer, texture, matrix))
                matrix = null
            }
        }
    }

    /** m (column-major) takes the point (x, y) to (ex, ey). */
    private fun assertMaps(m: FloatArray, x: Float, y: Float, ex: Float, ey: Float) {
        assertEquals(ex, m[0] * x + m[4] * y + m[12], 1e-5f)
        assertEquals(ey, m[1] * x + m[5] * y + m[13], 1e-5f)
    }

    /** Whether (px, py) lies in strip triangle i (vertices i..i+2 of xy); degenerate ones cover nothing. */
    private fun inTriangle(xy: FloatArray, i: Int, px: Float, py: Float): Boolean {
        fun cross(a: Int, b: Int, x: Float, y: Float) =
            (xy[2 * b] - xy[2 * a]) * (y - xy[2 * a + 1]) - (xy[2 * b + 1] - xy[2 * a + 1]) * (x - xy[2 * a])
        if (Math.abs(cross(i, i + 1, xy[2 * i + 4], xy[2 * i + 5])) < 1e-6f) return false
        val d = floatArrayOf(cross(i, i + 1, px, py), cross(i + 1, i + 2, px, py), cross(i + 2, i, px, py))
        return !(d.any { it < -1e-6f } && d.any { it > 1e-6f })
    }
}
