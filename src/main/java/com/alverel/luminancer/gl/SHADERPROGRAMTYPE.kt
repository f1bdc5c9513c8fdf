/*
 * Lists four shader program kinds, with ordinals in declaration order and SHRINER at 0.
 */
package com.alverel.luminancer.gl

enum class SHADERPROGRAMTYPE {
    SHRINER,
    BLIT,
    BLEND,
    FX
}
