/*
 * Robolectric tests that start ExportActivity through intents built by export, poll its views with
 * TestDevice.waitUntil until processing ends, and then check the files it writes. writeRecording
 * builds a one-track MP4 whose first sample is 20000 ticks long, and deltas reads that track's
 * sample durations back, so a test can see whether the long sample was shortened. The three shadow
 * classes take effect only in tests that name them in @Config, and they stand in for the extractor
 * and muxer that VideoMuxLord drives. ShadowTimingMuxer collects timestamps in a static map, and
 * the crop test reads and clears that map between calls. The last test drives
 * LuminancerViewModel's download directly, with a listener feeding a blocking queue.
 */
package com.alverel.luminancer

import android.content.DialogInterface
import android.content.Intent
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.media.MediaPlayer
import android.net.Uri
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView
import com.alverel.luminancer.utils.VideoDownloadListener
import com.alverel.luminancer.utils.VideoMuxLord
import com.coremedia.iso.IsoFile
import com.coremedia.iso.boxes.TrackBox
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import com.googlecode.mp4parser.authoring.tracks.TextTrackImpl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.ShadowMediaMuxer
import org.robolectric.shadows.ShadowMediaScannerConnection
import org.robolectric.shadows.ShadowVideoView
import org.robolectric.shadows.util.DataSource
import org.robolectric.util.reflector.Direct
import org.robolectric.util.reflector.ForType
import org.robolectric.util.reflector.Reflector.reflector
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class ExportActivityTest {
    /**
     * A device's extractor lets a selected track be selected again (a no-op), as VideoMuxLord's
     * track search does; Robolectric's throws there.
     */
    @Implements(MediaExtractor::class)
    class ShadowReselectExtractor : ShadowMediaExtractor() {
        @Implementation
        override fun selectTrack(index: Int) {
            // getSampleTrackIndex is taken as the track already selected. A second call for that
            // same index returns without reaching Robolectric's selectTrack.
            if (super.getSampleTrackIndex() != index) super.selectTrack(index)
        }
    }

    /**
     * A device's extractor as cropVideo reads it: each read fills the buffer from its start, seekTo
     * goes back to the first samples, and the samples lie 33 ms apart from 2 s on.
     */
    @Implements(MediaExtractor::class)
    class ShadowSeekingExtractor : ShadowMediaExtractor() {
        /**
         * The last data source path. seekTo needs it to reload the same file.
         */
        private var path = ""
        /**
         * Counts the advance calls since the last seek. getSampleTime is computed from it.
         */
        private var advanced = 0
        @Implementation
        override fun setDataSource(path: String) { this.path = path; super.setDataSource(path) }
        @Implementation
        protected fun seekTo(timeUs: Long, mode: Int) { advanced = 0; super.setDataSource(path) }
        @Implementation
        protected fun getSampleTime() = 2_000_000L + 33_000L * advanced
        @Implementation
        override fun readSampleData(byteBuf: ByteBuffer, offset: Int) = super.readSampleData(byteBuf.clear(), offset)
        @Implementation
        override fun advance() = super.advance().also { advanced++ }
    }

    /** Keeps the presentation time of each sample written, by muxer track. */
    @Implements(MediaMuxer::class)
    class ShadowTimingMuxer : ShadowMediaMuxer() {
        /**
         * Robolectric injects the MediaMuxer this shadow belongs to. The reflector below needs it
         * to reach the muxer's own method.
         */
        @RealObject private lateinit var muxer: MediaMuxer
        @Implementation
        fun writeSampleData(track: Int, buf: ByteBuffer, info: MediaCodec.BufferInfo) {
            // The @Direct reflector runs MediaMuxer's own writeSampleData instead of re-entering
            // this override, so the sample is still written as usual.
            reflector(Writer::class.java, muxer).writeSampleData(track, buf, info)
            // Recorded after the write and grouped by muxer track index. The first sample of a
            // track creates its list.
            times.getOrPut(track) { mutableListOf() }.add(info.presentationTimeUs)
        }
        @ForType(MediaMuxer::class)
        interface Writer { @Direct fun writeSampleData(track: Int, buf: ByteBuffer, info: MediaCodec.BufferInfo) }
        /**
         * It is a companion-object map, so it is shared by every instance of this shadow and
         * outlives each muxer. Tests must clear it themselves.
         */
        companion object { val times = HashMap<Int, MutableList<Long>>() }
    }

    private val app get() = TestDevice.app

    /** An MP4 whose first sample lasts 20 s (20000 ticks), as after the device's deep sleep. */
    private fun writeRecording(file: File, awake: String = "awake") {
        val track = TextTrackImpl()
        // The second line lasts 1000 ticks. Only its text varies with awake, which changes the
        // file's size but not its timing.
        track.subs.add(TextTrackImpl.Line(0, 20000, "asleep"))
        track.subs.add(TextTrackImpl.Line(20000, 21000, awake))
        val movie = Movie()
        movie.addTrack(track)
        // The whole container is written through the stream's channel, and use closes the stream
        // afterwards.
        FileOutputStream(file).use { DefaultMp4Builder().build(movie).writeContainer(it.channel) }
    }

    /**
     * single throws unless the movie has exactly one track. The result is that track's
     * time-to-sample deltas, in order.
     */
    private fun deltas(file: File): List<Long> = IsoFile(file.path).use { iso ->
        iso.movieBox.getBoxes(TrackBox::class.java).single()
                .mediaBox.mediaInformationBox.sampleTableBox.timeToSampleBox.entries.map { it.delta }
    }

    /**
     * setup runs the activity through create, start and resume, so processing can begin before the
     * test polls.
     */
    private fun export(video: String, dest: String, sourceVideo: String? = null): ActivityController<ExportActivity> {
        val intent = Intent(app, ExportActivity::class.java)
                .putExtra("EXTRA_VIDEO_PATH", video).putExtra("DEST_VIDEO_PATH", dest)
        // The source extra is added only when given, so the other tests run the export without a
        // source video.
        sourceVideo?.let { intent.putExtra("SRC_CACHE_VIDEO", it) }
        return Robolectric.buildActivity(ExportActivity::class.java, intent).setup()
    }

    private fun saveButton(activity: ExportActivity) = activity.findViewById<Button>(R.id.exportButton)

    @Test
    fun recordingIsFixedPreviewedLoopingAndSavedToTheGallery() {
        val recording = File(app.cacheDir, "temp_mov1mp4").also { writeRecording(it) }
        val dest = app.generateVideoFileName()
        val controller = export(recording.path, dest.path)
        val activity = controller.get()
        val save = saveButton(activity)
        // The save button becoming visible is the sign that processing has finished.
        TestDevice.waitUntil("processed") { save.visibility == View.VISIBLE }
        assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressBar).visibility)
        assertEquals(View.INVISIBLE, activity.findViewById<TextView>(R.id.errorTxt).visibility)

        val video = shadowOf(activity.findViewById<VideoView>(R.id.exportVideoView))
        // The 20000-tick first sample comes out as 3000, and the 1000-tick sample is kept.
        assertEquals(listOf(3000L, 1000L), deltas(File(video.videoPath)))
        assertEquals(ShadowVideoView.START, video.currentVideoState)
        val player = MediaPlayer()
        // The test calls the prepared listener itself, with a fresh player, to see that the
        // listener turns on looping.
        video.onPreparedListener.onPrepared(player)
        assertTrue(player.isLooping)

        save.performClick()
        // Saving copies the fixed timing to the destination, and the destination path is handed to
        // the media scanner.
        assertEquals(listOf(3000L, 1000L), deltas(dest))
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(dest.absolutePath))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("Video saved to gallery", dialog.findViewById<TextView>(android.R.id.message)!!.text.toString())
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        TestDevice.waitUntil("OK closes the export screen") { activity.isFinishing }
        controller.pause().stop().destroy()

        // A shorter recording fixed next into the same cache file: the file is its movie alone.
        val fixed = File(video.videoPath)
        // Length of the fixed file made from the recording whose last line reads "awake".
        val longer = fixed.length()
        val shorter = export(File(app.cacheDir, "temp_mov4mp4").also { writeRecording(it, "up") }.path, dest.path)
        TestDevice.waitUntil("processed") { saveButton(shorter.get()).visibility == View.VISIBLE }
        // The second export writes to the same cache path as the first.
        assertEquals(fixed.path, shadowOf(shorter.get().findViewById<VideoView>(R.id.exportVideoView)).videoPath)
        // The file shrank, so it was rewritten rather than appended to.
        assertTrue(fixed.length() < longer)
        // The file length equals the sum of its top-level box sizes, so no bytes from the earlier
        // movie are left after the new one.
        assertEquals(fixed.length(), IsoFile(fixed.path).use { iso -> iso.boxes.sumOf { it.size } })
        shorter.pause().stop().destroy()
    }

    @Test
    @Config(shadows = [ShadowReselectExtractor::class])
    fun theSourceVideosAudioIsMuxedWithTheRecordedVideo() {
        // Sixteen bytes only so that the files exist. The shadow extractor's tracks are registered
        // by path below.
        val recording = File(app.cacheDir, "temp_mov2mp4").apply { writeBytes(ByteArray(16)) }
        val source = File(app.cacheDir, "source_video.mp4").apply { writeBytes(ByteArray(16)) }
        // The recording is one key frame of 300 KB, over 256 KB.
        val videoFormat = MediaFormat.createVideoFormat("video/avc", 320, 240).apply {
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 300 * 1024)
            setLong(MediaFormat.KEY_DURATION, 100_000)
        }
        val audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2).apply {
            setLong(MediaFormat.KEY_DURATION, 100_000)
        }
        // The recording gets one 300 KB video track. The source gets a 4 KB video track and a 5 KB
        // audio track.
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(recording.path), videoFormat, ByteArray(300 * 1024))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.path), videoFormat, ByteArray(4 * 1024))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(source.path), audioFormat, ByteArray(5 * 1024))

        val controller = export(recording.path, app.generateVideoFileName().path, source.path)
        val activity = controller.get()
        TestDevice.waitUntil("processed") { saveButton(activity).visibility == View.VISIBLE }
        val merged = File(shadowOf(activity.findViewById<VideoView>(R.id.exportVideoView)).videoPath)
        assertEquals(app.cacheDir, merged.parentFile)
        // The file name is passed as the message, so a failure shows the name it actually got.
        assertTrue(merged.name, merged.name.startsWith("lumin_merged"))
        // Robolectric's muxer writes the samples as they come: the recording's video, then the source's audio.
        assertEquals(300 * 1024L + 5 * 1024L, merged.length())
        controller.pause().stop().destroy()
    }

    @Test
    fun aMissingOrEmptyRecordingShowsItsErrorAndNoSave() {
        // A recording that got no frame is an empty file: no movie in it.
        val empty = File(app.cacheDir, "temp_mov3mp4").apply { writeBytes(ByteArray(0)) }
        // Each path is paired with the string it must show: a missing file and an empty file give
        // different errors.
        val cases = listOf(File(app.cacheDir, "missing.mp4").path to R.string.video_error_file,
                empty.path to R.string.video_error_video)
        for ((path, message) in cases) {
            val controller = export(path, app.generateVideoFileName().path)
            val activity = controller.get()
            val error = activity.findViewById<TextView>(R.id.errorTxt)
            TestDevice.waitUntil("error shown") { error.visibility == View.VISIBLE }
            assertEquals(app.getString(message), error.text.toString())
            assertEquals(View.GONE, activity.findViewById<ProgressBar>(R.id.progressBar).visibility)
            // The save button stays invisible, so nothing can be saved after an error.
            assertEquals(View.INVISIBLE, saveButton(activity).visibility)
            controller.pause().stop().destroy()
        }
    }

    @Test
    @Config(shadows = [ShadowSeekingExtractor::class, ShadowTimingMuxer::class])
    fun aCropStartsEachTrackAtZeroKeepsAVideoOnlySourceAndFailsOnAnUncreatableDestination() {
        val videoFormat = MediaFormat.createVideoFormat("video/avc", 320, 240).apply {
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024)
            setLong(MediaFormat.KEY_DURATION, 5_000_000)
        }
        val audioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2).apply {
            setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1024)
            setLong(MediaFormat.KEY_DURATION, 5_000_000)
        }
        val both = File(app.cacheDir, "both.mp4").apply { writeBytes(ByteArray(16)) }
        val videoOnly = File(app.cacheDir, "video_only.mp4").apply { writeBytes(ByteArray(16)) }
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(both.path), videoFormat, ByteArray(3 * 1024))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(both.path), audioFormat, ByteArray(2 * 1024))
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(videoOnly.path), videoFormat, ByteArray(3 * 1024))
        val lord = VideoMuxLord(app)
        val dest = File(app.cacheDir, "crop.mp4").path
        val times = ShadowTimingMuxer.times

        // The crop runs from 2_000_000 to 5_000_000 µs on a source that has both a video and an
        // audio track.
        assertTrue(lord.cropVideo(both.path, dest, 2_000_000, 5_000_000))
        // Times are relative to the crop start: the sample at 2_000_000 µs is written at 0 and the
        // next at 33_000. Video goes to muxer track 0 with three samples, and audio to track 1
        // with two.
        assertEquals(mapOf(0 to listOf(0L, 33_000L, 66_000L), 1 to listOf(0L, 33_000L)), times)
        // Cleared so the next crop's timings are checked on their own.
        times.clear()
        assertTrue(lord.cropVideo(videoOnly.path, dest, 2_000_000, 5_000_000))
        // A video-only source gives a single muxer track and no audio track.
        assertEquals(mapOf(0 to listOf(0L, 33_000L, 66_000L)), times)
        // The parent directory does not exist, so cropVideo returns false.
        assertFalse(lord.cropVideo(both.path, File(app.cacheDir, "no_such_dir/crop.mp4").path, 2_000_000, 5_000_000))
    }

    @Test
    fun anotherPickClosesThePreviousVideosCacheCopy() {
        val model = LuminancerViewModel(app)
        val results = LinkedBlockingQueue<Boolean>()
        val listener = object : VideoDownloadListener {
            override fun onVideoDownloaded() { results.put(true) }
            override fun onVideoDownloadError(e: Exception) { results.put(false) }
        }
        model.downloadVideo(Uri.fromFile(File(app.filesDir, "first.mp4").apply { writeBytes(ByteArray(16)) }), listener)
        // poll waits up to 10 s for the listener and gives null if neither callback ran, which
        // fails the comparison.
        assertEquals(true, results.poll(10, TimeUnit.SECONDS))
        // The cache copy of the first pick, checked once the second pick fails.
        val copy = model.dataSource!!.videoFile
        model.close()
        // The next pick cannot be read, so no copy of it replaces the first one's.
        model.downloadVideo(Uri.fromFile(File(app.filesDir, "gone.mp4")), listener)
        assertEquals(false, results.poll(10, TimeUnit.SECONDS))
        // After close and a second download that fails, the first pick's cache copy no longer
        // exists.
        assertFalse(copy.exists())
    }
}
