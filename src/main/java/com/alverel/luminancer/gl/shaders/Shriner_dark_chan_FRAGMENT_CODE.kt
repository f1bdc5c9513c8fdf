/*
 * Holds GLSL ES fragment shader source that combines the dark variant's inverted test with a mask
 * made by multiplying chan0 and chan1, sampled at vTexCoord0 and vTexCoord1. Dark passing pixels
 * take the masked lighttex sample and a masked radial tint. Bright pixels keep basetex minus
 * decayrate.
 */
package com.alverel.luminancer.gl.shaders

/**
 * The test reads the unmasked lighttex brightness, so the mask alters colour but not which pixels
 * pass. For example, with threshold 0.3 a light value of 0.2 passes, and a mask of 0.5 times 0.4
 * gives 0.2, so the light becomes 0.04 before saturation is applied. Unlike the lowp dark variant,
 * the uniforms here take the default highp float precision. The vertex stage must supply
 * vTexCoord, vTexCoord0 and vTexCoord1, and the caller must bind chan0 and chan1.
 */
const val SHRINER_DARK_CHAN_FRAGMENT_CODE =
    "precision highp float; " +
            "uniform float threshold; " +
            "uniform float decayrate; " +
            "uniform sampler2D basetex; " +
            "uniform sampler2D lighttex; " +
            "uniform sampler2D chan0; " +
            "uniform sampler2D chan1; " +
            "uniform float saturation; " +
            "uniform vec4 fakeColor; " +
            "varying mediump vec2 vTexCoord; " +
            "varying highp vec2 vTexCoord0; " +
            "varying highp vec2 vTexCoord1; " +
            "void main () {   " +
                "mediump vec4 faker_1;   " +
                "lowp vec4 modColor_2;   " +
                "mediump float sat_3;   " +
                "lowp float thresholdResult_4;   " +
                "highp float luminance_5;   " +
                "lowp vec4 bchan1_6;   " +
                "lowp vec4 outColor_7;   " +
                "lowp vec4 tmpvar_8;   " +
                "tmpvar_8 = texture2D (lighttex, vTexCoord);   " +
                "lowp float tmpvar_9;   " +
                "tmpvar_9 = dot (tmpvar_8.xyz, vec3(0.2125, 0.7154, 0.0721));   " +
                "luminance_5 = tmpvar_9;   " +
                "highp float tmpvar_10;   " +
                "tmpvar_10 = float((threshold >= luminance_5));   " +
                "thresholdResult_4 = tmpvar_10;   " +
                "mediump vec2 tmpvar_11;   " +
                "tmpvar_11 = (vTexCoord - vec2(0.5, 0.5));   " +
                "lowp float tmpvar_12;   " +
                "tmpvar_12 = mix (1.0, saturation, thresholdResult_4);   " +
                "sat_3 = tmpvar_12;   " +
                "modColor_2.w = 1.0;   " +
                "bchan1_6 = (texture2D (chan1, vTexCoord1) * texture2D (chan0, vTexCoord0));   " +
                "lowp vec4 tmpvar_13;   " +
                "tmpvar_13 = mix (texture2D (basetex, vTexCoord), (bchan1_6 * tmpvar_8), thresholdResult_4);   " +
                "highp vec3 tmpvar_14;   " +
                "tmpvar_14 = tmpvar_13.xyz;   " +
                "highp vec3 tmpvar_15;   " +
                "tmpvar_15 = mix (vec3(dot (tmpvar_14, vec3(0.2125, 0.7154, 0.0721))), tmpvar_14, sat_3);   " +
                "modColor_2.xyz = tmpvar_15;   " +
                "faker_1.w = 1.0;   " +
                "faker_1.xyz = mix (fakeColor.xyz, (1.0 - fakeColor.xyz), vec3(sqrt(dot (tmpvar_11, tmpvar_11))));   " +
                "modColor_2.xyz = mix (modColor_2.xyz, (faker_1.xyz * bchan1_6.xyz), (fakeColor.w * thresholdResult_4));   " +
                "outColor_7 = clamp (mix ((modColor_2 - decayrate), modColor_2, thresholdResult_4), 0.0, 1.0);   " +
                "gl_FragColor = outColor_7; " +
            "}  "
