/*
 * Holds a position x, y, z, w plus a u, v pair. The add, sub, scale and div methods each return a
 * new vector, working component by component on x, y, z and w only.
 */
package com.alverel.luminancer.gl

data class QrVec( // quad rendering vector (holds 4 vec4 floats + 2 vec2 floats)
    var x: Float = 0f,
    var y: Float = 0f,
    var z: Float = 0f,
    var w: Float = 0f,
    var u: Float = 0f,
    var v: Float = 0f
) {
    /**
     * Copies x, y, z and w only, so the copy's u and v are 0.
     */
    constructor(v: QrVec):this(v.x, v.y, v.z, v.w){}

    /**
     * Every arithmetic result has u and v set to 0.
     */
    fun add(v: QrVec): QrVec {
        return QrVec(
            v.x + this.x,
            v.y + this.y,
            v.z + this.z,
            v.w + this.w)
    }

    fun sub(v: QrVec): QrVec {
        return QrVec(
            this.x - v.x,
            this.y - v.y,
            this.z - v.z,
            this.w - v.w)
    }

    fun scale(v: QrVec): QrVec{
        return QrVec(
            v.x * this.x,
            v.y * this.y,
            v.z * this.z,
            this.w * v.w)
    }

    /**
     * Float division, so a zero component in v gives infinity or NaN and throws nothing.
     */
    fun div(v: QrVec): QrVec {
        return QrVec(
            this.x / v.x,
            this.y / v.y,
            this.z / v.z,
            this.w / v.w)
    }
}
