/*
 * Holds a rectangle as an origin point plus width and height.
 */
package com.alverel.luminancer.gl

data class QrRect(
    var origin: QrVec3 = QrVec3(),
    var width: Float = 0.0f,
    var height: Float = 0.0f
)
