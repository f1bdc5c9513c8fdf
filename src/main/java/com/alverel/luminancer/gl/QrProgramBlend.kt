/*
 * A blend shader program that, once the base class has linked it, looks up its position and
 * texture-coordinate attributes, its two matrices and its two samplers by name.
 */
package com.alverel.luminancer.gl

import android.opengl.GLES20
import android.util.Log

class QrProgramBlend(VertexCode: String, FragmentCode: String) : QrProgram(VertexCode, FragmentCode) {

    var muMVPMatrixLoc = -1
    var muTexMatrixLoc  = -1
    var maPositionLoc = -1
    var maTextureCoordLoc = -1
    var muTexBlend = -1
    var muTexBase = -1

    companion object {
        private val TAG = QrProgramBlend::class.java.simpleName
    }

    init {
        // Called here rather than from the base init: the base init runs before this class's
        // property initializers, which would reset every location to -1.
        getUniforms()

        Log.d(TAG, "using program $mProgramHandle")
    }

    override fun getUniforms() {
        // Get handles to some goodies.
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aVertex")
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aMultiTexCoord")
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMat")
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMat")

        GlUtil.checkLocation(maPositionLoc, "aVertex")
        GlUtil.checkLocation(muTexMatrixLoc, "uTexMat")
        GlUtil.checkLocation(maTextureCoordLoc, "aMultiTexCoord")
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMat")

        //tex
        muTexBlend = GLES20.glGetUniformLocation(mProgramHandle, "sBlend")
        muTexBase = GLES20.glGetUniformLocation(mProgramHandle, "sBase")
    }
}
