/*
 * Shows record and play buttons and passes their clicks to the hosting Activity through
 * OnFragmentInteractionListener, which onAttach requires the host to implement. Each button's
 * enabled state and label come from state flags: surface readiness from setPlayReady, playing
 * state from playStartStop, and recording and playing states from NotificationCenter broadcasts.
 * The receiver is registered in onCreate and removed in onDestroy. Any path into updateControls
 * reads the lateinit recButton, so these inputs must arrive after onCreateView has run.
 */
package com.alverel.luminancer.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import com.alverel.luminancer.R
import com.alverel.luminancer.utils.NotificationCenter
import com.alverel.luminancer.utils.NotificationType

/**
 * Bundle keys written by newInstance and read back in onCreate.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class VidSrcFragment : Fragment() {
    private val TAG = "VidSrcFragment"

    //Parameters to Fragment
    private var param1: String? = null
    private var param2: String? = null

    //Links to the Activity
    private var listener: OnFragmentInteractionListener? = null

    // UI controls
    private var playButton: Button? = null
    /**
     * Assigned only in onCreateView; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var recButton: Button
    private var saveButton: Button? = null

    // Video status
    private var mSurfaceTextureReady = false
    private var isPlaying = false
    private var isRecording = false
    private var mShowStopLabel = false


    /**
     * The observer registered here stays active until onDestroy, across any recreation of the
     * view.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            param1 = arguments!!.getString(ARG_PARAM1)
            param2 = arguments!!.getString(ARG_PARAM2)
        }

        // Observer for messages centralized in NotificationCenter
        NotificationCenter.addObserver(context!!, NotificationType.RecordState, mMessageReceiver)
    }

    /**
     * Unregisters the same receiver instance that onCreate registered.
     */
    override fun onDestroy() {
        // Don't forget to unregister with NotificationCenter
        NotificationCenter.removeObserver(context!!, mMessageReceiver)
        super.onDestroy()
    }

    /**
     * All controls start disabled and are enabled only once updateControls or recordingActive runs
     * with the surface ready.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView: View = inflater.inflate(R.layout.fragment_vid_src, container, false)

        // Buttons
        recButton = rootView.findViewById<Button>(R.id.vidSrcRec)
        // Always passes true, so whether a click starts or stops recording is up to the host; with
        // no host attached the click does nothing.
        recButton.setOnClickListener {
            listener?.onRecord(rootView, true)
        }
        playButton = rootView.findViewById<Button>(R.id.vidSrcPlay)
        playButton?.setOnClickListener {
            listener?.onPlay(rootView)
        }

        // Enabled controls
        saveButton?.setEnabled(false)
        playButton?.setEnabled(false)
        recButton.setEnabled(false)

        return rootView
    }


    // methods linking this Fragment to the Activity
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

    // Update Button status according to the current codec/recorder state
    private fun updateControls() {
        playButton?.setEnabled(mSurfaceTextureReady)
        recButton.setEnabled(mSurfaceTextureReady)

        if (isPlaying) {
            playButton?.setText(R.string.stop_button_text)
            recButton.setText(R.string.rec_button_text)
        } else {
            playButton?.setText(R.string.play_button_text)
            recButton.setText(R.string.rec_button_text)
        }
        if (isRecording) {
            playButton?.setEnabled(false);
            recButton.setText(R.string.stop_button_text)
        }
        // These two lines decide the final enabled state and override the earlier setEnabled
        // calls. Example: with ready, playing and recording all true, play is labelled stop but
        // disabled, and record is labelled stop and enabled.
        playButton?.setEnabled(mSurfaceTextureReady && !isRecording)
        recButton.setEnabled(mSurfaceTextureReady)
    }

    /**
     * Sets the playing state and refreshes the controls.
     */
    fun playStartStop(play: Boolean) {
        mShowStopLabel = play
        isPlaying = play
        updateControls()
    }

    /**
     * Updates the controls for an active or finished recording.
     */
    fun recordingActive(active: Boolean) {
        // Sets the buttons directly without changing isRecording, so the next updateControls call,
        // from a broadcast or setPlayReady, recomputes them from the flags and can undo this.
        if (!active) {
            playButton?.setEnabled(mSurfaceTextureReady)
            recButton.setEnabled(mSurfaceTextureReady)
            playButton?.setText(R.string.play_button_text)
            recButton.setText(R.string.rec_button_text)
        } else {
            playButton?.setEnabled(false)
            recButton.setEnabled(mSurfaceTextureReady)
            recButton.setText(R.string.stop_button_text);
        }
    }



    // setPlayReady can also be called from outside the Fragment
    fun setPlayReady(ready: Boolean) {
        // Readiness gates both buttons; passing false disables both whatever the playing and
        // recording flags say.
        mSurfaceTextureReady = ready
        mShowStopLabel = false
        updateControls()
    }

    // Receives recording and playing state broadcasts
    private val mMessageReceiver = object : BroadcastReceiver() {
        // Each extra is handled on its own, so one intent can carry both and then updates the
        // controls twice; an intent with neither changes nothing.
        override fun onReceive(context: Context, intent: Intent) {
            val recordingState = intent.getStringExtra("recording")
            if (recordingState != null) {
                // parseBoolean yields true only for the text true in any letter case; any other
                // string counts as false.
                val rec = java.lang.Boolean.parseBoolean(recordingState)
                Log.d(TAG, "Got message: recording $rec")
                isRecording = rec
                updateControls()
            }

            val playingState = intent.getStringExtra("playing")
            if (playingState != null) {
                val play = java.lang.Boolean.parseBoolean(playingState)
                Log.d(TAG, "Got message: playing $play")
                isPlaying = play
                updateControls()
            }
        }
    }


    // Interface class to be used by the Activity
    interface OnFragmentInteractionListener {
        fun onPlay(v: View?)
        fun onRecord(v: View?, bStart: Boolean)
        fun onSave(view: View?)
    }

    companion object {
        /**
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment VidSrcFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) = VidSrcFragment().apply {
            // Stores the values in the arguments Bundle, so onCreate reads them back, including
            // after the system recreates the fragment.
            arguments = Bundle().apply {
                putString(ARG_PARAM1, param1)
                putString(ARG_PARAM2, param2)
            }
        }
    }
}
