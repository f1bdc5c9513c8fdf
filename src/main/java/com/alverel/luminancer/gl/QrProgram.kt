/*
 * Base class for shader programs. Construction compiles and links the given sources through
 * GlUtil.createProgram and throws a RuntimeException if the handle is not positive. Subclasses
 * look up their locations in getUniforms, and bind must come before setting their uniforms.
 */
package com.alverel.luminancer.gl

import android.opengl.GLES20
import android.util.Log

abstract class QrProgram(VertexCode: String, FragmentCode: String) {

    var mProgramHandle = 0
        protected set

    companion object {
        private val TAG = QrProgram::class.java.simpleName
    }

    abstract fun getUniforms()

    init {
        mProgramHandle = GlUtil.createProgram(VertexCode, FragmentCode)
        if (mProgramHandle <= 0) {
            throw RuntimeException("Unable to create program")
        }

        Log.d(TAG, "Created program $mProgramHandle")
    }

    fun createShaderProgram(vertexCode: String, fragmentCode: String): Int {
        return GlUtil.createProgram(vertexCode, fragmentCode)
    }

    fun release(){
        Log.d(TAG, "deleting program $mProgramHandle")
        GLES20.glDeleteProgram(mProgramHandle)
        mProgramHandle = -1
    }

    fun bind(){
        GlUtil.checkGlError("bind start")

        GLES20.glUseProgram(mProgramHandle)

        GlUtil.checkGlError("bind post")
    }

    fun unbind(){
        GlUtil.checkGlError("bind start")
        // Program 0 leaves no program in use.
        GLES20.glUseProgram(0)
    }
}
