/*
 * Rewrites MP4 media on Android through MediaExtractor/MediaMuxer, plus mp4parser for one repair
 * step: copying a file after possibly fixing its first time-to-sample entry, putting the video of
 * one file together with the audio of another, and cutting a time window out of a single file.
 * copyFile always sends its source through fixTracksForDeepSleepGlitch, which returns either the
 * raw file or a rebuilt copy in the cache directory. muxav picks tracks with
 * findSelectTrackByType, registers them on the muxer, starts it and then moves each track's
 * samples with extractToMux, cutting audio at the video's duration. cropVideo uses one extractor,
 * reading video and then audio after a seek, and shifts each track's timestamps so that it starts
 * at zero. Every muxing path must add all tracks before MediaMuxer.start(), write samples only
 * after it, and then stop and release the muxer.
 */
package com.alverel.luminancer.utils

import android.content.Context
import android.media.MediaCodec
import android.media.MediaCodec.BufferInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.text.TextUtils
import android.util.Log
import com.coremedia.iso.IsoFile
import com.coremedia.iso.boxes.TimeToSampleBox
import com.coremedia.iso.boxes.TrackBox
import com.googlecode.mp4parser.FileDataSourceImpl
import com.googlecode.mp4parser.authoring.Movie
import com.googlecode.mp4parser.authoring.Mp4TrackImpl
import com.googlecode.mp4parser.authoring.builder.DefaultMp4Builder
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.RandomAccessFile
import java.nio.ByteBuffer
import java.nio.channels.FileChannel

/**
 * The context is used only to find the cache directory that receives the rebuilt file from
 * fixTracksForDeepSleepGlitch.
 */
class VideoMuxLord(private val context: Context) : Runnable {

    @Throws(IOException::class)
    fun copyFile(src: File?, dst: File?) {
        val fixedSrc = fixTracksForDeepSleepGlitch(src!!)
        val inputChannel = FileInputStream(fixedSrc).channel
        var outputChannel: FileChannel? = null
        try {
            outputChannel = FileOutputStream(dst!!).channel
            inputChannel.transferTo(0, inputChannel.size(), outputChannel)
        } finally {
            // The opened channels are closed even when opening dst or transferTo throws.
            inputChannel?.close()
            outputChannel?.close()
        }
    }

    @Throws(IOException::class)
    fun fixTracksForDeepSleepGlitch(rawFile: File): File {
        val source = FileDataSourceImpl(rawFile)
        val isoFile = IsoFile(source)
        val moov = isoFile.getMovieBox()
        val tracks = moov.getBoxes<TrackBox>(TrackBox::class.java)
        var badSTTS = false
        for (track in tracks) {
            val entries: List<TimeToSampleBox.Entry> = track.getMediaBox().getMediaInformationBox().getSampleTableBox().getTimeToSampleBox().getEntries()
            // Example: first deltas of 12000 and 1024 on two tracks turn only the first into 3000
            // and set badSTTS, so both tracks are rebuilt.
            val delta = entries[0].getDelta()
            if (delta > 10000) {
                badSTTS = true
                // The new delta exists only in the parsed TrackBox that is later handed to
                // Mp4TrackImpl; rawFile on disk is not written.
                entries[0].setDelta(3000)
            }
        }
        if (badSTTS) {
            // The name is fixed, so each rebuild overwrites the file left by the previous one.
            val fixedFileName = context.cacheDir.toString() + "/lumvid_fixed" + ".mp4"
            val movie = Movie()
            for (track in tracks) {
                movie.addTrack(Mp4TrackImpl(source.toString() + "[" + track.getTrackHeaderBox().getTrackId() + "]", track
                ))
            }
            // The movie header matrix is copied across, so the rebuilt file keeps the source's
            // display transform.
            movie.setMatrix(isoFile.getMovieBox().getMovieHeaderBox().getMatrix())
            val container = DefaultMp4Builder().build(movie)
            val outputChannel = RandomAccessFile(fixedFileName, "rw").channel
            // A "rw" RandomAccessFile keeps existing bytes, so truncating stops a longer earlier
            // cache file from leaving stale bytes after the new container.
            outputChannel.truncate(0)
            container.writeContainer(outputChannel)
            outputChannel.close()
            // The IsoFile is closed only after writeContainer, because the tracks being written
            // were built over its data source.
            isoFile.close()
            val file: File
            file = try {
                File(fixedFileName)
            } catch (e: IOException) {
                throw RuntimeException("Temp file could not be created. Message: " + e.message)
            }
            Log.d(TAG, "Finished correcting raw video")
            return file
        }
        // Nothing was changed, so the parsed file is closed and the original is returned without a
        // copy.
        isoFile.close()
        return rawFile
    }

    /**
     * Every track matching mimePrefix stays selected and every other track is unselected; the
     * return value is the last match, or -1 when none matches. Example: [video/avc,
     * audio/mp4a-latm] with "audio/" unselects 0, keeps 1 selected and returns 1.
     */
    private fun findSelectTrackByType(
        mimePrefix: String,
        extractor: MediaExtractor
    ): Int {
        var trackIndex = -1
        for (i in 0 until extractor.trackCount) {
            extractor.selectTrack(i)
            val format = extractor.getTrackFormat(i)
            val mime = format.getString(MediaFormat.KEY_MIME)
            if (mime.startsWith(mimePrefix)) {
                if (VERBOSE) {
                    Log.d(TAG, "Extractor found track $i ($mime): $format")
                }
                trackIndex = i
                extractor.selectTrack(trackIndex)
            } else {
                extractor.unselectTrack(i)
            }
        }
        return trackIndex
    }

    /**
     * Writes every sample of the audio extractor; the video extractor is not read.
     */
    private fun extractToMuxInterleavewrites(
        muxer: MediaMuxer, extractorAudio: MediaExtractor,
        extractorVideo: MediaExtractor, mTrackIndexMap: HashMap<Int, Int?>
    ) {
        // The buffer is fixed at MAX_SAMPLE_SIZE, and the loop ends at the first negative
        // readSampleData result.
        val buffer = ByteBuffer.allocate(MAX_SAMPLE_SIZE)
        val bufferInfo = BufferInfo()
        var noMoreFrames = false
        var frameCount = 0
        while (!noMoreFrames) {
            bufferInfo.offset = 100
            bufferInfo.size = extractorAudio.readSampleData(buffer, bufferInfo.offset)
            if (bufferInfo.size < 0) {
                if (VERBOSE) {
                    Log.d(TAG, "saw input EOS.")
                }
                noMoreFrames = true
                bufferInfo.size = 0
            } else {
                bufferInfo.presentationTimeUs = extractorAudio.getSampleTime()
                bufferInfo.flags = extractorAudio.getSampleFlags()
                val trackIndex = extractorAudio.getSampleTrackIndex()
                try {
                    // Because the !! sits inside the try, a track index missing from
                    // mTrackIndexMap comes out as the "Problem muxing" RuntimeException.
                    muxer.writeSampleData(mTrackIndexMap[trackIndex]!!, buffer, bufferInfo)
                } catch (e: Exception) {
                    throw RuntimeException("Problem muxing " + e.message)
                }
                extractorAudio.advance()
                frameCount++
                if (VERBOSE) {
                    Log.d(TAG, "Frame ($frameCount)" +
                            " PresentationTimeUs:" + bufferInfo.presentationTimeUs +
                            " Flags:" + bufferInfo.flags +
                            " TrackIndex:" + trackIndex +
                            " Size(KB) " + bufferInfo.size / 1024)
                }
            }
        }
    }

    /**
     * Pumps samples until the extractor reports end of stream and writes only those from
     * insertTrack, with timestamps unchanged, to the muxer track mapped for it. Samples from other
     * selected tracks are read and skipped. A positive clipTime unselects a track at its first
     * sample past clipTime. Example: clipTime 5,000,000 µs and a sample at 5,020,000 µs means that
     * sample is not written and the track is dropped.
     */
    private fun extractToMux(
        muxer: MediaMuxer, extractor: MediaExtractor, insertTrack: Int,
        mTrackIndexMap: HashMap<Int, Int?>, clipTime: Long = 0
    ) {
        // A track whose KEY_MAX_INPUT_SIZE (its largest sample) is above MAX_SAMPLE_SIZE gets a
        // buffer of that size.
        val format = extractor.getTrackFormat(insertTrack)
        val buffer = ByteBuffer.allocate(maxOf(MAX_SAMPLE_SIZE, if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 0))
        val bufferInfo = BufferInfo()
        var noMoreFrames = false
        var frameCount = 0
        while (!noMoreFrames) {
            bufferInfo.offset = 0
            bufferInfo.size = extractor.readSampleData(buffer, 0)
            if (bufferInfo.size < 0) {
                if (VERBOSE) {
                    Log.d(TAG, "saw input EOS.")
                }
                noMoreFrames = true
                bufferInfo.size = 0
            } else {
                bufferInfo.presentationTimeUs = extractor.getSampleTime()
                bufferInfo.flags = extractor.getSampleFlags()
                val trackIndex = extractor.getSampleTrackIndex()
                val mTrackIndex = mTrackIndexMap[trackIndex]
                // With the default clipTime of 0 nothing is cut.
                if (clipTime > 0 && bufferInfo.presentationTimeUs > clipTime) {
                    // Past the clip time: stop reading this track
                    extractor.unselectTrack(trackIndex)
                    if (VERBOSE) {
                        Log.d(TAG, "clipping track: $trackIndex")
                    }
                } else if (trackIndex == insertTrack) {
                    try {
                        muxer.writeSampleData(mTrackIndex!!, buffer, bufferInfo)
                    } catch (e: Exception) {
                        throw RuntimeException("Problem muxing " + e.message)
                    }
                }
                // advance() runs after unselectTrack too, so the extractor moves on and reports
                // end of stream once no selected track remains.
                extractor.advance()
                frameCount++
                if (VERBOSE) {
                    Log.d(TAG, "Frame ($frameCount)" +
                            " PresentationTimeUs:" + bufferInfo.presentationTimeUs +
                            " Flags:" + bufferInfo.flags +
                            " TrackIndex:" + trackIndex +
                            " Size(KB) " + bufferInfo.size / 1024)
                }
            }
        }
    }

    @Throws(IOException::class)
    fun muxav(videoSource: String, audioSource: String, dstMediaPath: String) {
        val audioExtractor = MediaExtractor()
        audioExtractor.setDataSource(audioSource)
        val audioTrackCount = audioExtractor.trackCount
        Log.d(TAG, "Audio Extractor Track Count " + audioExtractor.trackCount)
        val videoExtractor = MediaExtractor()
        videoExtractor.setDataSource(videoSource)
        val videoTrackCount = videoExtractor.trackCount
        Log.d(TAG, "Video Extractor Track Count " + videoExtractor.trackCount)
        // The muxer is created before any track is checked, so dstMediaPath is opened for output
        // at this point.
        val muxer = MediaMuxer(dstMediaPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
        val audioInputTrackMap = HashMap<Int, Int?>(audioTrackCount)
        val videoInputTrackMap = HashMap<Int, Int?>(videoTrackCount)

        // ==== Video extractor process =====
        val videoTrack = findSelectTrackByType("video/", videoExtractor)
        // With no "video/" track, videoTrack is -1 and it reaches selectTrack unchecked here.
        videoExtractor.selectTrack(videoTrack)
        val videoFormat = videoExtractor.getTrackFormat(videoTrack)
        var width = videoFormat.getInteger(MediaFormat.KEY_WIDTH)
        val height = videoFormat.getInteger(MediaFormat.KEY_HEIGHT)
        // getInteger and getLong need these keys in the video format; a missing key throws before
        // any track is added.
        val max_input_size = videoFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
        val videoDuration = videoFormat.getLong(MediaFormat.KEY_DURATION)
        // The map turns the extractor's track index into the muxer's track index for extractToMux.
        val videoOutputTrack = muxer.addTrack(videoFormat)
        videoInputTrackMap[videoTrack] = videoOutputTrack
        if (VERBOSE) {
            var string = "Video Format " + videoFormat.toString()
            Log.d(TAG, string)
            string = "width and height is " + width + " " + height + ";maxInputSize is " + max_input_size + ";duration is " + videoDuration
            Log.i(TAG, string)
        }
        // ==== Audio extractor process =====
        val audioTrack = findSelectTrackByType("audio/", audioExtractor)
        // An audio file with no "audio/" track gives a video-only output.
        if (audioTrack >= 0) {
            audioExtractor.selectTrack(audioTrack)
            val audioFormat = audioExtractor.getTrackFormat(audioTrack)
            val audioOutputTrack = muxer.addTrack(audioFormat)
            audioInputTrackMap[audioTrack] = audioOutputTrack
            if (VERBOSE) {
                val sampleRate = audioFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                val channelCount = audioFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                val audioMaxInputSize =
                    if (audioFormat.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)
                    ) audioFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE) else 0
                val audioDuration = audioFormat.getLong(MediaFormat.KEY_DURATION)
                var string = "Audio Format " + audioFormat.toString()
                Log.d(TAG, string)
                string = "sampleRate is " + sampleRate + ";channelCount is " + channelCount +
                        ";audioMaxInputSize is " + audioMaxInputSize + ";audioDuration is " + audioDuration
                Log.i(TAG, string)
            }
        }
        // start() must follow every addTrack call, since the muxer takes no new tracks once
        // started.
        muxer.start()
        // Video samples keep their source timestamps here, and only the audio pass is given a clip
        // time.
        extractToMux(muxer, videoExtractor, videoTrack, videoInputTrackMap)
        // Audio is clipped to the video duration
        if (audioTrack >= 0) extractToMux(muxer, audioExtractor, audioTrack, audioInputTrackMap, videoDuration)
        muxer.stop()
        muxer.release()
        audioExtractor.release()
        videoExtractor.release()
    }

    /**
     * clipStartPoint must be before the end of the video; clipEndPoint must lie in (0, duration].
     *
     * @param srcFilePath     源文件地址
     * @param destFilePath    目标文件地址
     * @param clipStartPoint  剪切开始位置
     * @param clipEndPoint    剪切结束位置
     * @return 是否剪切成功
     */
    fun cropVideo(
        srcFilePath: String,
        destFilePath: String,
        clipStartPoint: Long,
        clipEndPoint: Long
    ): Boolean {
        // Clip points are in microseconds, the unit of seekTo and sampleTime. The method returns
        // false on empty paths, a missing source or clip points outside the video duration, and
        // true once both passes finish.
        if (TextUtils.isEmpty(srcFilePath) || TextUtils.isEmpty(destFilePath)) {
            return false
        }
        val srcFile = File(srcFilePath)
        if (!srcFile.exists() || !srcFile.isFile()) return false
        // These defaults stay in place when no matching track is found: a source with no audio
        // keeps audioTrackIndex 0 and audioDestTrackIndex -1.
        var videoTrackIndex = 0
        var audioTrackIndex = 0
        var videoDestTrackIndex = -1
        var audioDestTrackIndex = -1
        // Only a video track sets this value, and it sizes the one buffer used by both passes.
        var maxInputSize = 0
        // -1 means no sample has been written yet; the first written sample's time becomes the
        // zero point for that track.
        var videoStartPosUs = -1L
        var audioStartPosUs = -1L
        val mediaExtractor = MediaExtractor()
        var mediaMuxer: MediaMuxer? = null
        // If the source can't be opened or the muxer can't be created, the extractor is released
        // and false is returned.
        try {
            mediaExtractor.setDataSource(srcFilePath)
            // MP4封装转换器
            mediaMuxer = MediaMuxer(
                destFilePath,
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4
            )
        } catch (e: Exception) {
            Log.e(TAG, "error path" + e.message)
            mediaExtractor.release()
            return false
        }
        val trackCount = mediaExtractor.trackCount
        // Each track is wrapped in its own try, so one bad format is logged and skipped. Example:
        // an audio format without KEY_MAX_INPUT_SIZE throws at getInteger, the audio track is
        // never added, and no audio is written.
        for (i in 0 until trackCount) {
            try {
                val trackFormat = mediaExtractor.getTrackFormat(i)
                val mimeType = trackFormat.getString(MediaFormat.KEY_MIME)
                if (mimeType!!.startsWith("video/")) {
                    videoTrackIndex = i
                    val width = trackFormat.getInteger(MediaFormat.KEY_WIDTH)
                    val height = trackFormat.getInteger(MediaFormat.KEY_HEIGHT)
                    maxInputSize = trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                    val duration = trackFormat.getLong(MediaFormat.KEY_DURATION)
                    // Example with duration 10,000,000: a start of 10,000,000 fails, and an end of
                    // 0 or 12,000,000 fails; each failure releases the muxer and extractor first.
                    if (clipStartPoint >= duration) {
                        Log.e(TAG, "clipStartPoint is error!")
                        mediaMuxer!!.release()
                        mediaExtractor.release()
                        return false
                    } else if (clipEndPoint <= 0 || clipEndPoint > duration) {
                        Log.e(TAG, "clipEndPoint is error!")
                        mediaMuxer!!.release()
                        mediaExtractor.release()
                        return false
                    }
                    Log.i(
                        TAG, "width and height is " + width + " " + height +
                                ";maxInputSize is " + maxInputSize + ";duration is " + duration
                    )
                    videoDestTrackIndex = mediaMuxer!!.addTrack(trackFormat)
                } else if (mimeType.startsWith("audio/")) {
                    audioTrackIndex = i
                    val sampleRate = trackFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE)
                    val channelCount = trackFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                    val audioMaxInputSize =
                        trackFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE)
                    val audioDuration = trackFormat.getLong(MediaFormat.KEY_DURATION)
                    Log.i(
                        TAG,
                        "sampleRate is " + sampleRate + ";channelCount is " + channelCount +
                                ";audioMaxInputSize is " + audioMaxInputSize + ";audioDuration is " + audioDuration
                    )
                    audioDestTrackIndex = mediaMuxer!!.addTrack(trackFormat)
                }
                Log.d(TAG, "file mime is $mimeType")
            } catch (e: Exception) {
                Log.e(TAG, " read error " + e.message)
            }
        }
        // Without a video max input size, the buffer falls back to the fixed size; audio samples
        // are read into this same buffer.
        val byteBuffer = ByteBuffer.allocate(if (maxInputSize > 0) maxInputSize else 1232896)
        mediaMuxer!!.start()


        // ==== 视频剪切
        mediaExtractor.selectTrack(videoTrackIndex)
        val videoBufferInfo = BufferInfo()
        videoBufferInfo.presentationTimeUs = 0
        // SEEK_TO_NEXT_SYNC moves to the first sync sample at or after clipStartPoint, so the cut
        // begins on a key frame. Example: start 3,000,000 with key frames at 2,000,000 and
        // 4,000,000 seeks to 4,000,000, which is written at time 0.
        mediaExtractor.seekTo(clipStartPoint, MediaExtractor.SEEK_TO_NEXT_SYNC)
        while (true) {
            val readVideoSampleSize = mediaExtractor.readSampleData(byteBuffer, 0)
            if (readVideoSampleSize < 0) {
                mediaExtractor.unselectTrack(videoTrackIndex)
                break
            }
            val sampleTrackIndex = mediaExtractor.sampleTrackIndex
            val presentationTimeUs = mediaExtractor.sampleTime
            // Rebasing: with the first sample at 4,000,000, a later sample at 4,033,000 is written
            // at 33,000.
            if (videoStartPosUs < 0) videoStartPosUs = presentationTimeUs
            val sampleFlag = mediaExtractor.sampleFlags
            Log.i(
                TAG, "trackIndex is " + sampleTrackIndex +
                        ";presentationTimeUs is " + presentationTimeUs +
                        ";sampleFlag is " + sampleFlag +
                        ";sampleSize is " + readVideoSampleSize
            )
            // Samples at or before clipEndPoint are written. Example: end 8,000,000 writes
            // 8,000,000 and stops at 8,033,000.
            if (clipEndPoint != 0L && presentationTimeUs > clipEndPoint) {
                Log.i(TAG, "cropVideo: clipEndPoint $clipEndPoint")
                mediaExtractor.unselectTrack(videoTrackIndex)
                break
            }
            videoBufferInfo.offset = 0
            videoBufferInfo.size = readVideoSampleSize
            // The extractor's sync flag becomes MediaCodec.BUFFER_FLAG_KEY_FRAME and a non-sync
            // sample gets 0, because the muxer reads MediaCodec buffer flags.
            if (sampleFlag and MediaExtractor.SAMPLE_FLAG_SYNC == MediaExtractor.SAMPLE_FLAG_SYNC) {
                // 关键帧
                videoBufferInfo.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME
                if (sampleFlag and MediaExtractor.SAMPLE_FLAG_ENCRYPTED == MediaExtractor.SAMPLE_FLAG_ENCRYPTED) {
                    videoBufferInfo.flags =
                        MediaCodec.BUFFER_FLAG_KEY_FRAME or MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                }
            } else {
                videoBufferInfo.flags = 0
                if (sampleFlag and MediaExtractor.SAMPLE_FLAG_ENCRYPTED == MediaExtractor.SAMPLE_FLAG_ENCRYPTED) {
                    videoBufferInfo.flags = MediaCodec.BUFFER_FLAG_CODEC_CONFIG
                }
            }
            Log.i(TAG, "修改后的sampleFlag is " + videoBufferInfo.flags)
            videoBufferInfo.presentationTimeUs = presentationTimeUs - videoStartPosUs
            mediaMuxer.writeSampleData(videoDestTrackIndex, byteBuffer, videoBufferInfo)
            Log.i(
                TAG,
                "修改后的presentationTimeUs is " + videoBufferInfo.presentationTimeUs
            )
            // advance() returning false means the data has run out, which ends the pass like a
            // negative read.
            if (!mediaExtractor.advance()) break
        }


        // =====　音频剪切
        mediaExtractor.selectTrack(audioTrackIndex)
        val audioBufferInfo = BufferInfo()
        audioBufferInfo.presentationTimeUs = 0
        // Audio seeks to the closest sync sample, which can lie before clipStartPoint, and it is
        // rebased to its own first sample. Example: audio first at 2,990,000 and video first at
        // 4,000,000 are both written at 0.
        mediaExtractor.seekTo(clipStartPoint, MediaExtractor.SEEK_TO_CLOSEST_SYNC)
        // A source with no audio track added to the muxer (audioDestTrackIndex -1) gets no pass.
        while (audioDestTrackIndex >= 0) {
            val readAudioSampleSize = mediaExtractor.readSampleData(byteBuffer, 0)
            if (readAudioSampleSize < 0) {
                mediaExtractor.unselectTrack(audioTrackIndex)
                break
            }
            val sampleTrackIndex = mediaExtractor.sampleTrackIndex
            val presentationTimeUs = mediaExtractor.sampleTime
            if (audioStartPosUs < 0) audioStartPosUs = presentationTimeUs
            Log.d(
                TAG,
                "trackIndex is " + sampleTrackIndex + ";presentationTimeUs is " + presentationTimeUs
            )
            if (clipEndPoint != 0L && presentationTimeUs > clipEndPoint) {
                mediaExtractor.unselectTrack(audioTrackIndex)
                break
            }
            audioBufferInfo.offset = 0
            audioBufferInfo.size = readAudioSampleSize
            // Audio uses its own base, audioStartPosUs, set by the first audio sample read in this
            // pass.
            audioBufferInfo.presentationTimeUs = presentationTimeUs - audioStartPosUs
            mediaMuxer.writeSampleData(audioDestTrackIndex, byteBuffer, audioBufferInfo)
            if (!mediaExtractor.advance()) break
        }
        // The muxer is stopped after both passes, which finishes the MP4; the muxer and then the
        // extractor are released.
        mediaMuxer.stop()
        mediaMuxer.release()
        mediaExtractor.release()
        return true
    }

    override fun run() {
    }

    companion object {
        /**
         * These are companion vars, shared by every instance. With VERBOSE true, every sample in
         * the extractToMux loops is logged.
         */
        private var VERBOSE: Boolean = true
        private var TAG: String? = "VideoMuxLord"
        /**
         * 256 × 1024 = 262,144 bytes. This is the buffer size in extractToMuxInterleavewrites and
         * the least buffer size in extractToMux.
         */
        private var MAX_SAMPLE_SIZE: Int = 256 * 1024
        private val BAD_LATITUDE: Float = 91f

        private val BAD_LONGITUDE: Float = -181f

        private val LATITUDE: Float = 0f
        private val LONGITUDE: Float = -180f
        private val TOLERANCE: Float = 0.0002f
    }
}
