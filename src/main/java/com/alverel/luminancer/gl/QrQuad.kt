package com.alverel.luminancer.gl

class QrQuad(tri: Int, quad_cnt:Int, v:Array<QrVec>, f:ShortArray) {
    lateinit var faces:ShortArray
    lateinit var verts:Array<QrVec>
    lateinit var qc:QuadCentroid
    var qc_idx:Short=0
    val q = tri
    val k = quad_cnt

    /**
     * verts and faces are set only when their size equals quad_cnt; otherwise reading them throws.
     */
    init{
        if ( v.size == k ) {verts = v }
        if ( f.size == k ) {faces = f}
        qc = QuadCentroid(0.0f,0.0f,0.0f)
    }
}
