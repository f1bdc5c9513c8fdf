package com.alverel.luminancer.gl

import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import android.view.Surface

import java.io.File
import java.io.IOException

/**
 * H.264 encoder fed through its input Surface, muxed into an MPEG-4 file with no audio track.
 * Frames drawn into inputSurface are pulled out and written by drainEncoder.
 */
class VideoEncoderCore @Throws(IOException::class) constructor(
    width: Int, height: Int, bitRate: Int, outputFile: File) {

    val inputSurface: Surface
    private var mEncoder: MediaCodec?
    private var mMuxer: MediaMuxer?
    private var mTrackIndex = -1
    private var mMuxerStarted = false
    private val mBufferInfo = MediaCodec.BufferInfo()

    companion object {
        private val TAG = VideoEncoderCore::class.java.simpleName
        private const val MIME_TYPE = "video/avc" // H.264 Advanced Video Coding
        private const val FRAME_RATE = 30
        private const val IFRAME_INTERVAL = 5 // seconds between I-frames
        private const val TIMEOUT_USEC = 10000L
        // Tries (of TIMEOUT_USEC each) without output before the end-of-stream drain gives up; an
        // encoder that was never fed a frame may never send the end-of-stream buffer.
        private const val EOS_TRIES = 100
    }

    init {
        val format = MediaFormat.createVideoFormat(MIME_TYPE, width, height)
        // Frames come from a Surface, so the colour format is the surface one.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface)
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE)
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL)
        Log.d(TAG, "format: $format")

        val encoder = MediaCodec.createEncoderByType(MIME_TYPE)
        encoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        inputSurface = encoder.createInputSurface()
        encoder.start()
        mEncoder = encoder

        // The track is added once the encoder reports its output format (with the codec
        // specific data), so the muxer is started in drainEncoder, not here.
        mMuxer = MediaMuxer(outputFile.toString(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
    }

    /**
     * Writes all pending encoder output to the muxer. With endOfStream, first signals the end of
     * input and then waits for the encoder's end-of-stream buffer; otherwise returns as soon as
     * no output is ready.
     */
    fun drainEncoder(endOfStream: Boolean) {
        val encoder = mEncoder ?: return
        val muxer = mMuxer ?: return
        if (endOfStream) {
            encoder.signalEndOfInputStream()
        }

        var idleTries = 0
        while (true) {
            val encoderStatus = encoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC)
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) break
                if (++idleTries >= EOS_TRIES) {
                    Log.w(TAG, "no end of stream from the encoder, giving up")
                    break
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Comes once, before the first buffer.
                if (mMuxerStarted) {
                    throw RuntimeException("format changed twice")
                }
                val newFormat = encoder.outputFormat
                Log.d(TAG, "encoder output format changed: $newFormat")
                mTrackIndex = muxer.addTrack(newFormat)
                muxer.start()
                mMuxerStarted = true
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: $encoderStatus")
            } else {
                idleTries = 0
                val encodedData = encoder.getOutputBuffer(encoderStatus)
                    ?: throw RuntimeException("encoderOutputBuffer $encoderStatus was null")

                if (mBufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0) {
                    // The codec config data went to the muxer with the format; skip it here.
                    mBufferInfo.size = 0
                }
                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw RuntimeException("muxer hasn't started")
                    }
                    encodedData.position(mBufferInfo.offset)
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size)
                    muxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo)
                }
                encoder.releaseOutputBuffer(encoderStatus, false)

                if (mBufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly")
                    }
                    break
                }
            }
        }
    }

    /** Stops and frees the encoder, its input surface and the muxer; a second call does nothing. */
    fun release() {
        mEncoder?.let {
            it.stop()
            it.release()
            inputSurface.release()
        }
        mEncoder = null
        mMuxer?.let {
            // stop() finishes the file, and throws unless start() ran.
            if (mMuxerStarted) it.stop()
            it.release()
        }
        mMuxer = null
        mMuxerStarted = false
    }
}
