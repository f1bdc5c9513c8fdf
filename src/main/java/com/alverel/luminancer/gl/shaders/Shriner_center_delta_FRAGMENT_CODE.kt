/*
 * Holds GLSL ES fragment shader source that paints each pixel solid red or solid blue by comparing
 * the weighted brightness of lighttex against that of basetex.
 */
package com.alverel.luminancer.gl.shaders

/**
 * basetex gains decayrate on every channel before weighing, and since the weights sum to 1.0 its
 * score rises by exactly decayrate. Light 0.7 against base 0.4 plus 0.1 leaves a difference of
 * 0.2, which gives red for threshold 0.15 and blue for 0.25.
 */
const val SHRINER_CENTER_DELTA_FRAGMENT_CODE =
    "precision highp float; " +
            "uniform float threshold; " +
            "uniform float decayrate; " +
            "uniform sampler2D basetex; " +
            "uniform sampler2D lighttex; " +
            "varying mediump vec2 vTexCoord; " +
            "void main () {   " +
                "lowp float thresholdResult_1;   " +
                "lowp vec4 outColor_2;   " +
                "lowp vec4 tmpvar_3;   " +
                "tmpvar_3 = texture2D (lighttex, vTexCoord);   " +
                "lowp vec4 tmpvar_4;   " +
                "tmpvar_4 = (texture2D (basetex, vTexCoord) + decayrate);   " +
                "highp float tmpvar_5;   " +
                "tmpvar_5 = float(((     dot (tmpvar_3.xyz, vec3(0.2125, 0.7154, 0.0721))    -      dot (tmpvar_4.xyz, vec3(0.2125, 0.7154, 0.0721))   ) >= threshold));   " +
                "thresholdResult_1 = tmpvar_5;   " +
                "outColor_2 = clamp (mix (vec4(0.0, 0.0, 1.0, 1.0), vec4(1.0, 0.0, 0.0, 1.0), thresholdResult_1), 0.0, 1.0);   " +
                "gl_FragColor = outColor_2; " +
            "}  "
