/*
 * A mutable pair of floats, u and v, each defaulting to 0.
 */
package com.alverel.luminancer.gl

data class QrVec2(
    var u: Float = 0f,
    var v: Float = 0f
) {
}
