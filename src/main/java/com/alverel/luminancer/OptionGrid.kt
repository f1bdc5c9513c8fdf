/*
 * Pairs a button with a SourceFragment that is created the first time it is opened, so the
 * button's background always shows whether that fragment is open. openOptionGrid highlights the
 * button and either adds the fragment under its layout tag or shows the existing one, then
 * attaches the listener. hideOptionGrid and closeOptionGrid restore the default color and hide the
 * fragment. Every method only queues work on the caller's FragmentTransaction, so nothing is
 * visible until the caller commits it.
 */
package com.alverel.luminancer

import android.support.v4.app.FragmentTransaction
import android.view.ViewGroup
import android.widget.Button

import com.alverel.luminancer.fragments.SourceFragment

data class OptionGrid(val buttonID: Int, // button ID
                      val btn: Button, // this button
                      val layout: String, // fragment tag, layout name
                      val fragmentID: Int,
                      var frag: SourceFragment?,
                      val listener: SourceFragment.OnSourceFragmentInteractionListener,
                      val defButtonColor: Int,
                      val hiButtonColor: Int)
{
    fun openOptionGrid(ft: FragmentTransaction) {

        try {
            btn.setBackgroundColor(hiButtonColor)

            // The instance is kept after the first add, so later opens show it again instead of
            // adding a second fragment under the same tag.
            if (frag == null) {
                frag = SourceFragment.newInstance(layout, layout)
                ft.add(fragmentID, frag!!, layout)

            } else {
                ft.show(frag!!)
            }
            frag!!.setListener(listener)

        } catch (e: NullPointerException) {
            return
        }

        try {
            val parent = frag!!.view as ViewGroup
            for (i in 0..parent.childCount - 1) {
                val child = parent.getChildAt(i)
                val id = child.id
            }

        } catch (e: ClassCastException) {
            return
        } catch (e: NullPointerException) { }
    }

    fun closeOptionGrid(ft: FragmentTransaction) {
        // Closing only hides the fragment, so it stays in the manager and the next open shows the
        // same instance.
        hideOptionGrid(ft)
    }

    fun hideOptionGrid(ft: FragmentTransaction) {
        try {
            btn.setBackgroundColor(defButtonColor)
            if (frag != null) {
                ft.hide(frag!!)
            }
        } catch (e: NullPointerException) { }
    }
}
