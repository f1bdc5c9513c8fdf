package com.alverel.luminancer.fragments

/**
 * Told the size of the view that shows the output, so the renderer can fit its view port to it.
 */
interface OnViewportSizeUpdatedListener {
    fun onViewportSizeUpdated(width: Int, height: Int)
}
