/*
 * Holds mutable width and height floats, both defaulting to 0.0.
 */
package com.alverel.luminancer.gl

data class QuadSize(
    var width: Float = 0.0f,
    var height: Float = 0.0f)
