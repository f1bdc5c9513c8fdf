/*
 * Dialog fragment that shows a message passed through its arguments; tapping OK closes both the
 * dialog and its host activity.
 */
package com.alverel.luminancer.utils

import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.support.v7.app.AlertDialog

/**
 * Shows an error message dialog.
 */
class ErrorDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return AlertDialog.Builder(activity)
                .setMessage(arguments.getString(ARG_MESSAGE))
                .setPositiveButton(android.R.string.ok) { _, _ -> activity.finish() }
                .create()
    }

    companion object {

        private val ARG_MESSAGE = "message"

        /**
         * Use this rather than the constructor, because onCreateDialog reads the message from
         * arguments and only this factory fills them; arguments also survive fragment re-creation.
         */
        @JvmStatic fun newInstance(message: String): ErrorDialog {
            val dialog = ErrorDialog()
            val args = Bundle()
            args.putString(ARG_MESSAGE, message)
            dialog.arguments = args
            return dialog
        }
    }

}
