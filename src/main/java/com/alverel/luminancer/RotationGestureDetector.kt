package com.alverel.luminancer

import android.view.MotionEvent
import android.view.View

/**
 * Two-finger twist detector. [angle] is how far, in degrees, the line between the two fingers has
 * turned since the second finger went down; the listener hears it on every move while both are
 * down. Clockwise on screen is positive (y grows downward), the same sense as Canvas.rotate, and
 * the angle is kept in (-180, 180].
 *
 * Coordinates are read from the events as they arrive at [view], so the view itself is not kept.
 */
class RotationGestureDetector(private val listener: OnRotationGestureListener, view: View) {

    interface OnRotationGestureListener {
        fun onRotation(rotationDetector: RotationGestureDetector)
    }

    var angle = 0f
        private set

    private var ptrId1 = MotionEvent.INVALID_POINTER_ID
    private var ptrId2 = MotionEvent.INVALID_POINTER_ID
    private var startRadians = 0.0

    /** True while two fingers are down. */
    val isInProgress: Boolean
        get() = ptrId2 != MotionEvent.INVALID_POINTER_ID

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                ptrId1 = event.getPointerId(event.actionIndex)
                ptrId2 = MotionEvent.INVALID_POINTER_ID
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Only the second finger starts a twist; a third one is not followed.
                if (ptrId1 != MotionEvent.INVALID_POINTER_ID && ptrId2 == MotionEvent.INVALID_POINTER_ID) {
                    ptrId2 = event.getPointerId(event.actionIndex)
                    startRadians = lineRadians(event)
                    angle = 0f
                }
            }
            MotionEvent.ACTION_MOVE -> {
                if (isInProgress) {
                    val degrees = Math.toDegrees(lineRadians(event) - startRadians).toFloat()
                    angle = normalise(degrees)
                    listener.onRotation(this)
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                // Lifting either finger of the pair ends the twist; the one left down becomes the
                // first finger of the next twist.
                val id = event.getPointerId(event.actionIndex)
                if (id == ptrId1) {
                    ptrId1 = ptrId2
                    ptrId2 = MotionEvent.INVALID_POINTER_ID
                } else if (id == ptrId2) {
                    ptrId2 = MotionEvent.INVALID_POINTER_ID
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                ptrId1 = MotionEvent.INVALID_POINTER_ID
                ptrId2 = MotionEvent.INVALID_POINTER_ID
            }
        }
        return true
    }

    /**
     * Direction of the line from the first finger to the second, in radians. With y downward,
     * atan2 grows as the line turns clockwise on screen.
     */
    private fun lineRadians(event: MotionEvent): Double {
        val i1 = event.findPointerIndex(ptrId1)
        val i2 = event.findPointerIndex(ptrId2)
        val dx = (event.getX(i2) - event.getX(i1)).toDouble()
        val dy = (event.getY(i2) - event.getY(i1)).toDouble()
        return Math.atan2(dy, dx)
    }

    /** Brings degrees into (-180, 180], e.g. 270 gives -90 and -180 gives 180. */
    private fun normalise(degrees: Float): Float {
        var a = degrees % 360f
        if (a > 180f) {
            a -= 360f
        } else if (a <= -180f) {
            a += 360f
        }
        return a
    }
}
