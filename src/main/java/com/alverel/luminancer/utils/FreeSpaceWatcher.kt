/*
 * Runs a background thread that prints until stopped. Also reports size figures, in mebibytes
 * (bytes divided by 1048576), for the volume that holds the system root directory.
 */
package com.alverel.luminancer.utils

import android.os.Environment
import android.os.StatFs

import kotlin.concurrent.thread

class FreeSpaceWatcher {

    /**
     * Volatile so the loop thread sees stop() promptly. Every thread started by start() shares
     * this one flag, so a single stop() ends them all.
     */
    @Volatile
    private var running = false


    fun start() {
        running = true
        thread(start=true) {
            while (running) {
                println("Still running: ${Thread.currentThread()}")
            }
        }
    }

    fun stop() {
        running = false
        println("Stopped: ${Thread.currentThread()}")
    }

    fun TotalMemory(): Long {
        val statFs = StatFs(Environment.getRootDirectory().absolutePath)
        return statFs.blockCountLong * statFs.blockSizeLong / 1048576
    }

    fun FreeMemory(): Long {
        val statFs = StatFs(Environment.getRootDirectory().absolutePath)
        return statFs.availableBlocksLong * statFs.blockSizeLong / 1048576
    }

    /**
     * Each term is truncated to whole mebibytes before subtracting, so the result can differ by
     * one from the exact used space.
     */
    fun BusyMemory(): Long {
        val statFs = StatFs(Environment.getRootDirectory().absolutePath)
        return statFs.blockCountLong * statFs.blockSizeLong / 1048576 - statFs.availableBlocksLong * statFs.blockSizeLong / 1048576
    }
}
