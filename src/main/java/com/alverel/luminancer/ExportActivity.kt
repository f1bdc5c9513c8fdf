/*
 * Prepares a recorded video in the background and then offers to save it. onCreate reads paths
 * from intent extras, shows a progress bar and runs processVideo off the UI thread. The UI thread
 * then shows either an error or the export button and looping playback. Saving copies videoOutFile
 * to the destination, has the media scanner index it and logs the result to Answers.
 */
package com.alverel.luminancer

import android.content.res.Configuration
import android.media.MediaPlayer
import android.media.MediaScannerConnection
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.MediaController
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.VideoView

import com.alverel.luminancer.utils.VideoMuxLord
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent

import java.io.File
import java.io.IOException

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class ExportActivity : AppCompatActivity() {

	internal lateinit var progressBar: ProgressBar
	private lateinit var exportButton: Button
	internal lateinit var errorTxt: TextView
	internal var videoOutFile: File? = null
	private var mediaController: MediaController? = null

	private lateinit var videoView: VideoView

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)

		// Any of these may be null; a null SRC_CACHE_VIDEO selects the fixTracksForDeepSleepGlitch
		// branch of processVideo.
		val srcVideoPath = intent?.getStringExtra("EXTRA_VIDEO_PATH")
		val dstPath = intent?.getStringExtra("DEST_VIDEO_PATH")
		val srcAudioPath = intent?.getStringExtra("SRC_CACHE_VIDEO")

		setContentView(R.layout.activity_export)

		val orientation = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) "Portrait" else "Landscape"

		Answers.getInstance().logContentView(ContentViewEvent()
				.putContentName("Activity Create")
				.putContentType("ActivityCreate")
				.putContentId("Export")
				.putCustomAttribute("Orientation", orientation))

		progressBar = findViewById(R.id.progressBar)
		progressBar.setVisibility(View.VISIBLE)

		videoView = findViewById(R.id.exportVideoView)

		exportButton = findViewById(R.id.exportButton)
		// The export button and error text stay hidden until the background work finishes and
		// reveals one of them.
		exportButton.setVisibility(View.INVISIBLE)
		errorTxt = findViewById(R.id.errorTxt)
		errorTxt.setVisibility(View.INVISIBLE)

		// videoOutFile is written on the background thread and read only inside the later uiThread
		// blocks.
		doAsync {
			var err: String? = null
			var ex: Exception? = null
			try {
				videoOutFile = this@ExportActivity.processVideo(srcAudioPath, srcVideoPath)
			} catch (e: IOException) {
				err = getString(R.string.video_error_file)
				ex = e
			} catch (e: Exception) {
				err = getString(R.string.video_error_video)
				ex = e
			}

			if (ex != null) {
				// err is non-null whenever ex is, since every catch sets both.
				uiThread {
					errorTxt.setText(err!!)
					errorTxt.setVisibility(View.VISIBLE)
					progressBar.setVisibility(View.GONE)
				}
			} else {
				uiThread {
					progressBar.setVisibility(View.GONE)
					// Save is offered only after processing succeeds, so videoOutFile is set when
					// the button is clicked.
					enableSave(dstPath!!)
					setVideo(videoOutFile!!)
				}
			}
		}
	}

	@Throws(IOException::class)
	internal fun processVideo(srcAudioPath: String?, srcVideoPath: String?): File {
		// A non-null audio path creates a new lumin_merged temp file in the cache directory on
		// every call; otherwise the returned file comes from fixTracksForDeepSleepGlitch.
		return if (srcAudioPath != null) {
			val outp = File.createTempFile("lumin_merged", ".mp4", applicationContext.cacheDir)
			val mxr = VideoMuxLord(applicationContext)
			mxr.muxav(srcVideoPath!!, srcAudioPath, outp.absolutePath)
			File(outp.absolutePath)
		} else {
			val mxr = VideoMuxLord(applicationContext)
			mxr.fixTracksForDeepSleepGlitch(File(srcVideoPath!!))
		}
	}

	internal fun scanner(path: String) {
		// Indexes the saved file so it can appear in gallery apps; the callback only logs, and its
		// path parameter shadows the outer one.
		MediaScannerConnection.scanFile(applicationContext, arrayOf(path), null) { path, uri -> Log.i("TAG", "Finished scanning $path") }
	}

	/**
	 * Called once processing succeeds; each click copies the processed file to dstPath again.
	 */
	internal fun enableSave(dstPath: String) {
		exportButton.setVisibility(View.VISIBLE)
		exportButton.setOnClickListener(object : View.OnClickListener {
			override fun onClick(view: View) {
				try {
					val app = applicationContext as LuminancerApp
					val dst = File(dstPath)
					app.copyFile(videoOutFile, dst)
					scanner(dst.getAbsolutePath())
					Answers.getInstance().logContentView(ContentViewEvent()
							.putContentName("Activity Save")
							.putContentType("ActivitySave")
							.putContentId("OK"))

					AlertDialog.Builder(this@ExportActivity).setMessage("Video saved to gallery")
							.setPositiveButton("OK"){
								di,i -> finish()
							}
							.show()
				} catch (e: IOException) {
					Answers.getInstance().logContentView(ContentViewEvent()
							.putContentName("Activity Save")
							.putContentType("ActivitySave")
							.putContentId("Error"))
					AlertDialog.Builder(this@ExportActivity).setMessage("Problem saving to gallery")
							.setNegativeButton("Cancel"){
								di,i -> finish()
							}
							.show()
				}
			}
		})
	}


	internal fun setVideo(srcVideoRaw: File) {
		// Select video media source
		videoView.setVideoPath(srcVideoRaw.absolutePath)

		// Looping is set in this callback because the MediaPlayer is only handed over once it is
		// prepared.
		videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
			override fun onPrepared(mp: MediaPlayer) {
				// Loop playback
				mp.setLooping(true)

				Log.i(TAG, "Duration = " + videoView.getDuration())
			}
		})

		// Let the user control video playback
		mediaController = MediaController(this)
		mediaController?.setAnchorView(videoView)

		videoView.setMediaController(mediaController)
		videoView.start()
	}

	companion object {

		/**
		 * Log tag for the duration message; scanner logs under the literal "TAG" instead.
		 */
		private val TAG = ExportActivity::class.java.simpleName
	}
}
