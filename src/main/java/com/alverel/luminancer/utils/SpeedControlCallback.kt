package com.alverel.luminancer.utils

/**
 * Frame pacing state: the previous frame's presentation time and the monotonic time it was shown
 * at. Zero means no frame has been shown since the last reset.
 */
class SpeedControlCallback {
    private var prevPresentUsec = 0L
    private var prevMonoUsec = 0L

    /**
     * Forgets the previous frame, so the next one is shown at once and paces those after it.
     */
    fun resetTiming() {
        prevPresentUsec = 0L
        prevMonoUsec = 0L
    }
}
