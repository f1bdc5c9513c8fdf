/*
 * Wraps a shader program for plain textured drawing: the init block reads the inherited
 * mProgramHandle and looks up the position and texture coordinate attributes and the MVP and
 * texture matrix uniforms by their shader names, passing each to GlUtil.checkLocation.
 */
package com.alverel.luminancer.gl

import android.opengl.GLES20
import android.util.Log

class QrProgramBlit(vertexCode: String, fragmentCode: String) :
    QrProgram(vertexCode, fragmentCode) {

    var muMVPMatrixLoc: Int = 0
    var muTexMatrixLoc: Int = 0
    var maPositionLoc: Int = 0
    var maTextureCoordLoc: Int = 0

    var muTexOffsetLoc: Int = 0
        private set
    var muColorAdjustLoc: Int = 0
        private set

    // Runs after the property initializers so the looked-up locations are kept.
    init {
        getUniforms()
        Log.d(TAG, "using program $mProgramHandle")
    }

    /**
     * GL returns -1 for a name that is not an active variable of the linked program, so the shader
     * must declare and actually use aVertex, aMultiTexCoord, uMVPMat and uTexMat.
     */
    override fun getUniforms() {
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aVertex")
        GlUtil.checkLocation(maPositionLoc, "aVertex")


        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aMultiTexCoord")

        GlUtil.checkLocation(maTextureCoordLoc, "aMultiTexCoord")

        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMat")

        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMat")

        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMat")

        GlUtil.checkLocation(muTexMatrixLoc, "uTexMat")


    }

    companion object {
        private val TAG = QrProgramBlit::class.java.simpleName
    }
}
