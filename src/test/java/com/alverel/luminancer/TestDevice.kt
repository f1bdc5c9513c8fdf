package com.alverel.luminancer

import android.Manifest
import android.content.Context
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.hardware.camera2.params.StreamConfigurationMap
import android.os.Looper
import android.util.Size
import android.view.TextureView
import com.alverel.luminancer.gl.LuminancerRenderer
import org.junit.Assert.fail
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.StreamConfigurationMapBuilder
import java.lang.ref.WeakReference

/**
 * The device's part in the tests: its cameras, the user's permission grants, the compositor that
 * hands a TextureView its surface, and the producer that posts a frame into a SurfaceTexture.
 */
object TestDevice {
    val app: LuminancerApp
        get() = RuntimeEnvironment.getApplication() as LuminancerApp

    val permissions = arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /** A back camera "0" (sensor turned 90) and a front camera "1" (270). */
    fun addCameras() {
        addCamera("0", CameraCharacteristics.LENS_FACING_BACK, 90)
        addCamera("1", CameraCharacteristics.LENS_FACING_FRONT, 270)
    }

    private fun addCamera(id: String, facing: Int, orientation: Int) {
        val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
        val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
        shadow.set(CameraCharacteristics.LENS_FACING, facing)
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation)
        val map: StreamConfigurationMap = StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(Size(1280, 720)).addOutputSize(Size(1920, 1080)).build()
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map)
        val manager = app.getSystemService(Context.CAMERA_SERVICE) as CameraManager
        shadowOf(manager).addCamera(id, characteristics)
    }

    fun grantPermissions() {
        shadowOf(app).grantPermissions(*permissions)
    }

    /** What the compositor does when it first draws a TextureView: gives it a surface. */
    fun giveSurface(view: TextureView, width: Int = 720, height: Int = 1280) {
        val texture = SurfaceTexture(0)
        view.setSurfaceTexture(texture)
        view.surfaceTextureListener?.onSurfaceTextureAvailable(texture, width, height)
    }

    /** What the camera or a decoder does when it has written a frame into the texture. */
    fun postFrame(texture: SurfaceTexture) {
        val post = SurfaceTexture::class.java.getDeclaredMethod("postEventFromNative", WeakReference::class.java)
        post.isAccessible = true
        post.invoke(null, WeakReference(texture))
    }

    /** Runs the main looper until the condition holds (other threads keep working meanwhile). */
    fun waitUntil(what: String, timeoutMs: Long = 10000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) fail("timed out waiting for $what")
            Thread.sleep(10)
        }
    }

    /** Reads a private field, to observe state that the app does not show (never to change it). */
    @Suppress("UNCHECKED_CAST")
    fun <T> peek(owner: Any, name: String): T =
            owner.javaClass.getDeclaredField(name).apply { isAccessible = true }.get(owner) as T

    val renderer: LuminancerRenderer?
        get() = app.appState.mRenderState.renderer

    /** Runs the renderer's queued messages (frames, clears) to the end. */
    fun drainRenderer(renderer: LuminancerRenderer) {
        renderer.renderHandler?.let { shadowOf(it.looper).idle() }
    }
}
