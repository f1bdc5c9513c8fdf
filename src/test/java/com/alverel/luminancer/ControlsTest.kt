package com.alverel.luminancer

import android.os.Looper
import android.os.SystemClock
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.SeekBar
import android.widget.TextView
import com.alverel.luminancer.fragments.CameraFragment
import com.alverel.luminancer.gl.BLENDPROGRAM
import com.alverel.luminancer.gl.FXPROGRAM
import com.alverel.luminancer.gl.LuminancerRenderer.COLORANIM
import com.alverel.luminancer.gl.SHRINERPROGRAM
import glm.vec3.Vec3
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** The live view's controls: option grids, trails, threshold, gestures, HUD, and rotation. */
@RunWith(RobolectricTestRunner::class)
class ControlsTest {
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()
    private val nl = System.getProperty("line.separator")

    @Before
    fun startLiveView() {
        TestDevice.addCameras()
        TestDevice.grantPermissions()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        showLiveView()
    }

    @After
    fun takeDown() {
        val renderer = TestDevice.renderer
        controller.pause().stop().destroy()
        renderer?.let { TestDevice.waitUntil("renderer ended") { !it.isAlive } }
    }

    /** Job 4: the channel grid sets the renderer's shriner, the button label and the HUD. */
    @Test
    fun channelChoiceReachesTheRenderer() {
        choose(R.id.buttonChan, R.id.chanDarkButton)
        assertEquals(SHRINERPROGRAM.DARKSHRINER, rendererMode("shrine"))
        assertEquals("channel${nl}dark", label(R.id.buttonChan))
        assertEquals("dark bright mix", label(R.id.filterTextView))
        assertFalse("grid closes after a choice", view(R.id.chanDarkButton).isShown)
        choose(R.id.buttonChan, R.id.chanLightButton)
        assertEquals(SHRINERPROGRAM.LIGHTSHRINER, rendererMode("shrine"))
        assertEquals("channel${nl}light", label(R.id.buttonChan))
    }

    /** Job 5: each colour preset sets saturation, colour animation and fx together. */
    @Test
    fun colourChoiceSetsSaturationAnimationAndFx() {
        val choices = mapOf(
                R.id.colorHaloButton to listOf("halo", COLORANIM.Natural, FXPROGRAM.YIQFX),
                R.id.colorCycleButton to listOf("cycle", COLORANIM.Strobe, FXPROGRAM.NONE),
                R.id.colorPulseButton to listOf("pulse", COLORANIM.Pulse, FXPROGRAM.NONE),
                R.id.colorBrightButton to listOf("bright", COLORANIM.Natural, FXPROGRAM.NONE))
        for ((button, expected) in choices) {
            choose(R.id.buttonColor, button)
            assertEquals("color$nl${expected[0]}", label(R.id.buttonColor))
            assertEquals(listOf(10f, expected[1], expected[2]),
                    listOf(rendererMode("saturation"), rendererMode("colorAnim"), rendererMode("fx")))
        }
    }

    /** Job 6: labels come from the app's blend names (add is "mix", neg "invert", brutal "glow"). */
    @Test
    fun blendChoiceReachesTheRenderer() {
        val choices = mapOf(
                R.id.blendSolButton to listOf("sol", BLENDPROGRAM.PHOENIX),
                R.id.blendNegButton to listOf("invert", BLENDPROGRAM.NEGATE),
                R.id.blendBrutalButton to listOf("glow", BLENDPROGRAM.BRUTAL),
                R.id.blendAddButton to listOf("mix", BLENDPROGRAM.ADD))
        for ((button, expected) in choices) {
            choose(R.id.buttonBlend, button)
            assertEquals("blend$nl${expected[0]}", label(R.id.buttonBlend))
            assertEquals(expected[1], rendererMode("blend"))
        }
    }

    /** Job 7: trails none/short/long/forever are 100/15/3/0 percent decay. */
    @Test
    fun trailsChoiceSetsDecayAndLabel() {
        val choices = mapOf(R.id.TrailNone to listOf("none", 1f), R.id.TrailShort to listOf("short", .15f),
                R.id.TrailForever to listOf("forever", 0f), R.id.TrailLong to listOf("long", .03f))
        for ((button, expected) in choices) {
            choose(R.id.DecayButton, button)
            assertEquals("trails$nl${expected[0]}", label(R.id.DecayButton))
            assertEquals(expected[1], rendererMode("decayRate"))
        }
    }

    /** Job 8. */
    @Test
    fun thresholdSeekBarSetsThresholdPercent() {
        activity.findViewById<SeekBar>(R.id.seekBarThreshold).progress = 25
        assertEquals(.25f, renderState.threshold)
        assertEquals(.25f, rendererMode("threshold"))
    }

    /** Job 9: pinch, twist, drag and double tap reach the render state, renderer and sketch. */
    @Test
    fun gesturesMoveTheFeedbackAndTheSketch() {
        pinch()
        assertEquals(1.5f, renderState.scale, 1e-4f)
        assertVec(Vec3(1.5f, 1.5f, 0f), rendererMode("vortex"))
        assertEquals(2.25, sketch("Scale"), 1e-4)

        twist()
        assertEquals(30f, renderState.rotation, 1e-2f)
        assertVec(Vec3(1.5f, 1.5f, Math.toRadians(30.0).toFloat() / 5f), rendererMode("vortex"))
        assertEquals(30.0, sketch("Angvelo"), 1e-2)

        drag()
        // The camera's y runs the other way.
        assertVec(Vec3(.6f / slow, -.8f / slow, 1f), rendererMode("translate"))
        assertEquals(listOf(.6, .8, 50.0), sketchDrag())
        // A new touch that wobbles within the touch slop sets no drift.
        drag(300f to 300f, 305f to 303f)
        assertVec(Vec3(.6f / slow, -.8f / slow, 1f), rendererMode("translate"))
        // At 1100 px the slow-down is held at 1, so the drift stays finite.
        drag(100f to 100f, 760f to 980f)
        assertVec(Vec3(.6f, -.8f, 1f), rendererMode("translate"))

        doubleTap()
        assertEquals(listOf(1f, 0f), listOf(renderState.scale, renderState.rotation))
        assertVec(Vec3(1f, 1f, 0f), rendererMode("vortex"))
        assertVec(Vec3(0f, 0f, 1f), rendererMode("translate"))
        assertEquals(listOf(1.5, 0.0, 0.0), listOf(sketch("Scale"), sketch("Angvelo"), sketch("VeloMag")))
    }

    /** Job 10. */
    @Test
    fun hudTapTogglesEffectSummaryAndSizes() {
        val hud = activity.findViewById<TextView>(R.id.filterTextView)
        assertEquals("light bright mix", hud.text.toString())
        hud.performClick()
        assertTrue(hud.text.toString(), hud.text.startsWith("vSrc:720x1280${nl}vprt:"))
        assertTrue(hud.text.toString(), hud.text.contains("rndr:720x720${nl}rec:0x0"))
        hud.performClick()
        assertEquals("light bright mix", hud.text.toString())
    }

    /** Job 17: the recreated activity and its new renderer keep what the user chose. */
    @Test
    fun rotationKeepsModesThresholdTrailsAndHud() {
        choose(R.id.buttonChan, R.id.chanDarkButton)
        choose(R.id.buttonColor, R.id.colorHaloButton)
        choose(R.id.buttonBlend, R.id.blendSolButton)
        choose(R.id.DecayButton, R.id.TrailShort)
        activity.findViewById<SeekBar>(R.id.seekBarThreshold).progress = 25
        twist()
        drag()
        val oldRenderer = TestDevice.renderer!!

        RuntimeEnvironment.setQualifiers("+land")
        controller.configurationChange()
        TestDevice.waitUntil("old renderer ended") { !oldRenderer.isAlive }
        showLiveView()

        assertNotSame(oldRenderer, TestDevice.renderer)
        assertEquals(listOf(SHRINERPROGRAM.DARKSHRINER, FXPROGRAM.YIQFX, BLENDPROGRAM.PHOENIX, .25f, .15f),
                listOf("shrine", "fx", "blend", "threshold", "decayRate").map { rendererMode(it) })
        assertEquals(listOf("channel${nl}dark", "color${nl}halo", "blend${nl}sol", "trails${nl}short", "dark halo sol"),
                listOf(R.id.buttonChan, R.id.buttonColor, R.id.buttonBlend, R.id.DecayButton, R.id.filterTextView).map { label(it) })
        assertEquals(25, activity.findViewById<SeekBar>(R.id.seekBarThreshold).progress)
        // The new renderer drifts the same way on screen: in landscape the camera's axes swap.
        assertVec(Vec3(-.8f / slow, -.6f / slow, 1f), rendererMode("translate"))
        assertEquals(30.0, sketch("Angvelo"), 1e-2)
    }

    private val renderState get() = TestDevice.app.appState.mRenderState

    /** How much the 50 px drag is slowed: |1 - 50/1100| * 60. */
    private val slow = (1 - 50f / 1100f) * 60f

    /** The TextureView gets its surface and the renderer comes up (record enabled). */
    private fun showLiveView() {
        TestDevice.giveSurface(CameraFragment.getInstance().getTextureView())
        TestDevice.waitUntil("record enabled") { activity.findViewById<Button>(R.id.vidCamRec).isEnabled }
    }

    private fun view(id: Int): View = activity.findViewById(id)

    private fun label(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Opens a grid with its button, then presses one of its options. */
    private fun choose(gridButton: Int, option: Int) {
        view(gridButton).performClick()
        idle()
        assertTrue("grid open", view(option).isShown)
        view(option).performClick()
        idle()
    }

    /**
     * Under Robolectric the renderer's GL draws nothing one could look at, so the mode a control
     * reached is read from the renderer's private field.
     */
    private fun rendererMode(name: String): Any? = TestDevice.peek(TestDevice.renderer!!, name)

    /** FeedbackView only draws what it holds; its private fields are what the sketch shows. */
    private fun sketch(name: String): Double = TestDevice.peek(view(R.id.feedbackView), name)

    private fun sketchDrag() = listOf("VeloX", "VeloY", "VeloMag").map { Math.round(sketch(it) * 1000) / 1000.0 }

    private fun assertVec(expected: Vec3, actual: Any?) {
        val v = actual as Vec3
        listOf(expected.x to v.x, expected.y to v.y, expected.z to v.z).forEach { (e, a) -> assertEquals(e, a, 1e-4f) }
    }

    // Touches on the gesture overlay, each gesture a second after the last, events 20 ms apart.
    private var downTime = 0L
    private var time = SystemClock.uptimeMillis()

    private fun newGesture(gap: Long = 1000) {
        downTime = time + gap
        time = downTime - 20
    }

    private fun touch(action: Int, vararg points: Pair<Float, Float>) {
        time += 20
        val props = Array(points.size) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        val coords = Array(points.size) { MotionEvent.PointerCoords().apply { x = points[it].first; y = points[it].second; pressure = 1f; size = 1f } }
        val event = MotionEvent.obtain(downTime, time, action, points.size, props, coords, 0, 0, 1f, 1f, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0)
        view(R.id.RotScaleOverlayView).dispatchTouchEvent(event)
        event.recycle()
    }

    /** Two fingers down at the first pair of points, moved through the others, then lifted. */
    private fun twoFingers(vararg moves: Pair<Pair<Float, Float>, Pair<Float, Float>>) {
        newGesture()
        val first = moves.first()
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        touch(MotionEvent.ACTION_DOWN, first.first)
        touch(MotionEvent.ACTION_POINTER_DOWN or second, first.first, first.second)
        for (m in moves.drop(1)) touch(MotionEvent.ACTION_MOVE, m.first, m.second)
        touch(MotionEvent.ACTION_POINTER_UP or second, moves.last().first, moves.last().second)
        touch(MotionEvent.ACTION_UP, moves.last().first)
        idle()
    }

    /** Spread from 200 to 400 to 600 px: the span grows by 1.5 once the pinch has started. */
    private fun pinch() = twoFingers((300f to 500f) to (500f to 500f), (200f to 500f) to (600f to 500f),
            (100f to 500f) to (700f to 500f))

    /** The line between the fingers turns 30 degrees clockwise, its length kept. */
    private fun twist() {
        val dx = 100f * Math.cos(Math.PI / 6).toFloat()
        twoFingers((300f to 500f) to (500f to 500f), (400f - dx to 450f) to (400f + dx to 550f))
    }

    /** One finger, by default from (100, 100) to (130, 140): direction (0.6, 0.8), 50 px. */
    private fun drag(from: Pair<Float, Float> = 100f to 100f, to: Pair<Float, Float> = 130f to 140f) {
        newGesture()
        touch(MotionEvent.ACTION_DOWN, from)
        touch(MotionEvent.ACTION_MOVE, to)
        touch(MotionEvent.ACTION_UP, to)
        idle()
    }

    /** Two taps, the second down 60 ms after the first up. */
    private fun doubleTap() {
        for (gap in listOf(1000L, 60L)) {
            newGesture(gap)
            touch(MotionEvent.ACTION_DOWN, 300f to 300f)
            touch(MotionEvent.ACTION_UP, 300f to 300f)
        }
        idle()
    }
}
