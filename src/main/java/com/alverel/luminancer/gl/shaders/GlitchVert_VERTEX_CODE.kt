/*
 * Scales texture y coordinates near mouse.x to produce a vertical glitch, keeping the undistorted
 * coordinate in vTexCoord0.
 */
package com.alverel.luminancer.gl.shaders

/**
 * With d = |x - mouse.x|, vertices where d is at least range.y keep their y, and nearer ones have
 * y scaled by d / range.y. With mouse.x 0.5 and range.y 0.25, x 0.6 gives d 0.1 and y times 0.4,
 * while x 0.9 leaves y unchanged. A vertex exactly at mouse.x has its y collapsed to 0.
 */
const val GLITCHVERT_VERTEX_CODE =
    "attribute highp vec4 aVertex;" +
    " attribute highp vec2 aMultiTexCoord;" +
    " uniform mediump mat4 uMVPMat;" +
    " uniform mediump vec2 mouse;" +
    " uniform mediump vec2 range;" +
    " varying mediump vec2 vTexCoord0;" +
    " varying mediump vec2 vTexCoord1;" +
    " void main () {" +
    "   mediump float d_1;" +
    "   gl_Position = (uMVPMat * aVertex);" +
    "   highp float tmpvar_2;" +
    "   tmpvar_2 = abs((aMultiTexCoord.x - mouse.x));" +
    "   d_1 = tmpvar_2;" +
    "   mediump vec2 tmpvar_3;" +
    "   tmpvar_3 = vec2(greaterThanEqual (vec2(d_1), range));" +
    "   mediump float a_4;" +
    "   a_4 = (d_1 / range.y);" +
    "   vTexCoord0 = aMultiTexCoord;" +
    "   highp vec2 tmpvar_5;" +
    "   tmpvar_5.x = aMultiTexCoord.x;" +
    "   tmpvar_5.y = mix ((aMultiTexCoord.y * a_4), aMultiTexCoord.y, tmpvar_3.y);" +
    "   vTexCoord1 = tmpvar_5;" +
    " }  "
