/*
 * Holds the attribute and uniform locations of an effect shader program that samples a texture and
 * takes time, resolution and hue inputs. The init block fills every location once from the
 * inherited mProgramHandle, so the public fields are ready as soon as the constructor returns.
 */
package com.alverel.luminancer.gl

import android.opengl.GLES20
import android.util.Log

class QrProgramFx(vertexCode: String, fragmentCode: String) :
    QrProgram(vertexCode, fragmentCode) {

    /**
     * Each location starts at -1, the same value GL returns for a missing name, until getUniforms
     * replaces it.
     */
    var muMVPMatrixLoc = -1
    var muTexMatrixLoc = -1
    var maPositionLoc = -1
    var maTextureCoordLoc = -1

    var muTex = -1
    var muTime = -1
    var muResolution = -1
    var muHue = -1

    // Runs after the property initializers so the looked-up locations are kept.
    init {
        getUniforms()
        Log.d(TAG, "using program $mProgramHandle")
    }

    override fun getUniforms() {
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aVertex")
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aMultiTexCoord")
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMat")
        muTexMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uTexMat")

        GlUtil.checkLocation(maPositionLoc, "aVertex")

        GlUtil.checkLocation(muTexMatrixLoc, "uTexMat")

        GlUtil.checkLocation(maTextureCoordLoc, "aMultiTexCoord")

        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMat")

        muTex = GLES20.glGetUniformLocation(mProgramHandle, "sTexture")
        // time and resolution are not checked, so a shader lacking them leaves -1 here, and GL
        // silently ignores glUniform calls made with location -1.
        muTime = GLES20.glGetUniformLocation(mProgramHandle, "time")
        muResolution = GLES20.glGetUniformLocation(mProgramHandle, "resolution")
        muHue = GLES20.glGetUniformLocation(mProgramHandle, "hueAdjust")


        GlUtil.checkLocation(muTex, "sTexture")
        GlUtil.checkLocation(muHue,"hueAdjust")

    }

    companion object {
        private val TAG = QrProgramFx::class.java.simpleName
    }
}
