/*
 * Hosts a TextureView for movie playback and relays its surface lifecycle. The host Activity,
 * which onAttach requires to implement OnFragmentInteractionListener, is told when the
 * SurfaceTexture becomes available or is destroyed. An optional viewportListener is told when the
 * view's size changes. SurfaceTextureReady mirrors that lifecycle for outside callers. The public
 * configMovieSize takes a movie's dimensions, sets the aspect ratio on the surrounding
 * AspectFrameLayout and marks videoLoaded; it needs the view to exist.
 */
package com.alverel.luminancer.fragments

import android.content.Context
import android.graphics.SurfaceTexture
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.TextureView
import android.view.View
import android.view.ViewGroup

import com.alverel.luminancer.R
import com.alverel.luminancer.view.AspectFrameLayout

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class VideoProcFragment : Fragment(), TextureView.SurfaceTextureListener {
    private val TAG = "VideoProcFragment"

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    /**
     * Assigned in onCreateView, where this fragment registers as its SurfaceTextureListener.
     */
    lateinit var mTextureView: TextureView
    /**
     * Width divided by height, set by configMovieSize; stays 1.0 until then.
     */
    var videoAspect = 1.0
    var videoLoaded = false
    private var mSurface: SurfaceTexture? = null
    var viewportListener: OnViewportSizeUpdatedListener? = null
    /**
     * True between onSurfaceTextureAvailable and onSurfaceTextureDestroyed.
     */
    var SurfaceTextureReady = false


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        Log.d(TAG, "onCreateView")
        val rootView: View = inflater.inflate(R.layout.fragment_video_proc, container, false)

        mTextureView = rootView.findViewById(R.id.playMovie_surface)
        mTextureView.setSurfaceTextureListener(this)

        return rootView
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        super.onResume()
        Log.d(TAG, "onResume")
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Log.d(TAG, "onSurfaceTextureAvailable")
        // Stores the surface and sets the flag before notifying the host, so a host that checks
        // SurfaceTextureReady inside the callback sees true; the !! relies on the listener set in
        // onAttach.
        mSurface = surface;

        SurfaceTextureReady = true;
        listener!!.onSurfaceTextureReady(surface)
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        Log.d(TAG, "onSurfaceTextureSizeChanged size=" + width + "x" + height)
        // Size changes go only to viewportListener when one has been set; the host listener is not
        // told.
        if (viewportListener != null) {
            viewportListener!!.onViewportSizeUpdated(width, height);
        }
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        Log.d(TAG, "onSurfaceTextureDestroyed")
        // The host is told before the flag is cleared; returning true makes the TextureView
        // release the SurfaceTexture itself, so nothing should render into it afterwards.
        listener?.onSurfaceTextureDestroyed(surface)

        SurfaceTextureReady = false
        return true
    }

    /**
     * Called for each new frame; nothing is done here.
     */
    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
    }

    fun configMovieSize(width: Int, height: Int) {
        Log.d(TAG, "configMovieSize: w:" + width + " x " + height)
        // Floating-point division: 1920 x 1080 gives about 1.778, and a zero height yields
        // Infinity or NaN rather than an exception.
        videoAspect = width.toDouble() / height.toDouble()

        // Looked up in the fragment's current view; the !! below throws if this runs before
        // onCreateView or after the view is destroyed.
        val vp: AspectFrameLayout? = view?.findViewById(R.id.playMovie_afl)
        vp!!.setAspectRatio(videoAspect)

        vp.measureAllChildren;
        // Read right after setAspectRatio, before any new layout pass, and only logged.
        var vpWidth = vp.getWidth();
        var vpHeight = vp.getHeight();
        Log.d(TAG, "onViewportSizeUpdated: w:" + vpWidth + " x " + vpHeight)
        videoLoaded = true;
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
        fun onSurfaceTextureReady(surface: SurfaceTexture)
        fun onSurfaceTextureDestroyed(surface: SurfaceTexture)
    }

    companion object {
        /**
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment VideoProcFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) = VideoProcFragment().apply {
                // Read back in onCreate.
                arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putString(ARG_PARAM2, param2)
            }
        }
    }
}
