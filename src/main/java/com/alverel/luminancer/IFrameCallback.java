/*
 * Callbacks for a frame source: prepared, each frame's presentation time in microseconds,
 * finished.
 */
package com.alverel.luminancer;

public interface IFrameCallback {
    public void onPrepared();

    public boolean onFrameAvailable(long presentationTimeUsec);

    public void onFinished();
}
