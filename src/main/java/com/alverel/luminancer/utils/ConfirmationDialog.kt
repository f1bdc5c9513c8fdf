/*
 * Dialog fragment that asks the user to confirm a camera permission request. Both buttons act on
 * the parent fragment, so it must be shown as a child fragment.
 */
package com.alverel.luminancer.utils

import android.Manifest
import android.app.Dialog
import android.app.DialogFragment
import android.os.Bundle
import android.support.v7.app.AlertDialog

import com.alverel.luminancer.R

/**
 * Shows OK/Cancel confirmation dialog about camera permission.
 */
class ConfirmationDialog : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // OK makes the parent fragment request CAMERA with the shared request code, so the result
        // arrives in that fragment's onRequestPermissionsResult. Cancel finishes the parent's
        // activity.
        return AlertDialog.Builder(activity)
                .setMessage(R.string.request_permission)
                .setPositiveButton(android.R.string.ok) { _, _ ->
                    parentFragment.requestPermissions(
                            arrayOf(Manifest.permission.CAMERA),
                            Constants.REQUEST_CAMERA_PERMISSION)
                }
                .setNegativeButton(android.R.string.cancel) { _, _ ->
                    parentFragment.activity?.finish() }
                .create()
    }
}
