package com.alverel.luminancer.gl

/* blit vertex program names: how the texture coordinates are mirrored or swapped (see getBlitter) */
enum class BLITPROGRAM {
    BLITFLIPX, // x -> 1 - x
    BLITFLIPY, // y -> 1 - y
    BLITFLIPXY, // both mirrored, a half turn
    BLITFLOP, // x and y swapped
    BLITFLOPFLIPX, // swapped, then x mirrored
    BLITFLOPFLIPY, // swapped, then y mirrored
    BLITFLOPFLIPXY, // swapped, then both mirrored
    BLIT // unchanged
}
