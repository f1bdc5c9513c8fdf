/*
 * Turns touches on this view into listener callbacks for zoom, rotation, drag direction and
 * double-tap reset. onTouchEvent first passes every event to a ScaleGestureDetector, a
 * RotationGestureDetector and a GestureDetector. It then tracks a single pointer itself to work
 * out a drag direction from where the touch began. Scale builds up in mScaleFactor and is clamped,
 * the rotation angle is forwarded unchanged, and a double tap resets the scale and calls onReset.
 * Each constructor runs init, which builds the detectors that onTouchEvent dereferences with !!,
 * and a missing listener simply skips its callbacks.
 */
package com.alverel.luminancer

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.support.v4.view.MotionEventCompat
import android.util.AttributeSet
import android.util.Log
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewConfiguration
import kotlin.math.abs
import kotlin.math.sqrt

/**
 * Touch overlay that reports scale, rotation, drag direction and double-tap reset to a listener.
 */
class OverlayView : View, RotationGestureDetector.OnRotationGestureListener {
    var exampleDimension = 0f
        private set
    var exampleDrawable: Drawable? = null

    /**
     * Built in init; onTouchEvent dereferences these with !!, so they must exist before any touch
     * arrives.
     */
    private var mScaleDetector: ScaleGestureDetector? = null
    private var mRotationDetector: RotationGestureDetector? = null
    private var mTapDetector:  DoubleTapListener? = null

    private var gestureDetector: GestureDetector? = null

    /**
     * Running product of every pinch step's scale factor, held within 0.7 to 5.0 and set back to 1
     * on a double tap.
     */
    private var mScaleFactor = 1.0f

    private var mListener: OnOverlayChangeListener? = null

    interface OnOverlayChangeListener {
        fun onRotationChange(rot: Float)
        fun onScaleChange(scale: Float)
        fun onVelocityChange(x: Float, y: Float, mag: Float)
        fun onReset()
    }

    fun setListener(value: OnOverlayChangeListener) {
        mListener = value
    }

    var mLastTouchX = 0f
    var mLastTouchY = 0f
    var mStartTouchX = 0f
    var mStartTouchY = 0f
    var mPosX = 0f
    var mPosY = 0f
    var mVecX = 0f
    var mVecY = 0f

    /**
     * Id of the pointer being tracked; it is INVALID_POINTER_ID between gestures.
     */
    private var mActivePointerId = MotionEvent.INVALID_POINTER_ID

    constructor(context: Context) : super(context) {
        init(null, 0)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(attrs, 0)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(attrs, defStyle)
    }

    /**
     * Reads the styleable attributes and builds the detectors. The TypedArray is recycled once the
     * attributes have been read.
     */
    private fun init(attrs: AttributeSet?, defStyle: Int) {
        // Load attributes
        val a = context.obtainStyledAttributes(
                attrs, R.styleable.OverlayView, defStyle, 0)

        mScaleDetector = ScaleGestureDetector(context, ScaleListener())
        mRotationDetector = RotationGestureDetector(this, this)
        mTapDetector = DoubleTapListener()
        gestureDetector = GestureDetector(context,DoubleTapListener())

        exampleDimension = a.getDimension(R.styleable.OverlayView_exampleDimension, exampleDimension)

        if (a.hasValue(R.styleable.OverlayView_exampleDrawable)) {
            exampleDrawable = a.getDrawable(
                R.styleable.OverlayView_exampleDrawable)
            // Setting this view as the callback lets invalidations from the drawable reach the
            // view.
            exampleDrawable!!.callback = this
        }

        a.recycle()

    }

    companion object {
        var TAG: String = "OverlayView"
            private set
    }

    private inner class ScaleListener : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Each step multiplies into the running zoom before the clamp. For example, 4.5 times
            // a step of 1.2 gives 5.4, which is cut to 5.0, and 0.75 times 0.9 gives 0.675, which
            // is raised to 0.7.
            mScaleFactor *= detector.scaleFactor
            // Don't let the object get too small or too large.
            mScaleFactor = Math.max(0.7f, Math.min(mScaleFactor, 5.0f))
            Log.d(TAG, "onScale: ${mScaleFactor.toString()}")
            if (mListener != null) {
                mListener!!.onScaleChange(mScaleFactor)
            }
            invalidate()
            return true
        }
    }


    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
    }

    /**
     * All three detectors see every event before the view's own tracking runs. Returning true in
     * every case keeps the rest of the gesture coming to this view.
     */
    override fun onTouchEvent(ev: MotionEvent): Boolean {
        // Let the gesture detectors inspect all events.
        mScaleDetector!!.onTouchEvent(ev)
        mRotationDetector!!.onTouchEvent(ev)
        gestureDetector!!.onTouchEvent(ev)
        val viewConfiguration = ViewConfiguration.get(context)
        val touchSlop = viewConfiguration.scaledTouchSlop

        when (MotionEventCompat.getActionMasked(ev)) {

            // The first touch becomes both the drag origin and the current settled position.
            MotionEvent.ACTION_DOWN -> {
                val pointerIndex = MotionEventCompat.getActionIndex(ev)

                // Remember where we started (for dragging)
                mLastTouchX = MotionEventCompat.getX(ev, pointerIndex)
                mLastTouchY = MotionEventCompat.getY(ev, pointerIndex)
                mStartTouchX = MotionEventCompat.getX(ev, pointerIndex)
                mStartTouchY = MotionEventCompat.getY(ev, pointerIndex)
                mPosX = mStartTouchX
                mPosY = mStartTouchY

                // Save the ID of this pointer (for dragging)
                mActivePointerId = MotionEventCompat.getPointerId(ev, 0)
            }
            // For a move event the action index is 0, so this follows the first pointer in the
            // event.
            MotionEvent.ACTION_MOVE -> {
                // Fetch the position of the pointer of this action
                val pointerIndex = MotionEventCompat.getActionIndex(ev)

                mLastTouchX = MotionEventCompat.getX(ev, pointerIndex)
                mLastTouchY = MotionEventCompat.getY(ev, pointerIndex)

                mActivePointerId = MotionEventCompat.getPointerId(ev, 0)

                // Only move if the ScaleGestureDetector isn't processing a gesture.
                if (!mScaleDetector!!.isInProgress) {
                    if (!mRotationDetector!!.isInProgress) { // don't do this if rotation detector is doing it
                        // The settled position jumps to the finger only once the finger is more
                        // than the touch slop away on that axis. For example, with a slop of 16
                        // and mPosX at 100, a finger at 110 leaves mPosX at 100, while a finger at
                        // 120 moves it to 120.
                        val dx = mPosX - mLastTouchX
                        val dy = mPosY - mLastTouchY
                        if (abs(dx) > touchSlop.toFloat())
                            mPosX = mLastTouchX
                        if (abs(dy) > touchSlop.toFloat())
                            mPosY = mLastTouchY
                        // The direction runs from the drag origin to the settled position. For
                        // example, offsets of 30 and 40 give a magnitude of 50 and a unit vector
                        // of (0.6, 0.8). A magnitude of 0 is skipped, which avoids dividing by
                        // zero.
                        val dmx = mPosX - mStartTouchX
                        val dmy = mPosY - mStartTouchY
                        val mag = sqrt(dmx*dmx+dmy*dmy)
                        if (mag > 0) {
                            mVecX = dmx / mag
                            mVecY = dmy / mag
                            onVelocity(mVecX, mVecY, mag)
                        }
                    }
                }
                mLastTouchX = x
                mLastTouchY = y
            }
            MotionEvent.ACTION_UP -> {
                mActivePointerId = MotionEvent.INVALID_POINTER_ID
            }
            MotionEvent.ACTION_CANCEL -> {
                mActivePointerId = MotionEvent.INVALID_POINTER_ID
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val pointerIndex = MotionEventCompat.getActionIndex(ev)
                val pointerId = MotionEventCompat.getPointerId(ev, pointerIndex)

                // If the lifted pointer was the tracked one, tracking moves to the other of the
                // first two pointers: index 0 hands over to 1, and any other index hands over to
                // 0.
                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    val newPointerIndex = if (pointerIndex == 0) 1 else 0
                    mLastTouchX = MotionEventCompat.getX(ev, newPointerIndex)
                    mLastTouchY = MotionEventCompat.getY(ev, newPointerIndex)
                    mActivePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex)
                }
            }
        }

        return true
    }

    /**
     * The angle is passed on exactly as the rotation detector reports it, with no clamping or
     * accumulation.
     */
    override fun onRotation(rotationDetector: RotationGestureDetector) {
        val rot = rotationDetector.angle
        Log.d(TAG, "onRotation: ${rot.toString()}")
        if (mListener != null) {
            mListener!!.onRotationChange(rot)
        }
    }
    /**
     * Receives the unit drag direction and the distance from the drag origin, and forwards both to
     * the listener.
     */
    fun onVelocity(x: Float, y: Float, mag: Float) {
        Log.d(TAG, "Drag: [" + x + ", " + y + "] mag:" + mag)
        if (mListener != null) {
            mListener!!.onVelocityChange(x, y, mag)
        }
    }

    private inner class DoubleTapListener : GestureDetector.SimpleOnGestureListener(){
        /**
         * The listener's reset runs before mScaleFactor goes back to 1, and onScaleChange is not
         * called for this reset, so the next pinch starts again from 1.
         */
        override fun onDoubleTap(e: MotionEvent): Boolean {
            handleDoubleTap(e)
            mScaleFactor = 1.0f
            return super.onDoubleTap(e)
        }

        /**
         * Returning true from onDown lets GestureDetector keep following the touch sequence, which
         * it needs in order to recognize a double tap.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }
    }

    /**
     * Notifies the listener of the reset, if there is one, and redraws the view.
     */
    fun handleDoubleTap(e: MotionEvent) {
        Log.d("OnDoubleTapListener", "onDoubleTap")
        if (mListener != null) {
            mListener!!.onReset()
        }
        invalidate()
    }

}
