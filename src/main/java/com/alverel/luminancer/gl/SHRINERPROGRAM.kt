/*
 * Lists seven program names, and each ordinal matches the index noted beside it.
 */
package com.alverel.luminancer.gl

/* program Enumerated Name indexes */
enum class SHRINERPROGRAM {
    LIGHTSHRINER, // 0
    DARKSHRINER, // 1
    CRTSHRINER, // 2
    CHROMAFEED, //3
    RGBBLENDSHRINER, //4
    TRACKERRSHRINER, //5
    YUV // 6
}
