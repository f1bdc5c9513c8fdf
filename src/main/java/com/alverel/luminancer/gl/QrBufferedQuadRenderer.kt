/*
 * Draws a textured quad with OpenGL ES 2.0, taking vertex positions and texture coordinates from a
 * QrBufferedQuad. Each public draw method binds a program, loads its uniforms (two matrices plus
 * effect values such as texture units, time or threshold), points the position and
 * texture-coordinate attributes at the quad's client-side FloatBuffers, draws a triangle strip and
 * then disables those attributes. drawQuad is the only one that uses the private draw helper,
 * which works with locations copied from the blit program at construction. The other draw methods
 * read locations straight from the program they are passed.
 */
package com.alverel.luminancer.gl

import android.opengl.GLES20
import glm.vec2.Vec2
import glm.vec4.Vec4
import java.nio.FloatBuffer

/**
 * rect and prog serve only drawQuad; the other draw methods take their own quad and program
 * parameters, which shadow these properties.
 */
class QrBufferedQuadRenderer(val rect: QrBufferedQuad, val prog: QrProgramBlit) {

    /**
     * Copies of prog's handle and locations, filled by getUniforms during construction; they keep
     * the values prog had then, so draw does not see later changes to prog.
     */
    private var mProgramHandle = -1
    private var muMVPMatrixLoc = -1 // handle to the transformation matrix
    private var muTexMatrixLoc = -1 // handle to the texture matrix
    private var muTexOffsetLoc = -1 // handle to the texture offsets uniform
    private var muColorAdjustLoc = -1 // handle to the color adjust uniform
    private var maPositionLoc = -1 // position vertex attribute ref
    private var maTextureCoordLoc = -1 // textureCoord vertex attribute ref

    init{
        // copy the uniform and attribute locations from the blit program
        getUniforms()
    }

    private fun getUniforms() {
        mProgramHandle = prog.mProgramHandle
        muMVPMatrixLoc = prog.muMVPMatrixLoc
        muTexMatrixLoc = prog.muTexMatrixLoc
        muTexOffsetLoc = prog.muTexOffsetLoc
        muColorAdjustLoc = prog.muColorAdjustLoc
        maPositionLoc = prog.maPositionLoc
        maTextureCoordLoc = prog.maTextureCoordLoc
    }

    /**
     * Must run after prog.bind(), because glUniform* writes to whichever program is currently in
     * use. If the base and light locations are samplers, GL reads tex0 and tex1 as texture unit
     * indices, so 0 means GL_TEXTURE0 rather than a texture name.
     */
    fun setShrinerUniforms(prog: QrProgramShriner, threshold: Float, decayrate: Float, saturation: Float, fakecolor: Vec4, tex0: Int, tex1: Int){
        GLES20.glUniform4f(prog.muFakeColor, fakecolor.x, fakecolor.y, fakecolor.z, fakecolor.w)
        GlUtil.checkGlError("glUniform4fv")

        GLES20.glUniform1f(prog.muThreshold, threshold)
        GLES20.glUniform1f(prog.muDecayRate, decayrate)
        GLES20.glUniform1f(prog.muSaturation, saturation)

        GLES20.glUniform1i(prog.muBaseTex, tex0)
        GLES20.glUniform1i(prog.muLightTex, tex1)
    }

    /**
     * vmat transforms the vertex positions, while the identity texture matrix passes texture
     * coordinates through unchanged.
     */
    fun drawBlitQuad(rect: QrBufferedQuad, prog: QrProgramBlit, vmat: FloatArray) {
        prog.bind()

        GlUtil.checkGlError("draw start")

        // OpenGL ES 2.0 requires transpose to be false, so vmat must already be column-major, the
        // layout android.opengl.Matrix produces.
        GLES20.glUniformMatrix4fv(prog.muMVPMatrixLoc, 1, false, vmat, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        GLES20.glUniformMatrix4fv(prog.muTexMatrixLoc, 1, false, GlUtil.IDENTITY_MATRIX, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        GLES20.glEnableVertexAttribArray(prog.maPositionLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        // The stride is the byte distance between successive vertices; a null rect.vertexArray
        // makes the !! throw before anything is drawn.
        GLES20.glVertexAttribPointer(prog.maPositionLoc, rect.coordsPerVertex, GLES20.GL_FLOAT, false, rect.vertexStride, rect.vertexArray!!)
        GlUtil.checkGlError("glVertexAttribPointer")

        GLES20.glEnableVertexAttribArray(prog.maTextureCoordLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        // Texture coordinates are always read as two floats per vertex, whatever coordsPerVertex
        // is.
        GLES20.glVertexAttribPointer(prog.maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, rect.texCoordStride, rect.texCoordArray!!)
        GlUtil.checkGlError("glVertexAttribPointer")

        // A strip of n vertices makes n - 2 triangles, so 4 vertices give the two triangles of a
        // quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, rect.vertexCount)
        GlUtil.checkGlError("glDrawArrays")

        // Disabling the arrays keeps a later draw, possibly with another program, from reading
        // these client-side buffers through attributes it does not set.
        GLES20.glDisableVertexAttribArray(prog.maPositionLoc)
        GLES20.glDisableVertexAttribArray(prog.maTextureCoordLoc)
    }

    /**
     * Follows the same steps as drawBlitQuad, except that the effect uniforms are set first and
     * tmat is loaded as the model/view/projection matrix while the texture matrix stays identity.
     */
    fun drawShrinerQuad(rect: QrBufferedQuad, prog: QrProgramShriner, tmat: FloatArray, threshold: Float, decayrate: Float, saturation: Float, fakecolor: Vec4, tex0: Int, tex1: Int) {
        prog.bind()
        // This comes after bind, so the uniforms land in prog rather than in the previously used
        // program.
        setShrinerUniforms(prog, threshold, decayrate, saturation, fakecolor, tex0, tex1)

        GlUtil.checkGlError("draw start")

        GLES20.glUniformMatrix4fv(prog.muMVPMatrixLoc, 1, false, tmat, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        GLES20.glUniformMatrix4fv(prog.muTexMatrixLoc, 1, false, GlUtil.IDENTITY_MATRIX, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        GLES20.glEnableVertexAttribArray(prog.maPositionLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        GLES20.glVertexAttribPointer(prog.maPositionLoc, rect.coordsPerVertex, GLES20.GL_FLOAT, false, rect.vertexStride, rect.vertexArray!!)
        GlUtil.checkGlError("glVertexAttribPointer")

        GLES20.glEnableVertexAttribArray(prog.maTextureCoordLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        GLES20.glVertexAttribPointer(prog.maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, rect.texCoordStride, rect.texCoordArray!!)
        GlUtil.checkGlError("glVertexAttribPointer")

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, rect.vertexCount)
        GlUtil.checkGlError("glDrawArrays")

        GLES20.glDisableVertexAttribArray(prog.maPositionLoc)
        GLES20.glDisableVertexAttribArray(prog.maTextureCoordLoc)
    }

    /** draw from the current fbo and blend in another fbo..  */
    fun drawBlendQuad(rect: QrBufferedQuad, prog: QrProgramBlend, tmat: FloatArray, tex0: Int, tex1: Int) {
        // Unlike the blit and shriner draws, positions use the identity matrix and tmat transforms
        // the texture coordinates. tex0 goes to the blend sampler and tex1 to the base sampler.
        prog.bind()

        GLES20.glUniform1i(prog.muTexBlend, tex0)
        GLES20.glUniform1i(prog.muTexBase, tex1)

        GlUtil.checkGlError("draw start")

        GLES20.glUniformMatrix4fv(prog.muMVPMatrixLoc, 1, false, GlUtil.IDENTITY_MATRIX, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        GLES20.glUniformMatrix4fv(prog.muTexMatrixLoc, 1, false, tmat, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        GLES20.glEnableVertexAttribArray(prog.maPositionLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        GLES20.glVertexAttribPointer(prog.maPositionLoc, rect.coordsPerVertex, GLES20.GL_FLOAT, false, rect.vertexStride, rect.vertexArray!!)
        GlUtil.checkGlError("glVertexAttribPointer")

        GLES20.glEnableVertexAttribArray(prog.maTextureCoordLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        GLES20.glVertexAttribPointer(prog.maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, rect.texCoordStride, rect.texCoordArray!!)
        GlUtil.checkGlError("glVertexAttribPointer")

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, rect.vertexCount)
        GlUtil.checkGlError("glDrawArrays")

        GLES20.glDisableVertexAttribArray(prog.maPositionLoc)
        GLES20.glDisableVertexAttribArray(prog.maTextureCoordLoc)
    }

    /**
     * As in drawBlendQuad, positions use the identity matrix and tmat transforms the texture
     * coordinates. resolution is sent as a two-component vector and time and hue as scalars, all
     * after bind.
     */
    fun drawFxQuad(rect: QrBufferedQuad, prog: QrProgramFx, tmat: FloatArray, hue: Float, time: Float, resolution: Vec2, tex0: Int) {
        prog.bind()

        GLES20.glUniform2f(prog.muResolution, resolution.x, resolution.y)
        GlUtil.checkGlError("glUniform2fv")

        GLES20.glUniform1f(prog.muTime, time)
        GLES20.glUniform1f(prog.muHue, hue)
        GLES20.glUniform1i(prog.muTex, tex0)

        GlUtil.checkGlError("draw start")

        GLES20.glUniformMatrix4fv(prog.muMVPMatrixLoc, 1, false, GlUtil.IDENTITY_MATRIX, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")
        GLES20.glUniformMatrix4fv(prog.muTexMatrixLoc, 1, false, tmat, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        GLES20.glEnableVertexAttribArray(prog.maPositionLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        GLES20.glVertexAttribPointer(prog.maPositionLoc, rect.coordsPerVertex, GLES20.GL_FLOAT, false, rect.vertexStride, rect.vertexArray!!)
        GlUtil.checkGlError("glVertexAttribPointer")

        GLES20.glEnableVertexAttribArray(prog.maTextureCoordLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")
        GLES20.glVertexAttribPointer(prog.maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, rect.texCoordStride, rect.texCoordArray!!)
        GlUtil.checkGlError("glVertexAttribPointer")

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, rect.vertexCount)
        GlUtil.checkGlError("glDrawArrays")

        GLES20.glDisableVertexAttribArray(prog.maPositionLoc)
        GLES20.glDisableVertexAttribArray(prog.maTextureCoordLoc)
    }

    /**
     * Draws a textured quad.
     * @param tmat Texture mat (for transform)
     */
    fun drawQuad(tex0: Int, tex1: Int, tmat: FloatArray) {

        // Binds the constructor's program, but draw uses the locations cached at construction, so
        // they match only while prog keeps that handle. Positions use the identity matrix and tmat
        // transforms the texture coordinates.
        prog.bind()

        // Draws rect.vertexCount vertices starting at vertex 0.
        draw(GlUtil.IDENTITY_MATRIX, rect.vertexArray!!, 0 , rect.vertexCount, rect.coordsPerVertex, rect.vertexStride, tmat, rect.texCoordArray!!, rect.texCoordStride)
    }

    /**
     * Issues the draw call.  Does the full setup on every call.
     */
    private fun draw(mvpMatrix: FloatArray, vertexBuffer: FloatBuffer, firstVertex: Int, vertexCount: Int, coordsPerVertex: Int, vertexStride: Int, texMatrix: FloatArray, texBuffer: FloatBuffer, texStride: Int) {
        // Nothing is bound here; the caller must make the matching program current first, as
        // drawQuad does.
        GlUtil.checkGlError("draw start")

        // Copy the model / view / projection matrix over.
        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        // Copy the texture transformation matrix over.
        GLES20.glUniformMatrix4fv(muTexMatrixLoc, 1, false, texMatrix, 0)
        GlUtil.checkGlError("glUniformMatrix4fv")

        // Enable the position vertex attribute.
        GLES20.glEnableVertexAttribArray(maPositionLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        // Connect vertexBuffer to the position attribute.
        GLES20.glVertexAttribPointer(maPositionLoc, coordsPerVertex, GLES20.GL_FLOAT, false, vertexStride, vertexBuffer)
        GlUtil.checkGlError("glVertexAttribPointer")

        // Enable the texture coordinate vertex attribute.
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc)
        GlUtil.checkGlError("glEnableVertexAttribArray")

        // Connect texBuffer to the texture coordinate attribute.
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, texStride, texBuffer)
        GlUtil.checkGlError("glVertexAttribPointer")

        // Draw the rect.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, firstVertex, vertexCount)
        GlUtil.checkGlError("glDrawArrays")

        // Done -- disable the vertex attribute arrays.
        GLES20.glDisableVertexAttribArray(maPositionLoc)
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc)
    }

}
