package com.alverel.luminancer.gl

import android.graphics.Rect
import android.widget.Button
import com.alverel.luminancer.MainActivity
import com.alverel.luminancer.R
import com.alverel.luminancer.TestDevice
import com.alverel.luminancer.fragments.CameraFragment
import com.alverel.luminancer.gl.LuminancerRenderer.ASPECTOUT
import com.alverel.luminancer.gl.LuminancerRenderer.CAMSENSOR
import com.alverel.luminancer.gl.LuminancerRenderer.COLORANIM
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
    fun feedbackMatrixScalesTurnsAndDriftsInTheOutputShape() {
        val wide = 1280f / 720f
        val still = Vec3(1f, 1f, 0f)
        val quarter = (Math.PI / 2).toFloat()
        assertArrayEquals(GlUtil.IDENTITY_MATRIX,
            LuminancerRenderer.feedbackMatrix(still, Vec3(0f, 0f, 0f), wide), 1e-6f)
        // A quarter turn keeps the shape: the top centre goes one half-height left, -1/aspect in x.
        assertMaps(LuminancerRenderer.feedbackMatrix(Vec3(1f, 1f, quarter), Vec3(0f, 0f, 0f), wide),
            0f, 1f, -1f / wide, 0f)
        // Scaled by 2 and turned about the centre: (0.5, 0) is `wide` half-heights up; the drift
        // (0.5, 0.25) half-heights is added after, neither scaled nor turned.
        assertMaps(LuminancerRenderer.feedbackMatrix(Vec3(2f, 2f, quarter), Vec3(0.5f, 0.25f, 0f), wide),
            0.5f, 0f, 0.5f / wide, wide + 0.25f)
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
    private fun startLiveView(): Pair<ActivityController<MainActivity>, LuminancerRenderer> {
        TestDevice.addCameras()
        TestDevice.grantPermissions()
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        TestDevice.giveSurface(CameraFragment.getInstance().getTextureView())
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
