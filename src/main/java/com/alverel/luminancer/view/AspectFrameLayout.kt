package com.alverel.luminancer.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.widget.FrameLayout

/**
 * FrameLayout that measures itself, and so its match_parent children, at a set width/height
 * ratio inside the space its parent offers. Until setAspectRatio is called it measures as a
 * plain FrameLayout.
 */
class AspectFrameLayout : FrameLayout {
    private val TAG = "AspectFrameLayout"

    /**
     * Width divided by height; zero or less means no ratio is kept.
     */
    private var mTargetAspect = -1.0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    /**
     * Sets the width/height ratio, for example 16.0 / 9.0, and asks for a new layout.
     */
    fun setAspectRatio(aspectRatio: Double) {
        Log.d(TAG, "Setting aspect ratio to $aspectRatio (was $mTargetAspect)")
        if (mTargetAspect != aspectRatio) {
            mTargetAspect = aspectRatio
            requestLayout()
        }
    }

    /**
     * Shrinks one side of the offered size so the content keeps the ratio; the other side keeps
     * the full offered size. Padding is outside the ratio.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthSpec = widthMeasureSpec
        var heightSpec = heightMeasureSpec

        if (mTargetAspect > 0) {
            val horizPadding = paddingLeft + paddingRight
            val vertPadding = paddingTop + paddingBottom
            var initialWidth = MeasureSpec.getSize(widthSpec) - horizPadding
            var initialHeight = MeasureSpec.getSize(heightSpec) - vertPadding

            if (initialWidth > 0 && initialHeight > 0) {
                val viewAspectRatio = initialWidth.toDouble() / initialHeight
                val aspectDiff = mTargetAspect / viewAspectRatio - 1

                // Differences under 1% are left alone so rounding does not shave a pixel off.
                if (Math.abs(aspectDiff) >= 0.01) {
                    if (aspectDiff > 0) {
                        // Too tall for the ratio at full width: limited by width.
                        initialHeight = (initialWidth / mTargetAspect).toInt()
                    } else {
                        // Too wide for the ratio at full height: limited by height.
                        initialWidth = (initialHeight * mTargetAspect).toInt()
                    }
                    widthSpec = MeasureSpec.makeMeasureSpec(initialWidth + horizPadding, MeasureSpec.EXACTLY)
                    heightSpec = MeasureSpec.makeMeasureSpec(initialHeight + vertPadding, MeasureSpec.EXACTLY)
                }
            }
        }

        super.onMeasure(widthSpec, heightSpec)
    }
}
