package com.alverel.luminancer.gl

import android.graphics.SurfaceTexture
import com.alverel.luminancer.TestDevice
import glm.vec3.Vec3
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TQRenderEngineWrapperTest {
    /**
     * Drift rules the overlay tests do not reach: past 2200 px the slow-down is clamped at 60,
     * a video source keeps the drift as given and the internal image flips its y.
     */
    @Test
    fun driftIsClampedAndFollowsTheSource() {
        val renderer = LuminancerRenderer(TestDevice.app, SurfaceTexture(0), 720, 1280, 720, 1280, 720, 1280,
                LuminancerRenderer.CAMSENSOR.Rot90)
        val state = TQRenderEngineWrapper(TestDevice.app.appState)
        state.renderer = renderer

        renderer.setActiveCam(LuminancerRenderer.VIDEOSOURCE.VIDEO)
        state.setVelocity(300f, -150f, 3300f)
        assertEquals(listOf(5f, -2.5f, 1f), translate(renderer))

        renderer.setActiveCam(LuminancerRenderer.VIDEOSOURCE.INTERNAL)
        state.setRenderVortex()
        assertEquals(listOf(5f, 2.5f, 1f), translate(renderer))
    }

    /** A renderer attached later (updateRenderSet) takes Mono's grey, not the stored saturation. */
    @Test
    fun monoStaysGreyOnANewRenderer() {
        val state = TQRenderEngineWrapper(TestDevice.app.appState)
        state.color = TQRenderEngineWrapper.Companion.ColorState.Mono
        val renderer = LuminancerRenderer(TestDevice.app, SurfaceTexture(0), 720, 1280, 720, 1280, 720, 1280,
                LuminancerRenderer.CAMSENSOR.Rot90)
        state.renderer = renderer
        state.updateRenderSet()
        assertEquals(0f, TestDevice.peek<Float>(renderer, "saturation"), 0f)
    }

    /** The renderer only stores what it is given (its GL draws nothing here): read it back. */
    private fun translate(renderer: LuminancerRenderer): List<Float> {
        val v = TestDevice.peek<Vec3>(renderer, "translate")
        return listOf(v.x, v.y, v.z)
    }
}
