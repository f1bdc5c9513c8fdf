package com.alverel.luminancer

import android.os.Handler
import android.os.Looper
import android.view.Surface

import java.io.File
import java.util.concurrent.CountDownLatch

import kotlin.concurrent.thread

/**
 * Plays sourceFile to outputSurface with one blocking call, through a [MediaMoviePlayer]. Video
 * only; run it from a [PlayTask].
 */
class MoviePlayer(private val sourceFile: File, outputSurface: Surface) : IFrameCallback {
    private val player = MediaMoviePlayer(outputSurface, this, false)
    private val finished = CountDownLatch(1)

    /**
     * Told on the UI thread once a [PlayTask] has stopped.
     */
    interface PlayerFeedback {
        fun playbackStopped()
    }

    /**
     * Decodes the file to its end, or until [requestStop]; blocks until then.
     */
    fun play() {
        player.prepare(sourceFile.path)
        finished.await()
    }

    fun requestStop() {
        player.stop()
    }

    /**
     * Stops playback and frees the decoder.
     */
    fun release() {
        player.release()
    }

    override fun onPrepared() {
        player.play()
    }

    override fun onFrameAvailable(presentationTimeUsec: Long): Boolean {
        return false
    }

    override fun onFinished() {
        finished.countDown()
    }

    /**
     * Runs the player's play loop on its own thread from construction on.
     */
    class PlayTask(private val player: MoviePlayer, private val feedback: PlayerFeedback) {
        private val stopped = CountDownLatch(1)

        init {
            thread(start = true, name = "MoviePlayer") {
                try {
                    player.play()
                } finally {
                    // Posted first, so playbackStopped is queued once waitForStop returns.
                    Handler(Looper.getMainLooper()).post { feedback.playbackStopped() }
                    stopped.countDown()
                }
            }
        }

        /**
         * Asks the player to stop; returns at once.
         */
        fun requestStop() {
            player.requestStop()
        }

        /**
         * Blocks until the play loop has ended.
         */
        fun waitForStop() {
            stopped.await()
        }
    }
}
