/*
 * Displaces texture x coordinates around mouse.x to make a horizontal glitch band, keeping the
 * undistorted coordinate in vTexCoord0.
 */
package com.alverel.luminancer.gl.shaders

/**
 * Left of mouse.x the x coordinate is kept. From mouse.x up to mouse.x + range.x it is pinned to
 * mouse.x, and past that it moves left by range.x. With mouse.x 0.4 and range.x 0.2, x 0.3 stays,
 * 0.5 becomes 0.4 and 0.7 becomes 0.5. The mapping is evaluated per vertex and interpolated
 * between vertices.
 */
const val GLITCHVERT2_VERTEX_CODE =
    "attribute highp vec4 aVertex;" +
    " attribute highp vec2 aMultiTexCoord;" +
    " uniform mediump mat4 uMVPMat;" +
    " uniform mediump vec2 mouse;" +
    " uniform mediump vec2 range;" +
    " varying mediump vec2 vTexCoord0;" +
    " varying mediump vec2 vTexCoord1;" +
    " void main () {" +
    "   gl_Position = (uMVPMat * aVertex);" +
    "   highp vec2 tmpvar_1;" +
    "   tmpvar_1 = vec2(greaterThanEqual (aMultiTexCoord, mouse));" +
    "   mediump float edge_2;" +
    "   edge_2 = (mouse.x + range.x);" +
    "   vTexCoord0 = aMultiTexCoord;" +
    "   highp vec2 tmpvar_3;" +
    "   tmpvar_3.x = mix (mix (aMultiTexCoord.x, mouse.x, tmpvar_1.x), (aMultiTexCoord.x - (range.x * tmpvar_1.x)), float((aMultiTexCoord.x >= edge_2)));" +
    "   tmpvar_3.y = aMultiTexCoord.y;" +
    "   vTexCoord1 = tmpvar_3;" +
    " }  "
