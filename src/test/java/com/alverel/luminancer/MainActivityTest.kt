/*
 * Robolectric tests that drive MainActivity through its permission screen, live camera view,
 * source grid, aspect toggle and recording. TestDevice adds cameras, grants permissions, gives the
 * texture view a surface and polls with waitUntil. Camera state is read from CameraFragment's
 * private fields through TestDevice.peek, and each live view is a LuminancerRenderer thread taken
 * from TestDevice.renderer. A test must set controller, directly or through startLive, before any
 * helper reads activity. waitLive takes the old renderer so that a rebuild shows up as a new
 * object whose predecessor's thread has ended. finish tears the activity down and then waits for
 * that thread.
 */
package com.alverel.luminancer

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.graphics.Color
import android.hardware.camera2.CameraDevice
import android.util.Size
import android.view.View
import android.widget.Button
import android.widget.ViewSwitcher
import com.alverel.luminancer.fragments.CameraFragment
import com.alverel.luminancer.gl.LuminancerRenderer
import com.alverel.luminancer.gl.LuminancerRenderer.VIDEOSOURCE
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * lateinit, so any helper that reads activity before a test assigns this throws.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val activity: MainActivity
        get() = controller.get()

    @Before
    fun device() {
        // Runs before every test, so cameras exist before any activity is built.
        TestDevice.addCameras()
    }

    @Test
    fun permissionButtonsTurnGreenAndAllThreeGrantsShowTheLiveView() {
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        val switcher = activity.findViewById<ViewSwitcher>(R.id.viewSwitcher1)
        // Without granted permissions, the switcher shows child 1, the permission screen.
        assertEquals(1, switcher.displayedChild)

        // A denial leaves the screen up and the button asking.
        val cam = button(R.id.buttonPermissionCam)
        answer(cam, Manifest.permission.CAMERA, false)
        assertEquals(1, switcher.displayedChild)
        assertEquals(activity.getString(R.string.camera_permission), cam.text.toString())

        val asked = listOf(Triple(R.id.buttonPermissionCam, Manifest.permission.CAMERA, "camera ok"),
                Triple(R.id.buttonPermissionMic, Manifest.permission.RECORD_AUDIO, "microphone ok"),
                Triple(R.id.buttonPermissionFile, Manifest.permission.WRITE_EXTERNAL_STORAGE, "storage ok"))
        for ((i, ask) in asked.withIndex()) {
            answer(button(ask.first), ask.second, true)
            assertEquals(ask.third, button(ask.first).text.toString())
            // Each granted button's text turns this opaque green, given as ARGB.
            assertEquals(Color.parseColor("#ff55FF22"), button(ask.first).currentTextColor)
            // Only the third grant (index 2) moves to child 0, the live view. After one or two
            // grants the permission screen stays up.
            assertEquals(if (i < 2) 1 else 0, switcher.displayedChild)
        }
        controller.pause().stop().destroy()
    }

    @Test
    fun liveViewOpensTheBackCameraIntoTheReadyRenderer() {
        val renderer = startLive()
        val view = CameraFragment.getInstance().getTextureView()
        // The renderer has no getter for the surface it draws into.
        assertSame(view.surfaceTexture, TestDevice.peek<Any?>(renderer, "surface"))
        // The back camera shows up as id "0" and the front camera as "1".
        assertEquals("0", openCameraId())
        assertSame(renderer.previewTexture, TestDevice.peek<Any?>(CameraFragment.getInstance(), "mPreviewTexture"))
        assertEquals(VIDEOSOURCE.DEFAULTCAMERA, renderer.activeCam)
        finish()
    }

    @Test
    fun sourceGridSwitchesCameraByRebuildingTheRendererAndVideoOpensVideoProc() {
        val back = startLive()
        val source = button(R.id.buttonSource)

        choose(R.id.faceCamButton)
        // waitLive needs a renderer other than back, so a camera switch builds a new renderer
        // rather than reusing the old one.
        val face = waitLive(back)
        assertEquals(1, CameraFragment.getInstance().getCurrentCameraType())
        assertEquals("1", openCameraId())
        assertEquals(VIDEOSOURCE.FACECAMERA, face.activeCam)
        assertEquals(label("source", "face"), source.text.toString())

        choose(R.id.backCamButton)
        val back2 = waitLive(face)
        assertEquals("0", openCameraId())
        assertEquals(VIDEOSOURCE.DEFAULTCAMERA, back2.activeCam)
        assertEquals(label("source", "cam"), source.text.toString())

        choose(R.id.videoButton)
        // Choosing video starts VideoProc, and no renderer is left running on the main screen.
        assertEquals(VideoProc::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
        assertEquals(label("source", "video"), source.text.toString())
        assertNull(TestDevice.renderer)
        TestDevice.waitUntil("camera renderer ended") { !back2.isAlive }

        // face chosen in VideoProc's Source grid: the main screen comes back on the front camera.
        controller.pause().stop()
        val proc = Robolectric.buildActivity(VideoProc::class.java).setup()
        choose(R.id.faceCamButton, proc.get())
        // Choosing face in VideoProc finishes it, handing control back to the main screen.
        assertTrue(proc.get().isFinishing)
        proc.pause().stop().destroy()
        // restart and resume build a new renderer, so waitLive is given the last one as the old
        // renderer.
        controller.restart().resume()
        assertEquals(VIDEOSOURCE.FACECAMERA, waitLive(back2).activeCam)
        assertEquals("1", openCameraId())
        finish()
    }

    @Test
    fun aspectButtonTogglesSquareAndWideOutputAndPreview() {
        startLive()
        val state = TestDevice.app.appState
        val aspect = button(R.id.vidCamAspectRatio)
        // Portrait starts square; the renderer's output is 720x1280 at its natural shape.
        assertEquals(LuminancerApp.AspectRatio.aspect_1_1, state.asprat)
        assertAspect("square", Size(720, 720), 1.0)

        aspect.performClick()
        assertEquals(LuminancerApp.AspectRatio.aspect_16_9, state.asprat)
        assertAspect("wide", Size(720, 1280), 9.0 / 16.0)

        aspect.performClick()
        assertAspect("square", Size(720, 720), 1.0)
        finish()
    }

    /** The button's label, the renderer's output, and the preview laid out at that shape. */
    private fun assertAspect(label: String, output: Size, ratio: Double) {
        val preview = CameraFragment.getInstance().getTextureView()
        // Polls until the preview's width-to-height ratio is within 0.02 of the target, e.g.
        // 720/1280 = 0.5625 for wide.
        TestDevice.waitUntil("preview laid out") { Math.abs(preview.width.toDouble() / preview.height - ratio) < 0.02 }
        assertEquals(label, button(R.id.vidCamAspectRatio).text.toString())
        assertEquals(output, TestDevice.app.appState.renderDstDim)
        // The renderer draws over the whole preview.
        assertEquals(Size(preview.width, preview.height), TestDevice.app.appState.viewPort)
    }

    @Test
    fun recordLocksOrientationShowsTimecodeAndStopHandsTheFileToExport() {
        val renderer = startLive()
        val rec = button(R.id.vidCamRec)
        val timecode = activity.findViewById<View>(R.id.timecode)

        rec.performClick()
        TestDevice.waitUntil("timecode shown") { timecode.visibility == View.VISIBLE }
        // Recording starts asynchronously. Its size matches the square output in portrait.
        TestDevice.waitUntil("recorder started") { TestDevice.app.appState.recordDim == Size(720, 720) }
        assertEquals("stop", rec.text.toString())
        // Orientation is locked to sensor portrait while recording.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.requestedOrientation)
        // No aspect, source or about change while recording.
        assertFalse(button(R.id.vidCamAspectRatio).isEnabled)
        assertFalse(button(R.id.buttonSource).isEnabled)
        assertFalse(button(R.id.buttonAbout).isEnabled)
        // One frame is posted to the preview texture, and the renderer is drained before stop is
        // pressed.
        TestDevice.postFrame(renderer.previewTexture!!)
        TestDevice.drainRenderer(renderer)

        rec.performClick()
        var export: Intent? = null
        // nextStartedActivity hands out each intent once, so the lambda keeps it in export for the
        // checks after the wait.
        TestDevice.waitUntil("export started") {
            export = shadowOf(activity).nextStartedActivity
            export != null
        }
        assertEquals(ExportActivity::class.java.name, export!!.component!!.className)
        val recorded = File(export!!.getStringExtra("EXTRA_VIDEO_PATH")!!)
        assertTrue(recorded.isFile)
        assertEquals(activity.cacheDir, recorded.parentFile)
        // The destination lies in a directory named luminancer.
        assertEquals("luminancer", File(export!!.getStringExtra("DEST_VIDEO_PATH")!!).parentFile!!.name)
        assertEquals(View.INVISIBLE, timecode.visibility)
        assertEquals("rec", rec.text.toString())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        // Stopping rebuilds the live view, ready to record again.
        val live = waitLive(renderer)
        assertTrue(button(R.id.vidCamAspectRatio).isEnabled)
        assertTrue(button(R.id.buttonSource).isEnabled)

        // A pause ends the recording without the button: the file still goes to Export, and
        // after the resume the button reads "rec" again and its press starts a new recording.
        rec.performClick()
        // recorder is a private field of the renderer. Once it is set, the new recording has
        // started.
        TestDevice.waitUntil("recorder started again") { TestDevice.peek<Any?>(live, "recorder") != null }
        controller.pause()
        // The pause alone, with no button press, is enough to start the export.
        TestDevice.waitUntil("export after pause") { shadowOf(activity).nextStartedActivity != null }
        controller.resume()
        // Resuming builds a new renderer, so waitLive is given live as the old one.
        val resumed = waitLive(live)
        assertEquals("rec", rec.text.toString())
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.requestedOrientation)
        rec.performClick()
        TestDevice.waitUntil("recording after resume") { TestDevice.peek<Any?>(resumed, "recorder") != null }
        assertEquals("stop", rec.text.toString())
        finish()
    }

    private fun button(id: Int): Button = activity.findViewById(id)

    /**
     * The label has two lines, e.g. "source", the platform line separator, then "face".
     */
    private fun label(title: String, choice: String) = title + System.lineSeparator() + choice

    /** The system's permission dialog: it pauses the activity, answers the request, and leaves. */
    private fun answer(button: Button, permission: String, grant: Boolean) {
        button.performClick()
        val request = shadowOf(activity).lastRequestedPermission
        // The click must have asked for exactly this one permission.
        assertArrayEquals(arrayOf(permission), request.requestedPermissions)
        controller.pause()
        // The grant is recorded only for a yes answer, so later checks see the real permission
        // state.
        if (grant) shadowOf(TestDevice.app).grantPermissions(permission)
        val result = if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        // The result is passed straight to the activity in place of the system's dialog, while the
        // activity is paused.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(result))
        controller.resume()
    }

    /** Permissions granted, the activity up, the view given its surface; waits for the live view. */
    private fun startLive(): LuminancerRenderer {
        TestDevice.grantPermissions()
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // With every permission granted, the switcher starts on child 0, the live view.
        assertEquals(0, activity.findViewById<ViewSwitcher>(R.id.viewSwitcher1).displayedChild)
        // waitLive below then waits for the renderer that follows the surface.
        TestDevice.giveSurface(CameraFragment.getInstance().getTextureView())
        return waitLive(null)
    }

    /** Waits for a renderer other than [old] that is ready (record enabled) with the camera open. */
    private fun waitLive(old: LuminancerRenderer?): LuminancerRenderer {
        TestDevice.waitUntil("live view") {
            val r = TestDevice.renderer
            // All four must hold together: a renderer exists, it is not the old one, record is
            // enabled, and a camera session is configured.
            r != null && r !== old && button(R.id.vidCamRec).isEnabled && openCameraId() != null
        }
        // When an old renderer is given, this also waits until its thread has ended.
        old?.let { TestDevice.waitUntil("old renderer ended") { !it.isAlive } }
        return TestDevice.renderer!!
    }

    /** Opens the Source grid of [on] and presses one of its buttons. */
    private fun choose(id: Int, on: Activity = activity) {
        on.findViewById<View>(R.id.buttonSource).performClick()
        // The grid is shown asynchronously, so the button is clicked only once it is visible.
        TestDevice.waitUntil("source grid shown") { on.findViewById<View>(id).isShown }
        on.findViewById<View>(id).performClick()
        // Waits for the grid to close, so the caller sees the state after the choice.
        TestDevice.waitUntil("source grid hidden") { !on.findViewById<View>(id).isShown }
    }

    /**
     * The id of the camera with a configured session. camera2's stand-in keeps no record of the
     * sessions it made, so the fragment's own fields are read.
     */
    private fun openCameraId(): String? {
        val fragment = CameraFragment.getInstance()
        // No capture session means the result is null, even when a camera device field is set.
        TestDevice.peek<Any?>(fragment, "mCaptureSession") ?: return null
        // The device field is cast as nullable, so an unset device also gives null.
        return (TestDevice.peek<Any?>(fragment, "mCameraDevice") as CameraDevice?)?.id
    }

    /** Takes the activity down and waits until its renderer thread has ended. */
    private fun finish() {
        val renderer = TestDevice.renderer
        controller.pause().stop().destroy()
        // The renderer is read before teardown so that its thread can still be awaited afterwards.
        renderer?.let { TestDevice.waitUntil("renderer ended") { !it.isAlive } }
    }
}
