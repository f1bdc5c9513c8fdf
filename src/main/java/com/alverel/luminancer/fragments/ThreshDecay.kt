/*
 * A fragment that sets two values in the app's shared state: a threshold, taken from a seek bar,
 * and a decay rate, chosen from an OptionGrid of trail buttons that the decay button opens and
 * closes. The grid reports the chosen button back through onSourceFragmentInteraction, which
 * relabels the decay button, stores the decay and closes the grid. Both setters write through the
 * application's LuminancerApp.appState, so they need an attached activity. The sub label and the
 * current render-state values are saved in the bundle, and onCreateView restores the threshold and
 * label from it.
 */
package com.alverel.luminancer.fragments

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import com.alverel.luminancer.LuminancerApp
import com.alverel.luminancer.OptionGrid
import com.alverel.luminancer.R

/**
 * [ThreshDecay.OnFragmentInteractionListener] interface
 * to handle interaction events.
 * Use the [ThreshDecay.newInstance] factory method to
 * create an instance of this fragment.
 *
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * Implements the source-fragment listener so the OptionGrid, which is given this fragment, can
 * report which trail button was picked.
 */
class ThreshDecay : Fragment(), SourceFragment.OnSourceFragmentInteractionListener {
    private var param1: String? = null
    private var param2: String? = null

    private var listener: OnFragmentInteractionListener? = null
    private var decayGrid: OptionGrid? = null
    private var decayButtonFrame: FrameLayout? = null
    private var decayInfoFrame: LinearLayout? = null
    private var decayButton: Button? = null
    /**
     * Only setButtonText assigns this. onCreateView calls setButtonText on both branches, so the
     * field is set before onSaveInstanceState reads it.
     */
    private lateinit var decaySubLabel: String

    /**
     * These two colours are passed to OptionGrid as its default and highlight button colours.
     */
    private var defButtonColor = 0xFFFFFF
    private var hiButtonColor = 0x10FFFFFF

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            param1 = it.getString(ARG_PARAM1)
            param2 = it.getString(ARG_PARAM2)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        // Each click on the decay button opens its own transaction and commits it. The frag!!
        // throws if the grid holds no fragment.
        val buttonOnClickListener = View.OnClickListener { v ->
            if (v.id == R.id.DecayButton) {
                val fm = fragmentManager
                val ft = fm!!.beginTransaction()

                // The grid fragment's hidden state decides the action, so the same button both
                // opens and closes the grid.
                if (decayGrid!!.frag!!.isHidden) {
                    decayGrid?.openOptionGrid(ft)
                } else {
                    decayGrid?.closeOptionGrid(ft)
                }
                ft.commit()
            }
        }

        // Inflate the layout for this fragment
        val v = inflater.inflate(R.layout.fragment_thresh_decay, container, false)
        val fm = fragmentManager!!
        decayButton = v.findViewById<Button>(R.id.DecayButton)
        decayButton!!.setOnClickListener(buttonOnClickListener)
        decayButtonFrame = v.findViewById<FrameLayout>(R.id.DecayButtonsLayout)
        decayInfoFrame = v.findViewById<LinearLayout>(R.id.DecayInfoLayout)

        // create buttongrid
        decayGrid = OptionGrid(R.id.DecayButton, decayButton!!, "decay", R.id.DecayButtonsLayout,
                fm.findFragmentByTag("decay") as SourceFragment?, this, defButtonColor, hiButtonColor)

        // The grid is opened and then hidden in a single transaction, so it starts out hidden when
        // the view is created.
        val ft = fm.beginTransaction()
        decayGrid?.openOptionGrid(ft)
        decayGrid?.hideOptionGrid(ft)
        ft.commit()

        val thresholdBar = v.findViewById<SeekBar>(R.id.seekBarThreshold)

        thresholdBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Progress becomes the threshold directly, so progress 40 gives threshold 40f.
                // This also fires when the progress is set from code, as in the restore below,
                // because fromUser is not checked.
                setThreshold(progress.toFloat())
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                // called when a touch gesture starts

            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // called when a touch gestures stops

            }
        })

        // restore  and update saved instance state values
        if (savedInstanceState != null) {
            // The saved threshold is truncated to fit the bar: 40.7f restores as progress 40,
            // which in turn calls setThreshold(40f).
            val savedThreshold = savedInstanceState.getFloat("threshold")
            thresholdBar!!.progress = savedThreshold.toInt()
            decaySubLabel = savedInstanceState.getString("decay_sub_label")
            setButtonText(decayButton!!, R.string.decay_button_text, decaySubLabel)
        } else {
            // On a fresh start only the label is set to the long sub label. The decay in app state
            // is not changed here.
            setButtonText(decayButton!!, R.string.decay_button_text,
                    getString(R.string.decay_sub_label_long))
        }

        return v
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Both values come from the shared render state, not from the widgets, so they match what
        // the renderer holds.
        val app = activity!!.applicationContext as LuminancerApp

        val threshold = app.appState.mRenderState.threshold
        val decayrate = app.appState.mRenderState.decayrate

        outState.putFloat("threshold", threshold)
        outState.putFloat("decay", decayrate)
        outState.putString("decay_sub_label", decaySubLabel)

        super.onSaveInstanceState(outState)
    }

    fun onButtonPressed(uri: Uri) {
        if (listener != null) {
            listener!!.onFragmentInteraction(uri)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            listener = context
        }
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * This interface may be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity and potentially other fragments contained in that
     * activity.
     */
    interface OnFragmentInteractionListener {
        fun onFragmentInteraction(uri: Uri)
    }

    /**
     * Each trail button maps to a decay: None gives 100, Short 15, Long 3 and Forever 0. An
     * unmatched id leaves the label and decay as they were, but the grid is still closed below.
     */
    override fun onSourceFragmentInteraction(button_id: Int) {
        // set appropriate decay for button pressed, label button with appropriate text
        var subLabel : String
        if (button_id == R.id.TrailNone) {
            subLabel = getString(R.string.decay_sub_label_none)
            // The button is looked up through view!!, which throws if the fragment's view has
            // already been destroyed.
            setButtonText(view!!.findViewById<Button>(R.id.DecayButton),
                    R.string.decay_button_text, subLabel)
            setDecay(100f)

        } else if (button_id == R.id.TrailShort) {
            subLabel = getString(R.string.decay_sub_label_short)
            setButtonText(view!!.findViewById<Button>(R.id.DecayButton),
                    R.string.decay_button_text, subLabel)
            setDecay(15f)

        } else if (button_id == R.id.TrailLong) {
            subLabel = getString(R.string.decay_sub_label_long)
            setButtonText(view!!.findViewById<Button>(R.id.DecayButton),
                    R.string.decay_button_text, subLabel)
            setDecay(3f)

        } else if (button_id == R.id.TrailForever) {
            subLabel = getString(R.string.decay_sub_label_forever)
            setButtonText(view!!.findViewById<Button>(R.id.DecayButton),
                    R.string.decay_button_text, subLabel)
            setDecay(0f)
        }

        val fm = fragmentManager
        val ft: FragmentTransaction = fm!!.beginTransaction()

        decayGrid?.closeOptionGrid(ft)
        ft.commit()
    }

    /**
     * Builds a two-line label from the title, the system line separator and the sub label. It also
     * records the sub label so that onSaveInstanceState can store it.
     */
    private fun setButtonText(b: Button, labelId: Int, subLabel: String) {
        b.text = getString(labelId) + System.getProperty("line.separator") + subLabel
        decaySubLabel = subLabel
    }

    /**
     * Writes the decay to app state through the application context. activity!! throws if the
     * fragment is detached.
     */
    fun setDecay(decay: Float) {
        val app = activity!!.applicationContext as LuminancerApp

        app.appState.decay = decay
        Log.d(TAG, "setDecay " + decay)
    }

    /**
     * Same path as setDecay, but for the threshold value that the seek bar drives.
     */
    fun setThreshold(threshold: Float) {
        val app = activity!!.applicationContext as LuminancerApp

        app.appState.threshold = threshold
        Log.d(TAG, "sethreshold " + threshold)
    }

    companion object {
        private val TAG = ThreshDecay::class.java.simpleName
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment ThreshDecay.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): ThreshDecay {
            // The arguments bundle is kept across recreation and is read back into param1 and
            // param2 in onCreate.
            val fragment = ThreshDecay()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
