package com.alverel.luminancer

import android.media.AudioAttributes
import android.media.AudioFormat
import android.media.AudioManager
import android.media.AudioTrack
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.util.Log
import android.view.Surface

import java.io.IOException

import kotlin.concurrent.thread

/**
 * Decodes a movie file to outputSurface at the file's own pace, and its audio track to an
 * AudioTrack when audioEnable is set. Everything runs on one player thread that prepare starts.
 * A player plays once: at the end of the stream or on stop it frees its decoders and
 * outputSurface and calls onFinished, so the next playback needs a new player.
 */
class MediaMoviePlayer(private val outputSurface: Surface,
                       private val callback: IFrameCallback,
                       private val audioEnable: Boolean) {

    /**
     * Guards the two requests; play and stop notify it so the player thread wakes at once.
     */
    private val lock = java.lang.Object()
    private var playRequested = false
    @Volatile private var stopRequested = false

    private var playerThread: Thread? = null

    private var videoExtractor: MediaExtractor? = null
    private var videoDecoder: MediaCodec? = null
    private var audioExtractor: MediaExtractor? = null
    private var audioDecoder: MediaCodec? = null
    private var audioTrack: AudioTrack? = null

    /**
     * Starts the player thread, which opens path, readies the decoders and calls onPrepared.
     */
    fun prepare(path: String) {
        playerThread = thread(start = true, name = TAG) {
            run(path)
        }
    }

    /**
     * Starts decoding. Asked before the player is prepared, it starts right after onPrepared.
     */
    fun play() {
        synchronized(lock) {
            playRequested = true
            lock.notifyAll()
        }
    }

    /**
     * Ends playback (or the wait for play). onFinished follows from the player thread.
     */
    fun stop() {
        synchronized(lock) {
            stopRequested = true
            lock.notifyAll()
        }
    }

    /**
     * Stops and waits until the player thread has freed the decoders and ended.
     */
    fun release() {
        stop()
        playerThread?.join()
    }

    private fun run(path: String) {
        try {
            open(path)
            callback.onPrepared()
            if (awaitPlay()) {
                // Audio decodes on its own thread, as its blocking writes pace it.
                val audioThread = if (audioDecoder != null) thread(start = true, name = "$TAG-audio") { decodeAudio() } else null
                decodeVideo()
                audioThread?.join()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Playback failed", e)
        } finally {
            free()
            callback.onFinished()
        }
    }

    private fun open(path: String) {
        val extractor = MediaExtractor()
        videoExtractor = extractor
        extractor.setDataSource(path)
        val track = findTrack(extractor, "video/")
        if (track < 0) {
            throw IOException("No video track in $path")
        }
        extractor.selectTrack(track)
        val format = extractor.getTrackFormat(track)
        val decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        videoDecoder = decoder
        decoder.configure(format, outputSurface, null, 0)
        decoder.start()

        if (audioEnable) {
            openAudio(path)
        }
    }

    /**
     * A second extractor reads the audio track, so each extractor has one track selected.
     */
    private fun openAudio(path: String) {
        val extractor = MediaExtractor()
        audioExtractor = extractor
        extractor.setDataSource(path)
        val track = findTrack(extractor, "audio/")
        if (track < 0) {
            return
        }
        extractor.selectTrack(track)
        val format = extractor.getTrackFormat(track)
        val decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
        audioDecoder = decoder
        decoder.configure(format, null, null, 0)
        decoder.start()
    }

    private fun findTrack(extractor: MediaExtractor, mimePrefix: String): Int {
        for (i in 0 until extractor.trackCount) {
            if (extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME)?.startsWith(mimePrefix) == true) {
                return i
            }
        }
        return -1
    }

    private fun awaitPlay(): Boolean {
        synchronized(lock) {
            while (!playRequested && !stopRequested) {
                lock.wait()
            }
            return !stopRequested
        }
    }

    /**
     * Renders each frame when the clock reaches its presentation time. The clock starts at the
     * first frame, so that one shows at once.
     */
    private fun decodeVideo() {
        val extractor = videoExtractor!!
        val decoder = videoDecoder!!
        val info = MediaCodec.BufferInfo()
        var inputDone = false
        var startNs = -1L
        while (!stopRequested) {
            if (!inputDone) {
                inputDone = feed(extractor, decoder)
            }
            val index = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
            if (index >= 0) {
                // The end-of-stream buffer is empty and is not rendered.
                val render = info.size != 0
                if (render) {
                    if (startNs < 0) {
                        startNs = System.nanoTime() - info.presentationTimeUs * 1000
                    }
                    waitUntil(startNs + info.presentationTimeUs * 1000)
                }
                decoder.releaseOutputBuffer(index, render)
                if (render) {
                    callback.onFrameAvailable(info.presentationTimeUs)
                }
                if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    break
                }
            }
        }
    }

    /**
     * Writes decoded audio to an AudioTrack made for the decoder's output format.
     */
    private fun decodeAudio() {
        try {
            val extractor = audioExtractor!!
            val decoder = audioDecoder!!
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            while (!stopRequested) {
                if (!inputDone) {
                    inputDone = feed(extractor, decoder)
                }
                val index = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    audioTrack?.release()
                    audioTrack = newAudioTrack(decoder.outputFormat)
                } else if (index >= 0) {
                    if (info.size > 0) {
                        audioTrack?.write(decoder.getOutputBuffer(index)!!, info.size, AudioTrack.WRITE_BLOCKING)
                    }
                    decoder.releaseOutputBuffer(index, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                        break
                    }
                }
            }
        } catch (e: Exception) {
            Log.e(TAG, "Audio playback failed", e)
        }
    }

    private fun newAudioTrack(format: MediaFormat): AudioTrack {
        val sampleRate = format.getInteger(MediaFormat.KEY_SAMPLE_RATE)
        val channelMask = if (format.getInteger(MediaFormat.KEY_CHANNEL_COUNT) == 1)
            AudioFormat.CHANNEL_OUT_MONO else AudioFormat.CHANNEL_OUT_STEREO
        val track = AudioTrack(
                AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).build(),
                AudioFormat.Builder()
                        .setSampleRate(sampleRate)
                        .setChannelMask(channelMask)
                        .setEncoding(AudioFormat.ENCODING_PCM_16BIT)
                        .build(),
                AudioTrack.getMinBufferSize(sampleRate, channelMask, AudioFormat.ENCODING_PCM_16BIT),
                AudioTrack.MODE_STREAM,
                AudioManager.AUDIO_SESSION_ID_GENERATE)
        track.play()
        return track
    }

    /**
     * Queues the next sample, or end of stream once the track has none left. Returns true after
     * end of stream was queued.
     */
    private fun feed(extractor: MediaExtractor, decoder: MediaCodec): Boolean {
        val index = decoder.dequeueInputBuffer(TIMEOUT_US)
        if (index < 0) {
            return false
        }
        val size = extractor.readSampleData(decoder.getInputBuffer(index)!!, 0)
        if (size < 0) {
            decoder.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
            return true
        }
        decoder.queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
        extractor.advance()
        return false
    }

    /**
     * Sleeps until System.nanoTime reaches timeNs; stop wakes it early.
     */
    private fun waitUntil(timeNs: Long) {
        synchronized(lock) {
            var waitMs = (timeNs - System.nanoTime()) / 1_000_000
            while (waitMs > 0 && !stopRequested) {
                lock.wait(waitMs)
                waitMs = (timeNs - System.nanoTime()) / 1_000_000
            }
        }
    }

    private fun free() {
        videoDecoder?.release()
        videoExtractor?.release()
        audioDecoder?.release()
        audioExtractor?.release()
        audioTrack?.release()
        videoDecoder = null
        videoExtractor = null
        audioDecoder = null
        audioExtractor = null
        audioTrack = null
        outputSurface.release()
    }

    companion object {
        private const val TAG = "MediaMoviePlayer"
        private const val TIMEOUT_US = 10000L
    }
}
