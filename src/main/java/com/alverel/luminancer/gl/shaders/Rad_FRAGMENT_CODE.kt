/*
 * Recolours each texel from its red and blue channels, ignoring its green and alpha.
 */
package com.alverel.luminancer.gl.shaders

/**
 * Green becomes 1 - red/blue, so red 0.2 and blue 0.8 give 0.75, and alpha is always 1.
 */
const val RAD_FRAGMENT_CODE =
    "precision highp float;" +
    " uniform sampler2D texture;" +
    " varying mediump vec2 vTexCoord;" +
    " void main () {" +
    "   lowp vec4 tmpvar_1;" +
    "   tmpvar_1 = texture2D (texture, vTexCoord);" +
    "   lowp vec4 tmpvar_2;" +
    "   tmpvar_2.w = 1.0;" +
    "   tmpvar_2.x = clamp (tmpvar_1.x, 0.0, 1.0);" +
    "   tmpvar_2.y = (1.0 - (tmpvar_1.x / tmpvar_1.z));" +
    "   tmpvar_2.z = clamp (tmpvar_1.z, 0.0, 1.0);" +
    "   gl_FragColor = tmpvar_2;" +
    " }  "
