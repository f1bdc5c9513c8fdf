package com.alverel.luminancer.gl

import java.nio.FloatBuffer

/**
 * The vertex tables of a QrQuad in GL buffers: x, y of each QrVec in vertexArray and u, v in
 * texCoordArray, in table order. Drawn as one GL_TRIANGLE_STRIP, the 16 vertices of the D2 tables
 * cover the whole -1..1 quad (the joins between sub-quads are thin or repeat covered area).
 */
class QrBufferedQuad(quad: QrQuad) {

    val coordsPerVertex = 2
    // Strides are in bytes: tightly packed 2-float vertices.
    val vertexStride = coordsPerVertex * SIZEOF_FLOAT
    val texCoordStride = 2 * SIZEOF_FLOAT
    val vertexCount = quad.verts.size

    val vertexArray: FloatBuffer? = GlUtil.createFloatBuffer(quad.verts.flatMap { listOf(it.x, it.y) }.toFloatArray())
    val texCoordArray: FloatBuffer? = GlUtil.createFloatBuffer(quad.verts.flatMap { listOf(it.u, it.v) }.toFloatArray())

    companion object {
        private const val SIZEOF_FLOAT = 4
    }
}
