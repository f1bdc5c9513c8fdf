/*
 * Holds GLSL ES fragment shader source that adds colour on top of basetex where the lighttex
 * brightness reaches threshold. The added colour is either the single strongest channel of the
 * lighttex sample or fakeColor scaled by that brightness. Elsewhere, basetex is darkened by
 * decayrate and clamped.
 */
package com.alverel.luminancer.gl.shaders

/**
 * With fakeColor.w at 0, red is kept when it exceeds green, otherwise green is kept. Blue replaces
 * either only when it strictly exceeds both, so grey (0.5,0.5,0.5) keeps green 0.5. Light
 * (0.9,0.5,0.2) keeps red 0.9, and on base 0.1 with decayrate 0.05 this gives (0.95,0.05,0.05).
 * The tinted branch adds fakeColor times brightness to all four base channels, alpha included.
 * Only the failing branch clamps, and it also takes decayrate from alpha.
 */
const val SHRINER_RGB_FRAGMENT_CODE =
    "precision highp float; " +
            "uniform lowp float threshold; " +
            "uniform lowp float decayrate; " +
            "uniform sampler2D basetex; " +
            "uniform sampler2D lighttex; " +
            "uniform lowp vec4 fakeColor; " +
            "varying mediump vec2 vTexCoord; " +
            "void main () {   " +
                "highp float luminance_1;   " +
                "lowp vec4 outColor_2;   " +
                "outColor_2.w = 1.0;   " +
                "lowp vec4 tmpvar_3;   " +
                "tmpvar_3 = texture2D (basetex, vTexCoord);   " +
                "lowp vec4 tmpvar_4;   " +
                "tmpvar_4 = texture2D (lighttex, vTexCoord);   " +
                "lowp float tmpvar_5;   " +
                "tmpvar_5 = dot (tmpvar_4.xyz, vec3(0.2125, 0.7154, 0.0721));   " +
                "luminance_1 = tmpvar_5;   " +
                "highp float tmpvar_6;   " +
                "tmpvar_6 = float((luminance_1 >= threshold));   " +
                "outColor_2.xyz = tmpvar_3.xyz;   " +
                "if ((tmpvar_6 > 0.0)) {     " +
                    "if ((fakeColor.w == 0.0)) {       " +
                        "lowp vec3 bcol_7;       " +
                        "bcol_7 = vec3(0.0, 0.0, 0.0);       " +
                        "if ((tmpvar_4.x > tmpvar_4.y)) {         " +
                            "bcol_7.x = tmpvar_4.x;         " +
                            "bcol_7.y = 0.0;       " +
                        "} else {         " +
                            "bcol_7.x = 0.0;         " +
                            "bcol_7.y = tmpvar_4.y;       " +
                        "};       " +
                        "if (((tmpvar_4.z > tmpvar_4.x) && (tmpvar_4.z > tmpvar_4.y))) {         " +
                            "bcol_7.x = 0.0;         " +
                            "bcol_7.y = 0.0;         " +
                            "bcol_7.z = tmpvar_4.z;       " +
                        "};       " +
                        "outColor_2.xyz = (bcol_7 + (tmpvar_3.xyz - decayrate));     " +
                    "} else {       " +
                        "outColor_2 = (tmpvar_3 + (fakeColor * luminance_1));     " +
                    "};   " +
                "} else {     " +
                    "outColor_2 = (outColor_2 - vec4(decayrate));     " +
                    "outColor_2 = clamp (outColor_2, 0.0, 1.0);   " +
                "};   " +
                "gl_FragColor = outColor_2; " +
            "}  "
