package com.alverel.luminancer

import android.widget.Button
import android.widget.ViewSwitcher
import com.alverel.luminancer.fragments.CameraFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @Before
    fun device() {
        TestDevice.addCameras()
    }

    @Test
    fun liveViewOpensTheBackCameraIntoTheReadyRenderer() {
        TestDevice.grantPermissions()
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(0, activity.findViewById<ViewSwitcher>(R.id.viewSwitcher1).displayedChild)
        TestDevice.giveSurface(CameraFragment.getInstance().getTextureView())
        TestDevice.waitUntil("record enabled") { activity.findViewById<Button>(R.id.vidCamRec).isEnabled }
        val renderer = TestDevice.renderer!!
        assertTrue(renderer.previewTexture != null)
        assertEquals(0, CameraFragment.getInstance().getCurrentCameraType())
    }
}
