package com.alverel.luminancer.gl

/* blend program names: how the feedback (sBlend) is combined with the new frame (sBase) */
enum class BLENDPROGRAM {
    CUT,
    BRUTAL,
    REFLECT,
    ADD,
    COLOR,
    PHOENIX,
    DARK,
    DIFFERENCE,
    ALPHA,
    SAT,
    NEGATE,
    AddMod,
    HUE
}
