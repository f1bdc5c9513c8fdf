package com.alverel.luminancer.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alverel.luminancer.LuminancerApp
import com.alverel.luminancer.R
import com.alverel.luminancer.utils.NotificationCenter
import com.alverel.luminancer.utils.NotificationType

/**
 * [VidCamFragment.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [VidCamFragment.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class VidCamFragment : Fragment() {

    private var param1: String? = null
    private var param2: String? = null
    private val TAG = "VidCamFragment"

    private var listener: OnFragmentInteractionListener? = null

    private lateinit var recordButton: Button
    private var aspectButton: Button? = null

    private var isRecording = false


    /**
     * Either extra may be missing; a broadcast carrying neither still re-applies the aspect
     * button's enabled state from the current isRecording.
     */
    private val mMessageReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Get extra data included in the Intent
            val rec: String? = intent.getStringExtra("recording")
            if (rec != null) {
                // toBoolean gives true only for "true" in any letter case; any other text counts
                // as false.
                val isrecording = rec.toBoolean()
                Log.d(TAG, "Got message: recording $isrecording")
                // A broadcast overrides the state and label that the record button flipped locally on click.
                isRecording = isrecording
                recordButton.setText(if (isRecording) R.string.stop_button_text else R.string.rec_button_text)
            }

            // recording stopped == rendering again we can change aspect ratio
            val ren: String? = intent.getStringExtra("rendering")
            if (ren != null) {
                val isrendering = ren.toBoolean()
                Log.d(TAG, "Got message: rendering $isrendering")

                setAspectText()
                // Recording is possible only while rendering; this is the only place that
                // re-enables the button after onCreateView disables it.
                recordButton.isEnabled = isrendering
            }

            // dont change aspect ratio while recording
            aspectButton?.isEnabled = !isRecording

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }

        // Register to receive messages, we register for changes in recording status
        NotificationCenter.addObserver(context!!, NotificationType.RecordState, mMessageReceiver)

    }

    /**
     * Removes the receiver added in onCreate, so it stays registered for the fragment's whole
     * lifetime, across recreations of its view.
     */
    override fun onDestroy() {
        NotificationCenter.removeObserver(context!!, mMessageReceiver)
        super.onDestroy()
    }


    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_vid_cam, container, false)
        // The aspect button may be absent from the layout; every use of it checks for null.
        aspectButton = v.findViewById(R.id.vidCamAspectRatio)
        if (null != aspectButton) aspectButton!!.setOnClickListener(
                object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        Log.d(TAG, "CamAspect")
                        // Without a listener the aspect ratio is left unchanged, but the label is
                        // still refreshed from the app state.
                        if (null != listener) listener!!.onAspect(view)
                        // update button to show the current aspect ratio after onaspect() is processed
                        val app = activity!!.applicationContext as LuminancerApp
                        val arTemp = app.appState.asprat
                        if (null != aspectButton) aspectButton!!.text = arTemp.txt
                    }
                }
        )

        val save: Button = v.findViewById(R.id.vidCamSave)
        save.setOnClickListener(
                object: View.OnClickListener {
                    override fun onClick(view: View?) {
                        Log.d(TAG, "CamSave")
                        if (null != listener) listener!!.onSave(view)
                    }
                }
        )

        recordButton = v.findViewById(R.id.vidCamRec)
        recordButton.setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(view: View?) {
                        Log.d(TAG, "CamRecord")
                        // bStart is true on every press, whether starting or stopping; the label
                        // and isRecording flip here without waiting for a broadcast to confirm.
                        if (null != listener) listener!!.onRecord(view, true)
                        if (isRecording) {
                            // turn off recording
                            isRecording = false
                            recordButton.setText(R.string.rec_button_text)

                        } else {
                            // turn on recording
                            isRecording = true
                            recordButton.setText(R.string.stop_button_text)
                        }
                        // dont change aspect ratio while recording
                        aspectButton?.isEnabled = !isRecording
                    }
                }
        )

        // wait for rendering state to be enabled to enable recording button
        recordButton.isEnabled = false

        return v
    }

    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Unlike ThreshDecay, the host must implement the listener; attaching to any other context
        // throws.
        if (context is OnFragmentInteractionListener) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {

        fun onSave(view: View?)
        fun onAspect(v: View?)
        fun onFragmentInteraction(uri: Uri)
        fun onRecord(v: View?, bStart: Boolean)
    }

    /**
     * Reads the current aspect ratio from the app state; needs the fragment attached to an
     * activity.
     */
    private fun setAspectText() {
        val app = activity!!.applicationContext as LuminancerApp
        val arTemp = app.appState.asprat
        if (null != aspectButton) aspectButton!!.text = arTemp.txt
    }

    companion object {

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment VidCamFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): VidCamFragment {
            // Arguments set here are read back in onCreate, also when the system recreates the
            // fragment.
            val fragment = VidCamFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
