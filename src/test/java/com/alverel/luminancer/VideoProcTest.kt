/*
 * Robolectric tests of the VideoProc activity: picking a video, caching it, playing and stopping
 * it through the renderer, rejecting a file with no frame, recording to the export screen, and
 * pause and resume. registerVideo sets up the picked Uri's bytes, metadata and codecs; pickVideo
 * starts the activity, gives its view a surface and answers the chooser, then adds the tracks of
 * the cached copy. Each test then polls the main looper through TestDevice.waitUntil and ends with
 * close, which must see the player and renderer thread end before stop and destroy. The decoder
 * callback runs off the main thread and shares decoded and gate with the test.
 */
package com.alverel.luminancer

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.SurfaceTexture
import android.media.MediaCodec
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Environment
import android.support.v7.app.AlertDialog
import android.util.Size
import android.view.Surface
import android.widget.Button
import android.widget.TextView
import com.alverel.luminancer.gl.LuminancerRenderer.VIDEOSOURCE
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource
import java.io.ByteArrayInputStream
import java.io.File
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * JUnit makes a new instance for each test, so decoded starts at zero and gate starts null every
 * time.
 */
@RunWith(RobolectricTestRunner::class)
class VideoProcTest {
    /** The encoder's input surface, which Robolectric's codec leaves null. */
    @Implements(MediaCodec::class)
    class ShadowCodecSurface : ShadowMediaCodec() {
        /**
         * Gives the recorder a real Surface; only the recording test installs this shadow.
         */
        @Implementation
        protected fun createInputSurface(): Surface = Surface(SurfaceTexture(0))
    }

    private val app get() = TestDevice.app
    private val pickedUri = Uri.parse("content://media/external/video/media/7")
    /**
     * Bytes 0, 1, …, 127, -128, … as toByte wraps (index 200 gives -56); the first test compares
     * the cache copy to them byte for byte.
     */
    private val pickedBytes = ByteArray(4096) { it.toByte() }
    /**
     * Counts the video decoder's calls that had input; a full play of the 3 * FRAME track is
     * expected to reach 3.
     */
    private val decoded = AtomicInteger()
    /** When set, the decoder holds its first frame until the test opens it. */
    private var gate: CountDownLatch? = null

    /** What the device has for the picked file: its bytes, its metadata and first frame, and how it decodes. */
    private fun registerVideo(hasFrame: Boolean = true) {
        // Serves the picked bytes when the app opens the Uri and copies it into its cache.
        shadowOf(app.contentResolver).registerInputStream(pickedUri, ByteArrayInputStream(pickedBytes))
        // The same app and Uri key the metadata, so the app's retriever finds it.
        val picked = DataSource.toDataSource(app, pickedUri)
        ShadowMediaMetadataRetriever.addMetadata(picked, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, "0")
        ShadowMediaMetadataRetriever.addMetadata(picked, MediaMetadataRetriever.METADATA_KEY_DURATION, "100")
        // Without a frame at time 0 the app shows the not-supported dialog, as
        // aFileWithNoVideoFrameShowsFormatNotSupported checks.
        if (hasFrame) {
            // Its 320 by 240 size is the videoSrcDim the first test expects.
            ShadowMediaMetadataRetriever.addFrame(picked, 0L, Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888))
        }
        // The video decoder renders each frame into the renderer's preview texture.
        ShadowMediaCodec.addDecoder("video/avc", ShadowMediaCodec.CodecConfig(FRAME, FRAME) { input, output ->
            if (input.hasRemaining()) {
                // Counted before the gate wait, so a test can see 1 while the first frame is still
                // held.
                decoded.incrementAndGet()
                // A null gate skips the wait; otherwise it gives up after 5 seconds even if never
                // opened.
                gate?.await(5, TimeUnit.SECONDS)
                // Skipped when no renderer exists yet.
                TestDevice.renderer?.previewTexture?.let { TestDevice.postFrame(it) }
            }
            // Passes every buffer through unchanged, empty ones included.
            output.put(input)
        })
        // Audio passes through without being counted.
        ShadowMediaCodec.addDecoder("audio/mp4a-latm", ShadowMediaCodec.CodecConfig(FRAME, FRAME) { input, output -> output.put(input) })
    }

    /**
     * Read from the view model: the lifecycle library keeps its factory, and so the Application
     * of the first test in this JVM, in a static; the copy goes to that Application's cache.
     */
    private fun cacheCopy(activity: VideoProc) = activity.mViewModel.dataSource!!.videoFile

    /** Starts VideoProc, gives its view a surface and answers its picker with the video. */
    private fun pickVideo(): ActivityController<VideoProc> {
        // setup runs the activity up to resumed and visible, which starts the chooser.
        val controller = Robolectric.buildActivity(VideoProc::class.java).setup()
        val activity = controller.get()
        TestDevice.giveSurface(activity.procFrag!!.mTextureView)
        val picker = shadowOf(activity).nextStartedActivityForResult
        // The picker must be a chooser started for a result.
        assertEquals(Intent.ACTION_CHOOSER, picker.intent.action)
        shadowOf(activity).nextStartedActivity // the picker, so later starts come first
        // Answers the chooser as if the user picked the video.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(pickedUri))
        // The tracks the device finds in the copy; the player opens it once the main looper runs.
        val cached = DataSource.toDataSource(cacheCopy(activity).absolutePath)
        // Three FRAME-sized chunks of video data and five of audio.
        ShadowMediaExtractor.addTrack(cached, MediaFormat.createVideoFormat("video/avc", 320, 240), ByteArray(3 * FRAME))
        ShadowMediaExtractor.addTrack(cached, MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2), ByteArray(5 * FRAME))
        return controller
    }

    private fun playButton(activity: VideoProc) = activity.findViewById<Button>(R.id.vidSrcPlay)

    /**
     * Enabled alone is not enough; the button must also be shown.
     */
    private fun waitForPlayReady(activity: VideoProc): Button {
        val play = playButton(activity)
        TestDevice.waitUntil("play enabled") { play.isEnabled && play.isShown }
        return play
    }

    /**
     * Pausing first makes the activity release its player; the renderer thread, if one was made,
     * must end within 5 seconds before stop and destroy run.
     */
    private fun close(controller: ActivityController<VideoProc>) {
        val activity = controller.get()
        controller.pause()
        TestDevice.waitUntil("player ended") { activity.mPlayer == null }
        TestDevice.renderer?.let {
            it.join(5000)
            assertFalse(it.isAlive)
        }
        controller.stop().destroy()
    }

    @Test
    fun pickedVideoIsCachedSizedAndPlaysThroughTheEffectToItsEnd() {
        registerVideo()
        val controller = pickVideo()
        val activity = controller.get()
        val play = waitForPlayReady(activity)
        assertArrayEquals(pickedBytes, cacheCopy(activity).readBytes())
        assertEquals(Size(320, 240), app.appState.videoSrcDim)
        val renderer = TestDevice.renderer!!
        // While paused, the first frame is shown from the INTERNAL source.
        TestDevice.waitUntil("first frame shown while paused") { renderer.activeCam == VIDEOSOURCE.INTERNAL }

        play.performClick()
        assertEquals(app.getString(R.string.stop_button_text), play.text.toString())
        // Playback switches the renderer to the VIDEO source at once.
        assertEquals(VIDEOSOURCE.VIDEO, renderer.activeCam)
        TestDevice.waitUntil("playback ended") { play.text.toString() == app.getString(R.string.play_button_text) }
        assertEquals(3, decoded.get())
        close(controller)
    }

    @Test
    fun stopEndsPlaybackAtTheFrameBeingDecoded() {
        // The gate is set before registerVideo, so the decoder holds its first frame.
        gate = CountDownLatch(1)
        registerVideo()
        val controller = pickVideo()
        val play = waitForPlayReady(controller.get())
        play.performClick()
        TestDevice.waitUntil("first frame decoding") { decoded.get() == 1 }
        // Stop is pressed while the first frame is still held in the decoder.
        play.performClick()
        gate!!.countDown()
        TestDevice.waitUntil("playback stopped") { play.text.toString() == app.getString(R.string.play_button_text) }
        // No frame after the held one reached the decoder.
        assertEquals(1, decoded.get())
        close(controller)
    }

    @Test
    fun aFileWithNoVideoFrameShowsFormatNotSupported() {
        registerVideo(hasFrame = false)
        val controller = pickVideo()
        val activity = controller.get()
        TestDevice.waitUntil("dialog") { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        val message = dialog.findViewById<TextView>(android.R.id.message)!!.text.toString()
        assertTrue(message, message.startsWith("Video format not supported"))
        // The failed load leaves play disabled and no renderer made.
        assertFalse(playButton(activity).isEnabled)
        assertNull(TestDevice.renderer)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestDevice.waitUntil("OK closes VideoProc") { activity.isFinishing }
        close(controller)
    }

    @Test
    @Config(shadows = [ShadowCodecSurface::class])
    fun recordPlaysTheVideoAndItsEndHandsTheRecordingToExport() {
        registerVideo()
        // A pass-through encoder so the recorder can write its file.
        ShadowMediaCodec.addEncoder("video/avc", ShadowMediaCodec.CodecConfig(FRAME, FRAME) { input, output -> output.put(input) })
        val controller = pickVideo()
        val activity = controller.get()
        waitForPlayReady(activity)
        val rec = activity.findViewById<Button>(R.id.vidSrcRec)
        rec.performClick()
        assertTrue(activity.mPlaying)

        // Export starts only when the recording ends with the video.
        TestDevice.waitUntil("export started") { shadowOf(activity).peekNextStartedActivity() != null }
        val export = shadowOf(activity).nextStartedActivity
        assertEquals(ExportActivity::class.java.name, export.component!!.className)
        val recording = File(export.getStringExtra("EXTRA_VIDEO_PATH")!!)
        assertTrue(recording.isFile)
        assertEquals(app.cacheDir, recording.parentFile)
        val album = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), "luminancer")
        assertEquals(album, File(export.getStringExtra("DEST_VIDEO_PATH")!!).parentFile)
        // The export screen also gets the cached source copy.
        assertEquals(cacheCopy(activity).path, export.getStringExtra("SRC_CACHE_VIDEO"))
        // The whole video was played, and the recording ended with it.
        assertEquals(3, decoded.get())
        assertFalse(activity.mPlaying)
        TestDevice.waitUntil("rec label back") { rec.text.toString() == app.getString(R.string.rec_button_text) }
        close(controller)
    }

    @Test
    fun pauseAndResumeReleaseThePlayerAndPrepareANewOne() {
        registerVideo()
        val controller = pickVideo()
        val activity = controller.get()
        waitForPlayReady(activity)
        val first = activity.mPlayer!!
        // Pause releases the first player; resume must prepare a new one.
        controller.pause().resume()
        TestDevice.waitUntil("new player") { activity.mPlayer.let { it != null && it !== first } }
        val second = activity.mPlayer!!
        // The released player's output surface is no longer valid.
        assertFalse(TestDevice.peek<Surface>(first, "outputSurface").isValid)
        close(controller)
        // After close, the second player's thread has ended too.
        assertFalse(TestDevice.peek<Thread>(second, "playerThread").isAlive)
    }

    companion object {
        /**
         * Bytes per codec buffer, and the chunk size of the extractor tracks.
         */
        private const val FRAME = 1024
    }
}
