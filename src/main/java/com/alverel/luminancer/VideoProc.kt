/*
 * An activity that loads one user-chosen video, reads its first frame for size and rotation, and
 * drives a LuminancerRenderer on the fragment's TextureView. It then decodes the video through
 * MediaMoviePlayer into the renderer's preview texture, and it can record the rendered output. The
 * flow runs from the picker through onActivityResult and downloadVideo to getBitmap on a
 * background thread. startRenderEngine needs both mSurfaceTextureReady and videoReady, so
 * whichever of those comes last creates the renderer. onRendererReady then builds the player,
 * which createMoviePlayer leaves paused behind a render loop until the user presses play. Render
 * settings pass between the instance bundle and the shared app state.
 */
package com.alverel.luminancer

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.graphics.drawable.ColorDrawable
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.util.Log
import android.util.LongSparseArray
import android.view.Surface
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.RelativeLayout

import com.alverel.luminancer.fragments.BlankFragment
import com.alverel.luminancer.fragments.VidSrcFragment
import com.alverel.luminancer.fragments.VideoProcFragment
import com.alverel.luminancer.gl.LuminancerRenderer
import com.alverel.luminancer.gl.TQRenderEngineWrapper
import com.alverel.luminancer.utils.NotificationType
import com.alverel.luminancer.utils.OrientationUtils
import com.alverel.luminancer.utils.ShaderUtils
import com.alverel.luminancer.utils.SpeedControlCallback
import com.alverel.luminancer.utils.VideoDataSource
import com.alverel.luminancer.utils.VideoDownloadListener
import com.crashlytics.android.answers.Answers
import com.crashlytics.android.answers.ContentViewEvent

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import kotlin.concurrent.thread

import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class VideoProc : AppCompatActivity(), LuminancerRenderer.OnRendererReadyListener,
        MoviePlayer.PlayerFeedback,
        BlankFragment.OnBlankFragmentInteractionListener,
        VideoProcFragment.OnFragmentInteractionListener,
        VidSrcFragment.OnFragmentInteractionListener {
    /**
     * When true, mIFrameCallback.onPrepared starts playback as soon as the decoder is prepared.
     * startPlayback sets it true when it has to create a player, and createMoviePlayer sets it
     * false.
     */
    var mAutoPlayPrepared = false
    /**
     * The renderer's preview texture, read in onRendererReady. Every decoder output Surface is
     * built on it.
     */
    private var mPreviewTexture: SurfaceTexture? = null
    /**
     * Holds "Portrait" or "Landscape", taken from the configuration in onCreate and copied into
     * the app state.
     */
    private var mOrient: String
                    = ""

    /**
     * When non-null, stopPlayback asks it to stop, blocks until it has stopped, and then clears
     * it.
     */
    private var mPlayTask: MoviePlayer.PlayTask? = null

    /**
     * The active decoder, null until createMoviePlayer or startPlayback builds one.
     * playbackStopped, stopRenderEngine and onSource drop it.
     */
    var mPlayer: MediaMoviePlayer? = null

    /**
     * Set true when play() is issued. Only playbackStopped sets it back to false.
     */
    var mPlaying = false

    /**
     * Set in startRecording and cleared only when the renderer reports that recording finished or
     * failed.
     */
    private var mRecording = false

    /**
     * Null whenever no render engine runs. setReady creates it once, and stopRenderEngine clears
     * it.
     */
    var mRenderer: LuminancerRenderer? = null
    /**
     * Read by onRendererFinished to decide whether to start a new engine after the old one shuts
     * down.
     */
    private var mRestartRenderEngine = false

    /**
     * mSurfaceTexture and mSurfaceTextureReady follow the fragment's TextureView callbacks. They
     * form one of the two gates checked by startRenderEngine.
     */
    private var mSurfaceTexture: SurfaceTexture? = null
    private var mSurfaceTextureReady = false

    lateinit var mViewModel: LuminancerViewModel
    private var player: MoviePlayer? = null
    var procFrag: VideoProcFragment? = null

    /**
     * Destination file name generated once a recording completes. It is passed to ExportActivity.
     */
    private var recordingFile: File? = null
    /**
     * Written from the UI thread and polled by the pause-render thread, so it is volatile and the
     * loop sees a false value promptly.
     */
    @Volatile private var runningPause = false
    var srcFrag: VidSrcFragment? = null
    /**
     * The second render gate. It becomes true only after getBitmap has extracted every requested
     * thumbnail.
     */
    var videoReady = false
    private val speedControlCallback = SpeedControlCallback()
    /**
     * Key 0 holds the first video frame and key 1 the placeholder image. getBitmap replaces the
     * whole array on the UI thread.
     */
    var mBitmapList = LongSparseArray<Bitmap>()
    /**
     * Both dimensions stay -1 until getBitmap measures a frame. getRenderer passes them as the
     * source and output size.
     */
    var videoSrcWidth = -1
    var videoSrcHeight = -1
    /**
     * Rotation in degrees as a string, taken from the video metadata. getRenderer maps it to a
     * CAMSENSOR value.
     */
    var videoRot = "0"




    /**
     * Sets up immersive mode and the fragments. It then either asks for a video or reloads the one
     * the view model kept.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate()")

        // Hides both system bars and lays the content out beneath them. The sticky flag makes the
        // bars auto-hide again after a swipe.
        window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_FULLSCREEN or
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
        window.decorView.setOnSystemUiVisibilityChangeListener(object: View.OnSystemUiVisibilityChangeListener {
            override fun onSystemUiVisibilityChange(visibility: Int) {
            }
        })
        // The orientation is stored in shared app state so other components can read it.
        val app = applicationContext as LuminancerApp
        // Check Orientation
        val state = app.appState
        val orientation = resources.configuration.orientation

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d(VideoProc.TAG, "OnCreate() PORTRAIT")
            mOrient = "Portrait"
            state.orientation = mOrient
        } else {
            Log.d(VideoProc.TAG, "onCreate() LANDSCAPE")
            mOrient = "Landscape"
            state.orientation = mOrient
        }
        setContentView(contentViewId)

        // Logs an analytics content-view event that carries the orientation.
        Answers.getInstance().logContentView(ContentViewEvent()
                .putContentName("Activity Create")
                .putContentType("ActivityCreate")
                .putContentId("Video")
                .putCustomAttribute("Orientation", mOrient))
        procFrag = supportFragmentManager.findFragmentById(R.id.fragmentVideoProc) as VideoProcFragment
        assert(procFrag != null)
        // Installs the source-control fragment hidden. createMoviePlayer shows it once a video is
        // ready.
        loadVideoControl()

        // The view model outlives activity recreation. If it already holds a videoUri, that video
        // is reloaded rather than opening the picker again.
        mViewModel = ViewModelProviders.of(this).get(LuminancerViewModel::class.java)
        if (mViewModel.videoUri == null) {
            SelectVideoFromGallery()
        } else {
            downloadVideo(mViewModel.videoUri)
        }
    }

    /**
     * Rebuilds the render settings from the saved indices. A missing bundle or key yields 0 before
     * fromInt is applied.
     */
    override fun onRestoreInstanceState(savedInstanceState: Bundle?) {
        super.onRestoreInstanceState(savedInstanceState)
        val vurl = savedInstanceState?.getString(VIDEO_URL_KEY)
        val mShrineDesc = savedInstanceState?.getString(SHRINE_DESC_KEY)
        val mColorDesc = savedInstanceState?.getString(COLOR_DESC_KEY)
        val mBlendDesc = savedInstanceState?.getString(BLEND_DESC_KEY)
        val shrine = savedInstanceState?.getInt(SHRINE_KEY) ?: 0
        val color = savedInstanceState?.getInt(COLOR_KEY) ?: 0
        val blend = savedInstanceState?.getInt(BLEND_KEY) ?: 0
        val threshold = savedInstanceState?.getInt(THRESHOLD_KEY)
        val decay = savedInstanceState?.getInt(DECAY_KEY)
        val app = getApplicationContext() as LuminancerApp
        val appState = app.appState
        val renderState = appState.mRenderState
        // Each fromInt result that is null falls back to a default (Luminance, Bright or Add)
        // before updateRenderSet applies the whole set.
        val sidx = TQRenderEngineWrapper.Companion.ShrineMode.fromInt(shrine)
        renderState.Shrine = sidx ?: TQRenderEngineWrapper.Companion.ShrineMode.Luminance
        val cidx = TQRenderEngineWrapper.Companion.ColorState.fromInt(color)
        renderState.color = cidx ?: TQRenderEngineWrapper.Companion.ColorState.Bright
        val bidx = TQRenderEngineWrapper.Companion.BlendState.fromInt(blend)
        renderState.Blend = bidx ?: TQRenderEngineWrapper.Companion.BlendState.Add
        renderState.updateRenderSet()
    }

    /**
     * Saves the current shrine, color and blend indices and their descriptions so that
     * onRestoreInstanceState can rebuild the render state.
     */
    override fun onSaveInstanceState(outState: Bundle?) {
        val app = applicationContext as LuminancerApp

        val appState = app.appState
        val renderState = appState.mRenderState
        val mode = renderState.Blend.idx
        val sidx = renderState.Shrine.idx
        val cidx = renderState.color.idx
        val shrineDesc = renderState.ShrineDesc
        val colorDesc = renderState.ColorDesc
        val blendDesc = renderState.BlendDesc

        outState?.putString(SHRINE_DESC_KEY, shrineDesc)
        outState?.putString(COLOR_DESC_KEY, colorDesc)
        outState?.putString(BLEND_DESC_KEY, blendDesc)
        outState?.putInt(SHRINE_KEY, sidx)
        outState?.putInt(COLOR_KEY, cidx)
        outState?.putInt(BLEND_KEY, mode)
        // Threshold and decay are always written as 0 here.
        outState?.putInt(THRESHOLD_KEY, 0)
        outState?.putInt(DECAY_KEY, 0)

        super.onSaveInstanceState(outState)
    }

    /**
     * Reapplies the immersive flags every time the window regains focus.
     */
    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
           hideSystemUI()
        }
    }

    private fun hideSystemUI() {
        // Enables sticky immersive mode.
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // Set the content to appear under the system bars so that the
                // content doesn't resize when the system bars hide and show.
                or View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                // Hide the nav bar and status bar
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN)
    }


    /**
     * startRenderEngine does nothing here unless the surface and the video are both already ready.
     */
    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume()")
        ShaderUtils.goFullscreen(window)
        startRenderEngine()
    }


    /**
     * Stops playback and tears down the engine with restart set to false, so onRendererFinished
     * will not start a new one.
     */
    override fun onPause() {
        super.onPause()
        Log.d(TAG, "onPause()")
        // clean up
        stopPlayback()
        stopRenderEngine(false)
    }

    /**
     * Builds the renderer only once both gates are open. It is called from onResume,
     * onSurfaceTextureReady, getBitmap and onRendererFinished, so the last event to arrive starts
     * it.
     */
    fun startRenderEngine() {
        if (mSurfaceTextureReady && videoReady) {
            // The texture is read afresh from the fragment's TextureView rather than from the one
            // the callback stored.
            mSurfaceTexture = procFrag!!.mTextureView.surfaceTexture
            setReady(mSurfaceTexture!!, procFrag!!.mTextureView.width, procFrag!!.mTextureView.height)
        }
    }

    /**
     * Releases both players and asks the renderer to shut down. The restart flag is kept for
     * onRendererFinished.
     */
    private fun stopRenderEngine(restart: Boolean) {
        // The pause-render loop is stopped first, so it does not keep sending render requests to a
        // renderer that is shutting down.
        stopPauseRender()
        mRestartRenderEngine = restart
        if (player != null) {
            player!!.release()
        }
        if (mPlayer != null) {
            mPlayer!!.release()
        }
        if (mRenderer != null) {
            mRenderer!!.renderHandler?.sendShutdown()
        }
        // Cleared right after the shutdown request, not when shutdown completes.
        // onRendererFinished uses mRestartRenderEngine to start again afterwards.
        mRenderer = null
        player = null
        mPlayer = null
    }


    /**
     * Hands the caller RESULT_OK with a built https Uri as its data, then closes the activity.
     */
    override fun onBackPressed() {
        val builder = Uri.Builder()
        builder.scheme("https")
                .authority("www.streamapp.example")
                .appendPath("who")
                .appendPath("cares")
                .appendQueryParameter("type", "1")
                .appendQueryParameter("sort", "relevance")
                .fragment("section-name")
    val  mUri = builder.build()


        val intent = Intent()
        intent.data = mUri

        setResult(RESULT_OK, intent)
        super.onBackPressed()
        finish()

    }

    override fun onDestroy() {
        super.onDestroy()
        Log.i(TAG, "onDestroy()")

    }

    /**
     * Looks the fragment up by its "vidsrc" tag first. After recreation the restored instance is
     * reused instead of a second one being added.
     */
    private fun loadVideoControl() {
        Log.i(TAG, "installing VidSrcFragment ")
        val fragmentManager = supportFragmentManager
        srcFrag = fragmentManager.findFragmentByTag("vidsrc") as VidSrcFragment?
        if (srcFrag == null) {
            val fragmentTransaction = fragmentManager.beginTransaction()
            srcFrag = VidSrcFragment.newInstance("foo", "foo")
            fragmentTransaction.add(R.id.sourcebar, srcFrag!!, "vidsrc")
            fragmentTransaction.hide(srcFrag!!)
            fragmentTransaction.commit()
        }
    }


    /**
     * Shows or hides the source bar. It does nothing while the fragment is not yet added.
     */
    private fun displayVideoControl(show: Boolean) {
        val fragmentManager = supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        if (srcFrag!!.isAdded) {
            if (show) {
                fragmentTransaction.show(srcFrag!!)
            } else {
                fragmentTransaction.hide(srcFrag!!)
            }
        }
        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved, where commit would throw.
        fragmentTransaction.commitAllowingStateLoss()
    }

    /**
     * Camera and face sources end this activity and report the stream back. Any other source
     * discards the current video and reopens the picker.
     */
    override fun onSource(stream: LuminancerApp.Stream) {
        // The stream name becomes the fragment of the returned Uri, and it is also stored in the
        // app state.
        if (stream == LuminancerApp.Stream.cam || stream == LuminancerApp.Stream.face) {
            val app = applicationContext as LuminancerApp
            val state = app.appState
            state.stream = stream

            val builder = Uri.Builder()
            builder.scheme("https")
                    .authority("www.streamapp.example")
                    .appendPath("source")
                    .fragment(stream.name)
            val  mUri = builder.build()


            val intent = Intent()
            intent.data = mUri

            setResult(RESULT_OK, intent)
            finish()
        } else {
            if (mPlaying) {
                Log.d(TAG, "stopping movie")
                stopPlayback()
            }
            mViewModel.close()
            videoReady = false
            if (mPlayer != null) {
                mPlayer!!.release()
            }
            mPlayer = null
            SelectVideoFromGallery()
        }
    }


    override fun onAbout() {
            StartAboutActivity()


    }

    /**
     * The gate is set on the UI thread, the same thread that handles the video gate in getBitmap.
     */
    override fun onSurfaceTextureReady(surface: SurfaceTexture) {
        Log.d(TAG, "onSurfaceTextureAvailable()")
        runOnUiThread {
            assert(mRenderer == null)
            mSurfaceTexture = surface
            mSurfaceTextureReady = true
            startRenderEngine()
        }
    }


    /**
     * Closing the surface gate means no new engine starts until the surface returns.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture) {
        Log.d(TAG, "onSurfaceTextureDestroyed()")
        mSurfaceTextureReady = false
        mSurfaceTexture = null
        stopRenderEngine(false)
    }

    override fun onPlay(view: View?) {
        Log.i(TAG, "OnPlay()")

        clickPlayStop(view)
    }

    /**
     * The first call starts a recording and the next call stops it. The start argument is not
     * read.
     */
    override fun onRecord(view: View?, start: Boolean) {
        Log.i(TAG, "OnRecord")

        if (!mRecording) {
            // Orientation is locked to the current one for the length of the recording. It is
            // unlocked in playbackStopped and in both record callbacks.
            if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                OrientationUtils.lockOrientationLandscape(this)
            } else {
                OrientationUtils.lockOrientationPortrait(this)
            }
            // The pause loop ends before playback starts so that the VIDEO source stays active
            // while recording.
            stopPauseRender()
            startPlayback()
            startRecording()
        } else {
            stopRecording()
        }
    }

    override fun onSave(view: View?) {
        Log.i(TAG, "OnSave")
    }

    /**
     * Toggles playback on mPlaying, ending the pause-render loop first.
     */
    fun clickPlayStop(unused: View?) {
        stopPauseRender()

        if (mPlaying) {
            stopPlayback()
        } else {
            startPlayback()
        }
    }



    /**
     * Does nothing if playback is already running, so play() is never issued twice.
     */
    private fun startPlayback() {
        if (mPlaying) {
            Log.w(TAG, "movie already playing")
            return
        }
        Log.d(TAG, "startPlayback()")
        speedControlCallback.resetTiming()

        // A player prepared by createMoviePlayer sits paused and only needs play().
        if (mPlayer != null) {
            mPlayer!!.play()
            mPlaying = true
            srcFrag!!.playStartStop(mPlaying)
            mRenderer?.setActiveCam(LuminancerRenderer.VIDEOSOURCE.VIDEO)
        } else {
            val surface = Surface(mPreviewTexture)
            mAutoPlayPrepared = true
            mPlayer = MediaMoviePlayer(surface, mIFrameCallback, true)

            mPlayer!!.prepare(mViewModel.dataSource!!.videoFile.absolutePath)
        }
    }

    /**
     * mPlaying is not cleared here. That happens only in playbackStopped.
     */
    private fun stopPlayback() {
        if (mPlayer != null) mPlayer!!.stop()

        // waitForStop blocks the calling thread until the task has ended.
        if (mPlayTask != null) {
            Log.d(TAG, "stopPlayback()")
            mPlayTask!!.requestStop()
            mPlayTask!!.waitForStop()
            mPlayTask = null
        }
    }

    /**
     * Reached through mIFrameCallback.onFinished on the UI thread. It resets the play button and
     * ends any recording.
     */
    override fun playbackStopped() {
        Log.d(TAG, "playbackStopped()")
        mPlaying = false
        srcFrag!!.playStartStop(false)
        // A recording is tied to playback, so the end of the video also ends the recording and
        // releases the orientation lock.
        if (mRecording) {
            stopRecording()
            OrientationUtils.unlockOrientation(this)
        }
        // Dropping the player makes the next startPlayback build a new one that plays
        // automatically.
        mPlayer = null
    }


    /**
     * Copies an asset into the cache and returns the copy. Both streams are closed by use, even
     * when the copy fails.
     */
    fun getCacheVideo(context: Context, filename: String): File {
        // The same file name is used every time, so each call overwrites the previous copy.
        val cacheVideo = File(context.cacheDir, "splash_video")
        try {
            val `is` = context.assets.open(filename)
            val os = FileOutputStream(cacheVideo)
            `is`.use { i ->
                os.use { o ->
                    i.copyTo(o)
                }
            }
        } catch (e: IOException) {
            // Any IOException is rethrown with the original as its cause.
            throw IOException("Could not open cache_video", e)
        }
        return cacheVideo
    }

    /**
     * Resets the video gate and tears the engine down before asking for a new video. The result
     * arrives in onActivityResult as SELECT_VIDEO.
     */
    private fun SelectVideoFromGallery() {
        videoReady = false
        mViewModel.close()

        stopRenderEngine(false)

        val intent = Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
        intent.type = "video/*"
        intent.action = Intent.ACTION_GET_CONTENT
        startActivityForResult(Intent.createChooser(intent, "Select Video"), SELECT_VIDEO)
    }

    /**
     * Runs only once the surface is ready and the renderer has supplied its preview texture.
     */
    private fun createMoviePlayer() {
        if (mSurfaceTextureReady && mPreviewTexture != null) {
            val surface = Surface(mPreviewTexture)
            try {
                // The decoder is prepared but left paused until the user presses play.
                mAutoPlayPrepared =
                        false              // Don't start playback automatically once the decoder is prepared
                mPlayer = MediaMoviePlayer(surface, mIFrameCallback, true)
                mPlayer?.prepare(mViewModel.dataSource!!.videoFile.absolutePath)
            } catch (ioe: IOException) {
                Log.e(TAG, "Unable to create movie", ioe)
                surface.release()
                return
            }

            // While the player waits, the pause loop keeps the renderer drawing from the INTERNAL
            // source.
            startPauseRender()
            runOnUiThread {
                procFrag!!.configMovieSize(videoSrcWidth, videoSrcHeight)
                displayVideoControl(true)
                srcFrag!!.setPlayReady(true)
            }

        }
    }

    /**
     * Loads the chosen video through the view model. On success getBitmap reads one thumbnail; on
     * failure a dialog closes the activity.
     */
    private fun downloadVideo(vUrl: Uri?) {
        videoReady = false

        val context = applicationContext
        mViewModel.downloadVideo(vUrl!!, object : VideoDownloadListener {
            override fun onVideoDownloaded() {
                // A count of 1 makes getBitmap take the frame at time 0.
                getBitmap(context, mViewModel.dataSource!!, 1)
            }

            // Closes the view model's data and leaves videoReady false, so the renderer is never
            // started for this video.
            override fun onVideoDownloadError(e: Exception) {
                videoReady = false
                mViewModel.close()
                Log.d(VideoProc.TAG, "onVideoDownloadError() " + e.message)
                runOnUiThread {
                    AlertDialog.Builder(this@VideoProc)
                            .setMessage("There was a problem downloading the video")
                            .setPositiveButton("OK", { _, _ -> finish() })
                            .show()
                }
            }
        }
        )
    }


    /**
     * Receives picker results and the direct calls made by GalleryVideoClickListener.
     */
    public override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                SELECT_VIDEO -> {
                    val vUrl = intent?.data
                    downloadVideo(vUrl)
                }
            }
        } else {
            // Any result other than RESULT_OK, such as a cancelled picker, closes the activity.
            finish()
        }
    }

    /**
     * Passes the recorded file, its destination and the cached source video to ExportActivity as
     * path extras.
     */
    private fun startExportActivity(videoFile: File, destFile: File) {
        Log.e(TAG, "startExportActivity()")
        val intent = Intent(this, ExportActivity::class.java)
        intent.putExtra(EXTRA_VIDEO_PATH, videoFile.path)
        intent.putExtra(DEST_VIDEO_PATH, destFile.path)
        intent.putExtra("SRC_CACHE_VIDEO", mViewModel.dataSource!!.videoFile.path)
        startActivity(intent)
    }

    protected val contentViewId: Int
        get() = R.layout.activity_play_movie_surface

    /**
     * Extra keys shared with ExportActivity.
     */
    internal val EXTRA_VIDEO_PATH = "EXTRA_VIDEO_PATH"
    internal val DEST_VIDEO_PATH = "DEST_VIDEO_PATH"

    /**
     * Decoder callbacks. Work that touches the UI or the player state is posted to the UI thread.
     */
    private val mIFrameCallback = object : IFrameCallback {
        // Play starts here only on the startPlayback path. On the createMoviePlayer path the
        // player stays paused.
        override fun onPrepared() {
            // Start playing only when playback was requested before the decoder was ready
            if (mAutoPlayPrepared) {
                runOnUiThread {
                    mPlayer!!.play()
                    mPlaying = true
                    srcFrag!!.playStartStop(mPlaying)
                    mRenderer?.setActiveCam(LuminancerRenderer.VIDEOSOURCE.VIDEO)
                }
            }
        }

        // The end of decoding is handled like a user stop, in playbackStopped.
        override fun onFinished() {
            runOnUiThread {
                playbackStopped()
            }
        }

        override fun onFrameAvailable(presentationTimeUs: Long): Boolean {
            return false
        }
    }

    /**
     * Creates and starts the renderer only if none exists. The renderer reports back through
     * onRendererReady.
     */
    protected fun setReady(surface: SurfaceTexture, width: Int, height: Int) {
        if (mRenderer == null) {
            mRenderer = getRenderer(surface, width, height)
            // Hands the renderer's viewport listener to the fragment.
            procFrag!!.viewportListener = mRenderer!!.viewportListener
            mRenderer!!.setOnRendererReadyListener(this)
            mRenderer!!.setActiveCam(LuminancerRenderer.VIDEOSOURCE.VIDEO)
            mRenderer!!.start()
        }
    }


    /**
     * Maps the metadata rotation to a sensor orientation. For example, "180" gives Rot180, while
     * any value other than 0, 90, 180 or 270 keeps the default Rot90.
     */
    protected fun getRenderer(surface: SurfaceTexture, width: Int, height: Int): LuminancerRenderer {
        var cs = LuminancerRenderer.CAMSENSOR.Rot90;

        if (videoRot == "0") {
            cs = LuminancerRenderer.CAMSENSOR.Rot0
        } else if (videoRot == "90") {
            cs = LuminancerRenderer.CAMSENSOR.Rot90
        } else if (videoRot == "180") {
            cs = LuminancerRenderer.CAMSENSOR.Rot180
        } else if (videoRot == "270") {
            cs = LuminancerRenderer.CAMSENSOR.Rot270
        }
        val app = applicationContext as LuminancerApp
        val appState = app.appState
        Log.i(TAG, "New Renderer s: " + width + " x " + height + " out: " + videoSrcWidth + " x " + videoSrcHeight + " + rotation:" + videoRot)

        // The measured frame size is passed both as the source size and as the output size.
        val renderer = LuminancerRenderer(this,
                surface,
                width,
                height,
                videoSrcWidth,
                videoSrcHeight,
                videoSrcWidth,
                videoSrcHeight,
                cs)

        // Stored in the shared render state so the settings applied there reach this renderer.
        appState.mRenderState.renderer = renderer
        return renderer
    }

    /**
     * Draws a still image at once, then fetches the preview texture on the UI thread and creates
     * the player if a video is ready.
     */
    override fun onRendererReady() {
        // With a video ready, the first extracted frame is drawn. Otherwise the placeholder at key
        // 1 is drawn and a render is requested.
        if (videoReady) {
            if (mRenderer != null) {
                mRenderer!!.forceDraw(mBitmapList.get(0L)!!)
            }
        } else {
            if (mBitmapList.get(1L) != null) {
                if (mRenderer != null) {
                    mRenderer!!.forceDraw(mBitmapList.get(1L)!!)
                }
                if (mRenderer != null) {
                    mRenderer!!.renderHandler?.sendRender()
                }
            }
        }

        // mPreviewTexture has to be set before createMoviePlayer, which needs it to build the
        // output Surface.
        runOnUiThread(Runnable {
            mPreviewTexture = mRenderer?.previewTexture
            if (videoReady) {
                createMoviePlayer()
            }
        })
    }

    /**
     * Starts a new engine after shutdown only when stopRenderEngine asked for a restart. The flag
     * is then cleared.
     */
    override fun onRendererFinished() {
        runOnUiThread {
            if (mRestartRenderEngine) {
                startRenderEngine()
                mRestartRenderEngine = false
            }
        }
    }

    /**
     * vfile is the renderer's output. A new destination name is generated for the export.
     */
    override fun onRenderRecordFinished(vfile: File) {
        // mRecording is cleared here, not in stopRecording, because the recording ends only when
        // the renderer reports back.
        recordingFile = (applicationContext as LuminancerApp).generateVideoFileName()

        mRecording = false
        Log.e(TAG, "File recording complete: " + recordingFile!!.absolutePath)
        // now launch export activity
        runOnUiThread {
            OrientationUtils.unlockOrientation(this@VideoProc)
            startExportActivity(vfile, recordingFile!!)
        }
    }

    /**
     * Clears the recording flag and releases the orientation lock, but starts no export.
     */
    override fun onRenderRecordError() {
        Log.e(TAG, "Record fail ERROR!: ")
        mRecording = false

        runOnUiThread {
            OrientationUtils.unlockOrientation(this@VideoProc)
        }
    }


    /**
     * Does nothing without a renderer. Otherwise it marks recording as active and broadcasts the
     * new state.
     */
    private fun startRecording() {
        Log.e(TAG, "startRecording()")
        if (mRenderer != null) {
            mRecording = true
            mRenderer!!.startRecording()
            sendMessage(NotificationType.RecordState, "recording", "true")
        }
    }

    /**
     * The "false" state is broadcast even when no renderer exists.
     */
    private fun stopRecording() {
        Log.e(TAG, "stopRecording()")
        if (mRenderer != null) {
            mRenderer!!.stopRecording()
        }
        sendMessage(NotificationType.RecordState, "recording", "false")
    }

    /**
     * Sends the key and value as an app notification of the given type.
     */
    private fun sendMessage(notificationType: NotificationType, key: String, value: String) {
        Log.d(TAG, "Broadcasting message: " + key + ":" + value)
        (applicationContext as LuminancerApp).sendNotification(this, notificationType, key, value)
    }


    override fun onFragmentInteraction(uri: Uri) {

    }

    /**
     * Resolves the About screen by class name at runtime. A missing class becomes a
     * RuntimeException.
     */
    private fun StartAboutActivity() {
        val myIntent = Intent()
        try {
            val clazzRef = Class.forName("com.alverel.luminancer.AboutActivity")
            myIntent.setClass(this, clazzRef)
            startActivity(myIntent)
        } catch (e: ClassNotFoundException) {
            throw RuntimeException("Unable to launch About", e)
        }

    }


    /**
     * Returns a new filtered bitmap. For 180 degrees the width and height stay the same.
     */
    fun Bitmap.rotate(degrees: Float) = Bitmap.createBitmap(this, 0, 0, width, height, Matrix().apply { postRotate(degrees) }, true)


    /**
     * Scales about the pivot (cx, cy). An x of -1 with the centre as pivot mirrors the image left
     * to right.
     */
    fun Bitmap.flip(x: Float, y: Float, cx: Float, cy: Float): Bitmap {
        val matrix = Matrix().apply { postScale(x, y, cx, cy) }
        return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
    }


    /**
     * Reads the metadata and thumbnails on a background thread. It then publishes the frame size
     * and images on the UI thread and tries to start the engine.
     */
    fun getBitmap(context: Context, source: VideoDataSource, numThumbs: Int) {

        // The outer catch covers metadata failures that occur before any frame is read.
        doAsync {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            try {
                val bitmapList = LongSparseArray<Bitmap>()

                mediaMetadataRetriever.setDataSource(context, source.videoUri)
                // A worked duration example: 3725000 ms gives totalDuration 3725 s. That is 1
                // hour, then (3725 - 3600) / 60 = 2 minutes, then 3725 - 3720 = 5 seconds, so the
                // log shows only the 5.
                videoRot = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
                Log.d(TAG, "Video rotation " + videoRot)
                val time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                // Throws if the duration is missing or not a number. The outer Throwable catch
                // handles that and shows the unsupported-format dialog.
                val videoLengthInMs = java.lang.Long.parseLong(time)
                val totalDuration = videoLengthInMs / 1000
                val hours = totalDuration / 3600
                val minutes = (totalDuration - hours * 3600) / 60
                val seconds = totalDuration - (hours * 3600 + minutes * 60)

                Answers.getInstance().logContentView(ContentViewEvent()
                        .putContentName("Video Download")
                        .putContentType("VideoDownload")
                        .putContentId("Download")
                        .putCustomAttribute("Duration", totalDuration))

                Log.d(TAG, "Video is " + seconds.toString() + "seconds");
                // With numThumbs at 1, idx is only 0, so timeUs is 0 and the sync frame closest to
                // the start is taken.
                var thumbStep = videoLengthInMs / numThumbs
                // Index of the bitmap that gives the frame size: the first thumbnail, or the placeholder on failure
                var frameSizeKey = 0L
                try {
                    for (idx in 0..(numThumbs - 1)) {
                        val timeUs = idx.toLong() * thumbStep;
                        val bitmap = mediaMetadataRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        // Rotating 180 degrees maps (x, y) to (w - x, h - y). The following mirror
                        // maps x back, so the net result is a vertical flip to (x, h - y).
                        var nbitmap = bitmap.rotate(180f)
                        var hw = nbitmap.width / 2f
                        var hh = nbitmap.height / 2f
                        nbitmap = nbitmap.flip( -1f,
                                1f,
                                hw,
                                hh)
                        bitmapList.put(idx.toLong(), nbitmap)
                    }
                    videoReady = true
                } catch (ex: Exception) {
                    videoReady = false
                    mViewModel.close()
                    uiThread {
                        AlertDialog.Builder(this@VideoProc)
                                .setMessage("Video format not supported")
                                .setPositiveButton("OK", { _, _ -> finish() })
                                .show()
                    }
                    frameSizeKey = 1L
                } finally {
                    mediaMetadataRetriever.release()
                    // Runs whether or not extraction succeeded. On failure videoReady stays false,
                    // so startRenderEngine returns without building a renderer.
                    uiThread {

                        mBitmapList = bitmapList
                        // The options decode the placeholder at its pixel size, so videoSrcWidth
                        // gets its true pixel dimensions on the failure path.
                        val placeholderBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.whiteblacksun2000, options)
                        mBitmapList.put(0, bitmapList.get(0))
                        mBitmapList.put(1, placeholderBitmap)
                        videoSrcWidth = mBitmapList.get(frameSizeKey).width
                        videoSrcHeight = mBitmapList.get(frameSizeKey).height
                        procFrag!!.mTextureView

                        Log.d(TAG, "Video Frame width: " + videoSrcWidth + " height: " + videoSrcHeight)

                        // If the surface is already ready, this is the call that opens the second
                        // gate and creates the renderer.
                        startRenderEngine()
                    }
                }

            } catch (ex: Throwable) {
                // The retriever is released here as well, because the inner finally never ran on
                // this path.
                videoReady = false
                mViewModel.close()
                mediaMetadataRetriever.release()
                Log.e(TAG, "Unable to read video", ex)
                uiThread {
                    AlertDialog.Builder(this@VideoProc)
                            .setMessage("Video format not supported")
                            .setPositiveButton("OK", { _, _ -> finish() })
                            .show()
                }
            }

        }
    }

    /**
     * Shows bm full size in an untitled dialog with a transparent background.
     */
    fun showBitmap(bm: Bitmap) {
        val context = this
        val dialog = Dialog(context)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setOnDismissListener { }
        val img = ImageView(context)
        img.setImageBitmap(bm)
        dialog.addContentView(img, RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT))
        dialog.show()

    }


    /**
     * Renders every 42 ms, about 24 frames per second, with the INTERNAL source active. When the
     * loop ends, the VIDEO source is restored. onPause may clear mRenderer meanwhile, so each use
     * reads it afresh.
     */
    fun startPauseRender() {
        // The flag is set before the thread starts so the loop is entered. Each call starts a new
        // thread, and one stopPauseRender ends every loop that shares the flag.
        runningPause = true
        thread(start = true) {
            mRenderer?.setActiveCam(LuminancerRenderer.VIDEOSOURCE.INTERNAL);
            while (runningPause) {
                if (mRenderer != null) {
                    mRenderer?.renderHandler?.sendRender()
                }
                Thread.sleep(42);
            }
            mRenderer?.setActiveCam(LuminancerRenderer.VIDEOSOURCE.VIDEO);
        }
    }


    /**
     * Switches to VIDEO at once. The loop sees the flag after its current 42 ms sleep and then
     * sets VIDEO again.
     */
    fun stopPauseRender() {
        Log.d(TAG, "Stopping Thread: " + Thread.currentThread())
        mRenderer?.setActiveCam(LuminancerRenderer.VIDEOSOURCE.VIDEO);
        runningPause = false;
    }


    companion object {
        /**
         * Request code matched in onActivityResult, and the bundle keys used by the save and
         * restore methods.
         */
        const val SELECT_VIDEO: Int = 0
        val TAG = "VideoProc"
        private val SHRINE_DESC_KEY = "shrine_desc"
        private val COLOR_DESC_KEY = "color_desc"
        private val BLEND_DESC_KEY = "blend_desc"
        private val SHRINE_KEY = "shrine"
        private val COLOR_KEY = "color"
        private val BLEND_KEY = "blend"
        private val THRESHOLD_KEY = "threshold"
        private val DECAY_KEY = "decay"
        private val VIDEO_URL_KEY = "VideoUrl"

        /**
         * Logs the file path of every video in external MediaStore storage, followed by the total
         * count.
         */
        fun dumpVideos(context: Context) {

            val uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI

            val projection = arrayOf(MediaStore.Video.VideoColumns.DATA)

            // A null cursor leaves the count at 0.
            var cursor: Cursor? = context.contentResolver.query(uri, projection, null, null, null /* sortOrder */)

            var totalNumberOfVideos = 0
            if (cursor != null) {
                totalNumberOfVideos = cursor.count
                while (cursor.moveToNext()) {
                    Log.d("VIDEO", cursor.getString(0))
                }
                cursor.close()
            }

            Log.d(TAG, "Total count of videos: " + totalNumberOfVideos)

        }

        /**
         * Built once by an immediately invoked lambda. inScaled set to false turns off density
         * scaling, and ARGB_8888 keeps full colour.
         */
        private val options = {
            val options = BitmapFactory.Options();
            options.inScaled = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
            options
        }()

    }
}
