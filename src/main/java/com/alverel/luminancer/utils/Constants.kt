/*
 * Shared constants: the picture file name and the camera permission request code.
 */
package com.alverel.luminancer.utils

object Constants {

    @JvmField
    val PIC_FILE_NAME = "pic.jpg"

    @JvmField
    val REQUEST_CAMERA_PERMISSION = 1
}
