package com.alverel.luminancer.fragments

import android.content.Context
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraCaptureSession
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraDevice
import android.hardware.camera2.CameraManager
import android.hardware.camera2.CaptureRequest
import android.os.Bundle
import android.os.Handler
import android.os.HandlerThread
import android.support.v4.app.Fragment
import android.util.Log
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import com.alverel.luminancer.LuminancerApp
import com.alverel.luminancer.R
import com.alverel.luminancer.view.AspectFrameLayout

import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Streams the chosen camera (index 0 the back camera, 1 the front one) into the renderer's
 * preview texture through camera2, and holds the TextureView that the renderer draws its output
 * into. activity_main.xml declares it; getInstance returns the instance attached last. The
 * camera is opened and closed on a background thread and needs the CAMERA permission granted.
 */
class CameraFragment : Fragment() {
    private val TAG = "CameraFragment"

    /**
     * 0 for the back camera, 1 for the front one; read again on every openCamera.
     */
    private var mCameraToUse = 0

    private lateinit var mTextureView: TextureView
    private lateinit var mAspectLayout: AspectFrameLayout

    /**
     * The renderer's texture that the capture session draws into; set before openCamera.
     */
    private var mPreviewTexture: SurfaceTexture? = null

    /**
     * The camera buffer size that openCamera chose for the preview texture.
     */
    @Volatile private var mPreviewSize = Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT)
    private var mViewportListener: OnViewportSizeUpdatedListener? = null

    /**
     * Written on the background thread when the camera opens and the session is configured,
     * and on the UI thread in closeCamera; mStateLock guards them.
     */
    @Volatile private var mCameraDevice: CameraDevice? = null
    @Volatile private var mCaptureSession: CameraCaptureSession? = null
    @Volatile private var mPreviewSurface: Surface? = null
    private val mStateLock = Any()

    /**
     * Held from openCamera until the device is opened or fails, so closeCamera waits for an
     * open in progress instead of missing the device it is about to get.
     */
    private val mCameraOpenCloseLock = Semaphore(1)

    private var mBackgroundThread: HandlerThread? = null
    private var mBackgroundHandler: Handler? = null

    private val mStateCallback = object : CameraDevice.StateCallback() {
        override fun onOpened(cameraDevice: CameraDevice) {
            Log.d(TAG, "onOpened camera " + cameraDevice.id)
            mCameraDevice = cameraDevice
            createCameraPreviewSession(cameraDevice)
            mCameraOpenCloseLock.release()
        }

        override fun onDisconnected(cameraDevice: CameraDevice) {
            Log.w(TAG, "onDisconnected camera " + cameraDevice.id)
            releaseDevice(cameraDevice)
        }

        override fun onError(cameraDevice: CameraDevice, error: Int) {
            Log.e(TAG, "onError camera " + cameraDevice.id + " error " + error)
            releaseDevice(cameraDevice)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        sInstance = this
    }

    override fun onDetach() {
        super.onDetach()
        if (sInstance === this) {
            sInstance = null
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        Log.d(TAG, "onCreateView")
        val rootView = inflater.inflate(R.layout.fragment_camera, container, false)
        mAspectLayout = rootView.findViewById(R.id.cameraPreview_afl)
        mTextureView = rootView.findViewById(R.id.cameraPreview_surface)

        // The renderer draws into this view's surface, so its size is the renderer's view port.
        mTextureView.addOnLayoutChangeListener { _, left, top, right, bottom,
                                                 oldLeft, oldTop, oldRight, oldBottom ->
            if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
                Log.d(TAG, "preview view size " + (right - left) + "x" + (bottom - top))
                mViewportListener?.onViewportSizeUpdated(right - left, bottom - top)
            }
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
        startBackgroundThread()
    }

    override fun onPause() {
        Log.d(TAG, "onPause")
        closeCamera()
        stopBackgroundThread()
        super.onPause()
    }

    /**
     * Chooses the camera that the next openCamera opens: 0 the back camera, 1 the front one.
     */
    fun setCameraToUse(idx: Int) {
        mCameraToUse = idx
    }

    /**
     * 0 when the back camera is chosen, 1 for the front one.
     */
    fun getCurrentCameraType(): Int {
        return mCameraToUse
    }

    /**
     * The view the renderer draws its output into; it exists once the layout holding this
     * fragment is inflated.
     */
    fun getTextureView(): TextureView {
        return mTextureView
    }

    fun setPreviewTexture(previewTexture: SurfaceTexture) {
        mPreviewTexture = previewTexture
    }

    /**
     * Told the preview view's size by configureTransform and whenever the view's size changes.
     */
    fun setOnViewportSizeUpdatedListener(listener: OnViewportSizeUpdatedListener) {
        mViewportListener = listener
    }

    /**
     * Square keeps the preview 1:1; wide keeps it 16:9 along the screen's long side, so 9:16 in
     * portrait.
     */
    fun setAspectView(aspect: LuminancerApp.AspectRatio) {
        val ratio = when (aspect) {
            LuminancerApp.AspectRatio.aspect_1_1 -> 1.0
            LuminancerApp.AspectRatio.aspect_16_9 ->
                if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) 16.0 / 9.0
                else 9.0 / 16.0
        }
        mAspectLayout.setAspectRatio(ratio)
    }

    /**
     * The renderer turns the camera frames upright itself and draws them into the view's own
     * surface, so the view needs no transform: a new size only moves the renderer's view port.
     */
    fun configureTransform(width: Int, height: Int) {
        Log.d(TAG, "configureTransform " + width + "x" + height)
        mViewportListener?.onViewportSizeUpdated(width, height)
    }

    /**
     * SENSOR_ORIENTATION of the chosen camera: the clockwise turn, in degrees, that brings its
     * frames upright on the device in its natural orientation. 0 if the camera is not found.
     */
    fun getCameraSensorOrientation(): Int {
        val characteristics = getCharacteristics(mCameraToUse) ?: return 0
        return characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
    }

    /**
     * The clockwise turn, in degrees, that shows the chosen camera's frames upright at the
     * display's current rotation; the front camera's frames are mirrored, so its turn runs the
     * other way.
     */
    fun getCorrectCameraOrientation(): Int {
        val degrees = when (requireActivity().windowManager.defaultDisplay.rotation) {
            Surface.ROTATION_90 -> 90
            Surface.ROTATION_180 -> 180
            Surface.ROTATION_270 -> 270
            else -> 0
        }
        val sensorOrientation = getCameraSensorOrientation()
        return if (mCameraToUse == 1) {
            (360 - (sensorOrientation + degrees) % 360) % 360
        } else {
            (sensorOrientation - degrees + 360) % 360
        }
    }

    /**
     * Opens the chosen camera; once open, a capture session repeats a preview request into the
     * preview texture. Needs setPreviewTexture first.
     */
    fun openCamera() {
        val manager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraId = getCameraId(manager, mCameraToUse)
        if (cameraId == null) {
            Log.e(TAG, "No camera found for index " + mCameraToUse)
            return
        }
        // openCamera may come before this fragment's onResume, when the renderer is ready first.
        startBackgroundThread()
        try {
            if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                throw RuntimeException("Time out waiting to lock camera opening.")
            }
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera opening.", e)
        }
        try {
            mPreviewSize = choosePreviewSize(manager.getCameraCharacteristics(cameraId))
            Log.d(TAG, "openCamera " + cameraId + " preview size " + mPreviewSize)
            manager.openCamera(cameraId, mStateCallback, mBackgroundHandler)
        } catch (e: CameraAccessException) {
            Log.e(TAG, "openCamera failed", e)
            mCameraOpenCloseLock.release()
        }
    }

    /**
     * Stops the session and closes the camera, after waiting for an open in progress; does
     * nothing when no camera is open.
     */
    fun closeCamera() {
        try {
            mCameraOpenCloseLock.acquire()
            synchronized(mStateLock) {
                mCaptureSession?.close()
                mCaptureSession = null
                mCameraDevice?.close()
                mCameraDevice = null
                mPreviewSurface?.release()
                mPreviewSurface = null
            }
        } catch (e: InterruptedException) {
            throw RuntimeException("Interrupted while trying to lock camera closing.", e)
        } finally {
            mCameraOpenCloseLock.release()
        }
    }

    /**
     * For a device lost after it opened, only forgets it; for one that failed to open, also
     * ends the wait that openCamera started.
     */
    private fun releaseDevice(cameraDevice: CameraDevice) {
        cameraDevice.close()
        val wasOpen = synchronized(mStateLock) {
            if (mCameraDevice === cameraDevice) {
                mCaptureSession = null
                mCameraDevice = null
                true
            } else false
        }
        if (!wasOpen) {
            mCameraOpenCloseLock.release()
        }
    }

    /**
     * Sizes the preview texture to the chosen preview size and asks for a session that writes
     * into it; the repeating request starts when the session is configured.
     */
    private fun createCameraPreviewSession(cameraDevice: CameraDevice) {
        val texture = mPreviewTexture!!
        texture.setDefaultBufferSize(mPreviewSize.width, mPreviewSize.height)
        val surface = Surface(texture)
        mPreviewSurface = surface
        try {
            val requestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW)
            requestBuilder.addTarget(surface)
            cameraDevice.createCaptureSession(listOf(surface),
                    object : CameraCaptureSession.StateCallback() {
                        override fun onConfigured(session: CameraCaptureSession) {
                            synchronized(mStateLock) {
                                // The camera was closed or replaced while the session was set up.
                                if (mCameraDevice !== cameraDevice) {
                                    return
                                }
                                mCaptureSession = session
                                try {
                                    requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                            CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_VIDEO)
                                    session.setRepeatingRequest(requestBuilder.build(), null,
                                            mBackgroundHandler)
                                } catch (e: CameraAccessException) {
                                    Log.e(TAG, "setRepeatingRequest failed", e)
                                }
                            }
                        }

                        override fun onConfigureFailed(session: CameraCaptureSession) {
                            Log.e(TAG, "Capture session configuration failed")
                        }
                    }, mBackgroundHandler)
        } catch (e: CameraAccessException) {
            Log.e(TAG, "createCaptureSession failed", e)
        }
    }

    /**
     * The largest 16:9 size the camera offers for a SurfaceTexture within 1920x1080, else the
     * largest within it, else the smallest offered. Sizes are in the sensor's landscape
     * orientation. Without a stream configuration map, the preview view's size, long side first.
     */
    private fun choosePreviewSize(characteristics: CameraCharacteristics): Size {
        val map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP)
        val sizes = map?.getOutputSizes(SurfaceTexture::class.java)
        if (sizes == null || sizes.isEmpty()) {
            val w = Math.max(mTextureView.width, mTextureView.height)
            val h = Math.min(mTextureView.width, mTextureView.height)
            return if (w > 0 && h > 0) Size(w, h) else Size(MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT)
        }
        val fitting = sizes.filter { it.width <= MAX_PREVIEW_WIDTH && it.height <= MAX_PREVIEW_HEIGHT }
        val wide = fitting.filter { it.width * 9 == it.height * 16 }
        val byArea = compareBy<Size> { it.width.toLong() * it.height }
        return wide.maxWithOrNull(byArea) ?: fitting.maxWithOrNull(byArea) ?: sizes.minWith(byArea)
    }

    private fun getCharacteristics(cameraIdx: Int): CameraCharacteristics? {
        val manager = requireContext().getSystemService(Context.CAMERA_SERVICE) as CameraManager
        val cameraId = getCameraId(manager, cameraIdx) ?: return null
        return manager.getCameraCharacteristics(cameraId)
    }

    /**
     * The id of the first camera facing back (index 0) or front (index 1), or null.
     */
    private fun getCameraId(manager: CameraManager, cameraIdx: Int): String? {
        val facing = if (cameraIdx == 1) CameraCharacteristics.LENS_FACING_FRONT
                     else CameraCharacteristics.LENS_FACING_BACK
        try {
            for (id in manager.cameraIdList) {
                if (manager.getCameraCharacteristics(id).get(CameraCharacteristics.LENS_FACING) == facing) {
                    return id
                }
            }
        } catch (e: CameraAccessException) {
            Log.e(TAG, "Camera list unavailable", e)
        }
        return null
    }

    /**
     * Starts the thread that camera callbacks run on, unless it is running.
     */
    private fun startBackgroundThread() {
        if (mBackgroundThread != null) {
            return
        }
        mBackgroundThread = HandlerThread("CameraBackground").also { it.start() }
        mBackgroundHandler = Handler(mBackgroundThread!!.looper)
    }

    private fun stopBackgroundThread() {
        mBackgroundThread?.quitSafely()
        try {
            mBackgroundThread?.join()
        } catch (e: InterruptedException) {
            Log.e(TAG, "Interrupted while stopping the camera thread", e)
        }
        mBackgroundThread = null
        mBackgroundHandler = null
    }

    companion object {
        private const val MAX_PREVIEW_WIDTH = 1920
        private const val MAX_PREVIEW_HEIGHT = 1080

        /**
         * Set when an instance attaches and cleared when it detaches.
         */
        private var sInstance: CameraFragment? = null

        /**
         * The instance attached last: the one that activity_main.xml's fragment tag created or
         * the fragment manager restored. Valid once setContentView has inflated that layout.
         */
        @JvmStatic
        fun getInstance(): CameraFragment {
            return sInstance!!
        }
    }
}
