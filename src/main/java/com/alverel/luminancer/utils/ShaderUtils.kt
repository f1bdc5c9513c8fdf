package com.alverel.luminancer.utils

import android.view.View
import android.view.Window

/**
 * Window helpers for the screens that show the rendered output.
 */
object ShaderUtils {

    /**
     * Hides the status and navigation bars in sticky immersive mode and lays the content out
     * under them, so the output keeps its size when a swipe brings the bars back for a moment.
     */
    @JvmStatic
    fun goFullscreen(window: Window) {
        window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                or View.SYSTEM_UI_FLAG_FULLSCREEN
                or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
    }
}
