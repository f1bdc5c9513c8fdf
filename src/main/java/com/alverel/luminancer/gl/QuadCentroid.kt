/*
 * A mutable x, y, z float triple with no defaults, so all three must be given.
 */
package com.alverel.luminancer.gl

data class QuadCentroid(var x: Float, var y: Float, var z: Float) {
}
