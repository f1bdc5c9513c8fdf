/*
 * Runs a FeedbackView overlay and a HUD text view for the current render state. In onCreate it
 * registers a receiver with NotificationCenter for record-state changes; the receiver starts or
 * hides a chronometer, and onDestroy removes it. Scale, angular velocity and velocity come in
 * through the public setters. onSaveInstanceState saves them from the app's render state, and
 * onCreateView puts them back into the FeedbackView when the view is rebuilt. Tapping the HUD text
 * switches it between the effect footprint and a debug list of dimensions.
 */
package com.alverel.luminancer.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.SystemClock
import android.support.v4.app.Fragment
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Chronometer
import android.widget.TextView

import com.alverel.luminancer.FeedbackView
import com.alverel.luminancer.LuminancerApp
import com.alverel.luminancer.R
import com.alverel.luminancer.utils.NotificationCenter
import com.alverel.luminancer.utils.NotificationType

import glm.vec3.Vec3

/**
 * Bundle keys that newInstance writes and onCreate reads back.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class FeedbackControlFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private var listener: OnFragmentInteractionListener? = null

    private var fv: FeedbackView? = null
    private var filterTextView : TextView? = null
    /**
     * Converts the render-state scale to the FeedbackView scale. Both setScale and
     * onSaveInstanceState apply it, so a render scale of 2.0 is shown and saved as 3.0.
     */
    private val fvScale = 1.5F

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
        // The receiver is tied to the fragment's own lifetime, not its view's. It is added here
        // once and removed only in onDestroy.
        NotificationCenter.addObserver(context!!, NotificationType.RecordState, mMessageReceiver )
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val v =  inflater.inflate(R.layout.fragment_feedback_control, container, false)
        fv = v.findViewById(R.id.feedbackView) as FeedbackView

        filterTextView = v.findViewById(R.id.filterTextView) as TextView
        filterTextView!!.setOnClickListener(object : View.OnClickListener {
            // The flag lives inside this listener, so it starts as false each time the view is
            // created. That matches the updateHudDisplay(false) call below.
            private var debugdisplay = false
            override fun onClick(v: View) {

                debugdisplay = !debugdisplay
                updateHudDisplay(debugdisplay)
            }
        })


        savedInstanceState?.let{
            // getFloat gives 0 for a key that is missing. The saved scale is already multiplied by
            // fvScale, so it goes straight to the FeedbackView without being scaled again.
            it.getFloat("scale").let { fv?.setScale(it)}
            it.getFloat("angvelo").let { fv?.setAngvelo(it)}
            it.getFloat("velx").let {lx -> it.getFloat("vely").let { vy -> it.getFloat("velz").let { vz ->  fv?.setVelocity(lx,vy,vz) } } }
        }
        // The HUD always starts in footprint mode, whatever mode was showing before the view was
        // rebuilt.
        updateHudDisplay(false)

        return v
    }

    // Shows or hides the record timecode when the record state changes
    private val mMessageReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The extra is a string. toBoolean is true only for "true", ignoring case, so any other
        // text stops and hides the timer, and a missing extra changes nothing.
        override fun onReceive(context: Context, intent: Intent) {
            // Extract data included in the Intent
            val recording = intent.getStringExtra("recording")
            if ( recording != null ) {
                val r = recording.toBoolean()
                Log.d(TAG, "Got message: recording $r")
                if (r){
                    val tc = view!!.findViewById<Chronometer>(R.id.timecode)
                    // Setting base to the current time makes the timecode count from zero for each
                    // recording.
                    tc.base = SystemClock.elapsedRealtime()
                    tc.visibility = View.VISIBLE
                    tc.start()
                }else{
                    val tc = view!!.findViewById<Chronometer>(R.id.timecode)
                    // INVISIBLE, rather than GONE, keeps the timecode's space in the layout.
                    tc.visibility = View.INVISIBLE
                    tc.stop()
                }
            }
        }
    }

    override fun onDestroy() {
        //unregister
        NotificationCenter.removeObserver(context!!, mMessageReceiver)
        super.onDestroy()
    }


    /**
     * The values come from the app-wide render state, not from the FeedbackView. The scale is
     * stored already multiplied by fvScale so that the restore step can use it as it is.
     */
    override fun onSaveInstanceState(savedInstanceState: Bundle) {
        // Save the current render state
        val app = activity!!.applicationContext as LuminancerApp
        val s: Float = app.appState.mRenderState.scale
        val r: Float =  app.appState.mRenderState.rotation
        val v: Vec3 = app.appState.mRenderState.velocity

        savedInstanceState.putFloat("scale", s * fvScale)
        savedInstanceState.putFloat("angvelo", r)
        savedInstanceState.putFloat("velx", v.x)
        savedInstanceState.putFloat("vely", v.y)
        savedInstanceState.putFloat("velz", v.z)
        super.onSaveInstanceState(savedInstanceState)
    }


    fun onButtonPressed(uri: Uri) {
        listener?.onFragmentInteraction(uri)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The listener is set only when the host implements the interface. Otherwise
        // onButtonPressed does nothing.
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    companion object {
        private val TAG = FeedbackControlFragment::class.java.simpleName

        /**
         * Puts the two strings into the arguments bundle, where onCreate picks them up.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            FeedbackControlFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }

    }


    /**
     * Passes the three values to the FeedbackView. Like the other setters, it needs onCreateView
     * to have run first, because fv is dereferenced with !!.
     */
    fun setVelocity(x: Float, y: Float, mag: Float) {
        fv!!.setVelocity(x,y,mag)
    }
    fun setScale(scale: Float) {
        // Applies the same fvScale factor that onSaveInstanceState uses, so live and restored
        // scales stay the same.
        fv!!.setScale(scale * fvScale)
    }
    fun setRotation(rot: Float) {
        fv!!.setAngvelo(rot)
    }

    /**
     * Debug mode shows five lines at 10sp: video source, viewport, preview, render target and
     * record sizes. Normal mode shows the render state's fxFootprint at 12sp. Both strings are
     * built on every call, whichever mode is chosen.
     */
    fun updateHudDisplay(debug: Boolean){
        val appState = (activity!!.applicationContext as LuminancerApp).appState


        // update display
        val sizeInfo = "vSrc:" + appState.videoSrcDim.toString() + System.getProperty("line.separator") +
            "vprt:" + appState.viewPort.toString() + System.getProperty("line.separator") +
            "scrn:" + appState.previewDim.toString() + System.getProperty("line.separator") +
            "rndr:" + appState.renderDstDim.toString() + System.getProperty("line.separator") +
            "rec:" + appState.recordDim.toString()

        val fxInfo = appState.mRenderState.fxFootprint

        if (debug){
            filterTextView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10F)
            filterTextView!!.text = sizeInfo
        }else{
            filterTextView!!.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12F)
            filterTextView!!.text = fxInfo
        }
    }

}
