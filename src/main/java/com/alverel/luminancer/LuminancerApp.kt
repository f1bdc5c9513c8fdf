package com.alverel.luminancer

import android.app.Application
import android.content.Context
import android.content.res.Configuration
import android.os.Environment
import android.util.Log
import android.util.Size
import com.alverel.luminancer.gl.TQRenderEngineWrapper
import com.alverel.luminancer.utils.NotificationCenter
import com.alverel.luminancer.utils.NotificationType
import com.coremedia.iso.IsoFile
import com.coremedia.iso.boxes.TrackBox
import com.crashlytics.android.Crashlytics
import com.crashlytics.android.ndk.CrashlyticsNdk
import com.googlecode.mp4parser.FileDataSourceImpl
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.Mp4TrackImpl
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import io.fabric.sdk.android.Fabric
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.channels.FileChannel
import java.util.Date

class LuminancerApp : Application() {

    /**
     * App State
     */
    inner class AppState {
        var orientation = "Portrait"                    // screen orientation
        var rasterDim: Size = Size(0, 0)                // buffer dimensions
        var previewDim: Size = Size(0, 0)               // dst texture for render engine
        var viewPort: Size = Size(0, 0)                 // view port
        var renderDstDim: Size = Size(0, 0)             // render dst dimensions
        var videoSrcDim: Size = Size(0, 0)              // video src texture dimensions
        var recordDim: Size = Size(0, 0)                // record session dimensions

        /**
         * Must be declared before the init block: setting decay and threshold there forwards to
         * mRenderState, which is built here with this AppState.
         */
        var mRenderState: TQRenderEngineWrapper = TQRenderEngineWrapper(this)
        var stream = Stream.cam                         // current stream to be displayed
        var asprat: AspectRatio
        var decay: Float
            get() = mRenderState.decayrate
            set(value) { mRenderState.decayrate = value }
        var threshold: Float
            get() = mRenderState.threshold
            set(value){ mRenderState.threshold = value }
        val FXstring: String
            get() = mRenderState.fxFootprint

        init {
            decay = INITIAL_DECAY.toFloat()
            threshold = INITIAL_THRESHOLD.toFloat()
            asprat = AspectRatio.aspect_16_9
        }
    }
    val appState: AppState = AppState()
    enum class Stream{ cam, face, video}
    enum class AspectRatio(val txt: String){ aspect_1_1("square"), aspect_16_9("wide")}


    companion object {
        var instance: LuminancerApp? = null
            private set
        val TAG = "LuminancerApp"
        val SEEK_MAX = 100
        val INITIAL_DECAY = 3
        val INITIAL_THRESHOLD = 70
        private const val TEST_VIDEO_FILE_NAME = "lumvid.mp4"
    }

    //xxxxxxxxxxxxxxxxxxxxxxxxxxxx App Lifecycle xxxxxxxxxxxxxxxxxxxxxx
    override fun onCreate() {
        super.onCreate()
        Fabric.with(this, Crashlytics(), CrashlyticsNdk())
        // instance stays null until onCreate runs.
        instance = this
        Log.d(TAG, "onCreate()")
    }

    override fun onTerminate() {
        super.onTerminate()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
    }

    override fun onLowMemory() {
        super.onLowMemory()
    }

    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
    }
    //xxxxxxxxxxxxxxxxxxxxxxxxxx App Lifecycle xxxxxxxxxxxxxxxxxxxxxxx\

    fun sendNotification(context: Context, notification: NotificationType, key: String, value: String){
        val map = HashMap<String, String>()
        map[key]=value
        NotificationCenter.postNotification(context, notification, map)
    }

    // check whether external storage is available for read/write
    fun isExternalStorageWritable(): Boolean = Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()

    fun getPublicAlbumStorageDir(albumName: String): File? {
        // Get the album directory inside the user's public movies directory.
        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), albumName)
        // mkdirs() also returns false when the directory already exists. After the first call this
        // logs every time, but the directory File is returned either way.
        if (!file.mkdirs()) { Log.e(TAG, "Directory not created")}
        return file
    }

    fun generateUniqueFileName(): String{
        val ts = System.currentTimeMillis()
        // Spaces and colons are removed from the GMT date string, and the millisecond timestamp is
        // appended. Two names match only if they are generated within the same millisecond.
        val date = Date().toGMTString()
        return "luminancer_"+
                date.replace(" ", "").replace(":","")+"_"+
                ts+".mp4"
    }

    fun generateVideoFileName(): File {
        val albumDir = getPublicAlbumStorageDir("luminancer")
        val fileName = generateUniqueFileName()
        return File(albumDir, fileName)
    }

    // Corrects abnormally large first frame durations in the recorded tracks and
    // re-muxes the file into the cache directory when needed.
    @Throws(IOException::class)
    fun fixTracksForDeepSleepGlitch(rawFile: File): File {
        val fileDataSource = FileDataSourceImpl(rawFile)
        val isoFile = IsoFile(fileDataSource)
        val trackBoxes = isoFile.movieBox.getBoxes(TrackBox::class.java)
        var needsWork = false

        for (trackBox in trackBoxes) {
            // Throws if a track's time-to-sample table has no entries; only the first entry of
            // each track is checked or changed.
            val firstEntry = trackBox.mediaBox.mediaInformationBox.sampleTableBox.timeToSampleBox.entries[0]

            // Detect if first sample is a problem and fix it in isoFile
            // 10000 is well above the normal delta of about 3000
            if (firstEntry.delta > 10000) {
                needsWork = true
                // This only changes the parsed boxes in memory. The source file is never modified,
                // so the change takes effect only through the rebuild below.
                firstEntry.delta = 3000
            }
        }

        // Return the raw file if no need to recreate mp4.
        if (!needsWork) { isoFile.close(); return rawFile }

        // Create Movie from the corrected ISO file
        // The name is fixed, so each rebuild overwrites the previous result. A returned file must
        // be copied out before this method runs again.
        val fixedFile = cacheDir.path + "/lumvid_fixed.mp4"
        val movie = Movie()
        for (i in trackBoxes.indices) {
            //Track from trackbox's bytes the same way MP4TrackImpl does it
            val trackName = "${fileDataSource}[${trackBoxes[i].trackHeaderBox.trackId}]"
            val track = Mp4TrackImpl(trackName, trackBoxes[i])
            movie.addTrack(track)
        }
        // Copies the source movie header matrix so the rebuilt file keeps the same display
        // transform.
        movie.matrix = isoFile.movieBox.movieHeaderBox.matrix

        // Re-generate the MP4 to a temporary location
        val container = DefaultMp4Builder().build(movie)
        val outFile = RandomAccessFile(fixedFile, "rw")
        val fc = outFile.channel
        fc.truncate(0)
        container.writeContainer(fc)
        fc.close()
        isoFile.close()

        val retFile: File
        try { retFile = File(fixedFile) }
        catch (e: IOException) {
            throw RuntimeException("Temp file could not be created. Message: ${e.message}")
        }
        Log.d(TAG, "Finished correcting raw video")
        return retFile
    }

    @Throws(IOException::class)
    fun copyFile(src: File?, dst: File?) {
        // src and dst must not be null. The bytes copied come from the corrected cache file if a
        // first delta was over 10000; otherwise they come from src itself.
        val rawFile = this.fixTracksForDeepSleepGlitch(src!!)
        val inChannel = FileInputStream(rawFile).channel
        var outChannel: FileChannel? = null
        try {
            outChannel = FileOutputStream(dst!!).channel
            inChannel.transferTo(0, inChannel.size(), outChannel)
        } finally {
            inChannel?.close()
            outChannel?.close()
        }
    }
}
