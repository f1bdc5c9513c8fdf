package com.alverel.luminancer.fragments

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.VideoView

import com.alverel.luminancer.R

import java.util.ArrayList
import java.util.Arrays

import kotlin.jvm.JvmStatic

/**
 * Permissions Fragment
 *
 *
 * [PermissionsFragment.PermissionsListener] interface
 * [PermissionsFragment.newInstance] factory method to
 * create an instance of this fragment.
 */
class PermissionsFragment : Fragment() {

    // region ## Constants
    private val CAM_PERMISSION_REQUEST_CODE = 100
    private val MIC_PERMISSION_REQUEST_CODE = 101
    private val FILE_PERMISSION_REQUEST_CODE = 102
    // endregion

    // region ## Member Variables
    private var bCamPermission: Boolean = false
    private var bMicPermission: Boolean = false
    private var bFilePermission: Boolean = false
    private var listener: PermissionsListener? = null
    private var camPermissionButton: Button? = null
    private var micPermissionButton: Button? = null
    private var filePermissionButton: Button? = null
    private var videoView: VideoView? = null
    // endregion

    // region ## Android Fragment Lifecycle

    /** Create the view */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_permissions, container, false)

        camPermissionButton = view.findViewById(R.id.buttonPermissionCam)
        camPermissionButton!!.setOnClickListener {
            Log.d(TAG, "permission.CAMERA request")
            // Skips the request when the last check already saw the permission as granted.
            if (!bCamPermission) {
                requestPermissions(arrayOf(Manifest.permission.CAMERA), CAM_PERMISSION_REQUEST_CODE)
            }
        }

        micPermissionButton = view.findViewById(R.id.buttonPermissionMic)
        micPermissionButton!!.setOnClickListener {
            Log.d(TAG, "permission.Mic request")
            if (!bMicPermission) {
                requestPermissions(arrayOf(Manifest.permission.RECORD_AUDIO), MIC_PERMISSION_REQUEST_CODE)
            }
        }

        filePermissionButton = view.findViewById(R.id.buttonPermissionFile)
        filePermissionButton!!.setOnClickListener {
            Log.d(TAG, "permission.FILE request")
            if (!bFilePermission) {
                requestPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), FILE_PERMISSION_REQUEST_CODE)
            }
        }

        // Requires the fragment to be attached, since context is non-null only from onAttach on;
        // points at the raw resource lum8 in this package.
        val uri = "android.resource://" + context!!.packageName + "/raw/lum8"
        videoView = view.findViewById(R.id.videoView)
        videoView!!.setVideoURI(Uri.parse(uri))

        return view
    }

    /**
     * Requires onCreateView to have run first, or videoView is still null and this throws.
     */
    fun playVideo() {
        videoView!!.start()
    }

    /** Attach a listener to this Fragment. */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement PermissionsListener; attaching to any other host throws.
        if (context is PermissionsListener) {
            this.listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement PermissionsListener")
        }
    }

    /** Detach this Fragment, also detaching the listener. */
    override fun onDetach() {
        super.onDetach()
        // Cleared so no callback reaches a host the fragment has left.
        listener = null
    }

    fun checkPermissions(): Boolean {
        bCamPermission = hasSelfPermission(Manifest.permission.CAMERA)
        bMicPermission = hasSelfPermission(Manifest.permission.RECORD_AUDIO)
        bFilePermission = hasSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)

        // did we get all permissions?
        if (bCamPermission) {
            // Safe calls skip restyling when the view has not been created yet; the flags are
            // still updated.
            camPermissionButton?.setTextColor(Color.parseColor("#ff55FF22"))
            camPermissionButton?.text = getString(R.string.camera_ok)
        }
        if (bMicPermission) {
            micPermissionButton?.setTextColor(Color.parseColor("#ff55FF22"))
            micPermissionButton?.text = getString(R.string.mic_ok)
        }
        if (bFilePermission) {
            filePermissionButton?.setTextColor(Color.parseColor("#ff55FF22"))
            filePermissionButton?.text = getString(R.string.file_ok)
        }
        // The listener is notified on every call while all three are granted, not only on the
        // first transition, so repeated calls repeat the callback.
        if (bCamPermission && bMicPermission && bFilePermission) {
            listener?.onPermissionsSatisfied()
            return true
        }
        return false
    }
    // endregion

    // region ## Permissions Handling

    /** Callback received when a permissions request has been completed. */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        Log.d(TAG, "onRequestPermissionsResult() " + Arrays.toString(permissions) + Arrays.toString(grantResults))
        // Each button requests exactly one permission under its own code, so the code alone tells
        // which flag to update.
        if (requestCode == CAM_PERMISSION_REQUEST_CODE) {
            bCamPermission = verifyPermissions(grantResults)
        } else if (requestCode == MIC_PERMISSION_REQUEST_CODE) {
            bMicPermission = verifyPermissions(grantResults)
        } else if (requestCode == FILE_PERMISSION_REQUEST_CODE) {
            bFilePermission = verifyPermissions(grantResults)
        } else {
            // Codes not issued by this fragment are passed on unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
        // Re-reads all three permissions from the system, overwriting the flag just set from
        // grantResults, then restyles the buttons and notifies the listener if everything is
        // granted.
        checkPermissions()
    }

    /**
     * Callers request a single permission per request, so grantResults holds at most that one
     * result.
     */
    fun verifyPermissions(grantResults: IntArray): Boolean {
        // At least one grant result is required.
        if (grantResults.isEmpty()) {
            return false
        }
        // Only the first grant result is checked.
        return grantResults[0] == PackageManager.PERMISSION_GRANTED
    }
    // endregion

    // region ## Helpers
    private fun getFailedPermissions(permissions: Array<out String>, grantResults: IntArray): Array<String> {
        val failedPermissions = ArrayList<String>()
        val length = grantResults.size
        for (i in 0 until length) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                failedPermissions.add(permissions[i])
            }
        }
        return failedPermissions.toTypedArray()
    }

    /**
     * The type bounds require the parent fragment to also implement PermissionsListener.
     */
    fun <ParentFrag> attach(parent: ParentFrag): PermissionsFragment where ParentFrag : Fragment, ParentFrag : PermissionsListener {
        return attach(parent.childFragmentManager)
    }

    private fun attach(fragmentManager: FragmentManager): PermissionsFragment {
        // Reuses a fragment already registered under TAG so the manager holds one instance.
        var fragment = fragmentManager.findFragmentByTag(TAG) as PermissionsFragment?
        if (fragment == null) {
            fragment = newInstance()
            fragmentManager.beginTransaction().apply {
                add(fragment, TAG)
                show(fragment)
                // commit() only schedules the transaction, so the returned fragment is not yet
                // attached when attach returns.
                commit()
            }
        }
        return fragment!!
    }

    fun hasSelfPermission(permission: String): Boolean {
        // Throws if the fragment is not attached to an activity, so checkPermissions must only run
        // while attached.
        return activity!!.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
    }
    // endregion

    // region ## Interface to parent Activity
    // Allows the parent activity that uses this Fragment to get callbacks for results from the permissions requests.
    interface PermissionsListener {
        /**
         * Called when a newly requested permissions request has been completed and has been granted.
         */
        fun onPermissionsSatisfied()

        /**
         * Called when a newly requested permissions request has been completed and has been denied.
         *
         * @param failedPermissions Array of the failed permissions.
         */
        fun onPermissionsFailed(failedPermissions: Array<String>)
    }
    // endregion

    companion object {

        @JvmStatic
        fun newInstance() : PermissionsFragment {
            return PermissionsFragment()
        }

        /** Runtime permissions exist from Marshmallow (API 23) on. */
        @JvmStatic
        fun isMorHigher() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M

        /**
         * Serves both as the log tag and as the fragment tag used for lookup in attach.
         */
        private val TAG = PermissionsFragment::class.java.simpleName
    }

}
