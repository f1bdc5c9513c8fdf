package com.alverel.luminancer.gl

class QrQuad(quadCount: Int, vertexCount:Int, v:Array<QrVec>, f:ShortArray) {
    lateinit var faces:ShortArray
    lateinit var verts:Array<QrVec>
    lateinit var centroid:QuadCentroid
    var qc_idx:Short=0
    val quadCount = quadCount
    val vertexCount = vertexCount

    /**
     * verts and faces are set only when their size equals vertexCount; otherwise reading them throws.
     */
    init{
        if ( v.size == vertexCount ) {verts = v }
        if ( f.size == vertexCount ) {faces = f}
        centroid = QuadCentroid(0.0f,0.0f,0.0f)
    }
}
