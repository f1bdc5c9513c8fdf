/*
 * Passes the light position through as GODRAY_VERTEX_CODE does, but mirrors texture coordinates
 * across the anti-diagonal.
 */
package com.alverel.luminancer.gl.shaders

/**
 * Each (x, y) becomes (1 - y, 1 - x), so (0, 0) maps to (1, 1) while (1, 0) and (0, 1) stay put.
 */
const val GODRAYFLIP_VERTEX_CODE =
    "attribute highp vec4 aVertex;" +
    " attribute highp vec2 aMultiTexCoord;" +
    " uniform mediump mat4 uMVPMat;" +
    " uniform vec3 ScreenPosIn;" +
    " varying mediump vec2 vTexCoord;" +
    " varying vec3 ScreenPos;" +
    " void main () {" +
    "   gl_Position = (uMVPMat * aVertex);" +
    "   vTexCoord.x = (1.0 - aMultiTexCoord.y);" +
    "   vTexCoord.y = (1.0 - aMultiTexCoord.x);" +
    "   ScreenPos = ScreenPosIn;" +
    " }  "
