/*
 * A mutable triple of floats, x, y and z, each defaulting to 0.
 */
package com.alverel.luminancer.gl

data class QrVec3(
    var x:  Float = 0f,
    var y: Float = 0f,
    var z: Float = 0f) {

}
