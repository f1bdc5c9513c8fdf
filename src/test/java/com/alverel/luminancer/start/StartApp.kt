package com.alverel.luminancer.start

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alverel.luminancer.MainActivity
import com.alverel.luminancer.R
import com.alverel.luminancer.TestDevice
import com.alverel.luminancer.fragments.CameraFragment
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.io.FileOutputStream

/**
 * The app's start on the Robolectric device stand-in (`mvn test -Pstart`, not part of the test
 * run): the launcher starts MainActivity on a device with a back and a front camera and the three
 * permissions granted; the compositor hands the preview its surface; once the renderer is ready it
 * prints the labels of the visible buttons and writes a screenshot to target/luminancer-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    @Test
    fun start() {
        TestDevice.addCameras()
        TestDevice.grantPermissions()
        val launch = TestDevice.app.packageManager.getLaunchIntentForPackage(TestDevice.app.packageName)
                ?: Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = controller.get()
        TestDevice.giveSurface(CameraFragment.getInstance().getTextureView())
        TestDevice.waitUntil("the renderer to be ready") {
            activity.findViewById<Button>(R.id.vidCamRec).isEnabled
        }
        val renderer = TestDevice.renderer!!
        TestDevice.postFrame(renderer.previewTexture!!)
        TestDevice.drainRenderer(renderer)
        println("Renderer ready: output ${TestDevice.app.appState.renderDstDim}, " +
                "view port ${TestDevice.app.appState.viewPort}")

        val root = activity.window.decorView
        println("Visible buttons: " + buttons(root).joinToString(" | ") { it.text.toString().replace("\n", " ") })

        val shot = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(shot))
        val file = File("target/luminancer-start.png")
        FileOutputStream(file).use { shot.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screenshot: ${file.absolutePath} (${root.width}x${root.height})")

        controller.pause().stop().destroy()
    }

    private fun buttons(view: View): List<Button> = when {
        !view.isShown -> emptyList()
        view is Button -> listOf(view)
        view is ViewGroup -> (0 until view.childCount).flatMap { buttons(view.getChildAt(it)) }
        else -> emptyList()
    }
}
