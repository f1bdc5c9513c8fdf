/*
 * Binds a shader program that combines two textures with threshold, decay rate, saturation and
 * fake color uniforms. Its init block resolves every location once from the inherited
 * mProgramHandle. Unlike the effect program, it passes all ten locations to GlUtil.checkLocation,
 * so no optional uniforms remain.
 */
package com.alverel.luminancer.gl

import android.opengl.GLES20
import android.util.Log

class QrProgramShriner(vertexCode: String, fragmentCode: String) :
    QrProgram(vertexCode, fragmentCode) {

    var muMVPMatrixLoc = -1
    var muTexMatrixLoc = -1
    var maPositionLoc = -1
    var maTextureCoordLoc = -1
    /**
     * Field names loosely follow the shader names: muDecayRate is looked up as decayrate,
     * muBaseTex as basetex and muLightTex as lighttex, so the GLSL spelling must match those
     * strings exactly.
     */
    var muThreshold = -1
    var muDecayRate = -1
    var muSaturation = -1
    var muFakeColor = -1
    var muBaseTex = -1
    var muLightTex = -1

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
        muThreshold = GLES20.glGetUniformLocation(mProgramHandle, "threshold")
        muDecayRate = GLES20.glGetUniformLocation(mProgramHandle, "decayrate")
        muSaturation = GLES20.glGetUniformLocation(mProgramHandle, "saturation")
        muFakeColor = GLES20.glGetUniformLocation(mProgramHandle, "fakeColor")

        GlUtil.checkLocation(muThreshold, "threshold")
        GlUtil.checkLocation(muDecayRate,"decayrate")
        GlUtil.checkLocation(muSaturation,"saturation")
        GlUtil.checkLocation(muFakeColor,"fakeColor")

        // The texture lookups come after the scalar ones. The order does not matter to GL, since
        // locations depend only on the linked program.
        muBaseTex = GLES20.glGetUniformLocation(mProgramHandle, "basetex")
        muLightTex = GLES20.glGetUniformLocation(mProgramHandle, "lighttex")

        GlUtil.checkLocation(muBaseTex,"basetex")
        GlUtil.checkLocation(muLightTex,"lighttex")

    }

    companion object {
        private val TAG = QrProgramShriner::class.java.simpleName
    }
}
