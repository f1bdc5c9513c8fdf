package com.alverel.luminancer.gl

/* post effect program names; NONE means no effect pass */
enum class FXPROGRAM {
    NONE,
    YIQFX,
    YIQHLFX,
    CGAFX,
    PIXELATEFX,
    STATICFX
}
