package com.alverel.luminancer.gl

/* blit fragment program names: the texture target the copy samples */
enum class FRAGMENTBLIT {
    TEXTURE_2D, // ordinary 2D textures (offscreen buffers, bitmaps)
    TEXTURE_EXT // external OES textures (camera or decoder frames from a SurfaceTexture)
}
