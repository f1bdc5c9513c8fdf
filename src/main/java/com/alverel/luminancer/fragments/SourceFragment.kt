package com.alverel.luminancer.fragments

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.alverel.luminancer.R

private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * A grid of option buttons. param1 names the grid ("source", "chan", "color", "blend" or "decay")
 * and picks its layout; the id of a pressed button goes to the listener given by [setListener].
 * Use the [SourceFragment.newInstance] factory method to create an instance of this fragment.
 */
class SourceFragment : Fragment() {
    private var layoutName: String? = null

    private var listener: OnSourceFragmentInteractionListener? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout name comes from the arguments, so a fragment the framework restores after a
        // configuration change inflates the same grid.
        arguments?.let {
            layoutName = it.getString(ARG_PARAM1)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        // The listener field is read at click time: OptionGrid sets it on every open, which can
        // come before this view exists or after the fragment was restored.
        val buttonOnClickListener = View.OnClickListener { b ->
            listener?.onSourceFragmentInteraction(b.id)
        }

        // Inflate the layout for this fragment; an unknown name has no layout and throws.
        val v = inflater.inflate(LAYOUTS.getValue(layoutName!!), container, false) as ViewGroup
        // The option buttons are the direct children of the grid.
        for (i in 0 until v.childCount) {
            val child = v.getChildAt(i)
            if (child is Button) {
                child.setOnClickListener(buttonOnClickListener)
            }
        }
        return v
    }

    fun setListener(value: OnSourceFragmentInteractionListener) {
        listener = value
    }

    /**
     * Implemented by whoever owns the grid (BlankFragment, ThreshDecay) to hear which option
     * button was pressed.
     */
    interface OnSourceFragmentInteractionListener {
        fun onSourceFragmentInteraction(id: Int)
    }

    companion object {
        /** The layout of each grid, by the name OptionGrid gives as its tag. */
        private val LAYOUTS = mapOf(
                "source" to R.layout.fragment_source,
                "chan" to R.layout.fragment_chan,
                "color" to R.layout.fragment_color,
                "blend" to R.layout.fragment_blend,
                "decay" to R.layout.fragment_decay)

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1, the grid's layout name.
         * @param param2 Parameter 2.
         * @return A new instance of fragment SourceFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): SourceFragment {
            val fragment = SourceFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
