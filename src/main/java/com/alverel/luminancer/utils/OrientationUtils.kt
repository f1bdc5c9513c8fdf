package com.alverel.luminancer.utils

import android.app.Activity
import android.content.pm.ActivityInfo

/**
 * Locks the screen orientation while a recording runs, so that turning the phone does not
 * recreate the activity and end the recording.
 */
object OrientationUtils {

    /**
     * Keeps the activity in landscape; the sensor may still turn it to reverse landscape, which
     * does not recreate it.
     */
    @JvmStatic
    fun lockOrientationLandscape(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
    }

    /**
     * Keeps the activity in portrait; the sensor may still turn it upside down.
     */
    @JvmStatic
    fun lockOrientationPortrait(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
    }

    /**
     * Hands the orientation back to the system and the user's rotation setting.
     */
    @JvmStatic
    fun unlockOrientation(activity: Activity) {
        activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }
}
